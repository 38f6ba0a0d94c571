package pscs;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import pscs.connect.CmdIntf;
import pscs.connect.Connect;
import pscs.enums.EnmBeanConnectType;
import pscs.publics.CmbConnect;
import pscs.wfg.PanWaveFormGenerator;

/**
 * Main frame. The per-model methods set divisors, tabs, limits and initial values for each supply
 * family.
 */
public class FrmPSCS extends JFrame {

	public APP app = new APP(this);
	String clientNumber = "000";
	JTable tableETP;
	JTable tableIPM;
	MyButton butEditConnect;
	JButton butMoveL;
	JButton butMoveR;
	JButton butZoomL;
	JButton butZoomR;
	public PanCalibration panCalibration;
	public CmbConnect cmbConnectName;
	CmdIntf cmdSet;
	public Connect conn;
	public ResourceBundle lang;
	public PowerSupply ps;
	JTabbedPane panTab;
	public PanWaveFormGenerator panWFG;
	public PanUpdateFirmware panUpdateFirmware;
	public Cpts cpts;
	JSlider sliCell;
	JSpinner spnHMS;
	RunButEnable runButEnable;

	void listener() {
		cpts.txtSetV.addFocusListener(new MyFocusListener());
		cpts.txtSetC.addFocusListener(new MyFocusListener());
		cpts.sliVolt.addChangeListener(new MyChangeListener("sliVolt"));
		cpts.sliCurr.addChangeListener(new MyChangeListener("sliCurr"));
		cpts.butSetVCO.addActionListener(new ButActionListener("butSetVCO"));
		cpts.butSetVCO.addKeyListener(new keyAdapter("butSetVCO"));

		cpts.butSave.addActionListener(new ButActionListener("butSave"));
		cpts.butOpen.addActionListener(new ButActionListener("butOpen"));
		cpts.butPrint.addActionListener(new ButActionListener("butPrint"));

		cpts.txtRunStartRow.addFocusListener(new MyFocusListener());
		cpts.txtRunEndRow.addFocusListener(new MyFocusListener());
		cpts.txtCycleI.addFocusListener(new MyFocusListener());
		cpts.sliCycle.addChangeListener(new MyChangeListener("sliCycle"));
		cpts.txtCycleE.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent e) {
				change();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				change();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				change();
			}

