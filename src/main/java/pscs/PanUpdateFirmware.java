/*
 * A Swing panel that walks the user through updating a connected device's firmware, in two cards:
 * one with a single button, and an update view. The update view is a split pane, with a step list
 * on the left and on the right the pages for loading a file, showing progress and showing the
 * result. The Start button picks a path by model prefix: SDP-3 devices get a TFTP upload over the
 * network, and HCS devices get a length-prefixed hex stream sent through the serial connection.
 * Both paths run on background threads and end with a reboot countdown. Throughout, the panel and
 * the owning frame's app object share the factory-mode flag, the update-firmware-mode flag and the
 * comm port speed, and Finish or Cancel set them back.
 */
package pscs;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPClient;

import pscs.enums.EnmBeanConnectType;

public class PanUpdateFirmware extends JPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * When non-null, the panel opens straight on the update card, and Finish closes the connection
	 * and exits the program.
	 */
	String[] args = null;

	/**
	 * Switches between the "panInit" and "panUF" cards of panContainer.
	 */
	CardLayout layoutContainer = new CardLayout();
	/**
	 * Shows right-hand page "0", "1" or "2"; only Process.setProcessIndex drives it.
	 */
	CardLayout layoutRight = new CardLayout();
	JPanel panInit = new JPanel();
	JPanel panUF = new JPanel(new BorderLayout());
	JPanel panContainer = new JPanel(layoutContainer);// 2个页面

	JPanel panRight = new JPanel(layoutRight);// 更新3个页面的图层
	JPanel panPage[] = new JPanel[3];// 更新3个页面

	JPanel panLeftRow[] = new JPanel[3];// 进度框里的3个进度
	Process process;// 进度框的动作

	JProgressBar bar = new JProgressBar();// 更新时的进度条
	JLabel labLeft[] = new JLabel[3];// 进度框里的3个进度标签

	JPanel panProcess = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 15));
	JPanel panResult = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 15));
	JLabel labReturn = new JLabel("");

	public JButton butUpdateFirmware;
	JButton butLoadFile;
	JButton butStart;
	JButton butCancelLoad;
	JButton butCancelUpdate;
	JButton butFinish;
	JCheckBox chkIsFactoryMode;

	JTextField txtFilePath = new JTextField();

	private FrmPSCS frmPscs;

	/**
	 * initUI must run before anything touches process, because process is created there.
	 */
	public PanUpdateFirmware(FrmPSCS frm, String[] args) {

		this.frmPscs = frm;
		this.args = args;

		chkIsFactoryMode = new JCheckBox(frm.lang.getString("Lang_Factory_mode"));

		// 进度标签
		labLeft[0] = new MyLabelL(frm.lang.getString("Lang_Load_file"));
		labLeft[1] = new MyLabelL(frm.lang.getString("Lang_Update_process"));
		labLeft[2] = new MyLabelL(frm.lang.getString("Lang_Update_result"));

		initUI();

		// For example, args {port, path}: args[0] sets the comm port, args[1] fills the path
		// field, the panel jumps to step 0 of the update card and Start is enabled.
		if (args != null) {
			if (args.length > 0)
				frm.conn.setCommPort(args[0]);
			if (args.length > 1)
				txtFilePath.setText(args[1]);

			process.setProcessIndex(0);
			layoutContainer.show(panContainer, "panUF");
			butStart.setEnabled(true);

			setHeight(false);
		}

	}

	/**
	 * init UserInterface
	 */
	protected void initUI() {

		// Builds both cards, then the step list, the three pages and their buttons. process is
		// created only after the labels and the right-hand panel exist.
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEtchedBorder());

		butUpdateFirmware = new JButton(frmPscs.lang.getString("Lang_Update_Firmware"));
		panInit.add(butUpdateFirmware);

		// 2个页面
		panContainer.add(panInit, "panInit");
		panContainer.add(panUF, "panUF");
		layoutContainer.show(panContainer, "panInit");
		// The compact 30x43 size fits the single-button initial card.
		setHeight(true);

		JSplitPane panJsp = new JSplitPane();
		panUF.add(panJsp);
		panJsp.setDividerSize(2);
		panJsp.setOneTouchExpandable(false);

		add(panContainer);

		// 进度框
		JPanel panLeftTop = new JPanel(new GridLayout(3, 1));
		panLeftRow[0] = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panLeftRow[1] = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panLeftRow[2] = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panLeftRow[0].add(labLeft[0]);
		panLeftRow[1].add(labLeft[1]);
		panLeftRow[2].add(labLeft[2]);
		panLeftTop.add(panLeftRow[0]);
		panLeftTop.add(panLeftRow[1]);
		panLeftTop.add(panLeftRow[2]);

		// 3个页面
		panPage[0] = new JPanel(new BorderLayout());
		panPage[1] = new JPanel(new BorderLayout());
		panPage[2] = new JPanel(new BorderLayout());

		panPage[0].setBorder(new EmptyBorder(0, 5, 0, 5));
		panPage[1].setBorder(new EmptyBorder(10, 5, 0, 5));
		panPage[2].setBorder(new EmptyBorder(10, 5, 0, 5));

		panRight.add(panPage[0], "0");
		panRight.add(panPage[1], "1");
		panRight.add(panPage[2], "2");

		// 载入文件页面
		butLoadFile = new JButton(frmPscs.lang.getString("Lang_Load_firmware_file"));
		butStart = new JButton(frmPscs.lang.getString("Lang_Start_update"));

		// BoxLayout needs the panel it lays out, so it can only be set after the panel exists.
		JPanel panTmpLoadFile = new JPanel(null);
		panTmpLoadFile.setLayout(new BoxLayout(panTmpLoadFile, BoxLayout.Y_AXIS));
		JPanel panButLoadFile = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		panButLoadFile.add(butLoadFile);
		panButLoadFile.add(chkIsFactoryMode);
		panTmpLoadFile.add(panButLoadFile);
		txtFilePath.setEditable(false);
		panTmpLoadFile.add(txtFilePath);
		panPage[0].add(panTmpLoadFile, BorderLayout.NORTH);

		JPanel panBotton = new JPanel();
		// Start stays disabled until a file path appears in txtFilePath.
		butStart.setEnabled(false);
		panBotton.add(butStart);
		butCancelLoad = new JButton(frmPscs.lang.getString("Lang_Cancel"));
		butCancelLoad.addActionListener(new ButtonListener());
		panBotton.add(butCancelLoad);
		panPage[0].add(panBotton, BorderLayout.SOUTH);

		// 更新进程页面
		bar.setStringPainted(true);
		bar.setString("");
		panProcess.add(bar);
		panPage[1].add(panProcess);

		JPanel panCancel1 = new JPanel();
		butCancelUpdate = new JButton(frmPscs.lang.getString("Lang_Cancel"));
		butCancelUpdate.addActionListener(new ButtonListener());
		panCancel1.add(butCancelUpdate);
		panPage[1].add(panCancel1, BorderLayout.SOUTH);

		// 更新结果页面
		butFinish = new JButton(frmPscs.lang.getString("Lang_Finish"));
		butFinish.addActionListener(new ButtonListener());

		panResult.add(labReturn);

		JPanel panBottonFinish = new JPanel();
		panBottonFinish.add(butFinish);
		panPage[2].add(panResult);
		panPage[2].add(panBottonFinish, BorderLayout.SOUTH);

		// 进度框
		JPanel panLeft = new JPanel(new BorderLayout());
		panLeft.setBorder(new EmptyBorder(5, 10, 5, 15));
		panLeft.add(panLeftTop, BorderLayout.NORTH);
		panJsp.add(panLeft, "left");
		panJsp.add(panRight, "right");
		panRight.setBorder(new EmptyBorder(5, 15, 5, 15));

		// setProcessIndex reads panLeftRow, labLeft and panRight, so all three must already be
		// built here.
		process = new Process();

		butUpdateFirmware.addActionListener(new ButtonListener());
		butLoadFile.addActionListener(new ButtonListener());

		// 文件路径框
		txtFilePath.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent event) {
			}

			// The field is not editable, so its text changes only through setText. A non-empty
			// path fires an insert and enables Start, while removals leave Start unchanged.
			public void insertUpdate(DocumentEvent event) {
				butStart.setEnabled((txtFilePath.getText().length() > 0));
			}

			public void removeUpdate(DocumentEvent event) {
			}
		});

		butStart.addActionListener(new ButtonListener());

	}

	/**
	 * MCU更新
	 * 
	 * @param strFile
	 */
	private boolean updateMcuStr(String strFile) {
		// No data (the file could not be read) is no update.
		boolean updateOK = strFile.length() > 0;

		// 扫描一行hex, 传送字节
		bar.setMaximum(strFile.length());
		// strFile is the file's lines joined without separators. Each record begins with 4 hex
		// digits giving its byte count, so it spans count*2+4 characters. For example, prefix
		// "0010" gives 16*2+4 = 36 characters, which is 18 bytes sent. The loop also ends as soon
		// as update-firmware mode is switched off.
		for (int index = 0; index < strFile.length() && frmPscs.app.isUpdateFirmwareMode();) {
			// 读取每一行的第1-4位来获取此行hex串长度
			int scanLen = Integer.valueOf(strFile.substring(index, index + 4), 16) * 2 + 4;
			// 扫描
			String scanStr = strFile.substring(index, index + scanLen);
			// Progress is measured in characters, so index 500 of 2000 shows 25%.
			bar.setValue(index);
			bar.setString(((int) ((float) index / strFile.length() * 100)) + "%");

			// 发送
			boolean currUpdateOK = false;
			// A reply of 0x11 counts as acknowledged. Any other reply retries the same record, up
			// to 4 sends in all.
			for (int i = 0; i < 4; i++) {// 每包最多尝试4次
				int reInt = frmPscs.conn.futCommUpdateMode(hexToByte(scanStr));
				if (reInt == 0x11) {
					currUpdateOK = true;
					break;
				}
			}

			// Only an acknowledged record advances index. After four failed sends the method
			// returns false at once.
			if (currUpdateOK) {
				index += scanLen;
			} else {
				return false;
			}

			// 判断取消更新
			if (!frmPscs.app.isFactoryMode()) {
				// Checked after every acknowledged record: once factory mode is off, the method
				// returns false.
				return false;
			}
		}// for

		// 判断取消更新
		if (!frmPscs.app.isUpdateFirmwareMode()) {
			// A loop ended by switching off update-firmware mode is reported here as false rather
			// than as success.
			return false;
		}

		try {
			TimeUnit.MILLISECONDS.sleep(400);
		} catch (Exception e) {
		}

		// True only if the file held data, every record was acknowledged and both modes stayed on.
		return updateOK;
	}

	/**
	 * Turns each pair of hex characters into one byte. For example, "0A1F" gives {0x0A, 0x1F}, and
	 * "FF" parses to 255, which the cast turns into -1.
	 */
	byte[] hexToByte(String strFile) {
		byte[] bytes = new byte[strFile.length() / 2];
		for (int i = 0; i < strFile.length(); i = i + 2) {
			String str = strFile.substring(i, i + 2);
			bytes[i / 2] = (byte) Integer.parseInt(str, 16);
		}
		return bytes;
	}

	/**
	 * 30x43 suits the one-button initial card, and 300x120 suits the split update card.
	 */
	void setHeight(boolean isInit) {
		if (isInit)
			setPreferredSize(new Dimension(30, 43));
		else
			setPreferredSize(new Dimension(300, 120));
	}

	/**
	 * The monitor of buttons
	 * 
	 */
	class ButtonListener implements ActionListener {
		/**
		 * Every button gets its own instance, so these fields belong to the Start button's
		 * listener and carry over between its clicks.
		 */
		String strFile = null;
		boolean isUpdateOK = false;

		public void actionPerformed(ActionEvent event) {

			if (event.getSource() == butUpdateFirmware) {

				// The factory-mode checkbox appears only for models whose name starts with "HCS".
				chkIsFactoryMode.setVisible(frmPscs.ps.getModel().startsWith("HCS"));

				process.setProcessIndex(0);
				layoutContainer.show(panContainer, "panUF");

				setHeight(false);

			} else if (event.getSource() == butLoadFile) {

				JFileChooser fc = new JFileChooser();
				FileNameExtensionFilter filter = null;

				// 依模組型號顯示檔案filter
				if (frmPscs.ps.getModel().startsWith("HCS")) {
					filter = new FileNameExtensionFilter("*.enc", "enc");
				} else if (frmPscs.ps.getModel().startsWith("SDP-3")) {
					filter = new FileNameExtensionFilter("*.upt", "upt");
				} else {
					// Models other than HCS and SDP-3 get no file chooser at all.
					return;
				}
				fc.setFileFilter(filter);
				fc.setDialogTitle("Open File");
				int flag = 0;
				try {
					flag = fc.showOpenDialog(null);

				} catch (HeadlessException e) {
				}
				if (flag == JFileChooser.APPROVE_OPTION) {
					// Setting the path fires the document listener, which enables Start.
					txtFilePath.setText(fc.getSelectedFile().getPath());
				}

			} else if (event.getSource() == butStart) {

				// SDP-3 path: a TFTP upload with a paced progress bar, then a start command and a
				// 20 s countdown.
				if (frmPscs.ps.getModel().startsWith("SDP-3")) {

					frmPscs.app.setFactoryMode(true);
					try {
						TimeUnit.MILLISECONDS.sleep(500);
					} catch (Exception e) {
					}
					// Cleared so that a result from an earlier run is not shown again.
					isUpdateOK = false;

					// 实际发送
					Thread t1 = new Thread(new Runnable() {
						public void run() {
							layoutContainer.show(panContainer, "panUF");
							process.setProcessIndex(1);

							int max = 100;
							Thread t = null;
							bar.setMaximum(max);
							// The bar is paced by time, not by transfer progress. It takes 101
							// steps of 30 ms plus a 1 s wait at step 0, about 4 s in all.
							for (int i = 0; i <= max; i++) {
								if (i == 0) {
									// At step 0 the security command is sent, and after 1 s the
									// TFTP upload starts on its own thread while the bar keeps
									// moving.
									frmPscs.conn.send("SYST:UPD:SEC OFF");
									try {
										TimeUnit.MILLISECONDS.sleep(1000);
									} catch (Exception e) {
									}

									t = new Thread(new Runnable() {
										public void run() {
											isUpdateOK = sendTFTP(txtFilePath.getText());
										}
									});
									t.start();
								}

								bar.setValue(i);
								bar.setString(String.valueOf(i) + "%");

								try {
									TimeUnit.MILLISECONDS.sleep(30);
								} catch (Exception e) {
								}
							}
							try {
								TimeUnit.MILLISECONDS.sleep(100);
								// join waits for the upload thread to end, which also makes the
								// isUpdateOK it wrote visible to this thread.
								t.join();
							} catch (Exception e) {
							}
							// Sent only after the paced bar finishes and the TFTP thread has
							// ended.
							frmPscs.conn.send("SYSTem:UPDate:STARt");
							try {
								TimeUnit.MILLISECONDS.sleep(100);
							} catch (Exception e) {
							}
							bar.setValue(0);
							bar.setString(null);

							process.setProcessIndex(2);
							labReturn.setForeground((isUpdateOK) ? (new Color(0x008C00)) : Color.RED);
							butFinish.setEnabled(false);// 等待重开机
							// remain is whole seconds left, truncated. For example, after 4500 ms
							// it shows (20000-4500)/1000 = 15. The label refreshes every 200 ms.
							long startTime = new Date().getTime();
							long durationMs = 20000;
							long elapsedMs = 0;
							while ((durationMs - elapsedMs) > 0) {
								int remain = (int) (durationMs - elapsedMs) / 1000;

								if (isUpdateOK) {
									labReturn.setText(frmPscs.lang.getString("Lang_Update_successed") + " " + frmPscs.lang.getString("Lang_The_machine_is_rebooting") + " (" + remain + "s)");
								} else {
									labReturn.setText(frmPscs.lang.getString("Lang_Update_fail") + " " + frmPscs.lang.getString("Lang_The_machine_is_rebooting") + " (" + remain + "s)");
								}

								elapsedMs = new Date().getTime() - startTime;
								try {
									TimeUnit.MILLISECONDS.sleep(200);
								} catch (Exception e) {
								}
							}

							labReturn.setText((isUpdateOK) ? (frmPscs.lang.getString("Lang_Update_successed")) : (frmPscs.lang.getString("Lang_Update_fail")));

							// Factory mode is cleared and Finish re-enabled only after the
							// countdown ends.
							frmPscs.app.setFactoryMode(false);
							butFinish.setEnabled(true);
						}
					});

					t1.start();

				}

				else if (frmPscs.ps.getModel().startsWith("HCS")) {

					// 确认更新对话框
					int re = JOptionPane.showConfirmDialog(null, frmPscs.lang.getString("Lang_Confirm_Update"), null, JOptionPane.YES_NO_OPTION);
					// Only Yes goes ahead; No and closing the dialog do not.
					if (re != JOptionPane.YES_OPTION)
						return;// No

					// factoryMode
					frmPscs.app.setFactoryMode(true);
					try {
						TimeUnit.MILLISECONDS.sleep(100);
					} catch (Exception e) {
					}
					// Send Password
					String password = "PASSWORD_PLACEHOLDER";
					// With the factory-mode box ticked, short-circuiting skips both the password
					// and the UPFW exchanges. Otherwise each reply must end in "OK", or nothing
					// further happens.
					if (chkIsFactoryMode.isSelected() || frmPscs.conn.send(password).endsWith("OK")) {
						try {
							TimeUnit.MILLISECONDS.sleep(100);
						} catch (Exception e) {
						}
						// Send UPFW command
						if (chkIsFactoryMode.isSelected() || frmPscs.conn.send("UPFW").endsWith("OK")) {
							// Update-firmware mode keeps updateMcuStr's loop running. The port
							// runs at 19200 during the transfer and goes back to 9600 afterwards.
							frmPscs.app.setUpdateFirmwareMode(true);
							frmPscs.conn.setCommPortSpeed(19200);
							layoutContainer.show(panContainer, "panUF");
							process.setProcessIndex(1);

							// 先讀取整個檔案hex碼到strFile字串再開始傳送
							String line = "";
							String file_path = txtFilePath.getText();
							// If reading fails, strFile keeps whatever was read up to that point.
							// An empty result makes updateMcuStr return false.
							strFile = "";

							try {
								File file = new File(file_path);
								BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
								while ((line = br.readLine()) != null) {
									strFile += line;
								}
								br.close();
							} catch (Exception e) {
								;
							}

							// 实际发送
							Thread t1 = new Thread(new Runnable() {
								public void run() {
									try {
										TimeUnit.MILLISECONDS.sleep(1000);
									} catch (Exception e) {
									}
									// This local variable shadows the listener field, so the HCS
									// result never changes the field.
									boolean isUpdateOK = updateMcuStr(strFile);
									try {
										TimeUnit.MILLISECONDS.sleep(400);
									} catch (Exception e) {
									}
									bar.setValue(0);
									bar.setString(null);

									process.setProcessIndex(2);
									labReturn.setForeground((isUpdateOK) ? (new Color(0x008C00)) : Color.RED);
									butFinish.setEnabled(false);// 等待重开机
									long startTime = new Date().getTime();
									// The countdown length comes from app.rebootTimeMS, not a
									// fixed 20 s.
									long durationMs = frmPscs.app.rebootTimeMS;
									long elapsedMs = 0;
									while ((durationMs - elapsedMs) > 0) {
										int remain = (int) (durationMs - elapsedMs) / 1000;

										if (isUpdateOK) {
											labReturn.setText(frmPscs.lang.getString("Lang_Update_successed") + " " + frmPscs.lang.getString("Lang_The_machine_is_rebooting") + " (" + remain + "s)");
										} else {
											labReturn.setText(frmPscs.lang.getString("Lang_Update_fail") + " " + frmPscs.lang.getString("Lang_The_machine_is_rebooting") + " (" + remain + "s)");
										}

										elapsedMs = new Date().getTime() - startTime;
										try {
											TimeUnit.MILLISECONDS.sleep(200);
										} catch (Exception e) {
										}
									}

									labReturn.setText((isUpdateOK) ? (frmPscs.lang.getString("Lang_Update_successed")) : (frmPscs.lang.getString("Lang_Update_fail")));

									// Puts the port speed and both mode flags back to idle before
									// Finish is re-enabled.
									frmPscs.conn.setCommPortSpeed(9600);
									frmPscs.app.setFactoryMode(false);
									frmPscs.app.setUpdateFirmwareMode(false);
									butFinish.setEnabled(true);
								}
							});
							t1.start();

						}
					}
				}

			} else if (event.getSource() == butCancelLoad) {

				// Returns to the initial card and puts the port speed and both mode flags back to
				// idle.
				layoutContainer.show(panContainer, "panInit");
				setHeight(true);
				frmPscs.conn.setCommPortSpeed(9600);
				frmPscs.app.setFactoryMode(false);
				frmPscs.app.setUpdateFirmwareMode(false);

			} else if (event.getSource() == butCancelUpdate) {

				// Only clears the mode flag. updateMcuStr sees it at its next check and returns
				// false, and its thread then shows the failure page and countdown.
				frmPscs.app.setUpdateFirmwareMode(false);

			} else if (event.getSource() == butFinish) {

				// In command-line runs, Finish closes the connection and ends the process.
				// Otherwise it resets like Cancel.
				if (args != null) {
					frmPscs.conn.close();

					System.exit(0);
				}

				layoutContainer.show(panContainer, "panInit");
				setHeight(true);
				frmPscs.conn.setCommPortSpeed(9600);
				frmPscs.app.setFactoryMode(false);
				frmPscs.app.setUpdateFirmwareMode(false);
			}

		}
	}

	// 传送sdp-3档案
	private boolean sendTFTP(String file) {
		// Uploads the local file in binary mode to the current connection's remote IP with a 60 s
		// timeout. The remote name is the file name alone, so "/a/b/fw.upt" is sent as "fw.upt".
		boolean closed = false;
		int transferMode = TFTP.BINARY_MODE;
		String localFilename = file;
		String remoteFilename = new File(file).getName();
		String hostname = frmPscs.app.currConnect.getRemoteIp();

		TFTPClient tftp = new TFTPClient();
		tftp.setDefaultTimeout(60000);
		try {
			tftp.open();
		} catch (SocketException e) {
			// A socket-open failure is only logged, and the method goes on to open the local file.
			System.err.println("Error: could not open local UDP socket.");
			System.err.println(e.getMessage());
		}

		FileInputStream input = null;
		try {
			input = new FileInputStream(localFilename);
		} catch (IOException e) {
			// The client is closed before returning, since the upload never starts.
			tftp.close();
			System.err.println("Error: could not open local file for reading.");
			System.err.println(e.getMessage());
			return false;
		}

		try {
			// A send failure is logged and returns false (after the finally below).
			tftp.sendFile(remoteFilename, transferMode, input, hostname);
		} catch (UnknownHostException e) {
			System.err.println("Error: could not resolve hostname.");
			System.err.println(e.getMessage());
			return false;
		} catch (IOException e) {
			System.err.println("Error: I/O exception occurred while sending file.");
			System.err.println(e.getMessage());
			return false;
		} finally {
			// Runs on every path out of the send, so the client and the input stream are released
			// even after an error.
			tftp.close();
			try {
				if (input != null) {
					input.close();
				}
				// After a sent file, closed becomes true once the local stream closes without error.
				// This value is what the caller shows as success.
				closed = true;
			} catch (IOException e) {
				System.err.println("Error: error closing file.");
				System.err.println(e.getMessage());
			}
		}

		return closed;
	}

	/**
	 * Left-aligned label used for the three step names in the progress column.
	 */
	class MyLabelL extends JLabel {
		private static final long serialVersionUID = 1L;

		MyLabelL(String txt) {
			this.setText(txt);
			this.setHorizontalAlignment(SwingConstants.LEFT);
		}
	}

	/**
	 * Right-aligned counterpart of MyLabelL.
	 */
	class MyLabelR extends JLabel {
		private static final long serialVersionUID = 1L;

		MyLabelR(String txt) {
			this.setText(txt);
			this.setHorizontalAlignment(SwingConstants.RIGHT);
		}
	}

	/**
	 * Tracks the current step: 0 load file, 1 update in progress, 2 result. setProcessIndex
	 * colours the matching step label red and the others black, then shows the right-hand page
	 * with the same name.
	 */
	class Process {
		private int processIndex = 0;

		public int getProcessIndex() {
			return processIndex;
		}

		public void setProcessIndex(int processIndex) {
			this.processIndex = processIndex;

			for (int i = 0; i < panLeftRow.length; i++) {
				if (i == processIndex) {
					labLeft[i].setForeground(Color.RED);
				} else {
					labLeft[i].setForeground(Color.BLACK);
				}
			}

			// The page names "0" to "2" match the indexes, so an index outside that range turns
			// every label black and leaves the page unchanged.
			layoutRight.show(panRight, String.valueOf(processIndex));
		}
	}

	/**
	 * For models starting with "SDP", the button is enabled only on an Ethernet connection, since
	 * that update uses TFTP to the connection's remote IP. Other models follow enable alone.
	 */
	public void setButUpdateFirmwareEnabled(boolean enable) {
		if (frmPscs.ps.getModel().startsWith("SDP"))
			butUpdateFirmware.setEnabled((enable) && (frmPscs.app.currConnect.getBeanConnectType() == EnmBeanConnectType.Ethernet));
		else
			butUpdateFirmware.setEnabled(enable);
	}
}
