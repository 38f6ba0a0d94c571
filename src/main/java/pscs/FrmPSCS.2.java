package pscs;

import gnu.io.CommPortIdentifier;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import pscs.bean.BeanConnectInfo;
import pscs.connect.CmdIntf;
import pscs.connect.CmdSetEmpty;
import pscs.connect.Connect;
import pscs.connect.editConnectName.PanConnectTableEdit;
import pscs.enums.EnmBeanConnectType;
import pscs.icons.Icons;
import pscs.publics.CmbConnect;
import pscs.publics.ComboBox_String;
import pscs.wfg.PanWaveFormGenerator;

/**
 * 主畫面.
 */
public class FrmPSCS extends JFrame {
	public APP app = new APP(this); // Application Param Object
	String version = ""; // 實際執行時使用的版本.
	String versionDevelog = "V0.0.1"; // 開發(Develop)版本.
	String versionRelease = "V1.0"; // 正式(Release)版本.
	String clientNumber = "000"; // 客戶編號用來區別不同客戶不同規格的版本.
	boolean isPrintCmdLog = false; // 是否紀錄對儀器所下的指令日誌.
	public BufferedWriter pscsCmdLog = null; // 紀錄對儀器所下的指令日誌. 檔名為 Pscs_Command_Log.txt.
	/** Table Zoom Steps */
	/** 儀表板座標軸縮放選項. */
	int[] zoom = {//
			0, 2400, 1800, 1200, 900, 600, 480, 420, 360, 300, 240, 180, 120, 90, 60, 48, 30, 24, 20, 18, 16, 14, 12, 10, 8, 6, 4, 2 };
	/** Table Run Time Steps */
	/** 儀表板執行時間軸縮放選項. */
	int[] runTime = { //
			0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 15, 20, 30, 45, 60, 90, 120, 150, 180, 240, 300, 360, 420, 480, 540,//
			600, 720, 900, 1200, 1500, 1800, 2400, 3000, 3600, 5400, 7200, 14400 };
	/**
	 * 儀表板選項 "OK".
	 */
	final String ok = "OK"; //$NON-NLS-1$
	JTextField txtDesc = new JTextField(); // 描述欄位
	// 列印用的文字字型
	Font fontPrint;
	String tableETP_FieldName[] = { "Step", "Voltage(V)", "Current(A)", "Time", "Output" }; // 內部程控表格欄位名稱.
	String tableIPM_FieldName[] = { "Select", "Voltage(V)", "Current(A)" }; // I Series 程控表格欄位名稱.
	JTable tableETP = null; // 內部程控表格(代碼為 ETP)
	JTable tableIPM = null; // I Series 程控表格 (代碼為 IPM)
	MyButton butEditConnect = new MyButton("Edit"); // Main Setting 編輯連線的按鈕.
	JButton butMoveL = new MyButtonIcon(Icons.class.getResource("mleft.png"));
	JButton butMoveR = new MyButtonIcon(Icons.class.getResource("mright.png"));
	JButton butZoomL = new MyButtonIcon(Icons.class.getResource("mmin.png"));
	JButton butZoomR = new MyButtonIcon(Icons.class.getResource("mmax.png"));
	CardLayout cardLayoutTableLog = new CardLayout(); // 儀表板/紀錄檔 切換頁籤.
	ComboBox_String cmbLanguage = new ComboBox_String(); // 多國語言選單.
	ComboBox_String cmbCommPort = new ComboBox_String(); // 通訊埠選單.
	ComboBox_String cmbTableNameE = new ComboBox_String(); // 內部程控選單
	ComboBox_String cmbTableNameM = new ComboBox_String(); // I-Series 程控選單
	ComboBox_String cmbLogName = new ComboBox_String(); // 紀錄檔選單
	public CmbConnect cmbConnectName = new CmbConnect(); // 連線名稱
	CmdIntf cmdSet = new CmdSetEmpty(); // 操作指令集(Empty 表示尚未有有效的連線)
	public Connect conn;
	DecimalFormat df0 = new DecimalFormat("0.000"); // 浮點數字格式到小數第三位
	DecimalFormat df1 = new DecimalFormat("0.0"); // 浮點數字格式到小數第一位
	DecimalFormat df2 = new DecimalFormat("0.00"); // 浮點數字格式到小數第二位
	int Double_click_row = 0; // 雙點表格的列位置
	int Double_click_col = 0; // 雙點表格的欄位置
	DateFormat dateFormat = DateFormat.getDateTimeInstance(); // java.util.Date
																// 格式化成文字(to
																// String)
	Color frameColor = getBackground(); // 外框的顏色
	int hourLast = 0; // JLabel time 顯示時間用的 最後一筆的小時.
	/** LCD 面板 */
	public PanLCD lcd = new PanLCD(this);
	class LOG { // 紀錄儀器量測數據
		int sampling = 1; // 數據每隔?秒紀錄一次.
		long startTime = 0L; // 開始記錄的時間.
		Date startDateTime; // 記錄開始的時間(已轉為年月日).
		String desc = ""; // 記錄狀態.
		int index = 0;
		ArrayList<PairVC> arr = new ArrayList<PairVC>();
	}