			// Clamps the cycle count to 999 and syncs the slider and run button
			public void change() {
				try {
					int val;
					if (cpts.txtCycleE.getText().length() == 0) {
						val = 0;
					} else {
						val = func.getInt(cpts.txtCycleE.getText());
						if (val > 999) {
							val = 999;
							cpts.txtCycleE.setText("" + val);
						}
					}
					if (val > 0) {
						cpts.sliCycle.setValue(val);
					}
					runButEnable.setCycle(val >= 0);
				} catch (Exception e) {

				}
			}
		});
		cpts.txtCycleE.addKeyListener(new keyAdapter("txtCycle"));

		cpts.txtDescL.addKeyListener(new keyAdapter("txtDescL"));

		cpts.txtRunStartRow.addFocusListener(new MyFocusListener());
		cpts.txtRunEndRow.addFocusListener(new MyFocusListener());
		cpts.rbtNow.addActionListener(new ButActionListener("rbtNow_rbtLog"));
		cpts.rbtLog.addActionListener(new ButActionListener("rbtNow_rbtLog"));
		cpts.rbtSetM1.addActionListener(new ButActionListener("rbtSetM"));
		cpts.rbtSetM2.addActionListener(new ButActionListener("rbtSetM"));
		cpts.rbtSetM3.addActionListener(new ButActionListener("rbtSetM"));

		// Columns 1 and 2 edit through a text/slider editor, and column 3 through an
		// hours-minutes-seconds editor.
		tableETP.getColumnModel().getColumn(1).setCellEditor(new TableCellEditor_TxtSli(this));
		tableETP.getColumnModel().getColumn(2).setCellEditor(new TableCellEditor_TxtSli(this));
		tableETP.getColumnModel().getColumn(3).setCellEditor(new TableCellEditor_HMS(this));

		sliCell.addChangeListener(new MyChangeListener("sliCell"));
		spnHMS.addChangeListener(new MyChangeListener("spnHMS"));
		for (int i = 0; i < tableETP.getColumnCount(); i++)
			tableETP.getColumn(tableETP.getColumnName(i)).setCellRenderer(new CellRendererETP());

		tableIPM.getColumnModel().getColumn(1).setCellEditor(new TableCellEditor_TxtSli(this));
		tableIPM.getColumnModel().getColumn(2).setCellEditor(new TableCellEditor_TxtSli(this));

		cpts.sliSampling.addChangeListener(new MyChangeListener("sliSampling"));
		cpts.sliUVL.addChangeListener(new MyChangeListener("sliUVL"));
		cpts.sliUCL.addChangeListener(new MyChangeListener("sliUCL"));
		cpts.butSetDefault.addActionListener(new ButActionListener("butSetDefault"));
		cpts.butSetOK.addActionListener(new ButActionListener("butSetOK"));

		cpts.butERun.addActionListener(new ButActionListener("butERun"));
		cpts.butEClear.addActionListener(new ButActionListener("butEClear"));

		cpts.butMSet.addActionListener(new ButActionListener("butMSet"));
		// Disabled until something else enables it.
		cpts.butMSet.setEnabled(false);
		cpts.butMRead.addActionListener(new ButActionListener("butMRead"));
		cpts.butMClear.addActionListener(new ButActionListener("butMClear"));
		butMoveL.addActionListener(new ButActionListener("butMoveL"));
		butMoveR.addActionListener(new ButActionListener("butMoveR"));
		butZoomL.addActionListener(new ButActionListener("butZoomL"));
		butZoomR.addActionListener(new ButActionListener("butZoomR"));

		cpts.sliMove.addChangeListener(new MyChangeListener("sliMove"));
		cpts.sliZoom.addChangeListener(new MyChangeListener("sliZoom"));
		panTab.addChangeListener(new MyChangeListener("tabs"));
		butEditConnect.addActionListener(new ButActionListener("butEditConnect"));
		cmbConnectName.addActionListener(new ButActionListener("cmbConnect"));
	}

	void hcsMcu2() {
		cpts.labStbUnits.setVisible(false);
		cpts.labStbMaxP.setVisible(false);
		ps.setVoltFormatDisplay(10);
		// Substring match against the listed models. The matching models show current with divisor
		// 100, others with 10. The setting divisor stays 10 either way.
		if ("3102/3104/3204".indexOf(ps.getModel()) >= 0) {
			ps.setCurrFormatDisplay(100);
		} else {
			ps.setCurrFormatDisplay(10);
		}
		ps.setVoltFormatSetting(10);
		ps.setCurrFormatSetting(10);
		getMemory();
		tabRemoveTabComponentAs("WFG");
		tabRemoveTabComponentAs("CAL");
		tabInsertTabComponentAs("IPM");
		ps.setMax(cmdSet.getMax());

		refreshUWC();
		ps.setSetting(cmdSet.getSetting());
		panUpdateFirmware.setVisible(false);
	}

	void hcsMcu3() {
		cpts.labStbUnits.setVisible(false);
		cpts.labStbMaxP.setVisible(false);
		ps.setVoltFormatDisplay(10);
		ps.setVoltFormatSetting(10);
		// The "HCS-" prefix is removed first so that prefixed model names match the list. Here the
		// display and setting divisors always match.
		if ("3102/3104/3204".indexOf(ps.getModel().replace("HCS-", "")) >= 0) {
			ps.setCurrFormatDisplay(100);
			ps.setCurrFormatSetting(100);
		} else {
			ps.setCurrFormatDisplay(10);
			ps.setCurrFormatSetting(10);
		}
		getMemory();
		tabRemoveTabComponentAs("WFG");
		tabRemoveTabComponentAs("ITP");
		tabInsertTabComponentAs("IPM");
		// Client "327" gets no CAL tab and no firmware-update panel.
		if (!clientNumber.equals("327")) {
			tabInsertTabComponentAs("CAL");
		}
		ps.setMax(cmdSet.getMax());
		ps.setOutput(cmdSet.getOutputIsOn());

		refreshUWC();
		ps.setSetting(cmdSet.getSetting());
		panUpdateFirmware.setVisible(!(clientNumber.equals("327")));
		if (panUpdateFirmware != null) {
			panUpdateFirmware.setButUpdateFirmwareEnabled(true);
		}
	}

	void sdp2xxx() {
		cpts.labStbUnits.setVisible(false);
		cpts.labStbMaxP.setVisible(false);
		ps.setVoltFormatDisplay(100);
		ps.setCurrFormatDisplay(100);
		ps.setVoltFormatSetting(10);
		ps.setCurrFormatSetting(100);
		getMemory();
		tabRemoveTabComponentAs("WFG");
		tabRemoveTabComponentAs("CAL");
		tabRemoveTabComponentAs("CAL");
		tabInsertTabComponentAs("IPM");
		ps.setMax(cmdSet.getMax());

		refreshUWC();
		ps.setSetting(cmdSet.getSetting());
		ps.setOutput(cmdSet.getOutputIsOn());
		panUpdateFirmware.setVisible(false);
	}

	void sdp3xxx() {
		cpts.labStbUnits.setVisible(false);
		cpts.labStbMaxP.setVisible(false);
		ps.setVoltFormatDisplay(100);
		ps.setCurrFormatDisplay(100);
		ps.setVoltFormatSetting(100);
		ps.setCurrFormatSetting(100);
		tabRemoveTabComponentAs("WFG");
		tabInsertTabComponentAs("ITP");
		tabRemoveTabComponentAs("IPM");
		tabInsertTabComponentAs("CAL");
		// Pads both calibration tables up to 8 rows, numbering new rows from existing count + 1.
		// Tables that already have 8 or more rows are left as they are.
		if (panCalibration.tableV.getRowCount() < 8) {
			for (int i = panCalibration.tableV.getRowCount(); i < 8; i++) {
				panCalibration.dtmV.addRow(new Object[]{Integer.valueOf(i + 1)});
			}
		}
		if (panCalibration.tableC.getRowCount() < 8) {
			for (int i = panCalibration.tableC.getRowCount(); i < 8; i++) {
				panCalibration.dtmC.addRow(new Object[]{Integer.valueOf(i + 1)});
			}
		}
		ps.setMax(cmdSet.getMax());
		ps.setOutput(cmdSet.getOutputIsOn());
		cmdSet.setKeyBoard(true);
		refreshUWC();
		ps.setSetting(cmdSet.getSetting());

		// Firmware update is enabled only over an Ethernet connection.
		panUpdateFirmware.butUpdateFirmware.setEnabled(app.currConnect.getBeanConnectType() == EnmBeanConnectType.Ethernet);
		panUpdateFirmware.setVisible(true);

		try {
			Thread.sleep(100);
		} catch (InterruptedException ex) {
		}
		// Fields are not zero-padded, so a single-digit month is sent as one digit. The pauses
		// around the date and time commands keep them apart and block the calling thread for about
		// 2.6 s in total.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy,M,d");
		conn.send("SYST:DATE " + sdf.format(new Date()));
		try {
			Thread.sleep(1000);
		} catch (InterruptedException ex) {
		}

		SimpleDateFormat sdft = new SimpleDateFormat("H,m,s");
		conn.send("SYST:TIME " + sdft.format(new Date()));
		try {
			Thread.sleep(1500);
		} catch (InterruptedException ex) {
		}
	}

	void ssp8080() {
		cpts.labStbUnits.setVisible(false);
		ps.setVoltFormatDisplay(100);
		ps.setCurrFormatDisplay(1000);
		ps.setVoltFormatSetting(100);
		// Keeps the setting divisor equal to the display divisor, which is 1000 here.
		ps.setCurrFormatSetting(ps.getCurrFormatDisplay());
		String strAll = cmdSet.getAll();

		panWFG.setCpts();
		// strAll is a fixed-width record; fields are read by position
		if (strAll.indexOf("OK") >= 56) {
			int abc = func.getInt(strAll.substring(0, 1));
			ps.setABCSelected(abc);
			int cha = func.getInt(strAll.substring(1, 2));
			ps.setChannel(cha);
			ps.setOutput(strAll.substring(10, 11).equals("1"));

			// The last row takes three 3-digit integers, and tableTime takes six 2-digit fields
			// from offsets 20 to 31.
			int row = panWFG.tableABC.getRowCount() - 1;
			panWFG.tableABC.setValueAt(func.getInt(strAll.substring(11, 14)), row, 1);
			panWFG.tableABC.setValueAt(func.getInt(strAll.substring(14, 17)), row, 2);
			panWFG.tableABC.setValueAt(func.getInt(strAll.substring(17, 20)), row, 3);
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(20, 22)), 0, 0);
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(22, 24)), 0, 1);
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(24, 26)), 0, 2);
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(26, 28)), 0, 3);
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(28, 30)), 0, 4);
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(30, 32)), 0, 5);

			ps.setChannel(func.getInt(strAll.substring(1, 2)));
            // The channel picks the limit pair: 0 gives 16 V / 5 A, 1 gives 27 V / 3 A, and any
            // other value gives 36 V / 2.2 A. It must be set before the clamp below reads
            // getMax().
            if(ps.getChannel()==0){
                ps.setMax(new PairVC(16.0f, 5.0f));
            }else if(ps.getChannel()==1){
                ps.setMax(new PairVC(27.0f, 3.0f));
            }else{
                ps.setMax(new PairVC(36.0f, 2.2f));
            }
			// Raw fields are scaled by the display divisors. "1234" / 100 gives 12.34 V, and
			// "0500" / 1000 gives 0.5 A.
			float v = func.getFloat(strAll.substring(2, 6)) / ps.getVoltFormatDisplay();
			float c = func.getFloat(strAll.substring(6, 10)) / ps.getCurrFormatDisplay();
			// Clamps the stored values to the channel limits, so the upper limit never exceeds the
			// channel maximum.
			if (v > ps.getMax().getVolt()) {
				v = ps.getMax().getVolt();
			}
            if (c > ps.getMax().getCurr()) {
				c = ps.getMax().getCurr();
			}
			ps.setUwl(new PairVC(v, c));
			row = 0;
			// Row 0 holds the slot voltages at offsets 32, 40 and 48. Row 1 gets currents from
			// separate GETS replies, where each value is at characters 4 to 8.
			panWFG.tableABC.setValueAt(app.numberFormat.format(func.getFloat(strAll.substring(32, 36)) / ps.getVoltFormatDisplay()), row, 1);
			panWFG.tableABC.setValueAt(app.numberFormat.format(func.getFloat(strAll.substring(40, 44)) / ps.getVoltFormatDisplay()), row, 2);
			panWFG.tableABC.setValueAt(app.numberFormat.format(func.getFloat(strAll.substring(48, 52)) / ps.getVoltFormatDisplay()), row, 3);

			row = 1;
			String line0 = conn.send("GETS0");
			String line1 = conn.send("GETS1");
			String line2 = conn.send("GETS2");

			panWFG.tableABC.setValueAt(
					app.numberFormat.format(func.getFloat(line0.substring(4, 8)) / ps.getCurrFormatDisplay()), row, 1);
			panWFG.tableABC.setValueAt(
					app.numberFormat.format(func.getFloat(line1.substring(4, 8)) / ps.getCurrFormatDisplay()), row, 2);
			panWFG.tableABC.setValueAt(
					app.numberFormat.format(func.getFloat(line2.substring(4, 8)) / ps.getCurrFormatDisplay()), row, 3);

			panWFG.panTopRange.setVisible(true);
		}

		//set default value in radiobutton
		if (ps.getABCSelected() == 0) {
			panWFG.rbutA.setSelected(true);
		} else if (ps.getABCSelected() == 1) {
			panWFG.rbutB.setSelected(true);
		} else if (ps.getABCSelected() == 2) {
			panWFG.rbutC.setSelected(true);
		} else if (ps.getABCSelected() == 3) {
			panWFG.rbutD.setSelected(true);
		}

        PairVC p = cmdSet.getSetting(ps.getABCSelected());
		ps.setSetting(p);
		// Keeps the setting current at or below the upper-limit current read above.
		if (ps.getSetting().getCurr() > ps.getUwl().getCurr()) {
			ps.getSetting().setCurr(ps.getUwl().getCurr());
		}

		panUpdateFirmware.setVisible(false);
		cpts.labStbMaxP.setText("");
		cpts.labStbMaxP.setVisible(false);
	}

	void ssp8xxx() {
		cpts.labStbUnits.setVisible(false);
		ps.setVoltFormatDisplay(100);
		ps.setCurrFormatDisplay(100);
		ps.setVoltFormatSetting(100);
		ps.setCurrFormatSetting(ps.getCurrFormatDisplay());

		ps.setMax(cmdSet.getMax());
		refreshUWC();
		String strAll = cmdSet.getAll();
		panWFG.setCpts();

		// This layout is longer than the 8080 one. The marker must be at index 68 or later because
		// the reads below go up to index 60.
		if (strAll.indexOf("OK") >= 68) {
			int abc = func.getInt(strAll.substring(0, 1));
			ps.setABCSelected(abc);

			ps.setOutput(strAll.substring(10, 11).equals("1"));

			int row = panWFG.tableABC.getRowCount() - 1;
			panWFG.tableABC.setValueAt(func.getInt(strAll.substring(11, 14)), row, 1);
			panWFG.tableABC.setValueAt(func.getInt(strAll.substring(14, 17)), row, 2);
			panWFG.tableABC.setValueAt(func.getInt(strAll.substring(17, 20)), row, 3);

			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(20, 22)), 0, 0);

			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(22, 24)), 0, 1);
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(24, 26)), 0, 2);
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(26, 28)), 0, 3);

			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(28, 30)), 0, 4);
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(30, 32)), 0, 5);

			row = 0;
			// Each slot uses 8 characters: a 4-digit voltage, then a 4-digit current. Voltages
			// start at 36, 44 and 52, and the currents follow at 40, 48 and 56.
			panWFG.tableABC.setValueAt(app.numberFormat.format(func.getFloat(strAll.substring(36, 40)) / ps.getVoltFormatDisplay()), row, 1);
			panWFG.tableABC.setValueAt(app.numberFormat.format(func.getFloat(strAll.substring(44, 48)) / ps.getVoltFormatDisplay()), row, 2);
			panWFG.tableABC.setValueAt(app.numberFormat.format(func.getFloat(strAll.substring(52, 56)) / ps.getVoltFormatDisplay()), row, 3);

			row = 1;


			float f1 = func.getFloat(strAll.substring(40, 44)) / ps.getCurrFormatDisplay();
			float f2 = func.getFloat(strAll.substring(48, 52)) / ps.getCurrFormatDisplay();
			float f3 = func.getFloat(strAll.substring(56, 60)) / ps.getCurrFormatDisplay();
			
			panWFG.tableABC.setValueAt(app.numberFormat.format(f1), row, 1);
			panWFG.tableABC.setValueAt(app.numberFormat.format(f2), row, 2);
			panWFG.tableABC.setValueAt(app.numberFormat.format(f3), row, 3);
			panWFG.panTopRange.setVisible(false);
		}

		if (ps.getABCSelected() == 0) {
			panWFG.rbutA.setSelected(true);
		} else if (ps.getABCSelected() == 1) {
			panWFG.rbutB.setSelected(true);
		} else if (ps.getABCSelected() == 2) {
			panWFG.rbutC.setSelected(true);
		} else if (ps.getABCSelected() == 3) {
			panWFG.rbutD.setSelected(true);
		}
		PairVC p = cmdSet.getSetting(ps.getABCSelected());
		// A null setting keeps the previous one.
		if (p != null) {
			ps.setSetting(p);
		}
		panUpdateFirmware.setVisible(false);
		// The label shows the maximum power truncated to whole watts.
		cpts.labStbMaxP.setText(" " + lang.getString("Lang_MaxP") + ": " + (int) ps.getMaxPower() + "W ");
		cpts.labStbMaxP.setVisible(true);
	}
}
