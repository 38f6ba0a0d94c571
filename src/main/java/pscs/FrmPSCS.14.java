package pscs;
import java.awt.Frame;
import java.util.Date;
import java.util.ResourceBundle;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import pscs.connect.CmdIntf;
import pscs.connect.Connect;
import pscs.wfg.PanWaveFormGenerator;

@SuppressWarnings("serial")
public class FrmPSCS extends JFrame {
	public APP app = new APP(this);
	String versionDevelog = "V0.0.1";

	int[] runTime;
	DefaultTableModel tableIPM_dtm;
	JTable tableETP;

	CmdIntf cmdSet;
	public Connect conn;

	public PanLCD lcd;
	LOG logN, logO;

	public ResourceBundle lang;
	public PowerSupply ps;
	Panel_LOG panLog;
	public PanWaveFormGenerator panWFG;
	public PanInternalTimedProgram panITP;
	boolean isITP_Runing;
	public Cpts cpts;
	public RunFG1 runFG1;

	Box box;

	/**
	 * Single polling thread. Each pass handles at most one pending request flag, in this priority
	 * order, then the periodic status read and logging. Most flags are cleared after one attempt,
	 * but isSetABC_Select, isSaveProgram and isReadProgram are cleared only on an OK reply, so
	 * they are retried on every pass until one succeeds.
	 */
	class Runner implements Runnable {
		int runIndex = 1;
		int getdErrCount = 0;
		String strRead;
		PairVCS vcs = new PairVCS();

