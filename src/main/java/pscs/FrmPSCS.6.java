package pscs;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import pscs.connect.CmdIntf;
import pscs.wfg.PanWaveFormGenerator;

@SuppressWarnings("serial")
public class FrmPSCS extends JFrame {
	public APP app = new APP(this);
	DefaultTableModel tableIPM_dtm;
	JTable tableETP;
	JTable tableIPM;
	CmdIntf cmdSet;
	DateFormat dateFormat;
	public PowerSupply ps;
	JTabbedPane panTab;
	public PanWaveFormGenerator panWFG;
	public PanInternalTimedProgram panITP;
	public Cpts cpts;
	
	class LOG {
		int sampling = 1;
		long startTime = 0;
		Date startDateTime;
		String desc = "";
		int index = 0;
		ArrayList<PairVC> arr = new ArrayList<>();
	}
	
	/**
	 * Writes the settings of the selected tab (WFG, ITP, ETP, IPM or LOG) to a text file of
	 * "Key:value" lines with CRLF endings. Volts and amps are scaled by 1000 and rounded, so
	 * 12.345 V is written as 12345 (mV). The writer is opened before the tab check, so a tab with
	 * another name leaves an empty file.
	 */
	void fileSave(String pathAndFile, LOG log) {
		String newline = "\r\n";
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(pathAndFile));
			// SSP-9 models save ten waveform columns numbered 1 to 10. Other models save columns A
			// to C plus a transition-time row.
			if (panTab.getSelectedComponent().getName().equals("WFG")) {
				if (ps.getModel().startsWith("SSP-9")) {
					out.write("FileType:PSCS_Data_wfg_SSP-9" + newline);
					out.write("Description:" + cpts.txtDescW.getText() + newline);
					out.write("SaveTime:" + dateFormat.format(new Date()) + newline);		
					out.write(",1,2,3,4,5,6,7,8,9,10" + newline);
					String[] labels = { "Voltage(mV)", "Current(mA)", "Time(S)"};
					for (int row = 0; row < panWFG.tableABC.getRowCount(); row++) {
						// The last row of tableABC holds times. They are written unscaled under
						// the label "Time(S)". Every other row is labelled by its index, so row 0
						// must be voltage and row 1 current.
						if (row == panWFG.tableABC.getRowCount() - 1) {
							out.write(labels[labels.length - 1] + "," +
									panWFG.tableABC.getValueAt(row, 1).toString() + "," +
									panWFG.tableABC.getValueAt(row, 2).toString() + "," +
									panWFG.tableABC.getValueAt(row, 3).toString() + "," +
									panWFG.tableABC.getValueAt(row, 4).toString() + "," +
									panWFG.tableABC.getValueAt(row, 5).toString() + "," +
									panWFG.tableABC.getValueAt(row, 6).toString() + "," +
									panWFG.tableABC.getValueAt(row, 7).toString() + "," +
									panWFG.tableABC.getValueAt(row, 8).toString() + "," +
									panWFG.tableABC.getValueAt(row, 9).toString() + "," +
									panWFG.tableABC.getValueAt(row, 10).toString() + newline);
						} else {
							out.write(labels[row] + "," +
									Math.round(func.getFloat(panWFG.tableABC.getValueAt(row, 1).toString()) * 1000) + "," +
									Math.round(func.getFloat(panWFG.tableABC.getValueAt(row, 2).toString()) * 1000) + "," +
									Math.round(func.getFloat(panWFG.tableABC.getValueAt(row, 3).toString()) * 1000) + "," +
									Math.round(func.getFloat(panWFG.tableABC.getValueAt(row, 4).toString()) * 1000) + "," +
									Math.round(func.getFloat(panWFG.tableABC.getValueAt(row, 5).toString()) * 1000) + "," +
									Math.round(func.getFloat(panWFG.tableABC.getValueAt(row, 6).toString()) * 1000) + "," +
									Math.round(func.getFloat(panWFG.tableABC.getValueAt(row, 7).toString()) * 1000) + "," +
									Math.round(func.getFloat(panWFG.tableABC.getValueAt(row, 8).toString()) * 1000) + "," +
									Math.round(func.getFloat(panWFG.tableABC.getValueAt(row, 9).toString()) * 1000) + "," +
									Math.round(func.getFloat(panWFG.tableABC.getValueAt(row, 10).toString()) * 1000) + newline);
						}
					}
					out.write("RunCycle:" + func.getInt(panWFG.txtRunCycle.getText()) + newline);
					// The port is written as the combo index plus 2, so index 0 is saved as
					// "RunPort:2".
					out.write("RunPort:" + (panWFG.cmbRunWfg.getSelectedIndex() + 2) + newline);
				} else {
					out.write("FileType:PSCS_Data_wfg" + newline);
					out.write("Description:" + cpts.txtDescW.getText() + newline);
					out.write("SaveTime:" + dateFormat.format(new Date()) + newline);		
					out.write(",A,B,C" + newline);
					String[] labels = { "Voltage(mV)", "Current(mA)", "Time(S)"};
					for (int row = 0; row < panWFG.tableABC.getRowCount(); row++) {
						if (row == panWFG.tableABC.getRowCount() - 1) {
							out.write(labels[labels.length - 1] + "," +
									panWFG.tableABC.getValueAt(row, 1).toString() + "," +
									panWFG.tableABC.getValueAt(row, 2).toString() + "," +
									panWFG.tableABC.getValueAt(row, 3).toString() + newline);
						} else {
							out.write(labels[row] + "," +
									Math.round(func.getFloat(panWFG.tableABC.getValueAt(row, 1).toString()) * 1000) + "," +
									Math.round(func.getFloat(panWFG.tableABC.getValueAt(row, 2).toString()) * 1000) + "," +
									Math.round(func.getFloat(panWFG.tableABC.getValueAt(row, 3).toString()) * 1000) + newline);
						}
					}
					out.write("A-B,B-A,A-C,C-A,B-C,C-B" + newline);
					out.write(panWFG.tableTime.getValueAt(0, 0).toString() + "," +
							panWFG.tableTime.getValueAt(0, 1).toString() + "," +
							panWFG.tableTime.getValueAt(0, 2).toString() + "," +
							panWFG.tableTime.getValueAt(0, 3).toString() + "," +
							panWFG.tableTime.getValueAt(0, 4).toString() + "," +
							panWFG.tableTime.getValueAt(0, 5).toString() + newline);
					out.write("Run:" + panWFG.cmbRunWfg.getSelectedItem().toString().trim() + newline);
				}
			} else if (panTab.getSelectedComponent().getName().equals("ITP")) {
				out.write("FileType:PSCS_Data_itp" + newline);
				out.write("Description:" + cpts.txtDescI.getText() + newline);
				out.write("SaveTime:" + dateFormat.format(new Date()) + newline);		
				out.write("Step:ID,Voltage(mV),Current(mA),Time" + newline);
				// ITP and ETP always save exactly 20 steps, so their tables need at least 20 rows.
				for(int i = 0; i < 20; i++) {
					out.write("Step:" + (i + 1) + "," +
							Math.round(func.getFloat(panITP.table.getValueAt(i, 1).toString()) * 1000) + "," +
							Math.round(func.getFloat(panITP.table.getValueAt(i, 2).toString()) * 1000) + "," +
							panITP.table.getValueAt(i, 3) + newline);
				}
			} else if (panTab.getSelectedComponent().getName().equals("ETP")) {
				out.write("FileType:PSCS_Data_etp" + newline);
				out.write("Description:" + cpts.txtDescE.getText() + newline);
				out.write("SaveTime:" + dateFormat.format(new Date()) + newline);		
				out.write("Step:ID,Voltage(mV),Current(mA),Time,Output" + newline);
				for(int i = 0; i < 20; i++) {
					String strOut;
					// The checkbox value is compared as text, so only a value that prints as
					// "true" saves "On".
					if (tableETP.getValueAt(i, 4).toString().equals("true")) {
						strOut = "On";
					} else {
						strOut = "Off";
					}
					out.write("Step:" + (i + 1) + "," +
							Math.round(func.getFloat(tableETP.getValueAt(i, 1).toString()) * 1000) + "," +
							Math.round(func.getFloat(tableETP.getValueAt(i, 2).toString()) * 1000) + "," +
							tableETP.getValueAt(i, 3) + "," + strOut + newline);
				}
			} else if (panTab.getSelectedComponent().getName().equals("IPM")) {
				out.write("FileType:PSCS_Data_ipm" + newline);
				out.write("Description:" + cpts.txtDescM.getText() + newline);
				out.write("SaveTime:" + dateFormat.format(new Date()) + newline);		
				out.write("Preset:ID,Voltage(mV),Current(mA)" + newline);
				for(int i = 0; i < 3; i++) {
					// SSP-9 presets are identified by the letters A, B and C. Other models use 1,
					// 2 and 3.
					if (ps.getModel().startsWith("SSP-9")) {
						byte[] letterBytes = { 'A', 'B', 'C' };
						String letters = new String(letterBytes);
						out.write("Preset:" + letters.substring(i, i + 1) + "," +
								Math.round(func.getFloat(tableIPM.getValueAt(i, 1).toString()) * 1000) + "," +
								Math.round(func.getFloat(tableIPM.getValueAt(i, 2).toString()) * 1000) + newline);
					} else {
						out.write("Preset:" + (i + 1) + "," +
								Math.round(func.getFloat(tableIPM.getValueAt(i, 1).toString()) * 1000) + "," +
								Math.round(func.getFloat(tableIPM.getValueAt(i, 2).toString()) * 1000) + newline);
					}
				}
			} else if (panTab.getSelectedComponent().getName().equals("LOG")) {
				out.write("FileType:PSCS_Data_Log" + newline);
				out.write("Description:" + log.desc + newline);
				out.write("StartTime:" + dateFormat.format(log.startDateTime) + newline);
				// The sampling interval is read from app, not from the log's own sampling field.
				out.write("Sampling:" + app.getSampling() + "S" + newline);
				out.write("Record:ID,Voltage(mV),Current(mA)" + newline);
				// Null records are skipped, but their index is still used, so saved IDs can have
				// gaps.
				for (int i = 0; i < log.arr.size(); i++) {
					if (log.arr.get(i) != null) {
						out.write("Rec:" + i + "," + 
								Math.round(log.arr.get(i).getVolt() * 1000) + "," +
								Math.round(log.arr.get(i).getCurr() * 1000) + newline);
					}
				}
			}
			out.flush();
			out.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Loads the three presets from the supply into the IPM table, with column 1 as volts and
	 * column 2 as current.
	 */
	private void getMemory() {
		float[][] arr = null;
		arr = cmdSet.getPresetMemory(); 
		// On a read failure all six cells are set to 0 rather than left with stale values.
		if (arr == null) { // get preset memory error
			tableIPM_dtm.setValueAt(0, 0, 1);
			tableIPM_dtm.setValueAt(0, 0, 2);
			tableIPM_dtm.setValueAt(0, 1, 1);
			tableIPM_dtm.setValueAt(0, 1, 2);
			tableIPM_dtm.setValueAt(0, 2, 1);
			tableIPM_dtm.setValueAt(0, 2, 2);
		} else {
			tableIPM_dtm.setValueAt(arr[0][0], 0, 1);
			tableIPM_dtm.setValueAt(arr[0][1], 0, 2);
			tableIPM_dtm.setValueAt(arr[1][0], 1, 1);
			tableIPM_dtm.setValueAt(arr[1][1], 1, 2);
			tableIPM_dtm.setValueAt(arr[2][0], 2, 1);
			tableIPM_dtm.setValueAt(arr[2][1], 2, 2);
			// Selects the radio button of the first preset that exactly matches the present
			// setting (exact float compare). If none match, the selection is left as it was.
			if (ps.getSetting().getVolt() == arr[0][0] && ps.getSetting().getCurr() == arr[0][1]) {
				cpts.rbtSetM1.setSelected(true);								
			} else if (ps.getSetting().getVolt() == arr[1][0] && ps.getSetting().getCurr() == arr[1][1]) {
				cpts.rbtSetM2.setSelected(true);								
			} else if (ps.getSetting().getVolt() == arr[2][0] && ps.getSetting().getCurr() == arr[2][1]) {
				cpts.rbtSetM3.setSelected(true);								
			}
		}
		// These run on both paths so the table and button state always reflect the read.
		tableIPM.repaint();
		setBut_SetEnabled_butMSet();
	}

