package pscs;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import pscs.connect.CmdIntf;
import pscs.connect.CmdSetEmpty;
import pscs.wfg.PanWaveFormGenerator;

public class FrmPSCS extends javax.swing.JFrame {

    public APP app = new APP(this);

    DefaultTableModel tableIPM_dtm;

    CmdIntf cmdSet;

    DateFormat dateFormat;

    public ResourceBundle lang;
    
    public PowerSupply ps;

    javax.swing.JTabbedPane panTab;
    public PanWaveFormGenerator panWFG;
    public PanInternalTimedProgram panITP;
    public PanUpdateFirmware panUpdateFirmware;
    javax.swing.JTable tableETP;
    javax.swing.JTable tableIPM;
    
    public Cpts cpts;
    
    /**
     * State of one recording: sampling interval, start time, description, position and the
     * recorded volt/current pairs.
     */
    class LOG {

        int sampling = 1;
        long startTime = 0;
        Date startDateTime;
        String desc = "";
        int index = 0;
        ArrayList<PairVC> arr = new ArrayList();
    }

    // Reads the whole state of an SSP-9xxx unit and fills the panels with it.
    void ssp9xxx() {
        // The divisors set here scale the raw integers in the reply: volts are in hundredths and
        // amps in thousandths, so a field of 1234 reads as 12.34 V or 1.234 A.
        cpts.labStbUnits.setVisible(true);
        ps.setVoltFormatDisplay(100);
        ps.setCurrFormatDisplay(1000);
        ps.setVoltFormatSetting(100);
        ps.setCurrFormatSetting(1000);
        String strAll = cmdSet.getAll();
        panWFG.setCpts();
        // The reply is parsed only when "OK" appears past its first 20 characters; otherwise the
        // panels are left alone, and the radio buttons below follow whatever preset ps already
        // holds.
        if (strAll.indexOf("OK") > 20) {
            String[] arr = strAll.split(";");
            float v = 0.0F;
            float c = 0.0F;
            // At least 41 fields are needed: with ten data columns in tableABC, the last time
            // field read is arr[(10 + 8) * 2 + 2] = arr[40].
            if (arr.length >= 41) {
                // the reply starts with the selected preset and channel digits
                int abc = func.getInt(strAll.substring(0, 1));
                ps.setABCSelected(abc);
                int cha = func.getInt(strAll.substring(1, 2));
                ps.setChannel(cha);
                ps.setMax(cmdSet.getMax());
                v = func.getFloat(arr[4]) / ps.getVoltFormatDisplay();
                // Current limits read from the unit are multiplied by ps.getMachines(), and so is
                // the setting below; the three IPM preset currents are not.
                c = func.getFloat(arr[5]) / ps.getCurrFormatDisplay() * ps.getMachines();
                ps.setMin(new PairVC(0.5F, 0.0F));
                ps.setUwl(new PairVC(v, c));
                Float[][] arrFloat = {{func.getFloat(arr[11]) / ps.getVoltFormatDisplay(),
                        func.getFloat(arr[12]) / ps.getCurrFormatDisplay()},
                        {func.getFloat(arr[13]) / ps.getVoltFormatDisplay(),
                        func.getFloat(arr[14]) / ps.getCurrFormatDisplay()},
                        {func.getFloat(arr[15]) / ps.getVoltFormatDisplay(),
                        func.getFloat(arr[16]) / ps.getCurrFormatDisplay()}};
                tableIPM_dtm.setValueAt(arrFloat[0][0], 0, 1);
                tableIPM_dtm.setValueAt(arrFloat[0][1], 0, 2);
                tableIPM_dtm.setValueAt(arrFloat[1][0], 1, 1);
                tableIPM_dtm.setValueAt(arrFloat[1][1], 1, 2);
                tableIPM_dtm.setValueAt(arrFloat[2][0], 2, 1);
                tableIPM_dtm.setValueAt(arrFloat[2][1], 2, 2);
                if (arr[8].equals("1")) {
                    cpts.rbtSetM1.setSelected(true);
                } else if (arr[8].equals("2")) {
                    cpts.rbtSetM2.setSelected(true);
                } else if (arr[8].equals("3")) {
                    cpts.rbtSetM3.setSelected(true);
                }
                ps.setOutput(arr[2].equals("1"));
                panWFG.txtRunCycle.setText(arr[17]);
                // The unit reports this selection offset by 2, so a field of "2" selects the first
                // entry of cmbRunWfg.
                panWFG.cmbRunWfg.setSelectedIndex(func.getInt(arr[18]) - 2);
                // This is true only for three rows. The middle (current) row is removed, leaving
                // voltage in row 0 and time in the last row.
                if (panWFG.tableABC.getRowCount() != 2 && panWFG.tableABC.getRowCount() == 3) {
                    panWFG.dtmABC.removeRow(1);
                }
                int rowLast = panWFG.tableABC.getRowCount() - 1;
                for (int column = 1; column < panWFG.tableABC.getColumnCount(); column++) {
                    // Column n takes its voltage from arr[2n + 17] and its time from arr[2n + 18]:
                    // column 1 reads arr[19] and arr[20], column 2 reads arr[21] and arr[22].
                    v = (float) func.getInt(arr[(column + 8) * 2 + 1]) / ps.getVoltFormatDisplay();
                    int t = func.getInt(arr[(column + 8) * 2 + 2]);
                    panWFG.tableABC.setValueAt(v, 0, column);
                    panWFG.tableABC.setValueAt(t, rowLast, column);
                }
                tableIPM.repaint();
                setBut_SetEnabled_butMSet();
                int intSelect = func.getInt(arr[8]);
                // arr[8] holds the preset as 1 to 3, but the ABC selection is 0-based. This
                // replaces the value taken from the first character of the reply.
                ps.setABCSelected(intSelect - 1);
                // Preset n's setting sits at arr[9 + 2n] and arr[10 + 2n], so preset 1 reuses
                // arr[11] and arr[12], the same fields shown in IPM row 0.
                ps.setSetting(new PairVC(func.getFloat(arr[9 + intSelect * 2]) / ps.getVoltFormatSetting(),
                        func.getFloat(arr[10 + intSelect * 2]) / ps.getCurrFormatSetting() * ps.getMachines()));
                panWFG.panTopRange.setVisible(false);
            }
        }
        // Only selections 0 to 3 have a button; any other value leaves the buttons unchanged.
        if (ps.getABCSelected() == 0) {
            panWFG.rbutA.setSelected(true);
        } else if (ps.getABCSelected() == 1) {
            panWFG.rbutB.setSelected(true);
        } else if (ps.getABCSelected() == 2) {
            panWFG.rbutC.setSelected(true);
        } else if (ps.getABCSelected() == 3) {
            panWFG.rbutD.setSelected(true);
        }
        panUpdateFirmware.setVisible(false);
        // The maximum power is cut to whole watts for display.
        cpts.labStbMaxP.setText(" " + lang.getString("Lang_MaxP") + ": " + (int) ps.getMaxPower() + "W ");
        cpts.labStbMaxP.setVisible(true);
    }