		@Override
		public void run() {
			while (true) {
				if (!app.isFactoryMode() && app.isRunerAutoAccess) {
					if (app.isRunNewPort()) {
						_newComPortConnection();
					} else if (app.runCmdUWL) {
						boolean implUandS = true;
						if (implUandS) {
							boolean changeSetting = false;
							float fSetV = ps.getSetting().getVolt();
							float fUvlV = func.getFloat(cpts.txtUVL.getText().replace("V", ""));
							// The setting is lowered to the new limit before the limits themselves
							// are sent, so it is never left above them.
							if (fSetV > fUvlV) {
								cmdSet.setVoltage(fUvlV);
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
								}
								changeSetting = true;
							}
							float fSetC = ps.getSetting().getCurr();
							float fUvlC = func.getFloat(cpts.txtUCL.getText().replace("A", ""));
							if (fSetC > fUvlC) {
								cmdSet.setCurrent(fUvlC);
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
								}
								changeSetting = true;
							}
							if (changeSetting) {
								// SSP models read back the setting of the currently selected A/B/C
								// slot.
								if (ps.getModel().startsWith("SSP")) {
									ps.setSetting(cmdSet.getSetting(ps.getABCSelected()));
								} else {
									ps.setSetting(cmdSet.getSetting());
								}
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
								}
							}
						}
						cmdSet.setVoltageUppeLimit(
								func.getFloat(cpts.txtUVL.getText().replace("V", "")));
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
						}
						cmdSet.setCurrentUppeLimit(
								func.getFloat(cpts.txtUCL.getText().replace("A", "")));
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
						}
						refreshUWC();
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
						}
						ps.setOutput(cmdSet.getOutputIsOn());
						tableETP.repaint();
						app.runCmdUWL = false;
					} else if (app.runCmdGettSettingVolt) {
						ps.setSetting(cmdSet.getSetting());
						app.runCmdGettSettingVolt = false;
					} else if (app.runCmdSetVCO) {
						// Slider positions are integers scaled by the format factor; for example,
						// with a factor of 100, position 1250 gives 12.5.
						float flv = (float) cpts.sliVolt.getValue() / ps.getVoltFormatSetting();
						float flc = (float) cpts.sliCurr.getValue() / ps.getCurrFormatSetting();
						if ((flv * flc) > ps.getMaxPower()) {
							String msg = lang.getString("Lang_Power_greater_than_%w_the_setting_is_invalid");
							msg = msg.replace("%", Integer.toString((int) ps.getMaxPower()));
							JOptionPane.showMessageDialog(new Frame(), msg, app.name, JOptionPane.ERROR_MESSAGE);
							// Re-applies the unchanged setting so the controls return to the
							// stored values.
							ps.setSetting(ps.getSetting());// 恢復為 setting
						} else {
							if (cmdSet.setVoltageCurrentOutput(flv, flc, cpts.rbtOn.isSelected()).indexOf("OK") >= 0) {
								ps.setOutput(cpts.rbtOn.isSelected());
								ps.setSetting(new PairVC(flv, flc));
								// 型號 8xxx (8080 除外) 設定後選取 D
								if (ps.getModel().startsWith("8") && !ps.getModel().endsWith("8080")) {
									panWFG.rbutD.setSelected(true);
								}
							}
						}
						app.runCmdSetVCO = false;
					} else if (app.runCmdSetVC_old) {
						if (app.oldOutput) {
							strRead = cmdSet.setVoltageCurrentOutput(app.oldSettingVC.getVolt(),
									app.oldSettingVC.getCurr(), app.oldOutput);
						} else {
							strRead = cmdSet.setVoltage(app.oldSettingVC.getVolt());
							// Only the reply to the last command (output off) decides whether the
							// stored state is updated.
							strRead = cmdSet.setCurrent(app.oldSettingVC.getCurr());
							strRead = cmdSet.setOutput(false);
						}
						if (strRead.equals("OK")) {
							ps.setOutput(app.oldOutput);
							ps.setSetting(app.oldSettingVC);
						}
						app.runCmdSetVC_old = false;
					} else if (app.isSaveFuncABC) {
						saveSetFuncABC();
						app.isSaveFuncABC = false;
					} else if (app.isSetRangeChannel) {
						int cha = -1;
						if (panWFG.rbut16.isSelected()) {
							cha = 0;
						} else if (panWFG.rbut27.isSelected()) {
							cha = 1;
						} else if (panWFG.rbut36.isSelected()) {
							cha = 2;
						}
						// cha stays -1 when no range button is selected, and then nothing is sent.
						// A channel change forces a reconnect.
						if (cha >= 0) {
							if (conn.send("SCHA" + cha).indexOf("OK") >= 0) {
								app.setRunNewPort(true);// 需要通知進行 comPort 重新連接的作業
							}
						}
						cpts.sliVolt.revalidate();
						cpts.sliCurr.revalidate();
						cpts.sliVolt.repaint();
						cpts.sliCurr.repaint();
						app.isSetRangeChannel = false;
					} else if (app.isSaveTransitTime) {
						SaveSetTime();
						app.isSaveTransitTime = false;
					} else if (app.isSetABC_Select) {
						int i = -1;
						if (panWFG.rbutA.isSelected()) {
							i = 0;
						} else if (panWFG.rbutB.isSelected()) {
							i = 1;
						} else if (panWFG.rbutC.isSelected()) {
							i = 2;
						}
						if ((i >= 0) && (i <= 2)) {
							if (ps.getModel().startsWith("SSP-9")) {
								// SSP-9 expects A/B/C as 1..3, while ps keeps 0..2.
								i++;
							} // SSP-9 系列的通道編號由 1 開始
							if (conn.send("SABC" + i).indexOf("OK") >= 0) {
								ps.setABCSelected(ps.getModel().startsWith("SSP-9") ? i - 1 : i);// 0:A, 1:B, 2:C
								ps.setSetting(cmdSet.getSetting(i));
								app.isSetABC_Select = false;
							}
						}
					} else if (app.isRunWFG) {
						String lineStr = "";
						if (app.isRunWFGing) {
							lineStr = conn.send("STOP");
							if (lineStr.indexOf("OK") < 0) {
								lineStr = conn.send("STOP");
							}
						} else {
							saveSetFuncABC();
							if (app.currConnect.getModel().startsWith("SSP-9")) {
								String[] arr = panWFG.cmbRunWfg.getSelectedItem().toString().split(" ");
								int port = func.getInt(arr[0]);
								if (conn.send("SOUT1").indexOf("OK") >= 0) {
									ps.setOutput(true);
								}
								// The port comes from the first token of the combo text and is
								// zero-padded to two digits. The cycle count is padded to three
								// digits, so 5 becomes "005".
								lineStr = conn.send("RUNP" + String.format("%02d", port));
								int cycle = func.getInt(panWFG.txtRunCycle.getText());
								lineStr = conn.send("SWCN" + String.format("%03d", cycle));
								lineStr = conn.send("RPOI" + String.format("%02d", port));
							} else {
								SaveSetTime();
								if (conn.send("SOUT1").indexOf("OK") >= 0) {
									ps.setOutput(true);
								}
								String runStr = panWFG.cmbRunWfg.getSelectedItem().toString().trim();
								if (ps.getModel().startsWith("SSP-9")) {
									lineStr = conn.send("SWCN" + String.format("%03d",
											func.getInt(panWFG.txtRunCycle.getText())));
								}
								// Both digits come from the first and third characters minus 'A'
								// (65), so "A-C" sends "RUNP02".
								lineStr = conn.send("RUNP" + (runStr.getBytes()[0] - 65)
										+ (runStr.getBytes()[2] - 65));
								if (lineStr.indexOf("OK") < 0) {
									lineStr = conn.send("RUNP" + (runStr.getBytes()[0] - 65)
											+ (runStr.getBytes()[2] - 65));
								}
							}
						}
						app.isRunWFG = false;
						// The run state flips only on an OK reply, so a failed start or stop
						// leaves the button text unchanged.
						setButsEnable(!app.isRunWFGing, false);// 即時狀態
						if (lineStr.indexOf("OK") >= 0) {
							app.isRunWFGing = !app.isRunWFGing;
							panWFG.butRunWfg.setText(app.isRunWFGing ? lang.getString("Lang_Stop") : lang.getString("Lang_Run"));
						}
					} else if (app.isRunITP) {
						// The button text decides whether this is a start or a stop.
						if (panITP.butRun.getText().equals(lang.getString("Lang_Run"))) {
							int start = func.getInt(cpts.txtRunStartRow.getText());
							int end = func.getInt(cpts.txtRunEndRow.getText());
							int cycle = func.getInt(cpts.txtCycleI.getText());
							conn.send("PROG:START " + start + "," + end + "," + cycle);
							isITP_Runing = true;
						} else {
							conn.send("PROG:STOP");
							isITP_Runing = false;
						}
						setITP_Runing(isITP_Runing);
						app.isRunITP = false;
					} else if (app.isRunETP) {// 執行 ETP
						long dt = new Date().getTime();
						// A row fires once the clock passes its scheduled time. Index 0 fires at
						// once.
						if ((runFG1.runAllRowIndex == 0) || (dt > runFG1.runTime[runFG1.runAllRowIndex])) {
							boolean o = false;
							// The row wraps over the valid rows; with rowValid 4, index 6 uses row
							// 2.
							int r = runFG1.runAllRowIndex % runFG1.rowValid;
							float v = 0, c = 0;
							// The last time slot only ends the run and sets no row. It optionally
							// turns output off and renumbers column 0.
							if (runFG1.runAllRowIndex == runFG1.runTime.length - 1) {
								if (cpts.chkOutputOff.isSelected()) {
									strRead = cmdSet.setOutput(false);
									ps.setOutput(false);
								}
								for (int row = 0; row < tableETP.getRowCount(); row++) {
									tableETP.setValueAt((row + 1) + "", row, 0);
								}
							} else {
								v = func.getFloat(tableETP.getValueAt(r, 1).toString());
								c = func.getFloat(tableETP.getValueAt(r, 2).toString());
								o = Boolean.parseBoolean(tableETP.getValueAt(r, tableETP.getColumnCount() - 1).toString());// 輸出
								strRead = cmdSet.setVoltageCurrentOutput(v, c, o);
								if (!strRead.equals("OK")) {
									strRead = cmdSet.setVoltageCurrentOutput(v, c, o);
								}
								try {
									tableETP.changeSelection(runFG1.runAllRowIndex % tableETP.getRowCount(), 0, false,
											true);
								} catch (ClassCastException ce) {
								}
								tableETP.repaint();
								// A new cycle is counted each time the index returns to row 0.
								if (runFG1.runAllRowIndex % runFG1.rowValid == 0) {
									runFG1.currRunCycleIndex++;
								}
								if (runFG1.runAllRowIndex < 4) {
									if (ps.getModel().equals("SSP-8080")) {
										conn.send("SABC3");
									}
								}
								if (runFG1.runCycleCount == 0) {
									cpts.labStbDesc.setText(" " + lang.getString("Lang_Running_Cycle") + ": "
											+ runFG1.currRunCycleIndex);
								} else {
									if (versionDevelog.equals("V2.1.6")) {
										cpts.labStbDesc.setText(" " + lang.getString("Lang_Running_Cycle") + ": "
												+ runFG1.currRunCycleIndex + " / " + runFG1.runCycleCount);
									} else {
										cpts.labStbDesc
												.setText(" " + lang.getString("Lang_Running_Cycle") + ": " + runFG1.currRunCycleIndex
														+ " / " + runFG1.runCycleCount + " ("
														+ lang.getString("Lang_Remain") + ": " + runFG1.getRemainTime()
														+ ")");
									}
								}
								if (strRead.equals("OK")) {
									ps.setOutput(o);
									ps.setSetting(new PairVC(v, c));
								}
							}
							runFG1.runAllRowIndex++;
							tableETP.repaint();
							// With a positive cycle count the run stops at the end. With 0 it
							// restarts and loops forever.
							if (runFG1.runAllRowIndex >= runFG1.runTime.length) {
								if (runFG1.runCycleCount > 0) {
									runFG1.runStop(false);
								} else {
									runFG1.runStart();// loop run
								}
							}
						}
					} else if (app.isSaveProgram) {
						String line = cmdSet.setProgram();
						if (line.equals("OK")) {
							app.isSaveProgram = false;
						}
					} else if (app.isReadProgram) {
						String line = cmdSet.getProgram();
						if (line.equals("OK")) {
							app.isReadProgram = false;
						}
					} else if (app.runCmdSetM) {
						float[][] arr = new float[3][2];
						arr[0][0] = func.getFloat(tableIPM_dtm.getValueAt(0, 1).toString());// v1
						arr[0][1] = func.getFloat(tableIPM_dtm.getValueAt(0, 2).toString());// c1
						arr[1][0] = func.getFloat(tableIPM_dtm.getValueAt(1, 1).toString());// v2
						arr[1][1] = func.getFloat(tableIPM_dtm.getValueAt(1, 2).toString());// c2
						arr[2][0] = func.getFloat(tableIPM_dtm.getValueAt(2, 1).toString());// v3
						arr[2][1] = func.getFloat(tableIPM_dtm.getValueAt(2, 2).toString());// c3
						// 9 means no preset is selected. All three presets are written, and one is
						// applied only if selected.
						int setIndex = 9;
						if (cpts.rbtSetM1.isSelected()) {
							setIndex = 0;
						} else if (cpts.rbtSetM2.isSelected()) {
							setIndex = 1;
						} else if (cpts.rbtSetM3.isSelected()) {
							setIndex = 2;
						}
						String line = cmdSet.setPresetMemory(arr);// 先設定所有
						if (setIndex < 3) {
							if (line.endsWith("OK")) {
								if (app.currConnect.getModel().startsWith("SSP-9")) {
									// SSP-9 applies a preset by selecting slot setIndex + 1.
									conn.send("SABC" + (setIndex + 1));
									ps.setSetting(cmdSet.getSetting(setIndex + 1));
								} else if (cmdSet.setMemoryIndex(setIndex).equals("OK")) {
									ps.setSetting(new PairVC(arr[setIndex][0], arr[setIndex][1]));
									lcd.repaint();
								}
							}
						}
						app.runCmdSetM = false;
					} else if (app.runCmdReadM) {
						getMemory();
						app.runCmdReadM = false;
					} else if (app.runSetOutput) {
						if (ps.getOutput()) {
							if (cmdSet.setOutput(false).indexOf("OK") >= 0) {
								ps.setOutput(false);
							}
						} else {
							if (cmdSet.setOutput(true).indexOf("OK") >= 0) {
								ps.setOutput(true);
							}
						}
						app.runSetOutput = false;
					}

					// runIndex counts 1 to 6, so the status is read on every sixth pass, about
					// every 1.2 s plus command time.
					if (runIndex > 5) {
						runIndex = 1;
						if (!app.ConnectOK) {
							lcd.setData(null);
							// vcs becomes null only after a failed read, so a reconnect is
							// requested only if the last read did not fail.
							if (vcs != null) {
								app.setRunNewPort(true);// 需要通知進行 comPort 重新連接的作業
							}
						} else {
							vcs = cmdSet.getVoltageAndCurrentAndStatus();//// R, V, C, ST
							if (vcs != null) {
								lcd.setData(vcs);
								getdErrCount = 0;
							} else {// 每次讀取時，若不成功連續達 3 次以上，則設定 LCD 空白
								getdErrCount++;
								if (getdErrCount > 3) {
									lcd.setData(null);
									// Caps the counter and resets it to 10, which is still above
									// 3, so the LCD stays blank.
									if (getdErrCount > 100000) {
										getdErrCount = 10;
									}
								}
							}
						}
					} else {
						runIndex++;
					}

					// 依取樣間隔寫入 logN
					long dt = new Date().getTime();// 1970/1/1 00:00:00 => 0
					if (logN.startDateTime == null) {
						logN.startTime = new Date().getTime();
						logN.startDateTime = new Date();
						logN.index = 0;
					}
					// Sampling is in seconds and is scheduled from a fixed start. With sampling 2,
					// sample 5 is due 10000 ms after start, so delays do not accumulate.
					if (dt > logN.startTime + (app.getSampling() * logN.index) * 1000) {
						logN.arr.add(lcd.getData());
						// Keeps at most 18001 samples by dropping the oldest.
						if (logN.arr.size() > 18001) {// 15 * 60 * 20 = 18000
							logN.arr.remove(0);
						}
						logN.index++;
						// Min/max are recomputed from whichever log the radio button selects.
						if (cpts.rbtNow.isSelected()) {
							box.initVCP_MaxMin(logN);
						} else {
							box.initVCP_MaxMin(logO);
						}
						panLog.repaint();
					}
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
			}// while
		}// run()
	}// class Runner implements Runnable

}