	/**
	 * Builds the rating text from the model number's last four digits. An unknown model gives just
	 * "Rating: ".
	 */
	private String getTitle(String strModel) {
		String strTitle = "Rating: ";
		if (strModel.endsWith("3100")) {
			strTitle = "Rating: 18V 10A";
		} else if (strModel.endsWith("3102")) {
			strTitle = "Rating: 36V 5A";
		} else if (strModel.endsWith("3104")) {
			// DecimalFormat follows the default locale, so this can print "2,5" instead of "2.5".
			strTitle = "Rating: 60V " + new DecimalFormat("0.0").format(2.5) + "A";
		} else if (strModel.endsWith("3150")) {
			strTitle = "Rating: 18V 15A";
		} else if (strModel.endsWith("3200")) {
			strTitle = "Rating: 18V 20A";
		} else if (strModel.endsWith("3202")) {
			strTitle = "Rating: 36V 10A";
		} else if (strModel.endsWith("3204")) {
			strTitle = "Rating: 60V 5A";
		} else if (strModel.endsWith("3300")) {
			strTitle = "Rating: 15V 30A";
		} else if (strModel.endsWith("3302")) {
			strTitle = "Rating: 30V 15A";
		} else if (strModel.endsWith("3304")) {
			strTitle = "Rating: 60V 8A";
		} else if (strModel.endsWith("3400")) {
			strTitle = "Rating: 15V 40A";
		} else if (strModel.endsWith("3402")) {
			strTitle = "Rating: 30V 20A";
		} else if (strModel.endsWith("3404")) {
			strTitle = "Rating: 60V 10A";
		} else if (strModel.endsWith("3600")) {
			strTitle = "Rating: 15V 60A";
		} else if (strModel.endsWith("3602")) {
			strTitle = "Rating: 30V 30A";
		} else if (strModel.endsWith("3604")) {
			strTitle = "Rating: 60V 15A";
		} else if (strModel.endsWith("3618")) {
			strTitle = "Rating: 18V 20A";
		} else if (strModel.endsWith("3636")) {
			strTitle = "Rating: 36V 10A";
		} else if (strModel.endsWith("3660")) {
			strTitle = "Rating: 60V 5A";
		} else if (strModel.endsWith("8080")) {
			// This model has a different rating per channel. Any channel other than 0 or 1 gets
			// the third rating.
			if (ps.getChannel() == 0) {
				strTitle = "Rating: 16V 5A";
			} else if (ps.getChannel() == 1) {
				strTitle = "Rating: 27V 3A";
			} else {
				strTitle = "Rating: 36V 2.2A";
			}
		} else if (strModel.endsWith("8160")) {
			strTitle = "Rating: 42V 10A 160W";
		} else if (strModel.endsWith("8162")) {
			strTitle = "Rating: 84V 5A 160W";
		} else if (strModel.endsWith("8320")) {
			strTitle = "Rating: 42V 20A 320W";
		} else if (strModel.endsWith("8322")) {
			strTitle = "Rating: 84V 10A 320W";
		} else if (strModel.endsWith("9081")) {
			// The rating scales with the machine count. For example, 2 machines give "36V 10A
			// 160W".
			strTitle = "Rating: 36V " + 5 * ps.getMachines() + "A " + 80 * ps.getMachines() + "W";
		} else {
			strTitle = "Rating: ";
		}
		return strTitle;
	}
}