    void closePort() {
        // Keyboard control is released through the current command set before it is swapped, so
        // the last command still reaches the unit. Later calls go to a CmdSetEmpty.
        cmdSet.setKeyBoard(false);
        cmdSet = new CmdSetEmpty();
    }

    /**
     * Loads a file into whichever tab is selected. The first line must be the file type header for
     * that tab; on a mismatch a message is shown and nothing is loaded. A missing file or a read
     * error is ignored silently.
     */
    void fileOpen(String pathAndFile, LOG log) {
        try {
            File csv = new File(pathAndFile);
            BufferedReader br;
            br = new BufferedReader(new FileReader(csv));
            int i;
            String str;
            String line = br.readLine();
            if (panTab.getSelectedComponent().getName().equals("WFG")) {
                if(ps.getModel().startsWith("SSP-9")) {
                // For SSP-9 models the header must match exactly, and rows carry ten values each.
                if (!line.equals("FileType:PSCS_Data_wfg_SSP-9")) {
                    JOptionPane.showMessageDialog(new Frame(), "lid.Unrecognized_file_format!", app.name, javax.swing.JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // The second line is "key:description" and everything after its first colon
                // becomes the description. The third line is read and discarded.
                line = br.readLine();
                i = line.indexOf(":");
                str = line.substring(0, i);
                cpts.txtDescW.setText(line.substring(i + 1));
                line = br.readLine();
                // Reading stops as soon as the reader reports no input ready rather than at a null
                // line.
                while (br.ready()) {
                    line = br.readLine();
                    String[] arr = line.split(",");
                    if (arr[0].equals("Voltage(mV)")) {
                        if (arr.length == 11) {
                            // Values are stored in millivolts or milliamps, so 1500 becomes 1.5.
                            panWFG.tableABC.setValueAt((float) func.getInt(arr[1]) / 1000, 0, 1);
                            panWFG.tableABC.setValueAt((float) func.getInt(arr[2]) / 1000, 0, 2);
                            panWFG.tableABC.setValueAt((float) func.getInt(arr[3]) / 1000, 0, 3);
                            panWFG.tableABC.setValueAt((float) func.getInt(arr[4]) / 1000, 0, 4);
                            panWFG.tableABC.setValueAt((float) func.getInt(arr[5]) / 1000, 0, 5);
                            panWFG.tableABC.setValueAt((float) func.getInt(arr[6]) / 1000, 0, 6);
                            panWFG.tableABC.setValueAt((float) func.getInt(arr[7]) / 1000, 0, 7);
                            panWFG.tableABC.setValueAt((float) func.getInt(arr[8]) / 1000, 0, 8);
                            panWFG.tableABC.setValueAt((float) func.getInt(arr[9]) / 1000, 0, 9);
                            panWFG.tableABC.setValueAt((float) func.getInt(arr[10]) / 1000, 0, 10);
                        }
                    } else if (arr[0].equals("Current(mA)")) {
                        // Current values are used only while tableABC has three rows. After
                        // ssp9xxx drops the current row, these lines are ignored.
                        if (arr.length == 11 && panWFG.tableABC.getRowCount() == 3) {
                            panWFG.tableABC.setValueAt((float) func.getInt(arr[1]) / 1000, 1, 1);
                            panWFG.tableABC.setValueAt((float) func.getInt(arr[2]) / 1000, 1, 2);
                            panWFG.tableABC.setValueAt((float) func.getInt(arr[3]) / 1000, 1, 3);
                            panWFG.tableABC.setValueAt((float) func.getInt(arr[4]) / 1000, 1, 4);
                            panWFG.tableABC.setValueAt((float) func.getInt(arr[5]) / 1000, 1, 5);
                            panWFG.tableABC.setValueAt((float) func.getInt(arr[6]) / 1000, 1, 6);
                            panWFG.tableABC.setValueAt((float) func.getInt(arr[7]) / 1000, 1, 7);
                            panWFG.tableABC.setValueAt((float) func.getInt(arr[8]) / 1000, 1, 8);
                            panWFG.tableABC.setValueAt((float) func.getInt(arr[9]) / 1000, 1, 9);
                            panWFG.tableABC.setValueAt((float) func.getInt(arr[10]) / 1000, 1, 10);
                        }
                    } else if (arr[0].equals("Time(S)")) {
                        if (arr.length == 11) {
                            // Times go into the last row as the raw text from the file.
                            panWFG.tableABC.setValueAt(arr[1], panWFG.tableABC.getRowCount() - 1, 1);
                            panWFG.tableABC.setValueAt(arr[2], panWFG.tableABC.getRowCount() - 1, 2);
                            panWFG.tableABC.setValueAt(arr[3], panWFG.tableABC.getRowCount() - 1, 3);
                            panWFG.tableABC.setValueAt(arr[4], panWFG.tableABC.getRowCount() - 1, 4);
                            panWFG.tableABC.setValueAt(arr[5], panWFG.tableABC.getRowCount() - 1, 5);
                            panWFG.tableABC.setValueAt(arr[6], panWFG.tableABC.getRowCount() - 1, 6);
                            panWFG.tableABC.setValueAt(arr[7], panWFG.tableABC.getRowCount() - 1, 7);
                            panWFG.tableABC.setValueAt(arr[8], panWFG.tableABC.getRowCount() - 1, 8);
                            panWFG.tableABC.setValueAt(arr[9], panWFG.tableABC.getRowCount() - 1, 9);
                            panWFG.tableABC.setValueAt(arr[10], panWFG.tableABC.getRowCount() - 1, 10);
                        }
                    } else if (arr[0].indexOf("RunCycle") >= 0) {
                        // substring(9) skips "RunCycle" and its separator. A leading space is
                        // added to the text.
                        panWFG.txtRunCycle.setText(" " + line.substring(9));
                    } else if (arr[0].indexOf("RunPort") >= 0) {
                        // substring(8) skips "RunPort" and its separator, and the offset of 2
                        // matches the one in ssp9xxx. Out-of-range ports are ignored.
                        int idx = func.getInt(line.substring(8)) - 2;
                        if (idx >= 0 && idx < panWFG.cmbRunWfg.getItemCount()) {
                            panWFG.cmbRunWfg.setSelectedIndex(idx);
                        }
                    }
                }
                } else {
                if (!line.equals("FileType:PSCS_Data_wfg")) {
                    JOptionPane.showMessageDialog(new Frame(), "lid.Unrecognized_file_format!", app.name, javax.swing.JOptionPane.ERROR_MESSAGE);
                    return;
                }
                line = br.readLine();
                i = line.indexOf(":");
                str = line.substring(0, i);
                cpts.txtDescW.setText(line.substring(i + 1));
                line = br.readLine();
                while (br.ready()) {
                    line = br.readLine();
                    String[] arr = line.split(",");
                    if (arr[0].equals("Voltage(mV)")) {
                        if (arr.length == 4) {
                            panWFG.tableABC.setValueAt((float) func.getInt(arr[1]) / 1000, 0, 1);
                            panWFG.tableABC.setValueAt((float) func.getInt(arr[2]) / 1000, 0, 2);
                            panWFG.tableABC.setValueAt((float) func.getInt(arr[3]) / 1000, 0, 3);
                        }
                    } else if (arr[0].equals("Current(mA)")) {
                        if (arr.length == 4 && panWFG.tableABC.getRowCount() == 3) {
                            panWFG.tableABC.setValueAt((float) func.getInt(arr[1]) / 1000, 1, 1);
                            panWFG.tableABC.setValueAt((float) func.getInt(arr[2]) / 1000, 1, 2);
                            panWFG.tableABC.setValueAt((float) func.getInt(arr[3]) / 1000, 1, 3);
                        }
                    } else if (arr[0].equals("Time(S)")) {
                        if (arr.length == 4) {
                            panWFG.tableABC.setValueAt(arr[1], panWFG.tableABC.getRowCount() - 1, 1);
                            panWFG.tableABC.setValueAt(arr[2], panWFG.tableABC.getRowCount() - 1, 2);
                            panWFG.tableABC.setValueAt(arr[3], panWFG.tableABC.getRowCount() - 1, 3);
                        }
                    } else if (arr[0].equals("A-B")) {
                        // An "A-B" line is followed by one line of six values for row 0 of
                        // tableTime. Any other count is skipped.
                        line = br.readLine();
                        String[] arrS = line.split(",");
                        if (arrS.length == 6) {
                            for (i = 0; i < arrS.length; i++) {
                                panWFG.tableTime.setValueAt(arrS[i], 0, i);
                            }
                        }
                    } else if (arr[0].indexOf("Run") >= 0) {
                        panWFG.cmbRunWfg.setSelectedItem(" " + line.substring(4));
                    }
                }
                }
            } else if (panTab.getSelectedComponent().getName().equals("ITP")) {
                // The ITP and ETP tabs each accept both file types.
                if (line.indexOf("FileType:PSCS_Data_itp") < 0 && line.indexOf("FileType:PSCS_Data_etp") < 0) {
                    JOptionPane.showMessageDialog(new Frame(), "lid.Unrecognized_file_format!", app.name, javax.swing.JOptionPane.ERROR_MESSAGE);
                    return;
                }
                int r = 0;
                while (br.ready()) {
                    line = br.readLine();
                    i = line.indexOf(":");
                    // Every line after the header must contain a colon. The split keeps the colon,
                    // so arr[1] is the first value; a row whose arr[1] is "Voltage(mV)" is the
                    // column heading and is skipped.
                    str = line.substring(0, i);
                    if (str.equals("Step")) {
                        String[] arr = line.substring(i).split(",");
                        if (arr.length >= 4 && !arr[1].equals("Voltage(mV)")) {
                            float v = (float) func.getInt(arr[1]);
                            float c = (float) func.getInt(arr[2]);
                            String t = arr[3];
                            // Only the first 20 steps reach the table; later ones are counted but
                            // dropped.
                            if (r < 20) {
                                panITP.table.setValueAt(v / 1000, r, 1);
                                panITP.table.setValueAt(c / 1000, r, 2);
                                panITP.table.setValueAt(t, r, 3);
                            }
                            r++;
                        }
                    } else if (str.equals("Description")) {
                        cpts.txtDescI.setText(line.substring(i + 1));
                    }
                }
            } else if (panTab.getSelectedComponent().getName().equals("ETP")) {
                if (line.indexOf("FileType:PSCS_Data_itp") < 0 && line.indexOf("FileType:PSCS_Data_etp") < 0) {
                    JOptionPane.showMessageDialog(new Frame(), "lid.Unrecognized_file_format!", app.name, javax.swing.JOptionPane.ERROR_MESSAGE);
                    return;
                }
                int r = 0;
                while (br.ready()) {
                    line = br.readLine();
                    i = line.indexOf(":");
                    str = line.substring(0, i);
                    if (str.equals("Step")) {
                        String[] arr = line.substring(i).split(",");
                        if (arr.length >= 4 && !arr[1].equals("Voltage(mV)")) {
                            float v = (float) func.getInt(arr[1]);
                            float c = (float) func.getInt(arr[2]);
                            String t = arr[3];
                            boolean b = true;
                            // The output flag is optional and defaults to on. Any text other than
                            // "On" turns it off.
                            if (arr.length > 4) {
                                b = arr[4].equals("On");
                            }
                            if (r < 20) {
                                tableETP.setValueAt(v / 1000, r, 1);
                                tableETP.setValueAt(c / 1000, r, 2);
                                tableETP.setValueAt(t, r, 3);
                                tableETP.setValueAt(b, r, 4);
                            }
                            r++;
                        }
                    } else if (str.equals("Description")) {
                        cpts.txtDescE.setText(line.substring(i + 1));
                    }
                }
            } else if (panTab.getSelectedComponent().getName().equals("IPM")) {
                if (line.indexOf("FileType:PSCS_Data_ipm") < 0) {
                    JOptionPane.showMessageDialog(new Frame(), "lid.Unrecognized_file_format!", app.name, javax.swing.JOptionPane.ERROR_MESSAGE);
                    return;
                }
                int r = 0;
                while (br.ready()) {
                    line = br.readLine();
                    i = line.indexOf(":");
                    str = line.substring(0, i);
                    if (str.equals("Preset")) {
                        // The text after the first comma is "voltage,current". Only three presets
                        // fit in the table.
                        i = line.indexOf(",");
                        str = line.substring(i + 1);
                        i = str.indexOf(",");
                        if (!str.substring(0, i).equals("Voltage(mV)")) {
                            float v = func.getFloat(str.substring(0, i));
                            str = str.substring(i + 1);
                            float c = func.getFloat(str);
                            if (r < 3) {
                                tableIPM.setValueAt(v / 1000, r, 1);
                                tableIPM.setValueAt(c / 1000, r, 2);
                            }
                            r++;
                        }
                    } else if (str.equals("Description")) {
                        cpts.txtDescM.setText(line.substring(i + 1));
                    }
                }
            } else if (panTab.getSelectedComponent().getName().equals("LOG")) {
                if (!line.equals("FileType:PSCS_Data_Log")) {
                    JOptionPane.showMessageDialog(new Frame(), "lid.Unrecognized_file_format!", app.name, javax.swing.JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // Records already held in the log are dropped before the file's records are added.
                if (log.arr != null) {
                    log.arr.clear();
                }
                while (br.ready()) {
                    PairVC vc = new PairVC();
                    line = br.readLine();
                    i = line.indexOf(":");
                    str = line.substring(0, i);
                    if (str.equals("Rec")) {
                        i = line.indexOf(",");
                        String strVC = line.substring(i + 1);
                        i = strVC.indexOf(",");
                        vc.setVolt((float) func.getFloat(strVC.substring(0, i)) / 1000);
                        vc.setCurr((float) func.getFloat(strVC.substring(i + 1)) / 1000);
                        log.arr.add(vc);
                    } else if (str.equals("Description")) {
                        log.desc = line.substring(i + 1);
                    } else if (str.equals("StartTime")) {
                        try {
                            // An unparsable start time is replaced by the current time.
                            log.startDateTime = dateFormat.parse(line.substring(i + 1));
                        } catch (ParseException ex) {
                            log.startDateTime = new Date();
                        }
                    } else if (str.equals("Sampling")) {
                        // Sampling is written with a trailing S, so "5S" gives 5.
                        log.sampling = func.getInt(line.substring(i + 1).replace("S", ""));
                    } else if (str.equals("RecordID")) {
                    }
                }
                // The log choice is offered only when at least one Rec line was read.
                if (log.arr.size() > 0) {
                    cpts.rbtLog.setEnabled(true);
                    cpts.rbtLog.setSelected(true);
                }
            }
            br.close();
        } catch (FileNotFoundException ex) {
        } catch (IOException ex) {
        }
    }
}