	/**
	 * Two independent log buffers of the same shape.
	 */
	LOG logN = new LOG();
	LOG logO = new LOG();
	public ResourceBundle lang = null;

	public PowerSupply ps = new PowerSupply(this);;

	JTabbedPane panTab = new JTabbedPane();
	JPanel panCenter = new JPanel(new BorderLayout());
	SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm:ss");
	PanConnectTableEdit panConnectTableEdit = new PanConnectTableEdit(this);
	public PanWaveFormGenerator panWFG = new PanWaveFormGenerator(this);
	public PanInternalTimedProgram panITP = null;
	boolean isITP_Runing = false; // 內部程控是否執行中.
	public Cpts cpts = new Cpts(); // 畫面元件
	public RunFG1 runFG1 = new RunFG1();
	Box box = new Box();
	JPopupMenu pop = new JPopupMenu();
	JSlider sliCell = new JSlider(0, 0, 100, 0);
	JPopupMenu popTime = new JPopupMenu();
	SpinnerDateModel sdmHMS = new SpinnerDateModel();
	JSpinner spnHMS = null;
	JSpinner.DateEditor sjde = null;
	/**
	 * Index 0 is empty, so month numbers 1 to 12 index the array directly.
	 */
	String[] month = { "", "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Agu", "Sep", "Oct", "Nov", "Dec" };

	public FrmPSCS() {
		try {
			// The default-locale "language" bundle is tried first; only when it is missing does
			// the English bundle load, so the UI always has a bundle.
			lang = ResourceBundle.getBundle("language"); // 嘗試載入系統語言.
		} catch (MissingResourceException e) { // 如果語言檔不存在,則改為英文.
			lang = ResourceBundle.getBundle("language_en"); // 載入英文語言檔.
		}
		panITP = new PanInternalTimedProgram(this);
		setTitle("Rating: "); // 視窗標題.
		// Keys are read in order, so if one is missing, earlier keys keep their new values, later
		// ones keep their field defaults, and the development version string is used.
		try {
			ResourceBundle rb = ResourceBundle.getBundle("info"); // 載入給客戶的資訊.
			String softVer = rb.getString("Software_Version"); // 軟體版本種類.
			this.clientNumber = rb.getString("Client_Number"); // 客戶編號設定.
			// Any letter case of "YES" turns on the command log; every other value leaves it off.
			this.isPrintCmdLog = rb.getString("Print_CmdLog").toUpperCase().equals("YES"); // 是否紀錄指令日誌.
			this.versionDevelog = rb.getString("VersionDevelog"); // 開發(Develog)版本號碼.
			this.versionRelease = rb.getString("VersionRelease"); // 正式(Release)版本號碼.
			if (softVer.equals("RV")) { // 如果是正式版本.
				version = versionRelease;
			} else { // 否則就是開發版本.
				version = versionDevelog;
			}
		} catch (Exception ex) {// 如果沒有任何設定,預設為開發(Develog)版本號碼.
			version = versionDevelog;
		}
		if (isPrintCmdLog) { // 如果這個版本需要指令日誌,則產生指令日誌的輸出檔案.
			try {
				// The log is recreated in the user's home directory on every start, replacing the
				// previous run's file. If it cannot be created, pscsCmdLog stays null, and the
				// close on exit checks for that.
				pscsCmdLog = new BufferedWriter(new FileWriter(System.getProperty("user.home") + "/Pscs_Command_Log.txt"));
			} catch (IOException e1) { // 如果產生指令日誌的輸出檔案失敗,則不紀錄.
			}
		}
		try {
			setIconImage((new ImageIcon(Icons.class.getResource("Apps_Icon_16x16.png"))).getImage());
		} catch (NullPointerException npe) {// 如果圖片不存在(找不到圖示檔),則不再設定圖示.
		}
		setBounds(200, 150, 980, 560); // 設定面板的預設大小
		setLocationRelativeTo(null); // 視窗置中
		conn = new Connect(this);
		initUI();
		panTab.setAutoscrolls(false);
		Properties propsLang = new Properties(); // 載入多國語言檔.
		String tmpDefLang = null;
		try {
			// This path is relative to the working directory. If the file cannot be read, the
			// trace is printed and the language menu stays empty.
			InputStream inLang = new BufferedInputStream(new FileInputStream("./src/languageConfig.properties"));
			propsLang.load(inLang);
			// The order comes from Properties, not from the file. The "DefaultLanguage" key only
			// names the entry to preselect. Every other value becomes a menu item, and mapLang
			// maps it back to its key.
			for (Enumeration<?> keyNames = propsLang.propertyNames(); keyNames.hasMoreElements();) {
				String key = (String) keyNames.nextElement();
				if (key.equals("DefaultLanguage")) {
					tmpDefLang = propsLang.getProperty(key);
				} else {
					cmbLanguage.addItem(propsLang.getProperty(key));
					mapLang.put(propsLang.getProperty(key), key);
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		app.clientModelMap.setClientNumber(clientNumber);
		panConnectTableEdit.cmbCellEditor_Model.addItem("");
		for (String key : app.clientModelMap.keySet()) {
			panConnectTableEdit.cmbCellEditor_Model.addItem(app.clientModelMap.get(key));
		}
		// 指定為多國語言選單的功能.
		cmbLanguage.addActionListener(new ButActionListener("cmbLang"));
		// There is no break, so if the name appears twice, the last match is the one selected.
		for (int i = 0; i < cmbLanguage.getItemCount(); i++) { // 預設選擇預設的多國語言.
			if (tmpDefLang != null && tmpDefLang.equals(cmbLanguage.getItemAt(i))) {
				cmbLanguage.setSelectedIndex(i);
			}
		}
		// Shutdown order: hide the window, clear the run flag, restore the keyboard state, close
		// the connection twice, close the command log, then exit. Each 100 ms pause separates
		// these steps.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { // 關閉指令
				setVisible(false); // 隱藏
				app.isRunerAutoAccess = false; // 關閉程控
				// 確保跳出連線
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
				}
				cmdSet.setKeyBoard(false); // 設定面板按鍵狀態.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
				}
				conn.close(); // 斷線
				// 確保跳出連線
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
				}
				conn.close();
				if (pscsCmdLog != null) { // 如果有紀錄指令集日誌.
					try {
						pscsCmdLog.close();
					} catch (IOException e1) {
					}
				}
				System.exit(0); // 結束程式
			}
		});
		cpts.txtCycleE.requestFocus();
		panCenter.requestFocus();
		// The leading null lets the connection editor hold "no port".
		panConnectTableEdit.cmbCellEditor_CommPort.addItem(null);
		try {
			for (@SuppressWarnings("unchecked")
			Enumeration<CommPortIdentifier> portList = CommPortIdentifier.getPortIdentifiers(); portList.hasMoreElements();) {
				CommPortIdentifier portId = portList.nextElement();
				// Type 1 is CommPortIdentifier.PORT_SERIAL; parallel ports are skipped.
				if (portId.getPortType() == 1) { // 取得序列阜.
					String commPort = portId.getName(); // 取得連接阜名稱.
					panConnectTableEdit.cmbCellEditor_CommPort.addItem(commPort);
					if (clientNumber.equals("327")) { // 客戶編號 327 需先找出電源供應器所在的通訊埠.
						cmbCommPort.addItem(commPort);
					}
				}
			}
		} catch (UnsatisfiedLinkError ule) {// 當沒有 RXTXComm.jar 或SO檔時.
		}
		try {
			Thread.sleep(100);
		} catch (InterruptedException ex) {
		} // 等待100豪秒,確保連線通暢.
		// Each serial port is probed in turn with "GETD" under a temporary USB connection
		// description. The first reply containing "OK" picks that port.
		if (clientNumber.equals("327")) { // 客戶編號 327 需先找出電源供應器所在的通訊埠.
			boolean find = false;
			for (int i = 0; i < cmbCommPort.getItemCount(); i++) {
				String commPort = cmbCommPort.getItemAt(i).toString();
				app.currConnect = new BeanConnectInfo("USB", "HCS-3400", "", EnmBeanConnectType.USB, "host", 5555, commPort, 2);
				conn.setCommPort(commPort);
				String mod = conn.send("GETD");
				if (mod.indexOf("OK") > 0) {
					cmbCommPort.setSelectedIndex(i);
					find = true;
					break;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
				}
			}
			if (!find) {
				// When no port answered and the first entry is selected, the last port is selected
				// instead.
				if (cmbCommPort.getItemCount() > 0 && cmbCommPort.getSelectedIndex() == 0) {
					cmbCommPort.setSelectedIndex(cmbCommPort.getItemCount() - 1);
				}
			}
			// The listener is added only after probing, so selection changes made while probing do
			// not trigger it.
			cmbCommPort.addActionListener(new ButActionListener("cmbCommPort"));
		}
		new Thread(new Runner()).start(); // 啟動系統執行緒.
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		String fontNames[] = ge.getAvailableFontFamilyNames(); // 字型
		for (int fi = 0; fi < fontNames.length; fi++) {
			// fontPrint stays null when neither font is installed.
			if (fontNames[fi].equals("細明體") || fontNames[fi].equals("宋体")) {
				fontPrint = new Font(fontNames[fi], Font.PLAIN, 12);
				break;
			}
		}
		panCenter.requestFocus();
		// 當裝置模式改變時.
		app.addMyEventListener(new ModeEventListener() {
			public void handleEvent(ModeEvent e) {
				if (e.isFactoryModel()) { // 工廠模式時.
					lcd.repaint(); // 更新 LCD 並回應新的模式.
				} else {
					app.setRunNewPort(true); // 更新設備表單.
				}
			}
		});
		panWFG.tableABC.getModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent event) {
				int row = event.getLastRow();
				int column = event.getColumn();
				// Column 0 holds labels. A whole-row change reports -1 (ALL_COLUMNS), so it is
				// ignored as well.
				if (column <= 0) {
					return;
				}
				// The last row is time in seconds, capped at 600. Text that is not a number resets
				// to 0.
				if (row == panWFG.tableABC.getRowCount() - 1) { // Time.
					int val = 0;
					try {
						val = func.getInt(panWFG.tableABC.getValueAt(row, column).toString());
						if (val > 600) {
							panWFG.tableABC.setValueAt(600, row, column);
						}
					} catch (NumberFormatException ne) {
						panWFG.tableABC.setValueAt(0, row, column);
					}
				} else { // Volt, Curr
					float value = 0;
					float otherValue = 0;
					try {
						value = func.getFloat(panWFG.tableABC.getValueAt(row, column));
						// Rows 0 and 1 are volt and current, so 1 - row is the partner value in
						// the same column.
						otherValue = func.getFloat(panWFG.tableABC.getValueAt(1 - row, column));
						// With a 200 W limit and 10 A in the other row, 30 V gives 300 W, so the
						// value becomes 200 / 10 = 20 V.
						if (value * otherValue > ps.getMaxPower()) {
							String msg = lang.getString("Lang_Power_greater_than_%w_the_setting_is_invalid");
							// The "%" in the message is replaced by the whole-watt limit, e.g.
							// "%w" becomes "200w".
							msg = msg.replace("%", ((int) ps.getMaxPower()) + "");
							JOptionPane.showMessageDialog(new Frame(), msg, app.name, JOptionPane.ERROR_MESSAGE);
							value = ps.getMaxPower() / otherValue;
						}
						if (row == 0) {
							if (value > ps.getUwl().getVolt()) {
								value = ps.getUwl().getVolt();
							}
						} else if (row == 1) {
							if (value > ps.getUwl().getCurr()) {
								value = ps.getUwl().getCurr();
							}
						}
						// Checked again after clamping to the upper limits. This second check
						// reduces the value without showing a dialog.
						if (value * otherValue > ps.getMaxPower()) {
							value = ps.getMaxPower() / otherValue;
						}
						String str = "";
						if (row == 0) {
							str = ps.getDecimalFormat(ps.getVoltFormatSetting()).format(value);
						} else {
							str = ps.getDecimalFormat(ps.getCurrFormatSetting()).format(value);
						}
						// Writing back fires tableChanged again, so the value is written only when
						// the formatted text differs. Otherwise the listener would keep calling
						// itself.
						if (!str.equals(panWFG.tableABC.getValueAt(row, column).toString())) {
							panWFG.tableABC.setValueAt(str, row, column);
						}
					} catch (NumberFormatException ne) {
						panWFG.tableABC.setValueAt(0, row, column);
					}
				}
				panWFG.panCanvas.repaint();
			}
		});
	}
	/**
	 * 按鍵狀態。
	 *
	 */
	class RunButEnable {
		private boolean cycle = true;
		private boolean runTable = false;

		public boolean isCycle() {
			return cycle;
		}

		public void setCycle(boolean cycle) {
			this.cycle = cycle;
			setRunEnable();
		}

		public boolean isRunTable() {
			return runTable;
		}

		public void setRunTable(boolean runTable) {
			this.runTable = runTable;
			setRunEnable();
		}

		private void setRunEnable() {
			// Run is enabled only when no internal program or waveform is running, cycle is set,
			// and a table is ready.
			cpts.butERun.setEnabled(!isITP_Runing && cycle && runTable && !app.isRunWFGing);
		}
	}

	RunButEnable runButEnable = new RunButEnable(); // 執行按鈕的狀態.

	Map<String, String> mapLang = new HashMap<String, String>();
}
