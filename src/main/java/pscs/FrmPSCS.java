package pscs;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.io.BufferedWriter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.ResourceBundle;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.table.DefaultTableModel;
import pscs.connect.CmdIntf;
import pscs.connect.CmdSetEmpty;
import pscs.connect.CmdSetHCS2xxx;
import pscs.connect.CmdSetHCS3xxx;
import pscs.connect.CmdSetSDP2xxx;
import pscs.connect.CmdSetSDP3xxx;
import pscs.connect.CmdSetSSP8xxx;
import pscs.connect.CmdSetSSP9xxx;
import pscs.connect.Connect;
import pscs.connect.editConnectName.PanConnectTableEdit;
import pscs.enums.EnmBeanConnectType;
import pscs.enums.EnmSerial;
import pscs.publics.CmbConnect;
import pscs.publics.ComboBox_String;
import pscs.wfg.PanWaveFormGenerator;
import gnu.io.CommPortIdentifier;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.Properties;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import pscs.bean.BeanConnectInfo;
import pscs.icons.Icons;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.text.ParseException;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.awt.BasicStroke;
import java.awt.Graphics2D;
import javax.swing.AbstractButton;
import javax.swing.border.TitledBorder;
import java.io.FileOutputStream;
import java.io.OutputStream;
import javax.swing.border.Border;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Locale;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaPrintableArea;
import java.awt.Component;
import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Field initializers run top to bottom before the constructor body, so app is created before
 * tableETP_data, which formats its zero cells through app.numberFormat1; moving app below that
 * array would leave app null during initialization.
 */
public class FrmPSCS extends JFrame{
	private static final long serialVersionUID = 1L;
	/** Index constants of the language texts. */
	enum lid {
		;
		final int Voltage = 1;
		final int Current = 2;
		final int Output = 3;
		final int On = 4;
		final int Off = 5;
		final int Set = 6;
		final int Save = 7;
		final int Open = 8;
		final int Print = 9;
		final int External_Timed_Program_Description = 10;
		final int Internal_Preset_Memory_Description = 11;
		final int Data_Log_Description = 12;
		final int Running_Cycle = 13;
		final int Now = 14;
		final int Import = 15;
		final int External_Timed_Program = 16;
		final int Step = 17;
		final int Time = 18;
		final int Run = 19;
		final int Stop = 20;
		final int Clear_Table = 21;
		final int Internal_Preset_Memory = 22;
		final int Select = 23;
		final int Preset = 24;
		final int Read_From_PS = 25;
		final int Data_Log = 26;
		final int Description = 27;
		final int Start_Time = 28;
		final int Power = 29;
		final int Move = 30;
		final int Zoom = 31;
		final int Setting = 32;
		final int Language = 33;
		final int Comm_Port = 34;
		final int Date_Log_Sampling_Time = 35;
		final int Voltage_Upper_Limit_Setting = 36;
		final int Current_Upper_Limit_Setting = 37;
		final int Default = 38;
		final int OK = 39;
		final int MaxV = 40;
		final int MaxC = 41;
		final int Sampling = 42;
		final int UVL = 43;
		final int UCL = 44;
		final int Ver = 45;
		final int ms1 = 46;
		final int ms2 = 47;
		final int ms3 = 48;
	}
	/**
	 * Created with this frame, first among the fields because later initializers such as
	 * tableETP_data read its number formats.
	 */
	public APP app = new APP(this);
	JPanel panSetVC;
	boolean isITP_Runing = false; // 內部程控是否執行中.
	/**
	 * initUI replaces several of these sliders (sliVolt, sliCurr, sliCycle, sliUVL, sliUCL,
	 * sliMove, sliZoom) with new JSlider objects, so listener() must run after initUI or it would
	 * attach to objects that are no longer shown.
	 */
	public Cpts cpts = new Cpts(); // 畫面元件
	/**
	 * Holds the timing plan of an external timed program run; runStart fills it from tableETP and
	 * the Runner's isRunETP branch walks through it one step at a time.
	 */
	public RunETP runETP = new RunETP();
	/**
	 * Geometry and axis ranges of the data-log chart, shared by the on-screen Panel_LOG and the
	 * printout; print_LOG recomputes the pixel layout for each target size before drawing.
	 */
	Box box = new Box();
	JPanel ipm;
	/**
	 * initUI later lowers the minimum to zero fraction digits, so this format shows 1.5 as 1.5 and
	 * 2 as 2, while values with more digits are cut to three decimals.
	 */
	DecimalFormat df0 = new DecimalFormat("0.000"); // 浮點數字格式到小數第三位
	DecimalFormat df1 = new DecimalFormat("0.0"); // 浮點數字格式到小數第一位
	DecimalFormat df2 = new DecimalFormat("0.00"); // 浮點數字格式到小數第二位
	/**
	 * 儀表板選項 "OK".
	 */
	final String ok = "OK"; //$NON-NLS-1$
	/**
	 * fontPrint is set in the constructor only when one of the two font families named there is
	 * installed; otherwise it stays null and the print and chart methods pass that null to
	 * setFont.
	 */
	Font fontEdit,fontPrint;
	/**
	 * Set by the double-click handler when the time spinner popup opens; the spinner change
	 * handler writes back only while the table selection is still this column and row.
	 */
	int Double_click_col = 0; // 雙點表格的欄位置
	int Double_click_row = 0; // 雙點表格的列位置
	/**
	 * The spinner handler uses it to tell a wrap downward from a step upward: an hour over 9
	 * becomes 0:00:00 when the last hour was 0 and 9:59:59 otherwise.
	 */
	int hourLast = 0; // JLabel time 顯示時間用的 最後一筆的小時.
	/**
	 * Sits inside the popup menu pop for in-cell editing; each double-click resets its minimum,
	 * maximum and value to the clicked cell's quantity counted in display steps.
	 */
	JSlider sliCell = new JSlider(0, 0, 100, 0);
	int[] runArr;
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
	 * refreshLanguage overwrites these entries in place, and TableModelE reads this array for both
	 * the column count and the header names, so its length fixes the ETP table's five columns.
	 */
	String tableETP_FieldName[] = { "Step", "Voltage(V)", "Current(A)", "Time", "Output" }; // 內部程控表格欄位名稱.
	/**
	 * Header names of the preset table; refreshLanguage rewrites them, and initUI looks up the
	 * columns by these names when installing the renderers, so the lookup must happen before any
	 * rename.
	 */
	String tableIPM_FieldName[] = { "Select", "Voltage(V)", "Current(A)" }; // I Series 程控表格欄位名稱.
	String[] month = { "", "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Agu", "Sep", "Oct", "Nov", "Dec" };
	/**
	 * Twenty rows of step number, voltage, current, time and output flag; the row count fixes the
	 * ETP program length, and fileOpen, fileSave and the clear button all assume 20. Cells start
	 * as formatted strings and hold Float after edits, so every reader converts through toString
	 * before parsing.
	 */
	Object[][] tableETP_data = {
			{"1", app.numberFormat1.format(0.0),app.numberFormat1.format(0.0),"0:00:00",true},
			{"2", app.numberFormat1.format(0.0),app.numberFormat1.format(0.0),"0:00:00",true},
			{"3", app.numberFormat1.format(0.0),app.numberFormat1.format(0.0),"0:00:00",true},
			{"4",	app.numberFormat1.format(0.0),app.numberFormat1.format(0.0),"0:00:00",true},
			{"5",app.numberFormat1.format(0.0),app.numberFormat1.format(0.0),"0:00:00",true},
			{"6",app.numberFormat1.format(0.0),app.numberFormat1.format(0.0),"0:00:00",true },
			{"7",app.numberFormat1.format(0.0),app.numberFormat1.format(0.0),"0:00:00", true },
			{"8",app.numberFormat1.format(0.0),app.numberFormat1.format(0.0),"0:00:00",true },
			{"9",app.numberFormat1.format(0.0),app.numberFormat1.format(0.0),"0:00:00",true },
			{"10",app.numberFormat1.format(0.0),app.numberFormat1.format(0.0),"0:00:00",true },
			{"11",app.numberFormat1.format(0.0),app.numberFormat1.format(0.0),"0:00:00",true },
			{"12",app.numberFormat1.format(0.0),app.numberFormat1.format(0.0),"0:00:00",true },
			{"13",app.numberFormat1.format(0.0),app.numberFormat1.format(0.0),"0:00:00",true },
			{"14",app.numberFormat1.format(0.0),app.numberFormat1.format(0.0),"0:00:00" ,true},
			{"15",app.numberFormat1.format(0.0),app.numberFormat1.format(0.0),"0:00:00",true },
			{"16",app.numberFormat1.format(0.0),app.numberFormat1.format(0.0),"0:00:00",true },
			{"17",app.numberFormat1.format(0.0),app.numberFormat1.format(0.0),"0:00:00",true },
			{"18",app.numberFormat1.format(0.0),app.numberFormat1.format(0.0),"0:00:00",true },
			{"19",app.numberFormat1.format(0.0),app.numberFormat1.format(0.0),"0:00:00",true },
			{"20",app.numberFormat1.format(0.0),app.numberFormat1.format(0.0),"0:00:00" ,true},
	};
	JTextField txtDesc = new JTextField(); // 描述欄位
	/**
	 * Three preset rows; column 0 holds the preset radio buttons themselves, which
	 * ColumnRendererIPM returns directly as the cell component.
	 */
	DefaultTableModel tableIPM_dtm;
	JTable tableETP = null; // 內部程控表格(代碼為 ETP)
	JTable tableIPM = null; // I Series 程控表格 (代碼為 IPM)
	/**
	 * The move and zoom arrows step the chart sliders by one notch; the move buttons then call
	 * setSliMove to re-derive the slider range from the visible window.
	 */
	JButton butMoveL = new MyButtonIcon(Icons.class.getResource("mleft.png"));
	JButton butMoveR = new MyButtonIcon(Icons.class.getResource("mright.png"));
	JButton butZoomL = new MyButtonIcon(Icons.class.getResource("mmin.png"));
	JButton butZoomR = new MyButtonIcon(Icons.class.getResource("mmax.png"));
	/**
	 * Writes the StartTime of saved logs and parses it back in fileOpen; a StartTime that fails to
	 * parse is replaced by the current time there.
	 */
	DateFormat dateFormat = DateFormat.getDateTimeInstance(); // java.util.Date

	public PowerSupply ps = new PowerSupply(this);;
	/**
	 * Set from the info bundle's Print_CmdLog key, compared case-insensitively with YES; when true
	 * the constructor opens pscsCmdLog in the user's home directory.
	 */
	boolean isPrintCmdLog = false;
	/**
	 * Stays null when command logging is off or the file could not be created; the window-closing
	 * handler closes it only when it is non-null.
	 */
	public BufferedWriter pscsCmdLog = null;
	/** LCD 面板 */
	public PanLCD lcd = new PanLCD(this);
	/**
	 * Created in the constructor before initUI; after that, device traffic in this class goes
	 * through it, either directly with send or through cmdSet.
	 */
	public Connect conn;
	/**
	 * Built during field initialization, before initUI; it appears in panTab only after a model
	 * handler inserts the WFG tab, but its tables are filled and printed from this class either
	 * way.
	 */
	public PanWaveFormGenerator panWFG = new PanWaveFormGenerator(this);
	public PanCalibration panCalibration;
	/**
	 * Created hidden in initUI; closeConnection and the model handlers use it directly, so they
	 * must not run before initUI.
	 */
	public PanUpdateFirmware panUpdateFirmware;
	/**
	 * Created in the constructor before initUI so that setITP_Runing and the button helpers can
	 * reach its buttons.
	 */
	public PanInternalTimedProgram panITP = null;
	Panel_LOG panLog;
	/**
	 * _newComPortConnection replaces this with the command set of the detected series and
	 * closePort resets it; the Runner always calls through whichever instance is current.
	 */
	CmdIntf cmdSet = new CmdSetEmpty(); // 操作指令集(Empty 表示尚未有有效的連線)
	PanConnectTableEdit panConnectTableEdit = new PanConnectTableEdit(this);
	MyButton butEditConnect = new MyButton("Edit"); // Main Setting 編輯連線的按鈕.
	SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm:ss");
	/**
	 * These defaults apply when the info bundle is missing; version becomes versionRelease only
	 * when Software_Version is RV. Several labels compare versionDevelog with "V2.1.6" to choose a
	 * shorter status text.
	 */
	String versionDevelog = "V0.0.1", versionRelease = "V1.0", version = "";
	/**
	 * Read from the info bundle; "327" switches the connection choice to a COM-port menu scanned
	 * at startup, hides the saved-connection menu and the output-off checkbox, and keeps the
	 * calibration tab and firmware panel out.
	 */
	String clientNumber = "000";
	ComboBox_String cmbLanguage = new ComboBox_String(); // 多國語言選單.
	ComboBox_String cmbCommPort = new ComboBox_String(); // 通訊埠選單.
	ComboBox_String cmbLogName = new ComboBox_String(); // 紀錄檔選單
	/**
	 * While its autoLoad flag is true, the cmbConnect branch of ButActionListener returns at once,
	 * so refilling the list does not trigger a reconnect.
	 */
	public CmbConnect cmbConnectName = new CmbConnect(); // 連線名稱
																// 格式化成文字(to
																// String)
	Color frameColor = getBackground(); // 外框的顏色
	/**
	 * Loaded in the constructor and replaced when the language combo changes; many texts are
	 * looked up by their Lang_ key at the moment they are shown, so they follow a switch without
	 * waiting for refreshLanguage.
	 */
	public ResourceBundle lang = null;
	JPanel panOIToolBar, panTableLog, panTableNameR, panTableDescLab, panTableDescTxt, panRunCycleI, panRunCycleE;

	/**
	 * Tabs are found by their component name, not by index, because WFG, ITP, IPM and CAL are
	 * inserted and removed per model and indexes shift.
	 */
	JTabbedPane panTab = new JTabbedPane();
	JPanel panCenter = new JPanel(new BorderLayout());
	ComboBox_String cmbTableNameE = new ComboBox_String(); // 內部程控選單
	ComboBox_String cmbTableNameM = new ComboBox_String(); // I-Series 程控選單
	JPopupMenu pop = new JPopupMenu();
	/**
	 * Holds the H:mm:ss spinner shown when an ETP time cell is double-clicked.
	 */
	JPopupMenu popTime = new JPopupMenu();
	/**
	 * The card names equal the tab names, so setLeftTabIndexPageIO can show the card whose name
	 * matches the selected tab.
	 */
	CardLayout cardLayoutTableLog = new CardLayout(); // 儀表板/紀錄檔 切換頁籤.
    
    /**
     * One data-log series: sampling is seconds per sample, startTime the start in epoch
     * milliseconds, index the number of samples taken so far, which sets when the next one is due,
     * and arr the samples oldest first. Entries may be null, and the drawing and range code skip
     * them.
     */
    class LOG {
		int sampling=1;
		long startTime=0;
		Date startDateTime;
		String desc="";
		int index=0;
		ArrayList<PairVC> arr=new ArrayList<PairVC>();
    }
	/**
	 * Paints a beveled frame and then the chart of the live series or of the loaded series, chosen
	 * by the Now radio button.
	 */
	class Panel_LOG extends JPanel{	
		private static final long serialVersionUID = 1L;
		@Override
		public void paint(Graphics g) {
			g.setColor(Color.white); g.drawRect(0, 0, this.getWidth()-1, this.getHeight()-1);
			g.setColor(new Color(150, 150, 150)); g.drawLine(0, 0, 0, this.getHeight()-1); g.drawLine(0, 0, this.getWidth()-1, 0);
			g.setColor(new Color(200, 200, 200)); g.fillRect(1, 1, this.getWidth()-2, this.getHeight()-2);					
            // Passes false so print_LOG draws the dark on-screen style instead of the paper style.
            if(cpts.rbtNow.isSelected()) print_LOG(g,logN,this.getWidth(),this.getHeight(),false); else print_LOG(g,logO,this.getWidth(),this.getHeight(),false);
		}
	}
	/**
	 * Series read from a file through the Open button; shown when the Log radio button is
	 * selected.
	 */
	LOG logO = new LOG();

	/**
	 * Live series filled by the Runner at the sampling interval; shown when Now is selected.
	 */
	LOG logN = new LOG();
	/**
	 * 按鍵狀態。
	 *
	 */
	class RunButEnable {
		/**
		 * cycle starts true, so at startup only the table check, the ITP flag and the WFG flag
		 * decide whether the ETP Run button is enabled.
		 */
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
		/**
		 * Both setters end here, so the button always combines the latest cycle and table results
		 * with the current ITP and waveform run flags; any one of them failing disables Run.
		 */
		private void setRunEnable() {
			cpts.butERun.setEnabled(!isITP_Runing && cycle && runTable && !app.isRunWFGing);
		}
	}

	/**
	 * Written by the cycle text listeners (cycle) and by CellRendererETP on every paint
	 * (runTable).
	 */
	RunButEnable runButEnable = new RunButEnable(); // 執行按鈕的狀態.
	JSpinner spnHMS = null;
	SpinnerDateModel sdmHMS = new SpinnerDateModel();
	JSpinner.DateEditor sjde = null;
	public boolean isITP_Runing() {
		return isITP_Runing;
	}

	/**
	 * Stores the flag, switches the ITP Run/Stop caption and disables every control that must stay
	 * idle while the device runs its internal program. The firmware button also requires an
	 * Ethernet connection, so this reads app.currConnect and needs a current connection when
	 * panUpdateFirmware exists.
	 */
	public void setITP_Runing(boolean isITP_Runing) {
		this.isITP_Runing = isITP_Runing;
		panITP.butRun.setText(lang.getString(isITP_Runing ? "Lang_Stop" : "Lang_Run"));
		cpts.butSetVCO.setEnabled(!isITP_Runing);
		cpts.butERun.setEnabled(!isITP_Runing);
		panITP.butRead.setEnabled(!isITP_Runing);
		panITP.butSave.setEnabled(!isITP_Runing);
		panITP.butClear.setEnabled(!isITP_Runing);		
		if (panUpdateFirmware != null) {
			panUpdateFirmware.butUpdateFirmware.setEnabled(!isITP_Runing && app.currConnect.getBeanConnectType() == EnmBeanConnectType.Ethernet);
		}
		if (panCalibration != null) {
			panCalibration.butPasswdEnter.setEnabled(!isITP_Runing);
		}
	}

	/**
	 * Maps each display name from languageConfig.properties to its bundle base name, plus the key
	 * DefaultLanguage to the saved display name; the cmbLang branch loads the bundle through it
	 * and saveLangChoose compares against it.
	 */
	Map<String, String> mapLang = new HashMap<String, String>();
	/**
	 * Nimbus is requested by class name and any failure keeps the default look and feel; the frame
	 * is then built and shown from a plain new thread, not from the Swing event thread.
	 */
	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel");
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e1) {
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				new FrmPSCS().setVisible(true);
			}
		}).start();
	}
	/**
	 * Marks the link as down, removes every model-specific tab, hides the firmware panel and
	 * resets the maximum, the limits and the model to empty values, so the next model handler
	 * starts from a blank state. The cmbConnect branch calls it after closing the old connection.
	 */
	public void closeConnection() {
		app.ConnectOK = false;
		tabRemoveTabComponentAs("WFG");
		tabRemoveTabComponentAs("ITP");
		tabRemoveTabComponentAs("IPM");		
		tabRemoveTabComponentAs("CAL");
		panUpdateFirmware.setVisible(false);
		 
		ps.setMax(new PairVC());
		ps.setUwl(new PairVC());
		ps.setModel("");
		setTitle("Rating: ");
	}
	/**
	 * Runs on the Runner thread whenever a new-port request is pending. When the reply names a
	 * model with OK after it, this installs the series' command set, runs its handler, sets the
	 * title, marks the link connected, clears the request and restarts the live log; without OK
	 * the request stays set, so the next Runner pass tries again.
	 */
	public void _newComPortConnection() {
		 System.out.println("_newComPortConnection....");
		 // A null or empty reply blanks the LCD and skips model detection.
		 String strSerial = conn.getSerialModel();
			if (strSerial != null && strSerial.length() != 0) {
				// HCS-3xxx models report their number without the "HCS-" prefix
				if (strSerial.startsWith("3")) {
					// For example a reply "3102OK" becomes "HCS-3102OK" here and "HCS-3102" once
					// OK is removed below.
					strSerial = "HCS-" + strSerial;
				}
				app.currConnect.setModel(strSerial.replace("OK", ""));
			} else {
				lcd.setData(null);
			}
			if (app.currConnect == null) { return; }
			cpts.labStbUnits.setVisible(false);	
			// Single-unit defaults with a 10000 W power ceiling; the preset and ETP checks compare
			// volts times amps against this ceiling, and the SSP-8xxx and SSP-9xxx status bars
			// show it.
			ps.setMachines(1);
			ps.setMaxPower(10000);
			// indexOf greater than 0 means OK must follow at least one character of model text; a
			// reply that starts with OK does not count as connected.
			if (strSerial != null && strSerial.indexOf("OK") > 0){
				// Each branch installs its command set before calling the handler, because every
				// handler reads limits, settings and presets through cmdSet.
				if(app.currConnect.getSerial() == EnmSerial.SDP2) {
					cmdSet = new CmdSetSDP2xxx(this);
					ps.setModel(cmdSet.getModel().replace("OK", ""));
					sdp2xxx();
				}else if(app.currConnect.getSerial() == EnmSerial.HCS2) {
					cmdSet = new CmdSetHCS2xxx(this);
					ps.setModel(cmdSet.getModel().replace("OK", ""));
					hcsMcu2();
				}else if(app.currConnect.getSerial() == EnmSerial.HCS3) {
					cmdSet = new CmdSetHCS3xxx(this);
					// The detected model already carries the "HCS-" prefix added above.
					ps.setModel(app.currConnect.getModel());
					// The HCS-3 handler calls getMemory before reading the setting back, so the
					// preset radio chosen there compares against the setting held before this
					// read.
					hcsMcu3();
				}else if(app.currConnect.getSerial() == EnmSerial.SDP3){
					cmdSet = new CmdSetSDP3xxx(this);
					sdp3xxx();
				}else if(app.currConnect.getSerial() == EnmSerial.SSP8080){
		    	// Both SSP-8 branches hide the run-cycle panel and show the waveform tab without
		    	// presets or calibration; the SSP-9 branch below shows the run-cycle panel and
		    	// keeps the preset tab.
		    	panWFG.panTopRunCycle.setVisible(false);
		    	cmdSet = new CmdSetSSP8xxx(this);
					ps.setModel(cmdSet.getModel().replace("OK", ""));
		    	tabRemoveTabComponentAs("IPM");
		    	tabRemoveTabComponentAs("CAL");
		    	tabInsertTabComponentAs("WFG");
		    	ssp8080();
				}else if(app.currConnect.getSerial() == EnmSerial.SSP8XXX){
		    	panWFG.panTopRunCycle.setVisible(false);
		    	cmdSet = new CmdSetSSP8xxx(this);
					ps.setModel(cmdSet.getModel().replace("OK", ""));
		    	tabRemoveTabComponentAs("IPM");
		    	tabRemoveTabComponentAs("CAL");
		    	tabInsertTabComponentAs("WFG");
		    	ssp8xxx();
				}else if(app.currConnect.getSerial() == EnmSerial.SSP9XXX){
		    	panWFG.panTopRunCycle.setVisible(true);
		    	cmdSet = new CmdSetSSP9xxx(this);
					ps.setModel(cmdSet.getModel().replace("OK", ""));
		    	tabInsertTabComponentAs("IPM");
		    	tabRemoveTabComponentAs("CAL");
		    	tabInsertTabComponentAs("WFG");
		    	ssp9xxx();
				}else {
					// An unrecognised series gets the empty command set, yet the lines that follow
					// still mark the link as connected.
					cmdSet = new CmdSetEmpty();
				}
				// The title shows the rating that getTitle derives from the model's last digits.
				setTitle(getTitle(ps.getModel()));
				app.ConnectOK = true;
				// Runs after ConnectOK is set so the left card switches to the selected tab's
				// card.
				setLeftTabIndexPageIO();
				app.setRunNewPort(false);
				// The live log restarts with the sampling slider's value, so samples from the
				// previous device are discarded.
				initLogN();
			}
		// SSP-9 models label their three presets A to C, others 1 to 3; print_ItpEtpIpm prints the
		// last character of these captions.
		cpts.rbtSetM1.setText(lang.getString("Lang_Preset") + (ps.getModel()!= null && ps.getModel().startsWith("SSP-9") ? " A" : " 1"));
		cpts.rbtSetM2.setText(lang.getString("Lang_Preset") + (ps.getModel()!= null && ps.getModel().startsWith("SSP-9") ? " B" : " 2"));
		cpts.rbtSetM3.setText(lang.getString("Lang_Preset") + (ps.getModel()!= null && ps.getModel().startsWith("SSP-9") ? " C" : " 3"));
			
		// These lines run whether or not a model was detected, so the live log timing restarts and
		// Runner polling resumes in both cases.
		logN.startTime = new Date().getTime();
		logN.startDateTime = new Date();
		logN.index = 0;
		app.isRunerAutoAccess = true;

		// The status bar shows the client-specific name that clientModelMap gives for the model
		// code.
		cpts.labStbModel.setText(" " + lang.getString("Lang_Model") + ": " + (ps.getModel() == null ? " " : (app.clientModelMap.get(ps.getModel()) + " ")));
	}

	/**
	 * Order matters here: the language bundle must exist before panITP and initUI read texts, conn
	 * before initUI, and the Runner thread starts only after the client-327 port scan has finished
	 * its own sends, so the scan and the Runner do not use the link at the same time.
	 */
	public FrmPSCS() {
		try {
			lang = ResourceBundle.getBundle("language"); // 嘗試載入系統語言.
		} catch (MissingResourceException e) { // 如果語言檔不存在,則改為英文.
			lang = ResourceBundle.getBundle("language_en"); // 載入英文語言檔.
		}
		panITP = new PanInternalTimedProgram(this);
		setTitle("Rating: "); // 視窗標題.
		try {
			ResourceBundle rb = ResourceBundle.getBundle("info"); // 載入給客戶的資訊.
			String softVer = rb.getString("Software_Version"); // 軟體版本種類.
			this.clientNumber = rb.getString("Client_Number"); // 客戶編號設定.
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
				// FileWriter without the append flag, so each start replaces the previous command
				// log.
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
			// The path is relative to the working directory; when the file is not found the
			// exception is printed and the language combo stays empty.
			InputStream inLang = new BufferedInputStream(new FileInputStream("./src/languageConfig.properties"));
			propsLang.load(inLang);
			inLang.close();
			for (Enumeration<?> keyNames = propsLang.propertyNames(); keyNames.hasMoreElements();) {
				String key = (String) keyNames.nextElement();
				// DefaultLanguage names the display name to preselect; every other key is a bundle
				// base name whose value is the name shown in the combo.
				if (key.equals("DefaultLanguage")) {
					tmpDefLang = propsLang.getProperty(key);
					mapLang.put(key, tmpDefLang);
				} else {
					cmbLanguage.addItem(propsLang.getProperty(key));
					mapLang.put(propsLang.getProperty(key), key);
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// clientModelMap depends on the client number, so the number is set before the model
		// editor list is filled from the map.
		app.clientModelMap.setClientNumber(clientNumber);
		// The empty first entry lets a saved connection have no model.
		panConnectTableEdit.cmbCellEditor_Model.addItem("");
		for (String key : app.clientModelMap.keySet()) {
			panConnectTableEdit.cmbCellEditor_Model.addItem(app.clientModelMap.get(key));
		}
		// 指定為多國語言選單的功能.
		cmbLanguage.addActionListener(new ButActionListener("cmbLang"));
		for (int i = 0; i < cmbLanguage.getItemCount(); i++) { // 預設選擇預設的多國語言.
			// The listener added just above fires on this selection, so the chosen bundle is
			// loaded and all texts are refreshed; saveLangChoose then returns early because the
			// choice equals the stored default.
			if (tmpDefLang != null && tmpDefLang.equals(cmbLanguage.getItemAt(i))) {
				cmbLanguage.setSelectedIndex(i);
			}
		}
		// Closing hides the window, stops Runner device access, sends setKeyBoard(false) through
		// the current command set, closes the link twice with 100 ms pauses, closes the command
		// log and ends the JVM with System.exit(0).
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
		// A null first item lets a connection row be saved without a COM port.
		panConnectTableEdit.cmbCellEditor_CommPort.addItem(null);
		try {
			for (@SuppressWarnings("unchecked")
			Enumeration<CommPortIdentifier> portList = CommPortIdentifier.getPortIdentifiers(); portList.hasMoreElements();) {
				CommPortIdentifier portId = portList.nextElement();
				// Only serial ports are listed; parallel ports are skipped.
				if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) { // 取得序列阜.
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
		if (clientNumber.equals("327")) { // 客戶編號 327 需先找出電源供應器所在的通訊埠.
			boolean find = false;
			for (int i = 0; i < cmbCommPort.getItemCount(); i++) {
				String commPort = cmbCommPort.getItemAt(i).toString();
				// Each serial port is tried as a fixed HCS-3400 USB connection; the first port
				// whose GETD reply has OK after its first character stays selected and the search
				// stops.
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
			// When no port answered and the first port is selected, the last port is chosen
			// instead.
			if (!find) {
				if (cmbCommPort.getItemCount() > 0 && cmbCommPort.getSelectedIndex() == 0) {
					cmbCommPort.setSelectedIndex(cmbCommPort.getItemCount() - 1);
				}
			}
			// The listener is attached only after the scan, so the selections made during the scan
			// do not trigger reconnect requests.
			cmbCommPort.addActionListener(new ButActionListener("cmbCommPort"));
		}
		new Thread(new Runner()).start(); // 啟動系統執行緒.
		// fontPrint takes the first of the two named families found in the installed list; with
		// neither installed it stays null.
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		String fontNames[] = ge.getAvailableFontFamilyNames(); // 字型
		for (int fi = 0; fi < fontNames.length; fi++) {
			if (fontNames[fi].equals("細明體") || fontNames[fi].equals("宋体")) {
				fontPrint = new Font(fontNames[fi], Font.PLAIN, 12);
				break;
			}
		}
		panCenter.requestFocus();
		// 當裝置模式改變時.
		app.addMyEventListener(new ModeEventListener() {
			// Factory mode only redraws the LCD; leaving it requests a reconnect, which the Runner
			// performs once it polls again outside factory mode.
			public void handleEvent(ModeEvent e) {
				if (e.isFactoryMode()) { // 工廠模式時.
					lcd.repaint(); // 更新 LCD 並回應新的模式.
				} else {
					app.setRunNewPort(true); // 更新設備表單.
				}
			}
		});
		// Fires on every change to the waveform table, including the setValueAt calls made here,
		// by the model handlers and by fileOpen. Each write-back changes a cell only when its text
		// differs, which ends the chain of events this listener causes.
		panWFG.tableABC.getModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent event) {
				int row = event.getLastRow();
				int column = event.getColumn();
				// Column 0 holds the row labels, and a column of -1 reports a change that covers
				// all columns; neither is validated here.
				if (column <= 0) {
					return;
				}
				// The last row holds step times; values over 600 become 600 and text that does not
				// parse becomes 0.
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
						// the same column. SSP-9 has no current row (row 1 is time), so its power
						// is not checked here.
						if (panWFG.tableABC.getRowCount() > 2) {
							// For example with the cursor in row 0, 1 - row reads row 1 of the
							// same column, the current that pairs with this voltage.
							otherValue = func.getFloat(panWFG.tableABC.getValueAt(1 - row, column));
						}
						// With a 200 W limit and 10 A in the other row, 30 V gives 300 W, so the
						// value becomes 200 / 10 = 20 V, rounded down to the setting's steps so
						// that the value written back stays within the limit.
						int steps = row == 0 ? ps.getVoltFormatSetting() : ps.getCurrFormatSetting();
						// When the product exceeds the power limit, a dialog is shown and the
						// value is cut to the largest step that fits, as in the example above.
						if (value * otherValue > ps.getMaxPower()) {
							String msg = lang.getString("Lang_Power_greater_than_%w_the_setting_is_invalid");
							msg = msg.replace("%", ((int) ps.getMaxPower()) + "");
							JOptionPane.showMessageDialog(new Frame(), msg, app.name, JOptionPane.ERROR_MESSAGE);
							value = (float) Math.floor(ps.getMaxPower() / otherValue * steps) / steps;
						}
						// The voltage row is capped at the voltage limit and the current row at
						// the current limit, then power is checked again with the capped value.
						if (row == 0) {
							if (value > ps.getUwl().getVolt()) {
								value = ps.getUwl().getVolt();
							}
						} else if (row == 1) {
							if (value > ps.getUwl().getCurr()) {
								value = ps.getUwl().getCurr();
							}
						}
						if (value * otherValue > ps.getMaxPower()) {
							value = (float) Math.floor(ps.getMaxPower() / otherValue * steps) / steps;
						}
						// The value written back uses the decimal format of the setting factor for
						// its row, so a typed value is shown rounded the way it will be sent.
						String str = "";
						if (row == 0) {
							str = ps.getDecimalFormat(ps.getVoltFormatSetting()).format(value);
						} else {
							str = ps.getDecimalFormat(ps.getCurrFormatSetting()).format(value);
						}
						if (!str.equals(panWFG.tableABC.getValueAt(row, column).toString())) {
							panWFG.tableABC.setValueAt(str, row, column);
						}
					} catch (NumberFormatException ne) {
						// Text that does not parse becomes 0, which fires this listener again with
						// a valid value.
						panWFG.tableABC.setValueAt(0, row, column);
					}
				}
				// Redraws the waveform preview so it follows the edited values.
				panWFG.panCanvas.repaint();
			}
		});
	}
	
	/**
	 * Backs tableETP with the shared tableETP_data and tableETP_FieldName arrays, so
	 * refreshLanguage's header changes and fileOpen's setValueAt calls land in the same arrays the
	 * Runner and renderer read.
	 */
	class TableModelE extends AbstractTableModel {//設定一個表格的模型物件,完成自定義的表格物件
		private static final long serialVersionUID = 1L;
		
		public int getColumnCount(){
			return tableETP_FieldName.length;
		}
		public int getRowCount(){
			return tableETP_data.length;
		}
		public String getColumnName(int col){
			return tableETP_FieldName[col];
		}  		
		public Object getValueAt(int row,int col){
			return tableETP_data[row][col];
  		}
		/**
		 * The class comes from row 0, so the output column reports Boolean and gets a check-box
		 * editor, while voltage and current report String until row 0 has been edited and Float
		 * after.
		 */
		public Class getColumnClass(int c) {
  			 return getValueAt(0, c).getClass();
		}  
		
		/**
		 * The step number column stays read-only; every other column can be edited.
		 */
		public boolean isCellEditable(int row, int col) {//可修改的表格
			if(col > 0)
				return true;
			else
			return false;
			}

		/**
		 * Stores without checking; CellRendererETP colours out-of-range values red and decides
		 * whether Run is enabled.
		 */
		public void setValueAt(Object value, int row, int col) {//修改表格
			tableETP_data[row][col] = value;
			fireTableCellUpdated(row, col);
			}
		}
	
	/**
	 * Status-bar label with a light grey line border and grey text, built from either constructor.
	 */
	public class Label_Border extends JLabel{
		private static final long serialVersionUID = 1L;
    	public Label_Border(String title) {
			this.setText(title);
			init();
    	}
		public Label_Border() {
			init();
		}
    	private void init() {
    		final int b = 200;
			final int c = 120;
			this.setBorder(BorderFactory.createLineBorder(new Color(b,b,b)));
			this.setForeground(new Color(c,c,c));
    	}
	}
	
	/**
	 * Builds the whole window once: the left column (LCD, set-point controls, toolbar and per-tab
	 * description cards), the tab pane and the status bar. It creates the sliders that listener()
	 * wires and calls listener() near its end, so that call must stay after them.
	 */
	void initUI() {
		// Shows up to three decimals without padding zeros.
		df0.setMaximumFractionDigits(3);
		df0.setMinimumFractionDigits(0);
		
	//outSide
		JPanel panStatusBar = new JPanel(new BorderLayout());
		JPanel panLeft=new JPanel(new BorderLayout());
			JPanel panLeftBox=new JPanel(null);
			JPanel panModel=new JPanel(new FlowLayout(FlowLayout.CENTER,5,10));
			JPanel panConnect=new JPanel(new FlowLayout(FlowLayout.CENTER,5,10));
			JPanel panLanguage=new JPanel(new FlowLayout(FlowLayout.CENTER,5,10));
			// BoxLayout ignores add constraints, so the BorderLayout.NORTH arguments used when
			// filling panLeftBox have no effect and the LCD, set-point box, toolbar and card panel
			// stack top to bottom in the order they are added.
			BoxLayout blo = new BoxLayout(panLeftBox, BoxLayout.Y_AXIS); 
			panLeftBox.setLayout(blo);
			panLeft.add(panLeftBox, BorderLayout.NORTH);
		JPanel palTab = new JPanel(new BorderLayout());

	//panLeft	
		panLeft.setBorder(new EmptyBorder(12, 16, 1, 6));
			palTab.setBorder(new EmptyBorder(12, 8, 1, 13));
			//description
			JPanel palLeft1 = new JPanel(new BorderLayout());
				palLeft1.setBorder(new EmptyBorder(0, 0, 2, 0));
			JPanel palLeft2 = new JPanel(new BorderLayout());
				palLeft2.setBorder(new EmptyBorder(0, 0, 8, 0));
			palLeft1.add(cpts.labLetDesc);
			palLeft2.add(txtDesc);
			//LCD
			JPanel palLeftLCD = new JPanel(new BorderLayout());
				palLeftLCD.setBorder(new EmptyBorder(9, 0, 6, 0));
			lcd.setFocusable(true);
			// Focusable so the LCD panel can take focus; 120 by 120 is its preferred size inside
			// the left column.
			lcd.setPreferredSize(new Dimension(120, 120));
			palLeftLCD.add(lcd);
			
		JPanel palLeft3 = new JPanel(new BorderLayout(3, 0));
		palLeft3.setBorder(BorderFactory.createEtchedBorder());
	
		//on
			ButtonGroup rbgSetOutput = new ButtonGroup();
			// The group makes On and Off exclusive; On starts selected, so a Set press turns
			// output on unless Off is chosen.
			rbgSetOutput.add(cpts.rbtOn);rbgSetOutput.add(cpts.rbtOff);
			cpts.rbtOn.setSelected(true);
		
			cpts.txtSetV.setMinimumSize(new Dimension(2, 2));
			cpts.txtSetC.setMinimumSize(new Dimension(2, 2));
			
			cpts.txtSetV.setPreferredSize(new Dimension(50, app.cptsHieght));
			cpts.txtSetC.setPreferredSize(new Dimension(50, app.cptsHieght));
			cpts.txtSetV.setHorizontalAlignment(SwingConstants.RIGHT);
			cpts.txtSetC.setHorizontalAlignment(SwingConstants.RIGHT);

			try {
				// Voltage sliders work in tenths of a volt, because JSlider holds ints. A UVL of
				// 30.5 V gives a maximum of 305, and a setting of 12.3 V gives 123. The value is
				// rounded, and the setting must lie between 0 and the UVL, or JSlider throws
				// IllegalArgumentException, which this catch does not cover.
				cpts.sliVolt = new JSlider(JSlider.HORIZONTAL, 0, Math.round(ps.getUwl().getVolt()  * 10), Math.round(ps.getSetting().getVolt()* 10));
				cpts.sliVolt.setPaintLabels(true);
				// The current slider counts in display steps, so a display factor of 100 and a 5 A
				// limit give a maximum of 500.
				cpts.sliCurr= new JSlider(JSlider.HORIZONTAL, 0, Math.round(ps.getUwl().getCurr() * ps.getCurrFormatDisplay()), Math.round(ps.getSetting().getCurr() * ps.getCurrFormatDisplay()));
				cpts.sliCurr.setPaintLabels(true);
			} catch (NullPointerException e1) {}
			
		JPanel palLeft3Ct = new JPanel(new GridLayout(2, 1));
			JPanel palTxtV=new JPanel(new FlowLayout(FlowLayout.RIGHT));
			JPanel palTxtC=new JPanel(new FlowLayout(FlowLayout.RIGHT));
			palTxtV.add(cpts.labSetVolt);palTxtV.add(cpts.txtSetV);palTxtV.add(new JLabel("V"));
			palTxtC.add(cpts.labSetCurr);palTxtC.add(cpts.txtSetC);palTxtC.add(new JLabel("A"));
			palLeft3Ct.add(palTxtV);
			palLeft3Ct.add(palTxtC);
		JPanel palLeft3Cs =new JPanel(new GridLayout(2, 1));
			palLeft3Cs.add(cpts.sliVolt);
			palLeft3Cs.add(cpts.sliCurr);


		JPanel palLeft3C = new JPanel(new BorderLayout());
		palLeft3C.setBorder(new EmptyBorder(4, 0, 0, 4));
		palLeft3C.add(palLeft3Ct, BorderLayout.WEST);
			palLeft3C.add(palLeft3Cs, BorderLayout.CENTER);
			
			palLeft3C.setPreferredSize(new Dimension(100,114));
	
			// The set-point value labels are built from the setting held before any device is
			// read.
			cpts.labLetSetVoltVal = new JLabel(ps.getSetting().getVolt() +"V");
			cpts.labLetSetVoltVal.setHorizontalAlignment(SwingConstants.CENTER);
			cpts.labLetSetCurrVal = new JLabel(ps.getDecimalFormat(ps.getCurrFormatDisplay()).format(ps.getSetting().getCurr())+"A");
			cpts.labLetSetCurrVal.setHorizontalAlignment(SwingConstants.CENTER);
			
		JPanel palLeft3B21 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			palLeft3B21.add(cpts.labSetOutput);
			palLeft3B21.add(cpts.rbtOn);
			palLeft3B21.add(cpts.rbtOff);

		JPanel palLeft3B22 = new JPanel();
			palLeft3B22.add(cpts.butSetVCO);
			palLeft3B22.setBorder(new EmptyBorder(0, 0, 0, 10));
		JPanel palLeft3Cb = new JPanel(new BorderLayout());
			palLeft3Cb.add(palLeft3B21);
			palLeft3Cb.add(palLeft3B22,BorderLayout.EAST);
			palLeft3C.add(palLeft3Cb, BorderLayout.SOUTH);
		palLeft3.add(palLeft3C);
		
		// Save, Open and Print act on whichever tab is selected; setLeftTabIndexPageIO hides the
		// toolbar on tabs that have no file format.
		panOIToolBar = new JPanel(new FlowLayout(FlowLayout.LEFT,2,1));
		Dimension disIO = new Dimension(28, 28);
		cpts.butSave.setPreferredSize(disIO);
		cpts.butOpen .setPreferredSize(disIO);
		cpts.butPrint.setPreferredSize(disIO);

		cpts.butSave .setToolTipText("Save");
		cpts.butOpen .setToolTipText("Open");
		cpts.butPrint.setToolTipText("Print");

		panOIToolBar.add(cpts.butSave);
		panOIToolBar.add(cpts.butOpen);
		panOIToolBar.add(cpts.butPrint);
		panOIToolBar.setBorder(new EmptyBorder(14, 0, 0, 0));
		
		
		// Each card carries the description fields of one tab and is named after that tab.
		panTableLog= new JPanel(cardLayoutTableLog);
		JPanel palPageW= new JPanel(new GridLayout(4,1));
			panTableLog.add(palPageW, "WFG");
		JPanel palPageI= new JPanel(new GridLayout(4,1));
			panTableLog.add(palPageI, "ITP");
		JPanel palPageE= new JPanel(new GridLayout(4,1));
			panTableLog.add(palPageE, "ETP");
		JPanel palPageM= new JPanel(new GridLayout(4,1));
			panTableLog.add(palPageM, "IPM");
			
		JPanel palPageL= new JPanel(new GridLayout(4,1));
			panTableLog.add(palPageL, "LOG");

		JPanel palTableDescW_lab = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
	    	palTableDescW_lab.setBorder(new EmptyBorder(5, 0, 0, 0));
	    	palTableDescW_lab.add(cpts.labDescW);
	    	palPageW.add(palTableDescW_lab);
	    JPanel palTableDescW_txt = new JPanel(new BorderLayout());
	    	palTableDescW_txt.setBorder(new EmptyBorder(0, 0, 5, 0));
	    	cpts.txtDescW.setPreferredSize(new Dimension(5, 5));
	    	palTableDescW_txt.add(cpts.txtDescW);
	    	palPageW.add(palTableDescW_txt);
	    	
	    JPanel palTableDescI_lab = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
	    	palTableDescI_lab.setBorder(new EmptyBorder(5, 0, 0, 0));
	    	palTableDescI_lab.add(cpts.labDescI);
	   JPanel palTableDescI_txt = new JPanel(new BorderLayout());
	   palTableDescI_txt.setBorder(new EmptyBorder(0, 0, 5, 0));
   		cpts.txtDescI.setPreferredSize(new Dimension(5, 5));
   		palTableDescI_txt.add(cpts.txtDescI);

   		// The ITP card adds the run range and cycle fields, which the Runner reads when it sends
   		// PROG:START.
   		panRunCycleI = new JPanel(new BorderLayout(0,0));
		panRunCycleI.setBorder(new EmptyBorder(0, 0, 0, 0));
		panRunCycleI.setPreferredSize(new Dimension(22,18));
			
	    	palPageI.add(palTableDescI_lab);
	    	palPageI.add(palTableDescI_txt);
	    	palPageI.add(panRunCycleI);
	    	
	    	JPanel panRunCycleIL =new JPanel(new FlowLayout(FlowLayout.LEFT));
	    	JPanel panRunCycleIR =new JPanel(new FlowLayout(FlowLayout.RIGHT));
	    	panRunCycleIL.setBorder(new EmptyBorder(0, 0, 0, 0));
	    	panRunCycleIR.setBorder(new EmptyBorder(0, 0, 0, 0));
	    	panRunCycleIL.add(cpts.labRunFrom);
	    	panRunCycleIL.add(cpts.txtRunStartRow);
	    	panRunCycleIL.add(cpts.labRunTo);
	    	panRunCycleIL.add(cpts.txtRunEndRow);
	    	
	    	panRunCycleIR.add(cpts.labCycle);
	    	panRunCycleIR.add(cpts.txtCycleI);
			
	    	panRunCycleI.add(panRunCycleIL,BorderLayout.WEST);
	    	panRunCycleI.add(panRunCycleIR,BorderLayout.EAST);

				cpts.txtRunStartRow.setHorizontalAlignment(SwingConstants.RIGHT);
				cpts.txtRunStartRow.setPreferredSize(new Dimension(5, app.cptsHieght));
				cpts.txtRunEndRow.setHorizontalAlignment(SwingConstants.RIGHT);
				cpts.txtRunEndRow.setPreferredSize(new Dimension(5, app.cptsHieght));
				
				cpts.txtCycleI.setHorizontalAlignment(SwingConstants.RIGHT);
				cpts.txtCycleI.setPreferredSize(new Dimension(20, app.cptsHieght));

				
				cpts.txtCycleE.setHorizontalAlignment(SwingConstants.RIGHT);
				cpts.txtCycleE.setPreferredSize(new Dimension(5, 5));
				
	    JPanel palTableDescE_lab = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		   	palTableDescE_lab.setBorder(new EmptyBorder(5, 0, 0, 0));
		   	palTableDescE_lab.add(cpts.labDescE);
	    JPanel palTableDescE_txt = new JPanel(new BorderLayout());
		   	palTableDescE_txt.setBorder(new EmptyBorder(0, 0, 5, 0));
		   	
	    	cpts.txtDescE.setPreferredSize(new Dimension(5, 5));
	    	palTableDescE_txt.add(cpts.txtDescE);
	    	
	    panRunCycleE= new JPanel(new BorderLayout(5, 0));
	    	panRunCycleE.setBorder(new EmptyBorder(5, 0, 0, 0));
	    	palPageE.add(palTableDescE_lab);
	    	palPageE.add(palTableDescE_txt);
	    	palPageE.add(panRunCycleE);
	    	
	    	JPanel panRunCycleR= new JPanel(new BorderLayout(5, 0));
	 		panRunCycleE.add(cpts.labRunCycleE,BorderLayout.WEST);
		    panRunCycleE.add(panRunCycleR);
		    	
		    	// Client 327 has no output-off checkbox, so the end of an ETP run leaves the
		    	// output as the last step set it.
		    	if(!clientNumber.equals("327"))
		    		palPageE.add(cpts.chkOutputOff);

			    	// The cycle slider covers 0 to 999; a count of 0 makes runStart plan 1000
			    	// cycles and the Runner replan at the end, so the program loops until stopped.
			    	cpts.sliCycle = new JSlider(JSlider.HORIZONTAL, 0, 999, 0);
			    	cpts.sliCycle.setPreferredSize(new Dimension(20, app.cptsHieght));
		    		panRunCycleR.add(cpts.txtCycleE,  BorderLayout.WEST);
		    		panRunCycleR.add(cpts.sliCycle);

	    JPanel palTableDescM_lab = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		   	palTableDescM_lab.setBorder(new EmptyBorder(5, 0, 0, 0));
		   	palTableDescM_lab.add(cpts.labDescM);
		   	palPageM.add(palTableDescM_lab);
	    JPanel palTableDescM_txt = new JPanel(new BorderLayout());
		   	palTableDescM_txt.setBorder(new EmptyBorder(0, 0, 5, 0));
	    	cpts.txtDescM.setPreferredSize(new Dimension(5, 5));
	    	palTableDescM_txt.add(cpts.txtDescM);
	    	palPageM.add(palTableDescM_txt);
		    			    
		JPanel palLogDesc_lab = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		   	palLogDesc_lab.setBorder(new EmptyBorder(5, 0, 0, 0));
		   	palLogDesc_lab.add(cpts.labDescL);
		   	palPageL.add(palLogDesc_lab);
		JPanel palLogDesc_txt = new JPanel(new BorderLayout());
		   	palLogDesc_txt.setBorder(new EmptyBorder(0, 0, 5, 0));
	    	cpts.txtDescL.setPreferredSize(new Dimension(5, 5));
	    	palLogDesc_txt.add(cpts.txtDescL);
	    	palPageL.add(palLogDesc_txt);
	    	
		JPanel palNowLog = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		ButtonGroup bgNL = new ButtonGroup();
			bgNL.add(cpts.rbtNow);bgNL.add(cpts.rbtLog);
			cpts.rbtNow.setPreferredSize(new Dimension(cpts.rbtNow.getFontMetrics(cpts.rbtNow.getFont()).stringWidth(cpts.rbtNow.getText())+38,15));
			cpts.rbtLog.setPreferredSize(new Dimension(cpts.rbtLog.getFontMetrics(cpts.rbtLog.getFont()).stringWidth(cpts.rbtLog.getText())+38,15));
	    	palNowLog.add(cpts.rbtNow);
	    	palNowLog.add(cpts.rbtLog);
	    	palNowLog.setBorder(new EmptyBorder(5, 0, 0, 0));
	    	cpts.rbtNow.setSelected(true);cpts.rbtLog.setEnabled(false);
	    	palPageL.add(palNowLog);
	    	
	    // Editable combos with an (Untitled) entry; they take typed names.
	    cmbTableNameE.setEditable(true);
	    cmbTableNameM.setEditable(true);
	    cmbLogName   .setEditable(true);
	    
    	cmbTableNameE.addItem("(Untitled)");
    	cmbTableNameM.addItem("(Untitled)");
    	cmbLogName   .addItem("(Untitled)");
		
//panLeftBox
		panLeftBox.add(palLeftLCD,    BorderLayout.NORTH);
		panLeftBox.add(palLeft3, 	  BorderLayout.NORTH);
		panLeftBox.add(panOIToolBar,  BorderLayout.NORTH);
		panLeftBox.add(panTableLog,   BorderLayout.NORTH);
//E&M		
		    // The presets are exclusive: selecting one clears the others.
		    ButtonGroup bgSetM = new ButtonGroup();
		    bgSetM.add(cpts.rbtSetM1);bgSetM.add(cpts.rbtSetM2);bgSetM.add(cpts.rbtSetM3);
		    // Opaque radio buttons so their alternating white and light grey backgrounds match the
		    // preset table's stripes.
		    cpts.rbtSetM1.setOpaque(true);
		    cpts.rbtSetM2.setOpaque(true);
		    cpts.rbtSetM3.setOpaque(true);
		    cpts.rbtSetM1.setHorizontalAlignment(SwingConstants.CENTER);
		    cpts.rbtSetM2.setHorizontalAlignment(SwingConstants.CENTER);
		    cpts.rbtSetM3.setHorizontalAlignment(SwingConstants.CENTER);
		    cpts.rbtSetM1.setBackground(Color.WHITE);
		    cpts.rbtSetM2.setBackground(new Color(242,242,242));
		    cpts.rbtSetM3.setBackground(Color.WHITE);

		JPanel panTabETP = new JPanel(new BorderLayout());
			// Only the ETP, LOG and SET tabs are added here; WFG, ITP, IPM and CAL are inserted
			// later by the model handlers through tabInsertTabComponentAs.
			panTab.addTab("External Timed Program", panTabETP);

		ipm = new JPanel(new BorderLayout());
		// The calibration panel receives panTab, and the HCS-3 and SDP-3 handlers adjust its
		// tables.
		panCalibration = new PanCalibration(this,panTab);
			
		JPanel panTabLOG = new JPanel(new BorderLayout());
			panTab.addTab("Data Log", panTabLOG);
			
		JPanel panTabSET = new JPanel(new BorderLayout());
			panTab.addTab("Setting", panTabSET);
			
			
		JPanel palButtonTab0 = new JPanel(new BorderLayout());

		JPanel palButtonTab1 = new JPanel(new BorderLayout());
		JPanel palButtonTab2 = new JPanel(new GridLayout(1,2));

		// These names are the keys by which tabs are found, saved, opened and printed; a panel
		// added without one of them cannot be matched.
		panTabETP.setName("ETP");
		ipm.setName("IPM");
		panTabLOG.setName("LOG");
		panTabSET.setName("SET");
		
		panTabETP.setBorder(new EmptyBorder(10, 10, 10, 10));
		ipm.setBorder(new EmptyBorder(10, 10, 10, 10));
		panTabLOG.setBorder(new EmptyBorder(10, 10, 5, 10));
		panTabSET.setBorder(new EmptyBorder(10, 10, 10, 10));

		palButtonTab0.setBorder(new EmptyBorder(10, 30, 0, 30));
		palButtonTab1.setBorder(new EmptyBorder(10, 30, 0, 30));


//E
		tableETP = new JTable(new TableModelE());
			// The step column is capped at 60 pixels and the time and output columns at 100;
			// voltage and current take the remaining width.
			tableETP.getColumnModel().getColumn(0).setMaxWidth(60);
			tableETP.getColumnModel().getColumn(tableETP.getColumnCount() - 2).setMaxWidth(100);
			tableETP.getColumnModel().getColumn(tableETP.getColumnCount() - 1).setMaxWidth(100);
			tableETP.setRowSelectionAllowed(false);
			tableETP.setRowHeight(20);
			tableETP.setGridColor(ps.gridLineColor);
			tableETP.setShowGrid(true);
		panTabETP.add(new JScrollPane(tableETP));
		panTabETP.add(palButtonTab0, BorderLayout.SOUTH);

		sliCell.setOpaque(false);
		pop.setBackground(Color.WHITE);
		pop.setBorder(new EmptyBorder(0, 0, 0, 0));
		pop.add(sliCell);

		popTime.setBorder(new EmptyBorder(0, 0, 0, 0));

		// Only the clock fields of this date are used; the spinner edits hours, minutes and
		// seconds in the H:mm:ss pattern.
		Date dt=null;
		try {
			dt=timeFormat.parse("0:00:00");
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		sdmHMS.setValue(dt);
		spnHMS = new JSpinner(sdmHMS);
		sjde = new JSpinner.DateEditor(spnHMS, "H:mm:ss");
		spnHMS.setEditor(sjde);
		spnHMS.setPreferredSize(new Dimension(75,22));
		popTime.add(spnHMS);

 		// Column 0 holds the preset radio buttons themselves; voltage and current start as zero
 		// strings and become Float after a read or edit.
 		tableIPM_dtm = new DefaultTableModel(
	        new Object[][] { {cpts.rbtSetM1, app.numberFormat1.format(0.0), app.numberFormat1.format(0.0)}, 
									 {cpts.rbtSetM2, app.numberFormat1.format(0.0), app.numberFormat1.format(0.0)}, 
									 {cpts.rbtSetM3, app.numberFormat1.format(0.0), app.numberFormat1.format(0.0)}, },
									 	tableIPM_FieldName);
 		
		tableIPM = new JTable(tableIPM_dtm){
			private static final long serialVersionUID = -2672658770112927253L;
			
			 // JTable asks this before an edit may start, and the call refreshes the preset Set
			 // button's state each time; only column 0 stays read-only.
			 public boolean isCellEditable(int row, int column) {//the first column is not editable
				setBut_SetEnabled_butMSet();
				   if(column>0)
					   return true;
				   else
					   return false;}
		};
		tableIPM.getColumnModel().getColumn(0).setPreferredWidth(30);
		tableIPM.setPreferredScrollableViewportSize(new Dimension(20, 240));
		// All three columns share the same renderer class, which treats column 0 as a component
		// and formats the others.
		tableIPM.getColumn(tableIPM_FieldName[0]).setCellRenderer(new ColumnRendererIPM());
		tableIPM.getColumn(tableIPM_FieldName[1]).setCellRenderer(new ColumnRendererIPM());
		tableIPM.getColumn(tableIPM_FieldName[2]).setCellRenderer(new ColumnRendererIPM());
		
		tableIPM.setRowHeight(20);
		tableIPM.setGridColor(ps.gridLineColor);
		tableIPM.setShowGrid(true);
		tableIPM.setRowSelectionAllowed(false);
		ipm.add(new JScrollPane(tableIPM));
		ipm.add(palButtonTab1, BorderLayout.SOUTH);

		panLog = new Panel_LOG();
		panTabLOG.add(panLog);
		panTabLOG.add(palButtonTab2, BorderLayout.SOUTH);
		
		
	//Connection_Settins
		JPanel panTabSettings=new JPanel();
			panTabSettings.setLayout(new BoxLayout(panTabSettings, BoxLayout.Y_AXIS));
			panTabSET.add(panTabSettings,BorderLayout.NORTH);
		JPanel palSetConnectionLanguage = new JPanel(new GridLayout(1, 2));
		JPanel palSetSVC = new JPanel(new BorderLayout());
			JPanel palSetSVCflo = new JPanel(new BorderLayout());
	    	palSetSVCflo.setPreferredSize(new Dimension(500, 200));
    		palSetSVC.add(palSetSVCflo, BorderLayout.NORTH);
		JPanel palSetGridSVC = new JPanel(new GridLayout(4, 2,0,0));
			palSetSVCflo.add(palSetGridSVC);
	
			palSetGridSVC.setBorder(BorderFactory.createEtchedBorder());
	
			panTabSettings.add(palSetConnectionLanguage);
			panTabSettings.add(panConnectTableEdit);
			panTabSettings.add(palSetSVCflo);

			// Created with a null second argument and kept hidden; only the HCS-3 and SDP-3
			// handlers make it visible.
			panUpdateFirmware=new PanUpdateFirmware(this,null);
			panUpdateFirmware.setVisible(false);
			panTabSettings.add(panUpdateFirmware);
			
		JPanel palSetRowSimpL = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JPanel palSetRowSimpR = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		JPanel palSetRowUVLL = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JPanel palSetRowUVLR = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
   	 	JPanel palSetRowUCLL = new JPanel(new FlowLayout(FlowLayout.RIGHT));
   	 	JPanel palSetRowUCLR = new JPanel(new FlowLayout(FlowLayout.LEFT));
   	 
   	 	JPanel palSetRowDeOKR = new JPanel(new FlowLayout(FlowLayout.LEFT,35,0));
   	 	
   	 	palSetRowSimpL.setBorder(new EmptyBorder(8, 0, 0, 0));
   	 	palSetRowSimpR.setBorder(new EmptyBorder(8, 0, 0, 0));
   	 	palSetRowUVLL .setBorder(new EmptyBorder(7, 0, 0, 0));
		palSetRowUVLR .setBorder(new EmptyBorder(0, 0, 0, 0));
		palSetRowUCLL .setBorder(new EmptyBorder(7, 0, 0, 0));
		palSetRowUCLR .setBorder(new EmptyBorder(0, 0, 0, 0));
		palSetRowDeOKR.setBorder(new EmptyBorder(0, 0, 8, 0));
		
		panModel.setBorder(BorderFactory.createEtchedBorder());	
		panConnectTableEdit.setVisible(false);

		
		// Client 327 connects through the scanned COM-port menu; everyone else picks a saved
		// connection and can open the connection editor.
		if(clientNumber.equals("327")){
			panConnect.add(cpts.labCommPort);
			panConnect.add(cmbCommPort);
		}else{
			panConnect.add(cpts.labSetConnect);
			panConnect.add(cmbConnectName);
			panConnect.add(butEditConnect);
		}
		cpts.labRsAddress.setEnabled(false);
		cpts.butRs485Apply .setEnabled(false);	
		
		panLanguage.setBorder(BorderFactory.createEtchedBorder());	
		panLanguage.add(cpts.labSetLang);
		panLanguage.add(cmbLanguage);
		
		cmbConnectName.setPreferredSize(new Dimension(130,(int)cmbConnectName.getPreferredSize().getHeight()));
		panConnect.setBorder(BorderFactory.createEtchedBorder());	
		palSetConnectionLanguage.add(panLanguage);
		palSetConnectionLanguage.add(panConnect);
//SVC
			cpts.txtSampling =new JTextField(app.getSampling()+"S");
				cpts.txtSampling.setPreferredSize(new Dimension(60, app.cptsHieght));
				cpts.txtSampling.setEditable(false);
				cpts.txtSampling.setHorizontalAlignment(SwingConstants.RIGHT);
			cpts.txtUVL =new JTextField(ps.getUwl().getVolt()+"V");
				cpts.txtUVL.setPreferredSize(new Dimension(60, app.cptsHieght));
				cpts.txtUVL.setEditable(false);
				cpts.txtUVL.setHorizontalAlignment(SwingConstants.RIGHT);
			cpts.txtUCL =new JTextField(ps.getDecimalFormat(ps.getCurrFormatDisplay()).format(ps.getUwl().getCurr())+"A");
				cpts.txtUCL.setPreferredSize(new Dimension(60, app.cptsHieght));
				cpts.txtUCL.setEditable(false);
				cpts.txtUCL.setHorizontalAlignment(SwingConstants.RIGHT);

			// Sampling time runs from 1 to 300 seconds and is copied to app and logN only by
			// initLogN.
			cpts.sliSampling = new JSlider(JSlider.HORIZONTAL, 1, 300, app.getSampling());
				cpts.sliSampling.setPreferredSize(new Dimension(160, app.cptsHieght));
			try {
				// Limit sliders count voltage in tenths and current in display steps, from 0 to
				// the maximum; a NullPointerException while reading the values is caught.
				cpts.sliUVL = new JSlider(JSlider.HORIZONTAL, 0, Math.round(ps.getMax().getVolt()* 10), Math.round(ps.getUwl().getVolt()* 10));
					cpts.sliUVL.setPreferredSize(new Dimension(160, 34));
					cpts.sliUVL.setPaintLabels(true);
	
				cpts.sliUCL = new JSlider(JSlider.HORIZONTAL, 0, Math.round(ps.getMax().getCurr() * ps.getCurrFormatDisplay()), Math.round(ps.getUwl().getCurr() * ps.getCurrFormatDisplay()));
					cpts.sliUCL.setPreferredSize(new Dimension(160, 34));
					 cpts.sliUCL.setPaintLabels(true);
			} catch (NullPointerException e1) {}
			 palSetRowSimpL.add(cpts.labSetSampling);
			 palSetRowSimpR.add(cpts.txtSampling);
			 palSetRowSimpR.add(cpts.sliSampling);
			 
			 palSetRowUVLL.add(cpts.labSetUVL);
			 palSetRowUVLR.add(cpts.txtUVL);
			 palSetRowUVLR.add(cpts.sliUVL);
			 
			 palSetRowUCLL.add(cpts.labSetUCL);
			 palSetRowUCLR.add(cpts.txtUCL);
			 palSetRowUCLR.add(cpts.sliUCL);
			 
			 palSetGridSVC.add(palSetRowSimpL);
			 palSetGridSVC.add(palSetRowSimpR);
			 palSetGridSVC.add(palSetRowUVLL);
			 palSetGridSVC.add(palSetRowUVLR);
			 palSetGridSVC.add(palSetRowUCLL);
			 palSetGridSVC.add(palSetRowUCLR);
			 palSetRowDeOKR.add(cpts.butSetDefault);
			 palSetRowDeOKR.add(cpts.butSetOK);
			 palSetRowDeOKR.setBorder(new EmptyBorder(10, 0, 0, 0));
			 palSetGridSVC.add(new JLabel());
			 palSetGridSVC.add(palSetRowDeOKR);

			palTab.add(panTab);

	//Button short
	//E			
			runButEnable.setRunTable(false);

			// Run starts disabled because runButEnable.setRunTable(false) has just been called;
			// CellRendererETP enables it once the table holds a valid program.
			palButtonTab0.add(cpts.butERun,      BorderLayout.WEST);
			palButtonTab0.add(cpts.butEClear , BorderLayout.EAST);

			JPanel palButtonTabc= new JPanel(new FlowLayout(FlowLayout.CENTER,10,0));
				palButtonTabc.setBorder(new EmptyBorder(0,0,0,0));
				palButtonTabc.add(cpts.butRowCopy);
				palButtonTabc.add(cpts.butRowPaste);
	//M
			JPanel palButtonTab1R_W = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
			JPanel palButtonTab1R_C = new JPanel(new FlowLayout(FlowLayout.LEFT,20,0));
			JPanel palButtonTab1R_E = new JPanel(new FlowLayout(FlowLayout.RIGHT,0,0));
			palButtonTab1.add(palButtonTab1R_W,BorderLayout.WEST);
			palButtonTab1.add(palButtonTab1R_C);
			palButtonTab1.add(palButtonTab1R_E,BorderLayout.EAST);
			
			palButtonTab1R_W.add(cpts.butMSet);
			palButtonTab1R_C.add(cpts.butMRead);
			palButtonTab1R_E.add(cpts.butMClear, BorderLayout.EAST);
			
	//MonitorSmall_Box
			JPanel palButtonTab2L = new JPanel();
			JPanel palButtonTab2R = new JPanel();

			// The move slider starts with range 0 to 0; setSliMove sizes it once the log has more
			// samples than the window.
			cpts.sliMove = new JSlider(JSlider.HORIZONTAL, 0, 0, 0);
			cpts.sliMove.setPreferredSize(new Dimension(100, app.cptsHieght));
	
			// Index 0 of zoom can never be selected. The start value 16 requires zoom.length of at
			// least 17; with 28 entries the range is 1..27.
			cpts.sliZoom = new JSlider(JSlider.HORIZONTAL, 1, zoom.length-1, 16);
			cpts.sliZoom.setPreferredSize(new Dimension(100, app.cptsHieght));

			cpts.sliMove.setToolTipText("Horizontal movement");
			cpts.sliZoom.setToolTipText("Zoom");

			palButtonTab2L.add(cpts.labMove);
			palButtonTab2L.add(butMoveL);palButtonTab2L.add(cpts.sliMove);palButtonTab2L.add(butMoveR);
			palButtonTab2R.add(cpts.labZoom);
			palButtonTab2R.add(butZoomL);palButtonTab2R.add(cpts.sliZoom);palButtonTab2R.add(butZoomR);
			palButtonTab2.add(palButtonTab2L);
			palButtonTab2.add(palButtonTab2R);
	
		palButtonTab2L.setBorder(new EmptyBorder(5, 0, 0, 0));
		palButtonTab2R.setBorder(new EmptyBorder(5, 0, 0, 0));
		
//StatusBar
		JPanel palStatusBarL = new JPanel(new BorderLayout());
			panStatusBar.add(palStatusBarL, BorderLayout.CENTER);
		JPanel palStatusBarR = new JPanel(new BorderLayout());
			panStatusBar.add(palStatusBarR, BorderLayout.EAST);
				JToolBar StatusBarL = new JToolBar();
				JToolBar StatusBarR = new JToolBar();
				
				StatusBarL.setFloatable(false);
				StatusBarR.setFloatable(false);
				StatusBarL.setBorderPainted(false);
				StatusBarR.setBorderPainted(false);
				StatusBarL.setLayout(new BorderLayout());
				
				StatusBarL.setBorder(new EmptyBorder(3, 3, 3, 0));
				StatusBarR.setBorder(new EmptyBorder(0, 0, 0, 0));

				// Status-bar texts are built from the values held at startup; refreshLanguage and
				// the handlers rewrite them later.
				cpts.labStbDesc = new Label_Border(" Description: " + app.getDescription());	
				cpts.labStbModel = new Label_Border(" Model: " + (ps.getModel() == null ? " " : app.clientModelMap.get(ps.getModel())+" "));	
				cpts.labStbMaxV = new Label_Border(" MaxV: "+df1.format(ps.getMax().getVolt())+"V ");	
				cpts.labStbMaxC = new Label_Border(" MaxC: "+ps.getDecimalFormat(ps.getCurrFormatDisplay()).format(ps.getMax().getCurr())+"A ");	

				cpts.labStbUnits = new Label_Border(" Units: " + ps.getMachines()+" ");	
				cpts.labStbUnits.setVisible(false);
				cpts.labStbMaxP = new Label_Border(" MaxP: "+ps.getMaxPower()+"W ");	
				cpts.labStbMaxP.setVisible(false);

				cpts.labStbSampl = new Label_Border(" Sampling: "+app.getSampling()+"S ");	
				cpts.labStbUVL = new Label_Border(" UVL: "+df1.format(ps.getUwl().getVolt())+"V ");	
				cpts.labStbUCL = new Label_Border(" UCL: "+ps.getDecimalFormat(ps.getCurrFormatDisplay()).format(ps.getUwl().getCurr())+"A ");	
				cpts.labStbVer = new Label_Border(" Ver: " + version+" ");
				StatusBarL.add(cpts.labStbDesc);
				StatusBarR.add(cpts.labStbModel);
				StatusBarR.add(cpts.labStbMaxV);
				StatusBarR.add(cpts.labStbMaxC);
				StatusBarR.add(cpts.labStbUnits);
				StatusBarR.add(cpts.labStbMaxP);
				StatusBarR.add(cpts.labStbSampl);
				StatusBarR.add(cpts.labStbUVL);
				StatusBarR.add(cpts.labStbUCL);
				StatusBarR.add(cpts.labStbVer);
			StatusBarR.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 3));
			palStatusBarL.add(StatusBarL);
			palStatusBarR.add(StatusBarR);

		panCenter.add(palTab, BorderLayout.CENTER);
	add(panCenter, BorderLayout.CENTER);
		panLeft.setPreferredSize(new Dimension(288, 0));
	add(panLeft, BorderLayout.WEST);
	add(panStatusBar, BorderLayout.SOUTH);
	
	panTab.setFont(new JTextField().getFont());
	// Listeners are attached only now, after every slider and table they reference exists.
	listener();
	// Runs off the calling thread. rw reads the saved name first, so the refresh that fills the
	// connection list selects it. autoLoad is cleared just before that selection.
	new Thread(new Runnable() {
		@Override
		public void run() {
			rw.readPscs0();
			// Client "327" keeps the port its COM-port menu picked; a saved connection would take
			// the link over.
			if (clientNumber.equals("327")) return;
			panConnectTableEdit.refreshCmbConnectNameAndTable();
			cmbConnectName.autoLoad = false;
			cmbConnectName.setSelectedItem(rw.getCONNECTNAME());
		}
	}).start();
	
	// For that development version the model label is shown and the output-off checkbox hidden;
	// MaxV and MaxC stay hidden in every case.
	cpts.labStbModel.setVisible(versionDevelog.equals("V2.1.6"));
	cpts.chkOutputOff.setVisible(!versionDevelog.equals("V2.1.6"));
	cpts.labStbMaxV.setVisible(false);
	cpts.labStbMaxC.setVisible(false);
	
	}

	/**
	 * Wires each control to ButActionListener, MyChangeListener, MyKeyListener or MyFocusListener
	 * with a source string; the string selects the branch inside the listener, so it must match a
	 * branch name exactly or the event does nothing.
	 */
	void listener() {
		cpts.txtSetV.addFocusListener(new MyFocusListener());
		cpts.txtSetC.addFocusListener(new MyFocusListener());
		cpts.sliVolt.addChangeListener(new MyChangeListener("sliVolt"));
		cpts.sliCurr.addChangeListener(new MyChangeListener("sliCurr"));
		cpts.butSetVCO.addActionListener(new ButActionListener("butSetVCO"));
		cpts.butSetVCO.addKeyListener(new MyKeyListener("butSetVCO"));
		cpts.txtSetV.addKeyListener(new MyKeyListener("txtSetV"));
		cpts.txtSetC.addKeyListener(new MyKeyListener("txtSetC"));

		cpts.butSave.addActionListener(new ButActionListener("butSave"));
		cpts.butOpen.addActionListener(new ButActionListener("butOpen"));
		cpts.butPrint.addActionListener(new ButActionListener("butPrint"));

		cpts.txtRunStartRow.addFocusListener(new MyFocusListener());
		cpts.txtRunEndRow.addFocusListener(new MyFocusListener());
		cpts.txtCycleI.addFocusListener(new MyFocusListener());
		cpts.sliCycle.addChangeListener(new MyChangeListener("sliCycle"));
		// The document listener catches every text change, including programmatic ones, so the
		// slider and the Run button follow text set by code as well as by typing.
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
							// The text is rewritten later on the event thread because a Swing
							// document cannot be changed from inside its own listener.
							SwingUtilities.invokeLater(() -> cpts.txtCycleE.setText("999"));
						}
					}
					// A value of 0 leaves the slider where it is; 0 means an endless run in
					// runStart.
					if (val > 0) {
						cpts.sliCycle.setValue(val);
					}
					runButEnable.setCycle(val >= 0);
				} catch (Exception e) {

				}
			}
		});
		cpts.txtCycleE.addKeyListener(new MyKeyListener("txtCycle"));

		cpts.txtDescL.addKeyListener(new MyKeyListener("txtDescL"));

		cpts.txtRunStartRow.addFocusListener(new MyFocusListener());
		cpts.txtRunEndRow.addFocusListener(new MyFocusListener());
		cpts.rbtNow.addActionListener(new ButActionListener("rbtNow_rbtLog"));
		cpts.rbtLog.addActionListener(new ButActionListener("rbtNow_rbtLog"));
		cpts.rbtSetM1.addActionListener(new ButActionListener("rbtSetM"));
		cpts.rbtSetM2.addActionListener(new ButActionListener("rbtSetM"));
		cpts.rbtSetM3.addActionListener(new ButActionListener("rbtSetM"));

		// Voltage and current cells use a text-and-slider editor and the time column a time
		// editor; both editors receive this frame.
		tableETP.getColumnModel().getColumn(1).setCellEditor(new TableCellEditor_TxtSli(this));
		tableETP.getColumnModel().getColumn(2).setCellEditor(new TableCellEditor_TxtSli(this));
		tableETP.getColumnModel().getColumn(3).setCellEditor(new TableCellEditor_HMS(this));

		sliCell.addChangeListener(new MyChangeListener("sliCell"));
		spnHMS.addChangeListener(new MyChangeListener("spnHMS"));
		// Every ETP column gets CellRendererETP, which also re-checks the whole table and updates
		// runButEnable as it paints.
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
		// Set starts disabled; setBut_SetEnabled_butMSet enables it once a preset with valid
		// values is selected.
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

	/**
	 * Sets the HCS-2 display and setting scales, loads the presets, shows only the preset tab
	 * among the optional ones, then reads the maximum, the limits and the setting from the device.
	 */
	void hcsMcu2() {
		cpts.labStbUnits.setVisible(false);
		cpts.labStbMaxP.setVisible(false);
		ps.setVoltFormatDisplay(10);
		// The model is searched for inside the combined string, so "3104" is found and gets a
		// current factor of 100 (two decimals); a model not found there gets 10.
		if ("3102/3104/3204".indexOf(ps.getModel()) >= 0) {
			ps.setCurrFormatDisplay(100);
		} else {
			ps.setCurrFormatDisplay(10);
		}
		ps.setVoltFormatSetting(10);
		ps.setCurrFormatSetting(10);
		// getMemory runs before the setting is read back, so its preset radio choice compares
		// against the setting held at that moment.
		getMemory();
		tabRemoveTabComponentAs("WFG");
		tabRemoveTabComponentAs("CAL");
		tabInsertTabComponentAs("IPM");
		ps.setMax(cmdSet.getMax());

		refreshUWC();
		ps.setSetting(cmdSet.getSetting());
		panUpdateFirmware.setVisible(false);
	}

	/**
	 * Like the HCS-2 setup but with matching setting factors, the ITP tab removed, the calibration
	 * tab and firmware panel shown except for client 327, and the output state read back.
	 */
	void hcsMcu3() {
		cpts.labStbUnits.setVisible(false);
		cpts.labStbMaxP.setVisible(false);
		ps.setVoltFormatDisplay(10);
		ps.setVoltFormatSetting(10);
		// The HCS- prefix is removed first, so "HCS-3102" is matched as "3102".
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
		// Both calibration tables go back to the 4 rows HCS-3 calibrates, after an SDP-3 padded them.
		panCalibration.dtmV.setRowCount(4);
		panCalibration.dtmC.setRowCount(4);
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

	/**
	 * SDP-2 shows voltage and current with factor 100 but sets voltage with factor 10 and current
	 * with 100, so a voltage set point moves in 0.1 V steps.
	 */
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

	/**
	 * SDP-3 uses factor 100 everywhere, shows the ITP and calibration tabs and not presets, pads
	 * the calibration tables to eight numbered rows, then sends the computer's date and time with
	 * pauses after each send.
	 */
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
		// Rows are added only up to 8, numbered from the current count plus one, so tables already
		// at 8 are left alone.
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

		// The firmware button is enabled only on Ethernet connections, though the panel is shown
		// for every SDP-3 connection.
		panUpdateFirmware.butUpdateFirmware.setEnabled(app.currConnect.getBeanConnectType() == EnmBeanConnectType.Ethernet);
		panUpdateFirmware.setVisible(true);

		try {
			Thread.sleep(100);
		} catch (InterruptedException ex) {
		}
		// yyyy,M,d sends year, month and day separated by commas, without zero padding.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy,M,d");
		conn.send("SYST:DATE " + sdf.format(new Date()));
		try {
			Thread.sleep(1000);
		} catch (InterruptedException ex) {
		}

		// The time is sent as H,m,s, also without zero padding.
		SimpleDateFormat sdft = new SimpleDateFormat("H,m,s");
		conn.send("SYST:TIME " + sdft.format(new Date()));
		try {
			Thread.sleep(1500);
		} catch (InterruptedException ex) {
		}
	}

	/**
	 * Reads the SSP-8080 state from one fixed-width reply: preset at 0, channel at 1, voltage and
	 * current limits at 2 and 6 (four digits each), output at 10, three 3-digit step times from
	 * 11, six 2-digit transit times from 20 and step voltages at 32, 40 and 48. Step currents come
	 * from separate GETS0 to GETS2 replies.
	 */
	void ssp8080() {
		cpts.labStbUnits.setVisible(false);
		ps.setVoltFormatDisplay(100);
		ps.setCurrFormatDisplay(1000);
		ps.setVoltFormatSetting(100);
		ps.setCurrFormatSetting(ps.getCurrFormatDisplay());
		String strAll = cmdSet.getAll();

		panWFG.setCpts();
		// strAll is a fixed-width record; fields are read by position
		if (strAll.indexOf("OK") >= 56) {
			// At least 56 characters must come before OK, or the table fill is skipped and only
			// the preset radio and setting are read.
			int abc = func.getInt(strAll.substring(0, 1));
			ps.setABCSelected(abc);
			int cha = func.getInt(strAll.substring(1, 2));
			ps.setChannel(cha);
			ps.setOutput(strAll.substring(10, 11).equals("1"));

			// The last row of the waveform table holds step times; three digits each, in seconds.
			int row = panWFG.tableABC.getRowCount() - 1;
			panWFG.tableABC.setValueAt(func.getInt(strAll.substring(11, 14)), row, 1);
			panWFG.tableABC.setValueAt(func.getInt(strAll.substring(14, 17)), row, 2);
			panWFG.tableABC.setValueAt(func.getInt(strAll.substring(17, 20)), row, 3);
			// The six transit times fill tableTime's single row in the column order fileSave
			// labels A-B, B-A, A-C, C-A, B-C, C-B.
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(20, 22)), 0, 0);
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(22, 24)), 0, 1);
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(24, 26)), 0, 2);
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(26, 28)), 0, 3);
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(28, 30)), 0, 4);
			panWFG.tableTime.setValueAt(func.getInt(strAll.substring(30, 32)), 0, 5);

			ps.setChannel(func.getInt(strAll.substring(1, 2)));
            // The channel chooses the range: 0 gives 16 V and 5 A, 1 gives 27 V and 3 A, any other
            // value 36 V and 2.2 A; getTitle shows the same choice.
            if(ps.getChannel()==0){
                ps.setMax(new PairVC(16.0f, 5.0f));
            }else if(ps.getChannel()==1){
                ps.setMax(new PairVC(27.0f, 3.0f));
            }else{
                ps.setMax(new PairVC(36.0f, 2.2f));
            }
			// Limits are divided by the display factors and clipped to the range maximum; for
			// example a voltage field of 1800 with factor 100 gives 18.00 V, clipped to 16 V on
			// channel 0.
			float v = func.getFloat(strAll.substring(2, 6)) / ps.getVoltFormatDisplay();
			float c = func.getFloat(strAll.substring(6, 10)) / ps.getCurrFormatDisplay();
			if (v > ps.getMax().getVolt()) {
				v = ps.getMax().getVolt();
			}
            if (c > ps.getMax().getCurr()) {
				c = ps.getMax().getCurr();
			}
			ps.setUwl(new PairVC(v, c));
			row = 0;
			// Each step voltage is four digits in display steps, so 1250 becomes 12.50 V.
			panWFG.tableABC.setValueAt(app.numberFormat.format(func.getFloat(strAll.substring(32, 36)) / ps.getVoltFormatDisplay()), row, 1);
			panWFG.tableABC.setValueAt(app.numberFormat.format(func.getFloat(strAll.substring(40, 44)) / ps.getVoltFormatDisplay()), row, 2);
			panWFG.tableABC.setValueAt(app.numberFormat.format(func.getFloat(strAll.substring(48, 52)) / ps.getVoltFormatDisplay()), row, 3);

			row = 1;
			// Characters 4 to 8 of each reply are the step current in display steps; with factor
			// 1000, 2200 becomes 2.2 A.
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
			// Preset indexes 0 to 3 select the radio buttons A to D; any other value leaves the
			// radio group as it was.
			panWFG.rbutA.setSelected(true);
		} else if (ps.getABCSelected() == 1) {
			panWFG.rbutB.setSelected(true);
		} else if (ps.getABCSelected() == 2) {
			panWFG.rbutC.setSelected(true);
		} else if (ps.getABCSelected() == 3) {
			panWFG.rbutD.setSelected(true);
		}

        // The setting of the selected slot is read and then held no higher than the current limit.
        PairVC p = cmdSet.getSetting(ps.getABCSelected());
		ps.setSetting(p);
		if (ps.getSetting().getCurr() > ps.getUwl().getCurr()) {
			ps.getSetting().setCurr(ps.getUwl().getCurr());
		}

		panUpdateFirmware.setVisible(false);
		cpts.labStbMaxP.setText("");
		cpts.labStbMaxP.setVisible(false);
	}

	/**
	 * Like the SSP-8080 setup, but the maximum and limits come from the command set, the reply
	 * needs at least 68 characters before OK, voltages sit at 36, 44 and 52 and currents at 40, 48
	 * and 56, and there is no range panel.
	 */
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

			// The currents are cleared first, so each voltage is taken as the supply holds it and
			// not checked against a current left in the table.
			for (int column = 1; column <= 3; column++) panWFG.tableABC.setValueAt(0, 1, column);
			row = 0;
			panWFG.tableABC.setValueAt(app.numberFormat.format(func.getFloat(strAll.substring(36, 40)) / ps.getVoltFormatDisplay()), row, 1);
			panWFG.tableABC.setValueAt(app.numberFormat.format(func.getFloat(strAll.substring(44, 48)) / ps.getVoltFormatDisplay()), row, 2);
			panWFG.tableABC.setValueAt(app.numberFormat.format(func.getFloat(strAll.substring(52, 56)) / ps.getVoltFormatDisplay()), row, 3);

			row = 1;


			// Currents use the display factor of 100 here, so a field of 0150 becomes 1.50 A.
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
		// A null read leaves the previous setting in place.
		PairVC p = cmdSet.getSetting(ps.getABCSelected());
		if (p != null) {
			ps.setSetting(p);
		}
		panUpdateFirmware.setVisible(false);
		// The status bar shows the power ceiling as whole watts.
		cpts.labStbMaxP.setText(" " + lang.getString("Lang_MaxP") + ": " + (int) ps.getMaxPower() + "W ");
		cpts.labStbMaxP.setVisible(true);
	}

    // Reads the whole state of an SSP-9xxx unit and fills the panels with it.
    void ssp9xxx() {
        // Shows the unit count for SSP-9 models and uses factor 1000 for current, so currents have
        // three decimals.
        cpts.labStbUnits.setVisible(true);
        ps.setVoltFormatDisplay(100);
        ps.setCurrFormatDisplay(1000);
        ps.setVoltFormatSetting(100);
        ps.setCurrFormatSetting(1000);
        String strAll = cmdSet.getAll();
        panWFG.setCpts();
        // OK must appear after position 20 and the reply must split on semicolons into at least 41
        // fields; otherwise only the radio buttons are set from the previous preset index.
        if (strAll.indexOf("OK") > 20) {
            String[] arr = strAll.split(";");
            float v = 0.0F;
            float c = 0.0F;
            if (arr.length >= 41) {
                // the reply starts with the selected preset and channel digits
                int abc = func.getInt(strAll.substring(0, 1));
                // The first two characters carry the preset and channel digits; the preset index
                // is replaced further down by the field-8 value.
                ps.setABCSelected(abc);
                int cha = func.getInt(strAll.substring(1, 2));
                ps.setChannel(cha);
                ps.setMax(cmdSet.getMax());
                v = func.getFloat(arr[4]) / ps.getVoltFormatDisplay();
                // The current limit is per unit and multiplied by the unit count; a field of 5000
                // with factor 1000 and two units gives 10 A.
                c = func.getFloat(arr[5]) / ps.getCurrFormatDisplay() * ps.getMachines();
                // SSP-9 sets a 0.5 V minimum, which the preset and ETP checks use as the lowest
                // valid voltage.
                ps.setMin(new PairVC(0.5F, 0.0F));
                ps.setUwl(new PairVC(v, c));
                // Fields 11 to 16 hold the three presets as voltage and current pairs.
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
                // Field 8 is the active preset number, 1 to 3; other values leave the radio
                // buttons unchanged.
                if (arr[8].equals("1")) {
                    cpts.rbtSetM1.setSelected(true);
                } else if (arr[8].equals("2")) {
                    cpts.rbtSetM2.setSelected(true);
                } else if (arr[8].equals("3")) {
                    cpts.rbtSetM3.setSelected(true);
                }
                // Field 2 is the output state, 1 for on.
                ps.setOutput(arr[2].equals("1"));
                panWFG.txtRunCycle.setText(arr[17]);
                // Field 18 minus 2 is the combo index, so a value of 2 selects the first run-port
                // entry.
                panWFG.cmbRunWfg.setSelectedIndex(func.getInt(arr[18]) - 2);
                // SSP-9 waveforms have no current row, so a three-row table left by another model
                // loses its current row.
                if (panWFG.tableABC.getRowCount() == 3) {
                    panWFG.dtmABC.removeRow(1);
                }
                int rowLast = panWFG.tableABC.getRowCount() - 1;
                // Column n reads its voltage from field 2n+17 and its time from field 2n+18;
                // column 1 uses fields 19 and 20, column 10 fields 37 and 38.
                for (int column = 1; column < panWFG.tableABC.getColumnCount(); column++) {
                    v = (float) func.getInt(arr[(column + 8) * 2 + 1]) / ps.getVoltFormatDisplay();
                    int t = func.getInt(arr[(column + 8) * 2 + 2]);
                    panWFG.tableABC.setValueAt(v, 0, column);
                    panWFG.tableABC.setValueAt(t, rowLast, column);
                }
                tableIPM.repaint();
                setBut_SetEnabled_butMSet();
                int intSelect = func.getInt(arr[8]);
                ps.setABCSelected(intSelect - 1);
                // Preset k (1 to 3) sits at fields 9+2k and 10+2k, so preset 1 is fields 11 and
                // 12; the stored preset index is zero-based.
                ps.setSetting(new PairVC(func.getFloat(arr[9 + intSelect * 2]) / ps.getVoltFormatSetting(),
                        func.getFloat(arr[10 + intSelect * 2]) / ps.getCurrFormatSetting() * ps.getMachines()));
                panWFG.panTopRange.setVisible(false);
            }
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
        panUpdateFirmware.setVisible(false);
        cpts.labStbMaxP.setText(" " + lang.getString("Lang_MaxP") + ": " + (int) ps.getMaxPower() + "W ");
        cpts.labStbMaxP.setVisible(true);
    }

    /**
     * Sends setKeyBoard(false) through the old command set before replacing it with CmdSetEmpty.
     */
    void closePort() {
        cmdSet.setKeyBoard(false);
        cmdSet = new CmdSetEmpty();
    }

    /**
     * Loads a file for the selected tab. The first line must match that tab's FileType, or an
     * error dialog is shown and the method returns; a file that cannot be found or read is ignored
     * without a message.
     */
    void fileOpen(String pathAndFile, LOG log) {
        try {
            File csv = new File(pathAndFile);
            BufferedReader br;
            br = new BufferedReader(new FileReader(csv));
            int i;
            String str;
            String line = br.readLine();
            // br.ready() ends the loops when no buffered data remains, which for a local file is
            // its end.
            if (panTab.getSelectedComponent().getName().equals("WFG")) {
                if(ps.getModel().startsWith("SSP-9")) {
                if (!line.equals("FileType:PSCS_Data_wfg_SSP-9")) {
                    JOptionPane.showMessageDialog(new Frame(), "lid.Unrecognized_file_format!", app.name, javax.swing.JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // The second line is Description:text, split at the first colon; the line after it
                // is the column header and is skipped.
                line = br.readLine();
                i = line.indexOf(":");
                str = line.substring(0, i);
                cpts.txtDescW.setText(line.substring(i + 1));
                line = br.readLine();
                while (br.ready()) {
                    line = br.readLine();
                    String[] arr = line.split(",");
                    if (arr[0].equals("Voltage(mV)")) {
                        if (arr.length == 11) {
                            // Values are stored in milli-units, so 12500 becomes 12.5.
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
                        // The current row is filled only when the table has three rows, so on
                        // SSP-9 the current line is skipped.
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
                            // Times are written back as the file's text; the table listener caps
                            // each at 600.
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
                        // substring(9) skips "RunCycle" and its separator.
                        panWFG.txtRunCycle.setText(line.substring(9));
                    } else if (arr[0].indexOf("RunPort") >= 0) {
                        // RunPort is stored as the combo index plus 2, so 2 selects the first
                        // entry; values outside the combo are ignored.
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
                            // As in the fill from the supply, the currents are cleared first, so
                            // each voltage is checked against the file's current, not an old one.
                            if (panWFG.tableABC.getRowCount() == 3) for (int column = 1; column <= 3; column++) panWFG.tableABC.setValueAt(0, 1, column);
                            // For example Voltage(mV),12000,5000,3300 sets A, B and C to 12, 5 and
                            // 3.3.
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
                        // The transit times are on the line after the A-B header; all six must be
                        // present or none are loaded.
                        line = br.readLine();
                        String[] arrS = line.split(",");
                        if (arrS.length == 6) {
                            for (i = 0; i < arrS.length; i++) {
                                panWFG.tableTime.setValueAt(arrS[i], 0, i);
                            }
                        }
                    } else if (arr[0].indexOf("Run") >= 0) {
                        // substring(4) drops the "Run:" prefix, and the remaining text must equal
                        // a combo item to be selected.
                        panWFG.cmbRunWfg.setSelectedItem(line.substring(4));
                    }
                }
                }
            } else if (panTab.getSelectedComponent().getName().equals("ITP")) {
                // ITP and ETP files are interchangeable: each tab accepts either FileType.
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
                        // Splitting from the colon gives arr[0] as ":1" and arr[1] to arr[3] as
                        // voltage, current and time; the header line is recognised by its
                        // Voltage(mV) label and skipped.
                        String[] arr = line.substring(i).split(",");
                        if (arr.length >= 4 && !arr[1].equals("Voltage(mV)")) {
                            float v = func.getInt(arr[1]);
                            float c = func.getInt(arr[2]);
                            String t = arr[3];
                            // Only the first 20 steps are loaded; further steps are counted and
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
                            float v = func.getInt(arr[1]);
                            float c = func.getInt(arr[2]);
                            String t = arr[3];
                            boolean b = true;
                            // ITP files have no output column, so their steps load into ETP with
                            // output on.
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
                    // Each Preset line is ID, voltage, current: the ID is skipped at the first
                    // comma and the rest split at the next; only three rows fit.
                    if (str.equals("Preset")) {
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
                setBut_SetEnabled_butMSet();
            } else if (panTab.getSelectedComponent().getName().equals("LOG")) {
                if (!line.equals("FileType:PSCS_Data_Log")) {
                    JOptionPane.showMessageDialog(new Frame(), "lid.Unrecognized_file_format!", app.name, javax.swing.JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // The loaded series replaces any previous one.
                if (log.arr != null) {
                    log.arr.clear();
                }
                while (br.ready()) {
                    PairVC vc = new PairVC();
                    line = br.readLine();
                    i = line.indexOf(":");
                    str = line.substring(0, i);
                    // Rec lines are ID, voltage, current in milli-units; the ID is discarded and
                    // samples are appended in file order.
                    if (str.equals("Rec")) {
                        i = line.indexOf(",");
                        String strVC = line.substring(i + 1);
                        i = strVC.indexOf(",");
                        vc.setVolt(func.getFloat(strVC.substring(0, i)) / 1000);
                        vc.setCurr(func.getFloat(strVC.substring(i + 1)) / 1000);
                        log.arr.add(vc);
                    } else if (str.equals("Description")) {
                        log.desc = line.substring(i + 1);
                    } else if (str.equals("StartTime")) {
                        try {
                            log.startDateTime = dateFormat.parse(line.substring(i + 1));
                        } catch (ParseException ex) {
                            log.startDateTime = new Date();
                        }
                    } else if (str.equals("Sampling")) {
                        // Sampling is stored with an S suffix, so 3S reads as 3 seconds.
                        log.sampling = func.getInt(line.substring(i + 1).replace("S", ""));
                    } else if (str.equals("RecordID")) {
                    }
                }
                // The log choice is offered only when at least one Rec line was read; the
                // description field then shows the opened log's description, as a click on it does.
                if (log.arr.size() > 0) {
                    // Selecting Log shows the loaded series without firing the radio listener; the
                    // Open branch recomputes the chart ranges itself.
                    cpts.rbtLog.setEnabled(true);
                    cpts.rbtLog.setSelected(true);
                    cpts.txtDescL.setText(log.desc);
                }
            }
            br.close();
        } catch (FileNotFoundException ex) {
        } catch (IOException ex) {
        }
    }
	
	/**
	 * Writes the selected tab's data with CRLF line ends: FileType, Description and SaveTime
	 * lines, a header, then rows with volts and amps as rounded milli-units. fileOpen reads the
	 * same layouts back; an IO error is shown in a dialog.
	 */
	void fileSave(String pathAndFile, LOG log) {
		String newline = "\r\n";
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(pathAndFile));
			if (panTab.getSelectedComponent().getName().equals("WFG")) {
				if (ps.getModel().startsWith("SSP-9")) {
					out.write("FileType:PSCS_Data_wfg_SSP-9" + newline);
					out.write("Description:" + cpts.txtDescW.getText() + newline);
					out.write("SaveTime:" + dateFormat.format(new Date()) + newline);		
					// SSP-9 files have ten step columns, numbered 1 to 10 in the header.
					out.write(",1,2,3,4,5,6,7,8,9,10" + newline);
					String[] labels = { "Voltage(mV)", "Current(mA)", "Time(S)"};
					for (int row = 0; row < panWFG.tableABC.getRowCount(); row++) {
						// The time row is written as stored; the other rows are multiplied by 1000
						// and rounded, so 12.345 V becomes 12345.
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
					// RunCycle is written as a whole number and RunPort as the combo index plus 2,
					// matching the reading in fileOpen.
					out.write("RunCycle:" + func.getInt(panWFG.txtRunCycle.getText()) + newline);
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
					// The transit-time header and values follow the step rows as two lines.
					out.write("A-B,B-A,A-C,C-A,B-C,C-B" + newline);
					out.write(panWFG.tableTime.getValueAt(0, 0).toString() + "," +
							panWFG.tableTime.getValueAt(0, 1).toString() + "," +
							panWFG.tableTime.getValueAt(0, 2).toString() + "," +
							panWFG.tableTime.getValueAt(0, 3).toString() + "," +
							panWFG.tableTime.getValueAt(0, 4).toString() + "," +
							panWFG.tableTime.getValueAt(0, 5).toString() + newline);
					// The run choice is written as the trimmed combo text after Run:, which
					// fileOpen matches back against the combo items.
					out.write("Run:" + panWFG.cmbRunWfg.getSelectedItem().toString().trim() + newline);
				}
			} else if (panTab.getSelectedComponent().getName().equals("ITP")) {
				out.write("FileType:PSCS_Data_itp" + newline);
				out.write("Description:" + cpts.txtDescI.getText() + newline);
				out.write("SaveTime:" + dateFormat.format(new Date()) + newline);		
				out.write("Step:ID,Voltage(mV),Current(mA),Time" + newline);
				// All 20 steps are written, including rows whose time is 0:00:00.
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
					// The output flag is written as On or Off; fileOpen treats anything other than
					// On as off.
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
					// SSP-9 presets are written with IDs A to C, the others with 1 to 3; fileOpen
					// ignores the ID.
					if (ps.getModel().startsWith("SSP-9")) {
						out.write("Preset:" + "ABC".substring(i, i + 1) + "," +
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
				// StartTime uses the default date-time format of the running locale.
				out.write("StartTime:" + dateFormat.format(log.startDateTime) + newline);
				out.write("Sampling:" + log.sampling + "S" + newline);
				out.write("Record:ID,Voltage(mV),Current(mA)" + newline);
				// Null samples are skipped, but IDs keep the list index, so IDs can have gaps.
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
			JOptionPane.showMessageDialog(this, e.getMessage(), app.name, JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Loads the three presets into the preset table, or zeros them when the read fails, then
	 * selects the radio whose preset equals the current setting exactly, compared as float values.
	 */
	private void getMemory() {
		float[][] arr = cmdSet.getPresetMemory(); 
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
			// With no exact match the radio selection is left as it was.
			if (ps.getSetting().getVolt() == arr[0][0] && ps.getSetting().getCurr() == arr[0][1]) {
				cpts.rbtSetM1.setSelected(true);								
			} else if (ps.getSetting().getVolt() == arr[1][0] && ps.getSetting().getCurr() == arr[1][1]) {
				cpts.rbtSetM2.setSelected(true);								
			} else if (ps.getSetting().getVolt() == arr[2][0] && ps.getSetting().getCurr() == arr[2][1]) {
				cpts.rbtSetM3.setSelected(true);								
			}
		}
		// These run on both paths so the table and button state always reflect the read. A cell
		// selected in column 0 would make the renderer select its row's button instead, so the
		// cell selection is cleared.
		tableIPM.clearSelection();
		// The repaint lets the renderer recolour the values against the current limits.
		tableIPM.repaint();
		setBut_SetEnabled_butMSet();
	}

	/**
	 * Maps the model's trailing digits to a rating title; the suffix tests run in order and the
	 * first match wins, and an unknown model gives "Rating: " alone.
	 */
	private String getTitle(String strModel) {
		String strTitle = "Rating: ";
		if (strModel.endsWith("3100")) {
			strTitle = "Rating: 18V 10A";
		} else if (strModel.endsWith("3102")) {
			strTitle = "Rating: 36V 5A";
		} else if (strModel.endsWith("3104")) {
			// DecimalFormat uses the locale's decimal separator, so 2.5 may appear as 2,5.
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
			// The 8080 rating follows the selected channel, as in the range choice of ssp8080.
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
			// The 9081 rating scales with the unit count; two units give 36V 10A 160W.
			strTitle = "Rating: 36V " + 5 * ps.getMachines() + "A " + 80 * ps.getMachines() + "W";
		} else {
			strTitle = "Rating: ";
		}
		return strTitle;
	}

    /**
     * Draws the selected ITP, ETP or preset table as a ruled grid on a page pw wide: title at y
     * 47, description at 77, header row at 90. ITP and ETP print rows up to the first step whose
     * time, with the colons removed, is not positive; the preset table prints three rows.
     */
    void print_ItpEtpIpm(Graphics g, int pw, int ph) {
        String str = "";
        // x is the left margin, y the top of the grid, a the text offset within a row, b the grid
        // width, c the column width and d the row height.
        int row = 0, col = 1, x = 20, y = 90, a = 10, b = pw - x * 2, c = a, d = 20;

        g.setColor(Color.black);
        g.setFont(fontPrint);

        if (panTab.getSelectedComponent().getName().equals("ITP")) {
            for (int i = 0; i < panITP.table.getRowCount(); i++) {
                str = panITP.table.getValueAt(i, 3).toString();
                str = str.replace(":", "");
                // The time text without colons is read as a number, so 0:00:00 gives 0 and ends
                // the count, while 0:01:30 gives 130.
                if (func.getInt(str) > 0) {
                    row = i + 1;
                } else {
                    break;
                }
            }
            col = 4;
        } else if (panTab.getSelectedComponent().getName().equals("ETP")) {
            for (int i = 0; i < tableETP.getRowCount(); i++) {
                str = tableETP.getValueAt(i, 3).toString();
                str = str.replace(":", "");
                if (func.getInt(str) > 0) {
                    row = i + 1;
                } else {
                    break;
                }
            }
            col = 5;
        } else {
            row = 3;
            col = 3;
        }
        // The grid width is split evenly; a page 792 wide gives b 752 and five ETP columns of 150
        // pixels each.
        c = b / col;

        if (panTab.getSelectedComponent().getName().equals("ITP")) {
            str = lang.getString("Lang_Internal_Timed_Program");
            g.drawString(str, (pw - g.getFontMetrics().stringWidth(str)) / 2, 47);
            str = lang.getString("Lang_Description") + ": " + cpts.txtDescI.getText();
            g.drawString(str, x, 77);

            for (int i = 0; i < col; i++) {
                str = panITP.table.getColumnName(i);
                g.drawString(str, x + c * i + (c - g.getFontMetrics().stringWidth(str)) / 2, y + a);
            }

            for (int j = 0; j < row; j++) {
                for (int i = 0; i < col; i++) {
                    // A cell holds a number once edited and its initial text before; both print in
                    // the column's display format.
                    if (i == 1) {
                        str = ps.getDecimalFormat(ps.getVoltFormatDisplay()).format(func.getFloat(panITP.table.getValueAt(j, i).toString()));
                    } else if (i == 2) {
                        str = ps.getDecimalFormat(ps.getCurrFormatDisplay()).format(func.getFloat(panITP.table.getValueAt(j, i).toString()));
                    } else {
                        str = panITP.table.getValueAt(j, i).toString();
                    }
                    g.drawString(str, x + c * i + (c - g.getFontMetrics().stringWidth(str)) / 2, y + (j + 1) * d + a);
                }
            }
        } else if (panTab.getSelectedComponent().getName().equals("ETP")) {
            str = lang.getString("Lang_External_Timed_Program");
            g.drawString(str, (pw - g.getFontMetrics().stringWidth(str)) / 2, 47);
            str = lang.getString("Lang_Description") + ": " + cpts.txtDescE.getText();
            g.drawString(str, x, 77);

            for (int i = 0; i < col; i++) {
                str = tableETP_FieldName[i];
                g.drawString(str, x + c * i + (c - g.getFontMetrics().stringWidth(str)) / 2, y + a);
            }

            // x2 centres a 10-pixel box in the fifth column, and a tick is drawn inside when the
            // row's output flag is true.
            int x2 = x + c * 4 + c / 2 - 5;
            for (int j = 0; j < row; j++) {
                for (int i = 0; i < col - 1; i++) {
                    if (i == 1) {
                        str = ps.getDecimalFormat(ps.getVoltFormatDisplay()).format(func.getFloat(tableETP.getValueAt(j, i).toString()));
                    } else if (i == 2) {
                        str = ps.getDecimalFormat(ps.getCurrFormatDisplay()).format(func.getFloat(tableETP.getValueAt(j, i).toString()));
                    } else {
                        str = tableETP.getValueAt(j, i).toString();
                    }
                    g.drawString(str, x + c * i + (c - g.getFontMetrics().stringWidth(str)) / 2, y + (j + 1) * d + a);
                }
                g.drawRect(x2, y + (j + 1) * d + 1, a, a);
                if (Boolean.parseBoolean(tableETP.getValueAt(j, 4).toString())) {
                    g.drawLine(x2 + 3, y + (j + 1) * d + 1 + 4, x2 + 3, y + (j + 1) * d + 1 + 7);
                    g.drawLine(x2 + 3, y + (j + 1) * d + 1 + 7, x2 + 8, y + (j + 1) * d + 1 + 2);
                }
            }

        } else {
            // IPM table
            str = lang.getString("Lang_Internal_Preset_Memory");
            g.drawString(str, (pw - g.getFontMetrics().stringWidth(str)) / 2, 47);
            str = lang.getString("Lang_Description") + ": " + cpts.txtDescM.getText();
            g.drawString(str, x, 77);

            // table header
            for (int i = 0; i < col; i++) {
                str = tableIPM_FieldName[i];
                g.drawString(str, x + c * i + (c - g.getFontMetrics().stringWidth(str)) / 2, y + a);
            }

            // x2 places the preset marker inside the first column, using the width of the last
            // header text drawn.
            int x2 = x + (c - g.getFontMetrics().stringWidth(str)) / 2 + 5;
            for (int j = 0; j < row; j++) {

                // OVAL
                if (j == 0) {
                    str = cpts.rbtSetM1.getText();
                } else if (j == 1) {
                    str = cpts.rbtSetM2.getText();
                } else {
                    str = cpts.rbtSetM3.getText();
                }
                // An empty circle is drawn for every preset and filled for the selected one.
                g.drawOval(x2 - 13, y + (j + 1) * d + 1, a - 2, a - 2);
                if (cpts.rbtSetM1.isSelected() && j == 0) {
                    g.fillOval(x2 - 11, y + (j + 1) * d + 3, a - 6, a - 6);
                }
                if (cpts.rbtSetM2.isSelected() && j == 1) {
                    g.fillOval(x2 - 11, y + (j + 1) * d + 3, a - 6, a - 6);
                }
                if (cpts.rbtSetM3.isSelected() && j == 2) {
                    g.fillOval(x2 - 11, y + (j + 1) * d + 3, a - 6, a - 6);
                }


                // "Preset"
                g.drawString(lang.getString("Lang_Preset"), x2, y + (j + 1) * d + a);
                
                // The last character of the radio caption (1 to 3 or A to C) is printed after the
                // Preset text.
                str = ((AbstractButton) tableIPM.getValueAt(j, 0)).getText();
                str = str.substring(str.length() - 1);
                             
                g.drawString(str, x2 + g.getFontMetrics().stringWidth(lang.getString("Lang_Preset")) + 5, y + (j + 1) * d + a);               

                for (int i = 1; i < col; i++) {

                    if (i == 1) {
                        str = ps.getDecimalFormat(ps.getVoltFormatDisplay()).format(func.getFloat(tableIPM.getValueAt(j, i).toString()));
                    } else if (i == 2) {
                        str = ps.getDecimalFormat(ps.getCurrFormatDisplay()).format(func.getFloat(tableIPM.getValueAt(j, i).toString()));
                    } else {
                        str = tableIPM.getValueAt(j, i).toString();
                    }
                    g.drawString(str, x + c * i + (c - g.getFontMetrics().stringWidth(str)) / 2, y + (j + 1) * d + a);
                }
            }
        }

        // draw table grids
        row += 1;
        // The grid spans the header plus the data rows; y is moved up 4 pixels so the text sits
        // inside the cells.
        y -= 4;
        int h = d * row;
        for (int i = 0; i <= col; i++) {
            g.drawLine(x + c * i, y, x + c * i, y + h);
        }
        for (int i = 0; i <= row; i++) {
            g.drawLine(x, y + d * i, x + b, y + d * i);
        }
    }

    /**
     * Draws a LOG series in a pw by ph area: a dark plot on screen or a light grid on paper,
     * scales for volts, amps and watts, a time axis, a legend, then the three traces with the
     * newest sample at the right edge.
     */
    void print_LOG(Graphics g, LOG log, int pw, int ph, boolean isPrintPage) {
        Graphics2D g2 = (Graphics2D) g;
        g.setFont(fontPrint);

        g.setColor(Color.black);

        // A zero width or height happens before the panel is laid out; nothing is drawn then.
        if (ph == 0 | pw == 0) {
            return;
        }
        String str = "";

        Color colorGrid = new Color(200, 200, 200);
        int x, y, a = 12, b = 16, c = 5;
        int yy;
        // setBox recomputes the plot rectangle and step width for this size, so the screen and the
        // page each get their own layout.
        box.setBox(pw, ph);

        if (isPrintPage == false) {
            g.setColor(new Color(0, 0, 0));
            g.fillRect(box.x1, box.y1, box.Width, box.Height);
        }

        // Nine lines in each direction divide the plot into a 10 by 10 grid.
        for (int i = 1; i < 10; i++) {
            if (isPrintPage == false) {
                g.setColor(new Color(50, 50, 50));
            } else {
                g.setColor(colorGrid);
            }
            y = Math.round(box.Height / 10F * i);
            g.drawLine(box.x1, box.y1 + y, box.x2, box.y1 + y);
            x = (Math.round(box.Width / 10F * i)) - 1;
            g.drawLine(box.x1 + x, box.y1, box.x1 + x, box.y2);
        }

        // center lines
        {
            if (isPrintPage == false) {
                g.setColor(new Color(100, 100, 100));
            } else {
                g.setColor(new Color(160, 160, 160));
            }
            y = Math.round(box.Height / 10F * 5F);
            g.drawLine(box.x1, box.y1 + y, box.x2, box.y1 + y);
            x = (Math.round(box.Width / 10F * 5F)) - 1;
            g.drawLine(box.x1 + x, box.y1, box.x1 + x, box.y2);
        }

        g.setColor(Color.black);
        str = lang.getString("Lang_Data_Log");
        g.drawString(str, (pw - g.getFontMetrics().stringWidth(str)) / 2, 27);
                
        if (cpts.rbtNow.isSelected()) {
            if (logN.desc == null) {
                str = "";
            } else {
                str = logN.desc;
            }
        } else {
            if (logO.desc == null) {
                str = "";
            } else {
                str = logO.desc;
            }
        }
        g.drawString(lang.getString("Lang_Description") + ": " + str, 36, box.y1 - 23);
       

        g2.setStroke(new BasicStroke(2F));
        g.setColor(app.colorVolt);
        str = box.voltMin + "V";
        g.drawString(str, box.x1 - 8 - g.getFontMetrics().stringWidth(str), box.y2 + 4);
        // Axis spans are made even in initVCP_MaxMin, so the middle label is a whole number; a
        // range of 0 to 6 V labels 3V.
        str = box.voltMin + (box.voltMax - box.voltMin) / 2 + "V";
        g.drawString(str, box.x1 - 8 - g.getFontMetrics().stringWidth(str), box.y1 + (box.y2 - box.y1) / 2 + 4);
        str = box.voltMax + "V";
        g.drawString(str, box.x1 - 8 - g.getFontMetrics().stringWidth(str), box.y1 + 4);
        
        g.setColor(app.colorCurr);
        str = box.currMin + "A";
        g.drawString(str, box.x2 + 9, box.y2 + 4);
        str = box.currMin + (box.currMax - box.currMin) / 2 + "A";
        g.drawString(str, box.x2 + 9, box.y1 + (box.y2 - box.y1) / 2 + 4);
        str = box.currMax + "A";
        g.drawString(str, box.x2 + 9, box.y1 + 4);
      
        g.setColor(app.colorPower);
        str = box.powerMin + "W";
        g.drawString(str, box.x2 + 48, box.y2 + 4);
        str = box.powerMin + (box.powerMax - box.powerMin) / 2 + "W";
        g.drawString(str, box.x2 + 48, box.y1 + (box.y2 - box.y1) / 2 + 4);
        str = box.powerMax + "W";
        g.drawString(str, box.x2 + 48, box.y1 + 4);


        g.setColor(Color.black);
        // Time runs right to left. The right edge is the newest visible sample (RowStart) and the
        // left edge is RowEnd, both scaled by the log's own sampling interval.
        str = box.RowStart * log.sampling + "S";
        g.drawString(str, box.x2 - g.getFontMetrics().stringWidth(str) / 2, box.y2 + 24);
        // The time labels multiply sample counts by the log's sampling; a window of 0 to 30 at 3 s
        // labels 0S, 45S and 90S from right to left.
        str = (box.RowStart + (box.RowEnd - box.RowStart) / 2) * log.sampling + "S";
        g.drawString(str, box.x1 + box.Width / 2 - g.getFontMetrics().stringWidth(str) / 2, box.y2 + 24);
        str = box.RowEnd * log.sampling + "S";
        g.drawString(str, box.x1 - g.getFontMetrics().stringWidth(str) / 2, box.y2 + 24);

        y = box.y2 + 50;

        yy = y + 3;
        if (log.startDateTime != null) {

            str = lang.getString("Lang_Start_Time") + ": " + dateFormat.format(log.startDateTime);
            g.drawString(str, 36, yy);
        }
        
        // The legend is laid out from the right edge leftward: label text, then a 16-pixel line in
        // the trace colour, for power, current and voltage.
        x = pw - 36;
        str = lang.getString("Lang_Power");
        x -= g.getFontMetrics().stringWidth(str);
        g.setColor(Color.black);
        g.drawString(str, x, yy);
        x -= c;
        g.setColor(app.colorPower);
        g.drawLine(x, y, x - b, y);
        x -= b + a;
        str = lang.getString("Lang_Current");
        x -= g.getFontMetrics().stringWidth(str);
        g.setColor(Color.black);
        g.drawString(str, x, yy);
        x -= c;
        g.setColor(app.colorCurr);
        g.drawLine(x, y, x - b, y);
        x -= b + a;
        str = lang.getString("Lang_Voltage");
        x -= g.getFontMetrics().stringWidth(str);
        g.setColor(Color.black);
        g.drawString(str, x, yy);
        x -= c;

        g.setColor(app.colorVolt);
        g.drawLine(x, y, x - b, y);        

        // A segment needs two samples. k counts samples back from the newest; only k in the range
        // RowStart to RowEnd-1 is drawn, and the loop stops once k reaches RowEnd.
        if (log.arr.size() > 1) {
            float tmpY1, tmpY2;
            int k = 0;
            for (int i = log.arr.size() - 1; i > 0; i--) {
                if (k >= box.RowStart && k < box.RowEnd) {

                    // guard from runtime exception
                    if (log.arr.get(i) == null || log.arr.get(i - 1) == null) {
                        // A null sample at either end of a segment skips it but still counts k, so
                        // the spacing of later segments is kept.
                        k++;
                        continue;
                    }

                    // Volt
                    tmpY1 = (box.y1 * (log.arr.get(i).getVolt() - box.voltMin)
                            + (box.voltMax - log.arr.get(i).getVolt()) * box.y2) / (box.voltMax - box.voltMin);
                    // The value maps linearly to y: the minimum lands on y2 and the maximum on y1,
                    // so a value halfway between them lands halfway down the plot.
                    tmpY2 = (box.y1 * (log.arr.get(i - 1).getVolt() - box.voltMin)
                            + (box.voltMax - log.arr.get(i - 1).getVolt()) * box.y2) / (box.voltMax - box.voltMin);

                    g.setColor(app.colorVolt);
                    // Each segment spans ColWidth pixels leftward from x2, the first one starting
                    // at the right edge.
                    g.drawLine(box.x2 - Math.round(box.ColWidth * (k - box.RowStart)),
                            Math.round(tmpY1),
                            box.x2 - Math.round(box.ColWidth * (k - box.RowStart + 1)),
                            Math.round(tmpY2));

                    // Curr
                    tmpY1 = (box.y1 * (log.arr.get(i).getCurr() - box.currMin)
                            + (box.currMax - log.arr.get(i).getCurr()) * box.y2) / (box.currMax - box.currMin);
                    tmpY2 = (box.y1 * (log.arr.get(i - 1).getCurr() - box.currMin)
                            + (box.currMax - log.arr.get(i - 1).getCurr()) * box.y2) / (box.currMax - box.currMin);

                    g.setColor(app.colorCurr);
                    g.drawLine(box.x2 - Math.round(box.ColWidth * (k - box.RowStart)),
                            Math.round(tmpY1),
                            box.x2 - Math.round(box.ColWidth * (k - box.RowStart + 1)),
                            Math.round(tmpY2));

                    // Power
                    tmpY1 = (box.y1 * (log.arr.get(i).getVolt() * log.arr.get(i).getCurr() - box.powerMin)
                            + (box.powerMax - log.arr.get(i).getVolt() * log.arr.get(i).getCurr()) * box.y2) / (box.powerMax - box.powerMin);
                    // Power is taken as voltage times current of each sample and scaled against
                    // its own range.
                    tmpY2 = (box.y1 * (log.arr.get(i - 1).getVolt() * log.arr.get(i - 1).getCurr() - box.powerMin)
                            + (box.powerMax - log.arr.get(i - 1).getVolt() * log.arr.get(i - 1).getCurr()) * box.y2) / (box.powerMax - box.powerMin);

                    g.setColor(app.colorPower);
                    g.drawLine(box.x2 - Math.round(box.ColWidth * (k - box.RowStart)),
                            Math.round(tmpY1),
                            box.x2 - Math.round(box.ColWidth * (k - box.RowStart + 1)),
                            Math.round(tmpY2));
                } else if (k >= box.RowEnd) {
                    break;
                }
                k++;
            }
        }
        g.setColor(new Color(150, 150, 150));
        // Paper gets a plain grey frame; the screen gets a light frame plus a two-tone inner bevel
        // drawn with a 1-pixel stroke.
        if (isPrintPage == true) {
            g.drawRect(box.x1, box.y1, box.Width + 1, box.Height);
        }else{
            
            g.setColor(new Color(240, 240, 240));
            g.drawRect(box.x1, box.y1, box.Width, box.Height);
            
            g2.setStroke(new BasicStroke(1F));
            Color b0 = new Color(60, 60, 60);
            Color b1 = new Color(120, 120, 120);
            g.setColor(b0);
            g.drawLine(box.x1 - 1, box.y1 - 1, box.x1 - 1, box.y2);
            g.drawLine(box.x1 - 1, box.y1 - 1, (box.x2), box.y1 - 1);
            g.setColor(b1);
            g.drawLine(box.x1, box.y1, box.x1, box.y2 - 1);
            g.drawLine(box.x1, box.y1, (box.x2) - 1, box.y1);
        }
    }

    // Prints the waveform generator page; SSP-9 models use a wider table and their own canvas layout.
    void print_WFG(Graphics g, int pWidth, int pHeight) {
        // SSP-9 prints a ten-step table with numbered columns, the run cycle and run port to its
        // right, and its own preview drawing; other models print three columns, the transit-time
        // table and the run choice.
        if (ps.getModel().startsWith("SSP-9")) {
            int x = 80, y = 47 + 33;
            g.setFont(fontPrint);
            String s = panTab.getTitleAt(panTab.getSelectedIndex());
            g.drawString(s, (pWidth - g.getFontMetrics().stringWidth(s)) / 2, 47);
            g.drawString(lang.getString("Lang_Description") + ": " + cpts.txtDescW.getText(), x, y);            
            y += 25;            
            s = ((TitledBorder) panWFG.panTopFuncABC.getBorder()).getTitle();
            g.drawString(s, x, y);
            y += 10;
            int cw = 50, ch = 22;
            // One ruled rectangle is drawn per table row plus one for the header.
            for (int i = 0; i <= panWFG.tableABC.getRowCount(); i++) {
                g.drawRect(x, y + ch * i, cw * 11 + 20, ch);
            }
            for (int j = 0; j < panWFG.tableABC.getColumnCount(); j++) {
                // Column 0, the row labels, starts 10 pixels in; step column j starts at 50j+20.
                int xx = (j > 0) ? j * 50 + 20 : 10;
                if (j > 0) {
                    g.drawLine(x + xx, y, x + xx, y + ch * (panWFG.tableABC.getRowCount() + 1));
                    g.drawString("" + j, x + xx + cw / 2 - g.getFontMetrics().stringWidth("A") / 2, y + 15);
                }
                for (int i = 0; i < panWFG.tableABC.getRowCount(); i++) {
                    if (j == 0) {
                        s = panWFG.tableABC.getValueAt(i, j).toString();
                        g.drawString(s, x + xx + cw / 2 - g.getFontMetrics().stringWidth(s) / 2, y + 15 + (i + 1) * ch);
                    } else {
                        s = panWFG.tableABC.getValueAt(i, j).toString();
                        g.drawString(s, x + xx + (cw - 5) - g.getFontMetrics().stringWidth(s), y + 15 + (i + 1) * ch);
                    }
                }
            }                        
            y += 25;
            g.drawString(panWFG.labRunCycle.getText() + " " + panWFG.txtRunCycle.getText(), x + 11 * cw + 40, y);
            y += 42;             
            g.drawString(((TitledBorder) panWFG.panTopRun.getBorder()).getTitle() + ": " + panWFG.cmbRunWfg.getSelectedItem(), x + 11 * cw + 40, y);
            // The preview title is placed at a fixed height below the table.
            y = 235;
            s = ((TitledBorder) panWFG.panWFPS.getBorder()).getTitle();
            g.drawString(s, (pWidth - g.getFontMetrics().stringWidth(s)) / 2, y);
            panWFG.panCanvas.printSSP9(g, pWidth, pHeight, true);
            return;
        }
        int x = 80, y = 47 + 33;
        g.setFont(fontPrint);
        String s = panTab.getTitleAt(panTab.getSelectedIndex());
        g.drawString(s, (pWidth - g.getFontMetrics().stringWidth(s)) / 2, 47);
        g.drawString(lang.getString("Lang_Description") + ": " + cpts.txtDescW.getText(), x, y);
        y += 25;
        s = ((TitledBorder) panWFG.panTopFuncABC.getBorder()).getTitle();
        g.drawString(s, x, y);
        y += 10;
        int cw = 50, ch = 22;
        for (int i = 0; i <= panWFG.tableABC.getRowCount(); i++) {
            g.drawRect(x, y + ch * i, 20 * 10 + 20, ch);
        }
        for (int j = 0; j < panWFG.tableABC.getColumnCount(); j++) {
            int xx = (j > 0) ? j * 50 + 20 : 10;
            if (j > 0) {
                g.drawLine(x + xx, y, x + xx, y + ch * (panWFG.tableABC.getRowCount() + 1));
                g.drawString(panWFG.tableABC.getColumnName(j), x + xx + cw / 2 - g.getFontMetrics().stringWidth("A") / 2, y + 15);
            }
            for (int i = 0; i < panWFG.tableABC.getRowCount(); i++) {
                if (j == 0) {
                    s = panWFG.tableABC.getValueAt(i, j).toString();
                    g.drawString(s, x + xx + cw / 2 - g.getFontMetrics().stringWidth(s) / 2, y + 15 + (i + 1) * ch);
                } else {
                    s = panWFG.tableABC.getValueAt(i, j).toString();
                    g.drawString(s, x + xx + (cw - 5) - g.getFontMetrics().stringWidth(s), y + 15 + (i + 1) * ch);
                }
            }
        }
        // The transit-time table sits at x 320, six 50-pixel columns with a header row and a value
        // row.
        x = 320;
        cw = 50 * 6;
        ch = 22 * 2;
        g.drawString(((TitledBorder) panWFG.panTopTransitTime.getBorder()).getTitle(), x, y - 10);
        g.drawRect(x, y, cw, ch);
        g.drawLine(x, y + ch / 2, x + cw, y + ch / 2);
        for (int i = 0; i < panWFG.tableTime.getColumnCount(); i++) {
            if (i > 0) {
                g.drawLine(x + i * 50, y, x + i * 50, y + ch);
            }
            g.drawString(panWFG.tableTime.getColumnName(i), x + i * 50 + 25 - g.getFontMetrics().stringWidth("A-A") / 2, y + 15);
            s = panWFG.tableTime.getValueAt(0, i).toString();
            g.drawString(s, x + i * 50 + 25 - g.getFontMetrics().stringWidth(s) / 2, y + ch / 2 + 15);
        }
        g.drawString(((TitledBorder) panWFG.panTopRun.getBorder()).getTitle() + ": " + panWFG.cmbRunWfg.getSelectedItem(), x + 320, y - 10);
        y = 230;
        s = ((TitledBorder) panWFG.panWFPS.getBorder()).getTitle();
        g.drawString(s, (pWidth - g.getFontMetrics().stringWidth(s)) / 2, y);
        panWFG.panCanvas.print(g, pWidth, pHeight, true);
    }

    private void refreshUWC()
    {
        // Reads both upper limits from the device and stores them as one pair.
        PairVC p = new PairVC(cmdSet.getVoltageUppeLimit(), cmdSet.getCurrentUppeLimit());
        ps.setUwl(p);
    }
	

	/*
	 * 刷新语言
	 */
	private void refreshLanguage() {
		// Rewrites every visible text from the current bundle: labels, tab titles found by tab
		// name, table headers, status-bar fields, and the firmware, waveform and calibration
		// panels, then hands over to panITP and the connection editor. Run and Stop captions
		// follow the current run flags.
		cpts.labSetVolt.setText(lang.getString("Lang_Voltage") + ":");
		cpts.labSetCurr.setText(lang.getString("Lang_Current") + ":");
		cpts.labSetOutput.setText(lang.getString("Lang_Output") + ":");
		cpts.rbtOn.setText(lang.getString("Lang_On"));
		cpts.rbtOff.setText(lang.getString("Lang_Off"));
		cpts.butSetVCO.setText(lang.getString("Lang_Set"));
		cpts.butSetVCO.setToolTipText(lang.getString("Lang_Set"));
		cpts.butSave.setToolTipText(lang.getString("Lang_Save"));
		cpts.butOpen.setToolTipText(lang.getString("Lang_Open"));
		cpts.butPrint.setToolTipText(lang.getString("Lang_Print"));
		cpts.labDescW.setText(lang.getString("Lang_Wave_Form_Generator_Description") + ":");
		cpts.labDescI.setText(lang.getString("Lang_Internal_Timed_Program_Description") + ":");
		cpts.labDescE.setText(lang.getString("Lang_External_Timed_Program_Description") + ":");
		cpts.labDescM.setText(lang.getString("Lang_Internal_Preset_Memory_Description") + ":");
		cpts.labDescL.setText(lang.getString("Lang_Data_Log_Description") + ":");

		cpts.labRunFrom.setText(lang.getString("Lang_Run_From") + ":");
		cpts.labRunTo.setText(lang.getString("Lang_To") + ":");
		cpts.labCycle.setText(lang.getString("Lang_Cycle") + ":");
		cpts.labRunCycleE.setText(lang.getString("Lang_Running_Cycle") + ":");
		cpts.chkOutputOff.setText(lang.getString("Lang_Output_off_when_end_of_cycle"));
		cpts.rbtNow.setText(lang.getString("Lang_Now"));
		cpts.rbtLog.setText(lang.getString("Lang_Import"));
		{
			// The radio widths are recomputed because the caption length changes with the
			// language.
			cpts.rbtNow.setPreferredSize(new Dimension(cpts.rbtNow.getFontMetrics(cpts.rbtNow.getFont())
					.stringWidth(cpts.rbtNow.getText()) + 38, 15));
			cpts.rbtLog.setPreferredSize(new Dimension(cpts.rbtLog.getFontMetrics(cpts.rbtLog.getFont())
					.stringWidth(cpts.rbtLog.getText()) + 38, 15));
		}

		cpts.labSetConnect.setText(lang.getString("Lang_Connect_Connection") + ":");
		butEditConnect.setText(lang.getString("Lang_Connect_Edit"));

		// 刷新Tab标签语言包
		{
			// Tabs are matched by component name, so the titles stay right whichever
			// model-specific tabs are present.
			for (int i = 0; i < panTab.getTabCount(); i++) {
				String name = panTab.getComponentAt(i).getName();
				if (name.equals("WFG"))
					panTab.setTitleAt(i, lang.getString("Lang_Wave_Form_Generator"));
				else if (name.equals("ITP"))
					panTab.setTitleAt(i, lang.getString("Lang_Internal_Timed_Program"));
				else if (name.equals("ETP"))
					panTab.setTitleAt(i, lang.getString("Lang_External_Timed_Program"));
				else if (name.equals("IPM")) {
					panTab.setTitleAt(i, lang.getString("Lang_Internal_Preset_Memory"));
					panTab.setAutoscrolls(false);
				} else if (name.equals("LOG"))
					panTab.setTitleAt(i, lang.getString("Lang_Data_Log"));
				else if (name.equals("SET"))
					panTab.setTitleAt(i, lang.getString("Lang_Setting"));
				else if (name.equals("CAL"))
					panTab.setTitleAt(i, lang.getString("Lang_Calibration"));
			}
		}

		// 刷新表格字段语言包
		{
			// The header arrays are updated first, then copied into the column models; TableModelE
			// reads the same array.
			tableETP_FieldName[0] = lang.getString("Lang_Step");
			tableETP_FieldName[1] = lang.getString("Lang_Voltage") + "(V)";
			tableETP_FieldName[2] = lang.getString("Lang_Current") + "(A)";
			tableETP_FieldName[3] = lang.getString("Lang_Time");
			tableETP_FieldName[4] = lang.getString("Lang_Output");

			tableETP.getColumnModel().getColumn(0).setHeaderValue(tableETP_FieldName[0]);
			tableETP.getColumnModel().getColumn(1).setHeaderValue(tableETP_FieldName[1]);
			tableETP.getColumnModel().getColumn(2).setHeaderValue(tableETP_FieldName[2]);
			tableETP.getColumnModel().getColumn(3).setHeaderValue(tableETP_FieldName[3]);
			tableETP.getColumnModel().getColumn(4).setHeaderValue(tableETP_FieldName[4]);

			// The ETP button shows Stop while a run is active.
			if (!app.isRunETP)
				cpts.butERun.setText(lang.getString("Lang_Run"));
			else
				cpts.butERun.setText(lang.getString("Lang_Stop"));

			cpts.butEClear.setText(lang.getString("Lang_Clear_Table"));

			tableIPM_FieldName[0] = lang.getString("Lang_Select");
			tableIPM_FieldName[1] = lang.getString("Lang_Voltage") + "(V)";
			tableIPM_FieldName[2] = lang.getString("Lang_Current") + "(A)";

			tableIPM.getColumnModel().getColumn(0).setHeaderValue(tableIPM_FieldName[0]);
			tableIPM.getColumnModel().getColumn(1).setHeaderValue(tableIPM_FieldName[1]);
			tableIPM.getColumnModel().getColumn(2).setHeaderValue(tableIPM_FieldName[2]);

			cpts.rbtSetM1.setText(lang.getString("Lang_Preset") + ((ps.getModel() != null && ps.getModel().startsWith("SSP-9")) ? " A" : " 1"));
			cpts.rbtSetM2.setText(lang.getString("Lang_Preset") + ((ps.getModel() != null && ps.getModel().startsWith("SSP-9")) ? " B" : " 2"));
			cpts.rbtSetM3.setText(lang.getString("Lang_Preset") + ((ps.getModel() != null && ps.getModel().startsWith("SSP-9")) ? " C" : " 3"));
			cpts.butMSet.setText(lang.getString("Lang_Set"));
			cpts.butMRead.setText(lang.getString("Lang_Read_From_PS"));
			cpts.butMClear.setText(lang.getString("Lang_Clear_Table"));

			cpts.labModel.setText(lang.getString("Lang_Model") + ":");
			cpts.labCommPort.setText(lang.getString("Lang_COM_Port") + ":");
			cpts.labSetLang.setText(lang.getString("Lang_Language") + ":");
			cpts.labRsAddress.setText(lang.getString("Lang_RS485_Address"));
			cpts.butRs485Apply.setText(lang.getString("Lang_Apply"));
			cpts.labSetSampling.setText(lang.getString("Lang_Data_Log_Sampling_Time") + ":");
			cpts.labSetUVL.setText(lang.getString("Lang_Voltage_Upper_Limit_UVL_Setting") + ":");
			cpts.labSetUCL.setText(lang.getString("Lang_Current_Upper_Limit_UCL_Setting") + ":");
			cpts.butSetDefault.setText(lang.getString("Lang_Default"));
			cpts.butSetOK.setText(lang.getString("Lang_OK"));

			// While ETP runs, the status bar shows the current cycle; with an endless run it is
			// runAllRowIndex divided by rowValid plus 1, so index 7 with three valid rows shows
			// cycle 3.
			if (!app.isRunETP)
				cpts.labStbDesc.setText("");
			else if (runETP.runCycleCount == 0)
				cpts.labStbDesc.setText(" " + lang.getString("Lang_Running_Cycle") + ": "
						+ ((runETP.runAllRowIndex / runETP.rowValid) + 1));
			else {
				if (versionDevelog.equals("V2.1.6"))
					cpts.labStbDesc.setText(" " + lang.getString("Lang_Running_Cycle") + ": " + runETP.currRunCycleIndex + " / " + runETP.runCycleCount);
				else
					cpts.labStbDesc.setText(" " + lang.getString("Lang_Running_Cycle") + ": " + runETP.currRunCycleIndex + " / "
							+ runETP.runCycleCount + " (" + lang.getString("Lang_Remain") + ": " + runETP.getRemainTime() + ")");
			}
			cpts.labStbModel.setText(" " + lang.getString("Lang_Model") + ": "
					+ (ps.getModel() == null ? " " : app.clientModelMap.get(ps.getModel()) + " "));
			cpts.labStbMaxV.setText(" " + lang.getString("Lang_MaxV") + ": " + new DecimalFormat("0.0").format(ps.getMax().getVolt()) + "V ");
			cpts.labStbMaxC.setText(" " + lang.getString("Lang_MaxC") + ": "
					+ ps.getDecimalFormat(ps.getCurrFormatDisplay()).format(ps.getMax().getCurr()) + "A ");
			cpts.labStbUnits.setText(" " + lang.getString("Lang_Units") + ": " + ps.getMachines() + " ");
			cpts.labStbMaxP.setText(" " + lang.getString("Lang_MaxP") + ": " + (int) ps.getMaxPower() + "W ");
			cpts.labStbSampl.setText(" " + lang.getString("Lang_Sampling") + ": " + app.getSampling() + "S ");
			cpts.labStbUVL.setText(" " + lang.getString("Lang_UVL") + ": " + new DecimalFormat("0.0").format(ps.getUwl().getVolt()) + "V ");
			cpts.labStbUCL.setText(" " + lang.getString("Lang_UCL") + ": "
					+ ps.getDecimalFormat(ps.getCurrFormatDisplay()).format(ps.getUwl().getCurr()) + "A ");
			cpts.labStbVer.setText(" " + lang.getString("Lang_Ver") + ": " + version + " ");

			cpts.labMove.setText(" " + lang.getString("Lang_Move") + ": ");
			cpts.labZoom.setText(" " + lang.getString("Lang_Zoom") + ":");

			// 刷新更新页面
			{
				panUpdateFirmware.butUpdateFirmware.setText(lang.getString("Lang_Update_Firmware"));

				/* 刷新左侧更新步骤提示的 JLabel */
				panUpdateFirmware.labLeft[0].setText(lang.getString("Lang_Load_file"));
				panUpdateFirmware.labLeft[1].setText(lang.getString("Lang_Update_process"));
				panUpdateFirmware.labLeft[2].setText(lang.getString("Lang_Update_result"));

				/* 刷新更新页面的按钮 */
				panUpdateFirmware.butLoadFile.setText(lang.getString("Lang_Load_firmware_file"));
				panUpdateFirmware.butStart.setText(lang.getString("Lang_Start_update"));
				panUpdateFirmware.butCancelLoad.setText(lang.getString("Lang_Cancel"));
				panUpdateFirmware.butCancelUpdate.setText(lang.getString("Lang_Cancel"));

				panUpdateFirmware.panProcess.setBorder(BorderFactory.createEtchedBorder());
				panUpdateFirmware.panResult.setBorder(BorderFactory.createEtchedBorder());

				panUpdateFirmware.labReturn.setText(lang.getString("Lang_OK"));
				panUpdateFirmware.butFinish.setText(lang.getString("Lang_Finish"));

				panUpdateFirmware.chkIsFactoryMode.setText(lang.getString("Lang_Factory_mode"));
			}

			// 刷新波形发生器语言包
			{
				Border bd = BorderFactory.createEtchedBorder();
				// SSP-9 titles the waveform table as plain Setting; the other models use the ABC
				// title.
				if (ps.getModel() != null && ps.getModel().startsWith("SSP-9"))
					panWFG.panTopFuncABC.setBorder(BorderFactory.createTitledBorder(bd, lang.getString("Lang_Setting"),
							TitledBorder.LEFT, TitledBorder.TOP, app.font));
				else
					panWFG.panTopFuncABC.setBorder(BorderFactory.createTitledBorder(bd,
							lang.getString("Lang_Setting_Func_ABC"), TitledBorder.LEFT,
							TitledBorder.TOP, app.font));
				panWFG.panTopRange.setBorder(BorderFactory.createTitledBorder(bd, lang.getString("Lang_Range"),
						TitledBorder.LEFT, TitledBorder.TOP, app.font));
				panWFG.panTopABCSelect.setBorder(BorderFactory.createTitledBorder(bd,
						lang.getString("Lang_ABC_Recalls"), TitledBorder.LEFT,
						TitledBorder.TOP, app.font));
				panWFG.panTopTransitTime.setBorder(BorderFactory.createTitledBorder(bd,
						lang.getString("Lang_Setting_Transit_Time") + " (S)", TitledBorder.LEFT,
						TitledBorder.TOP, app.font));
				panWFG.panTopRun.setBorder(BorderFactory.createTitledBorder(bd, lang.getString("Lang_Run"),
						TitledBorder.LEFT, TitledBorder.TOP, app.font));
				panWFG.panWFPS.setBorder(BorderFactory.createTitledBorder(bd, lang.getString("Lang_Wave_form_preview_set"),
						TitledBorder.LEFT, TitledBorder.TOP, app.font));

				// Column 0 of the waveform table holds the row labels, rewritten in the new
				// language; the current label is written only when the table has three rows.
				panWFG.tableABC.setValueAt(lang.getString("Lang_Voltage") + "(V)", 0, 0);
				panWFG.tableABC.setValueAt(lang.getString("Lang_Time") + "(S)", panWFG.tableABC.getRowCount() - 1, 0);
				if (panWFG.tableABC.getRowCount() == 3)
					panWFG.tableABC.setValueAt(lang.getString("Lang_Current") + "(A)", 1, 0);

				panWFG.labRunCycle.setText(lang.getString("Lang_Running_Cycle") + ":");
				panWFG.butRunWfg.setText(app.isRunWFGing ? lang.getString("Lang_Stop") : lang.getString("Lang_Run"));
				panWFG.butSetABCSelect.setText(lang.getString("Lang_Apply"));
				panWFG.butSetFuncABC.setText(lang.getString("Lang_Apply"));
				panWFG.butSetRange.setText(lang.getString("Lang_Apply"));
				panWFG.butSetTransitTime.setText(lang.getString("Lang_Apply"));
			}

			//刷新校准的语言包
			{
				// Calibration headers are rewritten on the shared column models of both tables.
				panCalibration.tableV.getColumnModel().getColumn(0).setHeaderValue(lang.getString("Lang_Step"));
				panCalibration.tableV.getColumnModel().getColumn(1)
						.setHeaderValue(lang.getString("Lang_Setting") + "(V)");
				panCalibration.tableV.getColumnModel().getColumn(2).setHeaderValue(lang.getString("Lang_Output"));

				panCalibration.tableC.getColumnModel().getColumn(0).setHeaderValue(lang.getString("Lang_Step"));
				panCalibration.tableC.getColumnModel().getColumn(1)
						.setHeaderValue(lang.getString("Lang_Setting") + "(A)");
				panCalibration.tableC.getColumnModel().getColumn(2).setHeaderValue(lang.getString("Lang_Output"));

				panCalibration.butNext.setText(lang.getString("Lang_Next"));
				panCalibration.butStartCalibration.setText(lang.getString("Lang_Start_calibration"));
				panCalibration.butStartCancel.setText(lang.getString("Lang_Cancel"));
				panCalibration.butCancel.setText(lang.getString("Lang_Cancel"));
				panCalibration.butFinish.setText(lang.getString("Lang_Finish"));
				panCalibration.butPasswdEnter.setText(lang.getString("Lang_Enter_Password"));
				panCalibration.butPasswdChange.setText(lang.getString("Lang_Change_Password"));
				panCalibration.butRecovery.setText(lang.getString("Lang_Recovery_Default"));

			}
		}

		panITP.refreshLanguage();
		panConnectTableEdit.refreshLanguage();


	}

	/*
	 * 保存当前的语言更改
	 */
	void saveLangChoose() {
		// doesn't save if same as before
		String key = "DefaultLanguage";
		if (cmbLanguage.getSelectedItem().toString().equals(mapLang.get(key)))
			return;

		// The file is loaded, only DefaultLanguage is changed and the file is stored back;
		// Properties.store writes a comment and timestamp header and does not keep the original
		// key order or comments.
		String filePath = "./src/languageConfig.properties";
		Properties prop = new Properties();
		try {
			// load file
			InputStream fis = new FileInputStream(filePath);
			prop.load(fis);
			fis.close();

			// write to file
			OutputStream fos = new FileOutputStream(filePath);
			prop.setProperty(key, cmbLanguage.getSelectedItem().toString());

			prop.store(fos, "Update '" + key + "' value");
			fos.close();
			// mapLang is updated only after the write succeeds, so a failed write is retried on
			// the next change.
			mapLang.put(key, cmbLanguage.getSelectedItem().toString());
		} catch (IOException e) {
		}

	}

	/*
	 * 
	 * 设置 设置按钮 是否可用
	 */
	private void setBut_SetEnabled_butMSet() {
		// Row 10 stands for no preset selected and keeps Set disabled.
		int row = 10;
		if (cpts.rbtSetM1.isSelected())
			row = 0;
		else if (cpts.rbtSetM2.isSelected())
			row = 1;
		else if (cpts.rbtSetM3.isSelected())
			row = 2;

		if (row < 3) {
			float v = func.getFloat(tableIPM.getValueAt(row, 1).toString()), c = func.getFloat(tableIPM.getValueAt(row,
					2).toString());
			// Set needs voltage above the minimum and within the limit, current above zero and
			// within the limit, and the product within the power ceiling; for example 5 V and 2 A
			// pass with limits of 30 V and 5 A.
			boolean bl = v > ps.getMin().getVolt() && v <= ps.getUwl().getVolt() && c > 0 && c <= ps.getUwl()
					.getCurr() && v
					* c <= ps.getMaxPower();
			cpts.butMSet.setEnabled(bl);
		} else
			cpts.butMSet.setEnabled(false);
	}

	/*
	 * 设置状态栏消息
	 */
	public void setStatusBarMessage(String msg) {
		cpts.labStbDesc.setText(msg);
	}

	/*
	 * 设置移动条的范围和位置
	 */
	private void setSliMove() {
		// Rebuilds the move slider from the visible window and the series length. The slider
		// counts steps of a tenth of the window from the oldest end, so its maximum means RowStart
		// 0, the newest data.
		int ts = box.RowStart;
		int te = box.RowEnd;
		int arrSize;
		if(cpts.rbtNow.isSelected())
			arrSize = logN.arr.size();
		else
			arrSize = logO.arr.size();
		// For example 100 samples and a window of 0 to 30 give max 85; td is 3, max rounds up to
		// 87, becomes 87/3+1 = 30, and the value is 30, which maps back to RowStart 0.
		int max = arrSize - (te - ts) / 2;
		if (max <= 0) {
			cpts.sliMove.setMaximum(0);
			cpts.sliMove.setValue(0);
		} else {
			// When the window already shows everything from the newest sample and the series fits
			// in it, the slider is collapsed to 0.
			if (ts != 0 || arrSize > te) {
				int td = (te - ts) / 10;
				td = td == 0 ? 1 : td;
				while (max % td != 0)
					max++;
				max = max / td + 1;
				int val = max - ts / td;
				cpts.sliMove.setMaximum(max);
				cpts.sliMove.setValue(val);
			} else {
				cpts.sliMove.setMaximum(0);
				cpts.sliMove.setValue(0);
			}
		}

		// isZooming is cleared only after the setValue calls above, so the sliMove listener
		// ignores those changes and does not shift the window again.
		app.isZooming = false;
		panLog.repaint();
	}

	/**
	 * Adds a named tab unless one with that name is already present: WFG and ITP go first, the
	 * preset tab right before LOG, calibration last.
	 */
	void tabInsertTabComponentAs(String name) {
		for (int i = 0; i < panTab.getTabCount(); i++)
			if (panTab.getComponent(i).getName().equals(name))
				return;

		if (name.equals("WFG"))
			panTab.insertTab(lang.getString("Lang_Wave_Form_Generator"), null, panWFG, null, 0);
		else if (name.equals("ITP"))
			panTab.insertTab(lang.getString("Lang_Internal_Timed_Program"), null, panITP, null, 0);
		else if (name.equals("IPM")) {
			// The preset tab is inserted only when a LOG tab exists to place it before.
			for (int i = 0; i < panTab.getTabCount(); i++)
				if (panTab.getComponentAt(i).getName().equals("LOG")) {
					panTab.insertTab(lang.getString("Lang_Internal_Preset_Memory"), null, ipm, null, i);
					break;
				}
		} else if (name.equals("CAL")) {
			for (int i = 0; i < panTab.getTabCount(); i++)
				if (panTab.getComponent(i).getName().equals("CAL"))
					return;

			panTab.insertTab(lang.getString("Lang_Calibration"), null, panCalibration, null, panTab.getTabCount());
		}
	}

	void tabRemoveTabComponentAs(String name) {
		// Removes the first tab with that name; nothing happens when there is none.
		for (int i = 0; i < panTab.getTabCount(); i++)
			if (panTab.getComponent(i).getName().equals(name)) {
				panTab.remove(panTab.getComponent(i));
				break;
			}
	}

	void initLogN() {
		// The sampling value is copied from the settings slider into app and logN, the samples are
		// cleared and the start time set to now, so the Runner's next due time is counted from
		// here.
		app.setSampling(cpts.sliSampling.getValue());
		logN.sampling = app.getSampling();

		logN.arr.clear();
		logN.startTime = new Date().getTime();
		logN.startDateTime = new Date();
		logN.index = 0;
	}

    // The toolbar and the log table are only shown for the WFG, ITP, ETP, IPM and LOG tabs
    void setLeftTabIndexPageIO() {
        // Reads the selected tab's name; the toolbar and the description card are shown only for
        // tabs that have a file format.
        String panName = panTab.getSelectedComponent().getName();
        panOIToolBar.setVisible(panName.equals("WFG") || panName.equals("ITP") || panName.equals("ETP")
                || panName.equals("IPM") || panName.equals("LOG"));
        panTableLog.setVisible(panOIToolBar.isVisible());
        // Before a connection the card is not switched and the previous card stays shown.
        if(app.ConnectOK) cardLayoutTableLog.show(panTableLog, panName);
    }

    // isRunE: when set, only the waveform run button is toggled instead of the waveform inputs
    public void setButsEnable(boolean isRuning, boolean isRunE) {
        // Disables or re-enables every control that would send commands or change inputs while a
        // run is active; the firmware and calibration buttons are touched only when those panels
        // exist.
        cpts.butSetVCO.setEnabled(!isRuning);
        // After a run, Set follows the selected preset's limits again.
        if (isRuning) cpts.butMSet.setEnabled(false); else setBut_SetEnabled_butMSet();
        cpts.butMRead.setEnabled(!isRuning);
        cpts.butEClear.setEnabled(!isRuning);
        cpts.butSetOK.setEnabled(!isRuning);
        cpts.txtCycleE.setEditable(!isRuning);
        panITP.butRun.setEnabled(!isRuning);
        panITP.butRead.setEnabled(!isRuning);
        panITP.butSave.setEnabled(!isRuning);
        if(panUpdateFirmware != null) panUpdateFirmware.setButUpdateFirmwareEnabled(!isRuning);
        if(panCalibration != null) panCalibration.butPasswdEnter.setEnabled(!isRuning);
        panWFG.butSetFuncABC.setEnabled(!isRuning);
        panWFG.butSetRange.setEnabled(!isRuning);
        panWFG.butSetABCSelect.setEnabled(!isRuning);
        panWFG.butSetTransitTime.setEnabled(!isRuning);
        // ETP start and stop pass true here, so only the waveform Run button is toggled; the
        // waveform Run handler passes false and locks the waveform inputs and the ETP Run button
        // instead.
        if(isRunE) {
            panWFG.butRunWfg.setEnabled(!isRuning);
        } else {
            panWFG.tableABC.setEnabled(!isRuning);
            panWFG.tableTime.setEnabled(!isRuning);
            panWFG.rbut16.setEnabled(!isRuning);
            panWFG.rbut27.setEnabled(!isRuning);
            panWFG.rbut36.setEnabled(!isRuning);
            panWFG.rbutA.setEnabled(!isRuning);
            panWFG.rbutB.setEnabled(!isRuning);
            panWFG.rbutC.setEnabled(!isRuning);
            panWFG.cmbRunWfg.setEnabled(!isRuning);
            panWFG.labRunCycle.setEnabled(!isRuning);
            panWFG.txtRunCycle.setEnabled(!isRuning);
            cpts.butERun.setEnabled(!isRuning);
        }
    }

    /**
     * Chart geometry: x1,y1 top-left and x2,y2 bottom-right of the plot, integer axis ranges, and
     * RowStart and RowEnd as the visible sample window counted back from the newest sample.
     */
    class Box {
        float ColWidth, RowHeight;
        int x1, x2, y1, y2, LineCols, LineRows, Width, Height;
        /**
         * The window starts at the newest 30 samples, matching zoom index 16.
         */
        int currMax, currMin, voltMax, voltMin, powerMax, powerMin, AhMax, AhMin, RowStart=0, RowEnd=30;

        /**
         * Scans non-null samples for the minimum and maximum of volts, amps and watts and turns
         * them into integer axes padded by 1 (power by 10% plus 2), floored at 0 and widened to an
         * even span. For example 4.2 to 12.7 V gives 3 to 13 V, a span of 10.
         */
        void initVCP_MaxMin(LOG log) {
            float vSinMax=0, vSinMin=100, cSinMax=0, cSinMin=100, wSinMax=0, wSinMin=1000;
            for(int i=0; i<log.arr.size(); i++) {
                if(log.arr.get(i)==null) continue;
                if(log.arr.get(i).getVolt() > vSinMax) vSinMax = log.arr.get(i).getVolt();
                if(log.arr.get(i).getVolt() < vSinMin) vSinMin = log.arr.get(i).getVolt();
                if(log.arr.get(i).getCurr() > cSinMax) cSinMax = log.arr.get(i).getCurr();
                if(log.arr.get(i).getCurr() < cSinMin) cSinMin = log.arr.get(i).getCurr();
                float SinW=log.arr.get(i).getVolt()*log.arr.get(i).getCurr();
                if(SinW > wSinMax) wSinMax = SinW;
                if(SinW < wSinMin) wSinMin = SinW;
            }
            if(vSinMax>0) {
                voltMax = (int)vSinMax+1;
                voltMin = (int)vSinMin-1;
                if (voltMin < 0) voltMin = 0;
                if((voltMax-voltMin)%2!=0) voltMax++;
                currMax = (int)cSinMax+1;
                currMin = (int)cSinMin-1;
                if (currMin < 0) currMin = 0;
                if((currMax-currMin)%2!=0) currMax++;
                powerMax = (int)(wSinMax*1.1)+2;
                powerMin = (int)wSinMin-1;
                if (powerMin < 0) powerMin = 0;
                if((powerMax-powerMin)%2!=0) powerMax++;
            } else {
                // A series with no positive voltage, empty included, gets 0 to 2 V, 0 to 2 A and 0
                // to 4 W.
                voltMax=2;voltMin=0;
                currMax=2;currMin=0;
                powerMax=4;powerMin=0;
            }
        }
        void setBox(int pageWidth, int pageHeight) {
            // Returns without changes while tableETP has one row or fewer, which keeps the
            // previous layout.
            if(tableETP.getRowCount() <= 1) return;
            x1 = 70;
            x2 = pageWidth - 110;
            y2 = pageHeight - 80;
            Width = x2 - x1;
            y1 = 80;
            Height = y2 - y1;
            // The step width spreads the window across the plot width; a width of 600 and a window
            // of 30 samples give 20 pixels per step.
            LineCols = RowEnd - RowStart + 1;
            ColWidth = (float)Width / (LineCols - 1);
            RowHeight = (float)Height / LineRows;
        }
    }
	/**
	 * 波形(最底部的波形竖线和label)打印内容
	 */
	class PrintContent_WFG implements Printable {
		@Override
		public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
			// A single page; the size comes from app.PrintPageWidth and PrintPageHeight, set by
			// the Print handler before printing.
			if(pageIndex>0) return Printable.NO_SUCH_PAGE;
			print_WFG(graphics, app.PrintPageWidth, app.PrintPageHeight);
			return Printable.PAGE_EXISTS;
		}
	}
	/**
	 * ETP,ITP,IPM打印内容
	 */
	class PrintContent_EI implements Printable {
		/**
		 * Prints the ITP, ETP or preset table of the selected tab on one page.
		 */
		@Override
		public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
			if(pageIndex>0) return Printable.NO_SUCH_PAGE;
			print_ItpEtpIpm(graphics, app.PrintPageWidth, app.PrintPageHeight);
			return Printable.PAGE_EXISTS;
		}
	}
	/**
	 * Log打印内容
	 */
	class PrintContent_LOG implements Printable {
		/**
		 * Prints the same series the screen shows, in paper style.
		 */
		public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
			if(pageIndex > 0) return Printable.NO_SUCH_PAGE;
            if(cpts.rbtNow.isSelected()) print_LOG(g,logN,app.PrintPageWidth,app.PrintPageHeight,true); else print_LOG(g,logO,app.PrintPageWidth,app.PrintPageHeight,true);
	        return Printable.PAGE_EXISTS;
		}
	}
	/**
	 * 所有按键在此listen
	 */
	class ButActionListener implements ActionListener {

		private String source;

		ButActionListener(String source) {
			this.source = source;
		}

		@Override
		public void actionPerformed(ActionEvent arg0) {

			// Dispatches on the source string. Branches that need the device only set an app flag;
			// the Runner does the work on its next pass.
			if (source.equals("butSetVCO")) {
				app.runCmdSetVCO = true;
				// A manual Set selects slot 3 (the D radio) for every model except the 8080.
				if (!ps.getModel().endsWith("8080"))
					ps.setABCSelected(3);

			} else if (source.equals("butSave")) {
				String fileName;
				// The default name is the tab name plus an English time stamp with the pattern
				// MMM.dd.yyyy-hh.mm.ss and a .csv suffix.
				fileName = panTab.getSelectedComponent().getName() + "-"
						+ new SimpleDateFormat(
								"MMM.dd.yyyy-hh.mm.ss", Locale.ENGLISH)
								.format(new Date()) + ".csv";
				FileDialog dia = new FileDialog(FrmPSCS.this);
				dia.setFile(fileName);
				dia.setMode(FileDialog.SAVE);
				dia.setVisible(true);
				if (dia.getFile() != null) {
					fileName = dia.getFile();
					fileName = fileName.trim();
					// A trailing dot is dropped and .csv ensured, so "run." becomes "run.csv".
					if (fileName.substring(fileName.length() - 1).equals(".")) {
						fileName = fileName.substring(0, fileName.length() - 1);
					}
					if (!fileName.endsWith(".csv")) {
						fileName = fileName + ".csv";
					}
					dia.setFile(fileName);
					// The LOG tab saves the series that is currently shown.
					if (panTab.getSelectedComponent().getName().equals("LOG")) {
						if (cpts.rbtNow.isSelected()) {
							fileSave(dia.getDirectory() + dia.getFile(), logN);
						} else {
							fileSave(dia.getDirectory() + dia.getFile(), logO);
						}
					} else {
						fileSave(dia.getDirectory() + dia.getFile(), null);
					}
				}
			} else if (source.equals("butOpen")) {
				FileDialog dia = new FileDialog(FrmPSCS.this, "Open",
						FileDialog.LOAD);
				dia.setMode(FileDialog.LOAD);
				dia.setVisible(true);
				if (dia.getFile() != null) {
					if (panTab.getSelectedComponent().getName().equals("WFG")
							|| panTab.getSelectedComponent().getName()
									.equals("ITP")
							|| panTab.getSelectedComponent().getName()
									.equals("ETP")
							|| panTab.getSelectedComponent().getName()
									.equals("IPM"))
						fileOpen(dia.getDirectory() + dia.getFile(), null);
					else if (panTab.getSelectedComponent().getName()
							.equals("LOG")) {// butOpen(Log)
						fileOpen(dia.getDirectory() + dia.getFile(), logO);
						// After loading a log the chart ranges are recomputed and the window
						// resets to the newest 30 samples with zoom index 16, the entry of zoom
						// that equals 30.
						box.initVCP_MaxMin(logO);
						box.RowStart = 0;
						box.RowEnd = 30;
						cpts.sliZoom.setValue(16);
						panLog.repaint();
					}
				}
				panLog.repaint();
			}
			else if (source.equals("butPrint")) {
				if (panTab.getSelectedComponent().getName().equals("ITP")
						|| panTab.getSelectedComponent().getName()
								.equals("ETP")
						|| panTab.getSelectedComponent().getName()
							.equals("IPM")){
					PrintContent_EI p = new PrintContent_EI();
					// 首先获得一个PrinterJob类的一个实例
					PrinterJob printerJob = PrinterJob.getPrinterJob();
					if (printerJob.printDialog()) {
						// The page comes from another PrinterJob's default page turned to
						// landscape; its size is stored in app for the Printable classes and also
						// passed as the printable area.
						PrinterJob pj = PrinterJob.getPrinterJob();
						PageFormat pf = pj.defaultPage();
						pf.setOrientation(PageFormat.LANDSCAPE);
						app.PrintPageWidth = (int) pf.getWidth();
						app.PrintPageHeight = (int) pf.getHeight();
						printerJob.setPrintable(p, pf);
						try {
							PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
							attributes.add(new MediaPrintableArea(0, 0, app.PrintPageWidth, app.PrintPageHeight, MediaPrintableArea.INCH));
							printerJob.print(attributes);
						} catch (PrinterException pe) {
							JOptionPane.showMessageDialog(FrmPSCS.this, pe.getMessage(), app.name, JOptionPane.ERROR_MESSAGE);
						}
					}
				}
				else if (panTab.getSelectedComponent().getName().equals("WFG")
						|| panTab.getSelectedComponent().getName()
								.equals("LOG")) {
					Printable p = null;
					// 使p引用上面定义的两个类中的一个,以打印不同的内容
					if (panTab.getSelectedComponent().getName().equals("WFG")) {
						p = new PrintContent_WFG();
					}
					else if (panTab.getSelectedComponent().getName().equals("LOG")) {
						p = new PrintContent_LOG();
					}
					// 首先获得一个PrinterJob类的一个实例
					PrinterJob printerJob = PrinterJob.getPrinterJob();
					if (printerJob.printDialog()) {
						PrinterJob pj = PrinterJob.getPrinterJob();
						PageFormat pf = pj.defaultPage();
						pf.setOrientation(PageFormat.LANDSCAPE);
						app.PrintPageWidth = (int) pf.getWidth();
						app.PrintPageHeight = (int) pf.getHeight();
						printerJob.setPrintable(p, pf);
						try {
							PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
							attributes.add(new MediaPrintableArea(0, 0, app.PrintPageWidth, app.PrintPageHeight, MediaPrintableArea.INCH));
							printerJob.print(attributes);
						} catch (PrinterException pe) {
							JOptionPane.showMessageDialog(FrmPSCS.this, pe.getMessage(), app.name, JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			} else if (source.equals("rbtNow_rbtLog")) {
				// Switches the chart to the chosen series, recomputes its ranges and shows that
				// series' description.
				if (cpts.rbtNow.isSelected()) {
					box.initVCP_MaxMin(logN);
					cpts.txtDescL.setText(logN.desc);
				} else {
					box.initVCP_MaxMin(logO);
					cpts.txtDescL.setText(logO.desc);
				}
				panLog.repaint();
			} else if (source.equals("butERun")) {
				// Stopping asks the Runner to restore the voltage, current and output saved at
				// start; starting resets the cycle counter and plans the run.
				if (app.isRunETP) {
					runETP.runStop(false);
					app.runCmdSetVC_old = true;
				} else {
					if (!ps.getModel().endsWith("8080")) {
						ps.setABCSelected(3);
					}
					runETP.currRunCycleIndex = 0;
					runETP.runStart();
				}
			} else if (source.equals("butEClear")) {
				// Clears all 20 rows to zero with output on; Run stays disabled until a valid
				// program is entered.
				for (int rowE = 0; rowE < 20; rowE++) {
					tableETP.setValueAt(0.0f, rowE, 1);
					tableETP.setValueAt(0.0f, rowE, 2);
					tableETP.setValueAt("0:00:00", rowE, 3);
					tableETP.setValueAt(true, rowE, 4);
				}
				cpts.txtDescE.setText("");
				runButEnable.setRunTable(false);
			} else if (source.equals("butMSet")) {
				app.runCmdSetM = true;
			} else if (source.equals("butMRead")) {
				app.runCmdReadM = true;
			} else if (source.equals("butMClear")) {
				tableIPM_dtm.setValueAt(0.0f, 0, 1);
				tableIPM_dtm.setValueAt(0.0f, 0, 2);
				tableIPM_dtm.setValueAt(0.0f, 1, 1);
				tableIPM_dtm.setValueAt(0.0f, 1, 2);
				tableIPM_dtm.setValueAt(0.0f, 2, 1);
				tableIPM_dtm.setValueAt(0.0f, 2, 2);
				cpts.txtDescM.setText("");
				cpts.butMSet.setEnabled(false);
			} else if (source.equals("cmbLang")) {
				// The bundle name comes from mapLang; the new texts apply at once and the choice
				// is saved as the default.
				lang = ResourceBundle.getBundle(mapLang.get(cmbLanguage.getSelectedItem().toString()));
				refreshLanguage();
				saveLangChoose();
			} else if (source.equals("cmbCommPort")) {
				// Client 327 changes port by marking the link down and asking the Runner to
				// reconnect on the new port.
				app.ConnectOK = false;
				conn.setCommPort(cmbCommPort.getSelectedItem().toString());
				app.setRunNewPort(true);
			} else if (source.equals("butSetDefault")) {
				// Defaults: 3 s sampling and both limits at their sliders' maximum.
				cpts.sliSampling.setValue(3);
				try {
					cpts.sliUVL.setValue(cpts.sliUVL.getMaximum());
					cpts.sliUCL.setValue(cpts.sliUCL.getMaximum());
				} catch (NullPointerException e) {
				}
			} else if (source.equals("butSetOK")) {
				// runCmdUWL makes the Runner send the limit values; a changed sampling time
				// restarts the live log only after a Yes, otherwise the old sampling stays.
				app.runCmdUWL = true;
				if (app.getSampling() != cpts.sliSampling.getValue()) {
					String ms = lang.getString("Lang_To_change_sampling_time_NOW") + "\n"
							+ lang.getString("Lang_Will_erase_existing_sampled_data") + "\n\n"
							+ lang.getString("Lang_Are_you_sure_you_want_to_do_it") + "\n\n";
					int cont = JOptionPane.showConfirmDialog(null, ms, "", JOptionPane.YES_NO_OPTION);
					if (cont == JOptionPane.YES_OPTION) {
						initLogN();
					}
				}
			} else if (source.equals("rbtSetM")) {
				setBut_SetEnabled_butMSet();
			} else if (source.equals("butMoveL")) {
				// The move and zoom buttons step the slider; a zoom change fires the sliZoom
				// listener, which moves the window itself.
				if (cpts.sliMove.getValue() > cpts.sliMove.getMinimum()) {
					cpts.sliMove.setValue(cpts.sliMove.getValue() - 1);
				}
				setSliMove();
			} else if (source.equals("butMoveR")) {
				if (cpts.sliMove.getValue() < cpts.sliMove.getMaximum()) {
					cpts.sliMove.setValue(cpts.sliMove.getValue() + 1);
				}
				setSliMove();
			} else if (source.equals("butZoomL")) {
				if (cpts.sliZoom.getValue() > cpts.sliZoom.getMinimum()) {
					cpts.sliZoom.setValue(cpts.sliZoom.getValue() - 1);
				}
			} else if (source.equals("butZoomR")) {
				if (cpts.sliZoom.getValue() < cpts.sliZoom.getMaximum()) {
					cpts.sliZoom.setValue(cpts.sliZoom.getValue() + 1);
				}
			} else if (source.equals("cmbConnect")) {
				// 自动加载连接列表时不处理
				if (cmbConnectName.autoLoad) {
					return;
				}
				lcd.setData(null);
				// An SDP-3 connection gets SYST:LOC before the switch.
				if (app.ConnectOK && ps.getModel().startsWith("SDP-3")) {
					conn.send("SYST:LOC");
				}
				app.ConnectOK = false;
				app.currConnect = cmbConnectName.getCurrBeanConnectInfo();
				rw.setCONNECTNAME(cmbConnectName.getSelectedItem().toString());
				if (app.currConnect != null && conn != null) {
					// Runner access pauses while the old link closes, 500 ms before and 200 ms
					// after the close, then the new connection type is applied and access resumes;
					// setRunNewPort makes the Runner connect on its next pass.
					app.isRunerAutoAccess = false;
					try {
						Thread.sleep(500L);
					} catch (InterruptedException e) {
					}
					conn.close();
					try {
						Thread.sleep(200L);
					} catch (InterruptedException e) {
					}
					closeConnection();
					conn.setConnectionType(app.currConnect);
					app.isRunerAutoAccess = true;
				}
				app.setRunNewPort(true);
			} else if (source.equals("butEditConnect")) {
				panConnectTableEdit.setVisible(!panConnectTableEdit.isVisible());
				// 打开编辑表时选中当前连接所在的行
				if (panConnectTableEdit.isVisible()
						&& cmbConnectName.getSelectedItem() != null) {
					// Selects the editor row whose name matches the chosen connection and scrolls
					// it into view; only the first match is used.
					for (int row = 0; row < panConnectTableEdit.table.getRowCount(); row++) {
						String connName = (String) panConnectTableEdit.table.getValueAt(row, 0);
						if (connName != null
								&& connName.equals(cmbConnectName.getSelectedItem().toString())) {
							panConnectTableEdit.table.getSelectionModel()
									.setSelectionInterval(row, row);
							panConnectTableEdit.table.changeSelection(row, 0, false, true);
							return;
						}
					}
				}
			}
		}
	}

	class MyChangeListener implements ChangeListener {
		private String source;
		MyChangeListener( String source ) {
			this.source = source;
		}

		/**
		 * Dispatches on the source string; several branches write back to the control that
		 * triggered them and rely on an equality check to stop the loop.
		 */
		public void stateChanged( ChangeEvent event ) {
			int val = 0;
			float scaledValue = 0.0f;
			String s = "";
			int arrSize = 0;

			if( source.equals( "sliVolt" ) ) {
				// While the text box has focus the typed text drives the slider, so the slider
				// does not overwrite it.
				if( !app.getFocus().equals( "txtSetV" ) ) {
					// For example slider value 123 with setting factor 10 shows 12.3.
					scaledValue = (float)((JSlider)event.getSource()).getValue() / ps.getVoltFormatSetting();
					s  = ps.getDecimalFormat( ps.getVoltFormatSetting() ).format( scaledValue );
					cpts.txtSetV.setText( s );
				}
			} else if( source.equals( "sliCurr" ) ) {
				if( !app.getFocus().equals( "txtSetC" ) ) {
					scaledValue = (float)((JSlider)event.getSource()).getValue() / ps.getCurrFormatSetting();
					s  = ps.getDecimalFormat( ps.getCurrFormatSetting() ).format( scaledValue );
					cpts.txtSetC.setText( s );
				}
			} else if( source.equals( "txtTableLogDesc" ) ) {
				if( cpts.rbtNow.isSelected() ) {
					logN.desc = cpts.txtDescL.getText();
				} else {
					logO.desc = cpts.txtDescL.getText();
				}
				panLog.repaint();
			} else if( source.equals( "sliCycle" ) ) {
				// The text is rewritten only when it differs from the slider, which ends the loop
				// with the document listener that sets the slider from the text.
				if( cpts.txtCycleE.getText().length() > 0 ) {
					val = func.getInt( cpts.txtCycleE.getText() );
				}
				if( val != ((JSlider)event.getSource()).getValue() ) {
					cpts.txtCycleE.setText( String.valueOf( ((JSlider)event.getSource()).getValue() ) );
				}
			} else if( source.equals( "txtCycle" ) ) {
				// no action
			} else if( source.equals( "tabs" ) ) {
				setLeftTabIndexPageIO();
			} else if( source.equals( "sliSampling" ) ) {
				cpts.txtSampling.setText( ((JSlider)event.getSource()).getValue() + "S" );
			} else if( source.equals( "sliCell" ) ) {
				// Slider edits apply to ETP only while no run is active; preset edits apply at any
				// time.
				if( panTab.getSelectedComponent().getName().equals( "ETP" ) && app.isRunETP == false ) {
					int i = tableETP.getSelectedColumn();
					if( i == 1 ) {
						tableETP.setValueAt( (float)sliCell.getValue() / ps.getVoltFormatDisplay(), tableETP.getSelectedRow(), tableETP.getSelectedColumn() );
					} else if( i == 2 ) {
						tableETP.setValueAt( (float)sliCell.getValue() / ps.getCurrFormatDisplay(), tableETP.getSelectedRow(), tableETP.getSelectedColumn() );
					} else if( i == 3 ) {
						if( sliCell.getValue() > (runTime.length - 1) ) {
							val = runTime[runTime.length - 1];
						} else {
							val = runTime[sliCell.getValue()];
						}
						// split seconds into h:mm:ss
						int h = (val / 3600);
						int m = (val - h * 3600) / 60;
						int s2 = (val - h * 3600) - m * 60;
						// For example 5400 seconds gives h 1, m 30, s 0 and the text 1:30:00.
						tableETP.setValueAt( h + ":" + String.format( "%02d", m ) + ":" + String.format( "%02d", s2 ), tableETP.getSelectedRow(), tableETP.getSelectedColumn() );
					}
				} else if( panTab.getSelectedComponent().getName().equals( "IPM" ) ) {
					int i = tableIPM.getSelectedColumn();
					if( i == 1 ) {
						tableIPM.setValueAt( (float)sliCell.getValue() / ps.getVoltFormatDisplay(), tableIPM.getSelectedRow(), tableIPM.getSelectedColumn() );
					} else if( i == 2 ) {
						tableIPM.setValueAt( (float)sliCell.getValue() / ps.getCurrFormatDisplay(), tableIPM.getSelectedRow(), tableIPM.getSelectedColumn() );
					} else {
						tableIPM.setValueAt( (float)sliCell.getValue(), tableIPM.getSelectedRow(), tableIPM.getSelectedColumn() );
					}

				}
			} else if( source.equals( "sliUVL" ) ) {
				// Limit texts use the setting factor, so a UVL slider value of 305 with factor 10
				// shows 30.5V.
				scaledValue = (float)((JSlider)event.getSource()).getValue() / ps.getVoltFormatSetting();
				cpts.txtUVL.setText( ps.getDecimalFormat( ps.getVoltFormatSetting() ).format( scaledValue ) + "V" );
			} else if( source.equals( "sliUCL" ) ) {
				cpts.txtUCL.setText( ps.getDecimalFormat( ps.getCurrFormatSetting() ).format( (float)((JSlider)event.getSource()).getValue() / ps.getCurrFormatSetting() ) + "A" );
			} else if( source.equals( "sliMove" ) ) {
				if( app.isZooming == false ) {
					// shift the visible log window, keeping its length
					int ts = box.RowStart;
					int te = box.RowEnd;
					int tl = (te - ts);
					int td = (te - ts) / 10;
					if( td < 1 ) {
						td = 1;
					}
					// The slider maximum maps to RowStart 0; each notch below it moves the window
					// td samples older, so a 30-sample window (td 3) at value max-2 shows samples
					// 6 to 36.
					ts = (cpts.sliMove.getMaximum() - cpts.sliMove.getValue()) * td;
					te = ts + tl;
					box.RowStart = ts;
					box.RowEnd = te;
					panLog.repaint();
				}
			} else if( source.equals( "sliZoom" ) ) {
				// widen or narrow the visible log window around its middle
				int toLen = zoom[cpts.sliZoom.getValue()];
				int ts = box.RowStart;
				int te = box.RowEnd;
				// pad splits the change in length between both ends: going from 0-30 to 60 gives
				// pad 15 and a window of -15 to 45, which is shifted to 0-60. A series shorter
				// than the window is anchored at the newest sample.
				int pad = (toLen - (te - ts)) / 2;
				arrSize = cpts.rbtNow.isSelected() ? logN.arr.size() : logO.arr.size();
				ts = ts - pad;
				te = te + pad;
				if( ts < 0 ) {
					te = te - ts;
					ts = 0;
				}
				if( arrSize < (te - ts) ) {
					te = te - ts;
					ts = 0;
				}

				box.RowStart = ts;
				box.RowEnd = te;
				// isZooming makes the slider changes in setSliMove leave the window alone;
				// setSliMove clears it again.
				app.isZooming = true;
				setSliMove();
			} else if( source.equals( "spnHMS" ) ) {
				int r = tableETP.getSelectedRow();
				int c = tableETP.getSelectedColumn();
				// The value is written only while the selected cell is the one whose popup was
				// opened.
				if( Double_click_row == r && Double_click_col == c ) {
					String timeText = "";
					Date spinnerDate = (Date)spnHMS.getValue();
					int h = spinnerDate.getHours();
					// An hour over 9 comes from the spinner wrapping: stepping down from 0 gives
					// hour 23 and 0:00:00 here, stepping up from 9 gives 10 and 9:59:59.
					if( h > 9 ) {
						timeText = hourLast == 0 ? "0:00:00" : "9:59:59";
					} else {
						timeText = timeFormat.format( spinnerDate );
						if( timeText.equals( "12:00:00" ) ) {
							timeText = "0:00:00";
						}
					}
					tableETP.setValueAt( timeText, r, c );
					Date parsedDate = null;
					try {
						parsedDate = timeFormat.parse( timeText );
					} catch( ParseException ex ) {
						// ignored
					}
					sdmHMS.setValue( parsedDate );
					// The hour is a single digit in the allowed range, so the first character is
					// the whole hour.
					hourLast = func.getInt( timeText.substring( 0, 1 ) );
				}
			}
		}
	}
	class CellRendererETP extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;
		Color colorB1 = new Color( 242, 242, 242 );
		Color colorB2 = new Color( 229, 229, 229 );
		Color colorFore = null;
		Color colorGreen = new Color( 0, 127, 0 );
		/**
		 * Renders every ETP cell and, on each call, re-checks the active rows and updates
		 * runButEnable. Rows before the first 0:00:00 time are active: valid values are green and
		 * out-of-range ones red; later rows are black. The row just sent during a run is
		 * highlighted.
		 */
		public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column ) {
			float cellValue = 0;
			float otherValue = 0;
			boolean isRunRow = false;
			if( app.isRunETP ) {
				// The highlighted row is the one before currRunRow; after a wrap, when currRunRow
				// is 0, it is the last valid row. With three valid rows and index 4 the
				// highlighted row is 0.
				int currRunRow = runETP.runAllRowIndex % runETP.rowValid;
				if( row == (runETP.rowValid - 1) && currRunRow == 0 && runETP.runAllRowIndex > 0 ) {
					isRunRow = true;
				} else if( row == (currRunRow - 1) && runETP.runAllRowIndex > 0 ) {
					isRunRow = true;
				}

			}
			// The output column is drawn as a fresh checkbox with the same stripe or run highlight
			// as the rest of the row.
			if( column == table.getColumnCount() - 1 ) {
				JCheckBox cpt = new JCheckBox();
				cpt.setOpaque( true );
				cpt.setHorizontalAlignment( JCheckBox.CENTER );
				cpt.setSelected( ((Boolean)value).booleanValue() );
				if( isRunRow ) {
					cpt.setBackground( app.colorTableSelectBackGround );
				} else {
					cpt.setBackground( row % 2 == 1 ? colorB1 : Color.WHITE );
				}
				return (cpt);
			}
			// the first row with a zero run time ends the active rows
			int inactiveRow = 20;
			for( int r = 0; r < table.getRowCount(); r++ ) {
				if( table.getValueAt( r, 3 ).toString().equals( "0:00:00" ) ) {
					inactiveRow = r;
					break;
				}
			}
			boolean isRun = true;
			boolean all = true;
			float v = 0.0f;
			float c = 0.0f;
			// A voltage limit of zero keeps Run disabled.
			if( ps.getUwl().getVolt() == 0.0f ) {
				isRun = false;
			}
			// all stays true only when no active row is valid, and isRun falls on any invalid
			// active row, so Run needs at least one active row and every active row valid.
			for( int i = 0; i < inactiveRow; i++ ) {
				v = func.getFloat( table.getValueAt( i, 1 ).toString() );
				c = func.getFloat( table.getValueAt( i, 2 ).toString() );
				if( v >= ps.getMin().getVolt() && v <= ps.getUwl().getVolt() && c >= 0.0f && c <= ps.getUwl().getCurr() && v * c <= ps.getMaxPower() ) {
					all = false;
				} else {
					isRun = false;
				}
			}
			runButEnable.setRunTable( !all && isRun );

			colorFore = colorGreen;
			// Inactive rows are black and only reformatted, not checked.
			if( row >= inactiveRow ) {
				colorFore = Color.BLACK;
				if( column == 1 || column == 2 ) {
					cellValue = func.getFloat( value.toString() );
				}
			} else {
				if( column == 1 ) {
					cellValue = func.getFloat( value.toString() );
					if( cellValue < ps.getMin().getVolt() || cellValue > ps.getUwl().getVolt() ) {
						colorFore = Color.red;
					} else {
						otherValue = func.getFloat( table.getValueAt( row, 2 ).toString() );
						if( cellValue * otherValue > ps.getMaxPower() ) {
							colorFore = Color.red;
						}
					}
				} else if( column == 2 ) {
					cellValue = func.getFloat( value.toString() );
					if( cellValue > ps.getUwl().getCurr() ) {
						colorFore = Color.red;
					} else {
						otherValue = func.getFloat( table.getValueAt( row, 1 ).toString() );
						if( cellValue * otherValue > ps.getMaxPower() ) {
							colorFore = Color.red;
						}
					}
				}
			}

			if( isRunRow ) {
				setBackground( app.colorTableSelectBackGround );
			} else {
				if( column == 0 ) {
					setBackground( row % 2 == 1 ? colorB2 : colorB1 );

				} else {
					setBackground( row % 2 == 1 ? colorB1 : Color.WHITE );
				}
			}

			if( column > 0 ) {
				setForeground( colorFore );
			}

			if( column == 0 ) {
				setHorizontalAlignment( JLabel.CENTER );
			}
			if( column == 1 ) {
				// cellValue is set only for columns 1 and 2, which are the only columns reformatted
				// here.
				value = ps.getDecimalFormat( ps.getVoltFormatSetting() ).format( cellValue );
			} else if( column == 2 ) {
				value = ps.getDecimalFormat( ps.getCurrFormatSetting() ).format( cellValue );
			}
			return (super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column ));

		}
	}

	/**
	 * Column 0 returns the row's radio button itself; when the user has selected a cell in column
	 * 0, that row's preset becomes the selected radio. Other columns are shown in display
	 * decimals, green when the pair is valid and nonzero, black when zero, red when the pair is
	 * invalid.
	 */
	class ColumnRendererIPM extends DefaultTableCellRenderer {
		float flo1;
		private static final long serialVersionUID = 1L;
		public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column ) {
			if( column == 0 ) {
				int currRow = table.getSelectedRow();
				if( currRow >= 0 ) {
					if( table.getSelectedColumn() == 0  ) {
						cpts.rbtSetM1.setSelected( currRow == 0 );
						cpts.rbtSetM2.setSelected( currRow == 1 );
						cpts.rbtSetM3.setSelected( currRow == 2 );
						setBut_SetEnabled_butMSet();
					}
				}
				return (Component)value;
			} else {
				float v = func.getFloat( table.getValueAt( row, 1 ).toString() );
				float c = func.getFloat( table.getValueAt( row, 2 ).toString() );
				String valueNew = column == 1 ? ps.getDecimalFormat( ps.getVoltFormatDisplay() ).format( v ) : ps.getDecimalFormat( ps.getCurrFormatDisplay() ).format( c );

				// The voltage and current pair is checked together, so a valid voltage turns red
				// when the current or the power is out of range.
				if( v >= ps.getMin().getVolt() && v <= ps.getUwl().getVolt() && c >= 0.0f && c <= ps.getUwl().getCurr() && v * c <= ps.getMaxPower() ) {
					if( column == 1 ) {
						if( v < ps.getMin().getVolt() || v > ps.getUwl().getVolt() ) {
							setForeground( Color.red );
						} else {
							if( v > 0.0f ) {
								setForeground( new Color( 0, 127, 0 ) );
							} else {
								setForeground( Color.BLACK );
							}
						}
					} else if( column == 2 ) {
						if( c > ps.getUwl().getCurr() ) {
							setForeground( Color.red );
						} else {
							if( c > 0.0f ) {
								setForeground( new Color( 0, 127, 0 ) );
							} else {
								setForeground( Color.BLACK );
							}
						}
					}
				} else {
					setForeground( Color.red );
				}
				setHorizontalAlignment( JLabel.LEFT );

				return (super.getTableCellRendererComponent( table, valueNew, isSelected, hasFocus, row, column ));
			}
		}

	}
	
	class MyFocusListener implements FocusListener {
		@Override
		public void focusGained(FocusEvent ev) {
			// Records which set-point box has focus so the slider listeners leave it alone, and
			// selects the whole text so typing replaces it.
			if(ev.getSource()==cpts.txtSetV) {
				app.setFocus("txtSetV");
				cpts.txtSetV.setSelectionStart(0);
				cpts.txtSetV.setSelectionEnd(cpts.txtSetV.getText().length());
			}
			else if(ev.getSource()==cpts.txtSetC) {
				app.setFocus("txtSetC");
				cpts.txtSetC.setSelectionStart(0);
				cpts.txtSetC.setSelectionEnd(cpts.txtSetC.getText().length());					
			}
			else if(ev.getSource()==cpts.txtRunStartRow) {
				cpts.txtRunStartRow.setSelectionStart(0);
				cpts.txtRunStartRow.setSelectionEnd(cpts.txtRunStartRow.getText().length());									
			}
			else if(ev.getSource()==cpts.txtRunEndRow) {
				cpts.txtRunEndRow.setSelectionStart(0);
				cpts.txtRunEndRow.setSelectionEnd(cpts.txtRunEndRow.getText().length());									
			}
			else if(ev.getSource()==cpts.txtCycleI) {
				cpts.txtCycleI.setSelectionStart(0);
				cpts.txtCycleI.setSelectionEnd(cpts.txtCycleI.getText().length());									
			}
		}
		@Override
		public void focusLost(FocusEvent ev) {
			// Focus loss clears the focus marker, then clamps and reformats the value and moves
			// the matching slider.
			app.setFocus("");
			if(ev.getSource()==cpts.txtSetV) {
				try {
					float f = func.getFloat(cpts.txtSetV.getText());
					if(f>ps.getUwl().getVolt()) f = ps.getUwl().getVolt();
					if(f<0) f = 0;
					// The value is shown with the decimals of the setting, as the slider shows it.
					cpts.txtSetV.setText(ps.getDecimalFormat(ps.getVoltFormatSetting()).format(f));
					// For example 12.34 V with setting factor 10 rounds to slider value 123 and
					// shows 12.3.
					int intVal = Math.round(f * ps.getVoltFormatSetting());
					if(intVal < cpts.sliVolt.getMinimum()) cpts.sliVolt.setValue(cpts.sliVolt.getMinimum());
					else if(intVal > cpts.sliVolt.getMaximum()) cpts.sliVolt.setValue(cpts.sliVolt.getMaximum());
					else 
					cpts.sliVolt.setValue(intVal);
				} catch(Exception e) {}
			}
			else if(ev.getSource()==cpts.txtSetC) {
				try {
					float f = func.getFloat(cpts.txtSetC.getText());
					if(f>ps.getUwl().getCurr()) {
						cpts.txtSetC.setText(""+ps.getUwl().getCurr());
						f = ps.getUwl().getCurr();
					}
					if(f<0) f = 0;
					cpts.txtSetC.setText(ps.getDecimalFormat(ps.getCurrFormatSetting()).format(f));
					int intVal = Math.round(f * ps.getCurrFormatSetting());
					if(intVal < cpts.sliCurr.getMinimum()) cpts.sliCurr.setValue(cpts.sliCurr.getMinimum());
					else if(intVal > cpts.sliCurr.getMaximum()) cpts.sliCurr.setValue(cpts.sliCurr.getMaximum());
					else 
					cpts.sliCurr.setValue(intVal);
				} catch(Exception e) {}
			}
			else if(ev.getSource()==cpts.txtRunStartRow) {
				// The start row is kept between 1 and 20 and not after the end row; the end row is
				// kept at most 20 and not before the start.
				int rowS = func.getInt(cpts.txtRunStartRow.getText());
				int rowE = func.getInt(cpts.txtRunEndRow.getText());
				if(rowS<1) rowS = 1;
				if(rowS>20) rowS = 20;
				if(rowS>rowE) rowS = rowE;
				cpts.txtRunStartRow.setText(""+rowS);
			}
			else if(ev.getSource()==cpts.txtRunEndRow) {
				int rowS = func.getInt(cpts.txtRunStartRow.getText());
				int rowE = func.getInt(cpts.txtRunEndRow.getText());
				if(rowE>20) rowE = 20;
				if(rowS>rowE) rowE = rowS;
				cpts.txtRunEndRow.setText(""+rowE);									
			}
			else if(ev.getSource()==cpts.txtCycleI) {
				// The ITP cycle count is kept between 1 and 999.
				int c = func.getInt(cpts.txtCycleI.getText());
				if(c<1) c = 1;
				if(c>999) c = 999;
				cpts.txtCycleI.setText(""+c);									
			}
		}
	}

	/**
	 * Each pass about every 200 ms, outside factory mode and with access enabled, handles the
	 * first pending request in a fixed order (new port, limits, setting read, set point, restore,
	 * waveform, ITP, ETP step, program, presets, output toggle), polls readings every sixth pass
	 * and adds a live log sample when one is due.
	 */
	class Runner implements Runnable {
		/**
		 * Counts passes from 1; when it passes 5 the readings are polled and the count restarts.
		 */
		int     runIndex = 1;	
		/**
		 * Consecutive failed polls; after more than three the LCD is blanked.
		 */
		int  	getdErrCount = 0;
		
		String  strRead;

		/**
		 * Starts non-null, so a lost connection at the first poll triggers a reconnect request.
		 */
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
							// A setting above a new limit is lowered to that limit before the
							// limits themselves are written.
							boolean changeSetting = false;
							float fSetV = ps.getSetting().getVolt();
							// The limits are read back from the settings text boxes, with their
							// unit suffix removed.
							float fUvlV = func.getFloat(cpts.txtUVL.getText().replace("V", ""));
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
								// SSP-8 models read back the setting of the currently selected A/B/C
								// slot; SSP-9 numbers its slots otherwise and reads the selected one
								// with GETS.
								if (ps.getModel().startsWith("SSP-8")) {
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
						// The stored limits are refreshed from the device after writing, and the
						// ETP table is repainted so its renderer re-checks against them.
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
						// The sliders hold set points in setting steps; 123 with factor 10 is 12.3
						// V.
						float flv = (float) cpts.sliVolt.getValue() / ps.getVoltFormatSetting();
						float flc = (float) cpts.sliCurr.getValue() / ps.getCurrFormatSetting();
						// A product over the power ceiling is refused with a dialog; 30 V at 10 A
						// is 300 W, refused under a 200 W ceiling.
						if ((flv * flc) > ps.getMaxPower()) {
							String msg = lang.getString("Lang_Power_greater_than_%w_the_setting_is_invalid");
							msg = msg.replace("%", Integer.toString((int) ps.getMaxPower()));
							JOptionPane.showMessageDialog(new Frame(), msg, app.name, JOptionPane.ERROR_MESSAGE);
							ps.setSetting(ps.getSetting());// 恢復為 setting
						} else {
							// The setting and output are stored only when the reply contains OK.
							if (cmdSet.setVoltageCurrentOutput(flv, flc, cpts.rbtOn.isSelected()).indexOf("OK") >= 0) {
								ps.setOutput(cpts.rbtOn.isSelected());
								ps.setSetting(new PairVC(flv, flc));
								// 型號 8xxx (8080 除外) 設定後選取 D
								if (ps.getModel().startsWith("SSP-8") && !ps.getModel().endsWith("8080")) {
									panWFG.rbutD.setSelected(true);
								}
							}
						}
						app.runCmdSetVCO = false;
					} else if (app.runCmdSetVC_old) {
						// A row still being sent when Stop was pressed may have written the run
						// status again, so it is cleared here, after that row.
						cpts.labStbDesc.setText("");
						// When output was on before the run, one combined command restores
						// everything; otherwise voltage, current and output off go separately and
						// only the last reply decides whether the state is stored.
						if (app.oldOutput) {
							strRead = cmdSet.setVoltageCurrentOutput(app.oldSettingVC.getVolt(),
									app.oldSettingVC.getCurr(), app.oldOutput);
						} else {
							strRead = cmdSet.setVoltage(app.oldSettingVC.getVolt());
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
						// The range radio selects channel 0 to 2; an accepted SCHA command
						// requests a reconnect so the new limits are read back.
						int cha = -1;
						if (panWFG.rbut16.isSelected()) {
							cha = 0;
						} else if (panWFG.rbut27.isSelected()) {
							cha = 1;
						} else if (panWFG.rbut36.isSelected()) {
							cha = 2;
						}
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
						// The A to C radio is sent as SABC with the slot number; the flag stays
						// set until the device answers OK, so a failed send is retried on later
						// passes.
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
								i++;
							} // SSP-9 系列的通道編號由 1 開始
							if (conn.send("SABC" + i).indexOf("OK") >= 0) {
								ps.setABCSelected(ps.getModel().startsWith("SSP-9") ? i - 1 : i);// 0:A, 1:B, 2:C
								ps.setSetting(cmdSet.getSetting(i));
								app.isSetABC_Select = false;
							}
						}
					} else if (app.isRunWFG) {
						// Toggles the waveform run: stopping sends STOP, retried once; starting
						// uploads the steps, turns output on and starts the run. isRunWFGing flips
						// only when the last reply has OK.
						String lineStr = "";
						if (app.isRunWFGing) {
							lineStr = conn.send("STOP");
							if (lineStr.indexOf("OK") < 0) {
								lineStr = conn.send("STOP");
							}
						} else {
							saveSetFuncABC();
							if (app.currConnect.getModel().startsWith("SSP-9")) {
								// The first word of the combo item is the port number, sent as two
								// digits, so an item starting with 3 sends RUNP03 and RPOI03.
								String[] arr = panWFG.cmbRunWfg.getSelectedItem().toString().split(" ");
								int port = func.getInt(arr[0]);
								if (conn.send("SOUT1").indexOf("OK") >= 0) {
									ps.setOutput(true);
								}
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
								// Characters 0 and 2 of the item become digits by subtracting 65,
								// the code of 'A', so "A-C" sends RUNP02.
								lineStr = conn.send("RUNP" + (runStr.getBytes()[0] - 65)
										+ (runStr.getBytes()[2] - 65));
								if (lineStr.indexOf("OK") < 0) {
									lineStr = conn.send("RUNP" + (runStr.getBytes()[0] - 65)
											+ (runStr.getBytes()[2] - 65));
								}
							}
						}
						app.isRunWFG = false;
						setButsEnable(!app.isRunWFGing, false);// 即時狀態
						if (lineStr.indexOf("OK") >= 0) {
							app.isRunWFGing = !app.isRunWFGing;
							panWFG.butRunWfg.setText(app.isRunWFGing ? lang.getString("Lang_Stop") : lang.getString("Lang_Run"));
						}
					} else if (app.isRunITP) {
						// Run or stop is chosen from the current caption of the ITP button.
						if (panITP.butRun.getText().equals(lang.getString("Lang_Run"))) {
							int start = func.getInt(cpts.txtRunStartRow.getText());
							int end = func.getInt(cpts.txtRunEndRow.getText());
							int cycle = func.getInt(cpts.txtCycleI.getText());
							// For example rows 1 to 5 with 3 cycles send PROG:START 1,5,3.
							conn.send("PROG:START " + start + "," + end + "," + cycle);
							isITP_Runing = true;
						} else {
							conn.send("PROG:STOP");
							isITP_Runing = false;
						}
						setITP_Runing(isITP_Runing);
						app.isRunITP = false;
					} else if (app.isRunETP) {// 執行 ETP
						// A step is sent at the start of the run or once the clock passes
						// runTime[runAllRowIndex], the planned start of that step; the last index
						// marks the end of the final step.
						long dt = new Date().getTime();
						if ((runETP.runAllRowIndex == 0) || (dt > runETP.runTime[runETP.runAllRowIndex])) {
							boolean o = false;
							// r is the row within the current cycle; with three valid rows, index
							// 4 sends row 1.
							int r = runETP.runAllRowIndex % runETP.rowValid;
							float v = 0, c = 0;
							if (runETP.runAllRowIndex == runETP.runTime.length - 1) {
								// At the end, output is switched off only when the output-off
								// checkbox is ticked.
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
								// Each step sends voltage, current and output in one command,
								// retried once when the reply is not exactly OK.
								strRead = cmdSet.setVoltageCurrentOutput(v, c, o);
								if (!strRead.equals("OK")) {
									strRead = cmdSet.setVoltageCurrentOutput(v, c, o);
								}
								try {
									tableETP.changeSelection(r, 0, false, true);
								} catch (ClassCastException ce) {
								}
								tableETP.repaint();
								// The cycle counter rises when the first row of a cycle is sent.
								if (runETP.runAllRowIndex % runETP.rowValid == 0) {
									runETP.currRunCycleIndex++;
								}
								// An SSP-8080 also gets SABC3 during the first four steps.
								if (runETP.runAllRowIndex < 4) {
									if (ps.getModel().equals("SSP-8080")) {
										conn.send("SABC3");
									}
								}
								if (runETP.runCycleCount == 0) {
									cpts.labStbDesc.setText(" " + lang.getString("Lang_Running_Cycle") + ": "
											+ runETP.currRunCycleIndex);
								} else {
									if (versionDevelog.equals("V2.1.6")) {
										cpts.labStbDesc.setText(" " + lang.getString("Lang_Running_Cycle") + ": "
												+ runETP.currRunCycleIndex + " / " + runETP.runCycleCount);
									} else {
										cpts.labStbDesc
												.setText(" " + lang.getString("Lang_Running_Cycle") + ": " + runETP.currRunCycleIndex
														+ " / " + runETP.runCycleCount + " ("
														+ lang.getString("Lang_Remain") + ": " + runETP.getRemainTime()
														+ ")");
									}
								}
								if (strRead.equals("OK")) {
									ps.setOutput(o);
									ps.setSetting(new PairVC(v, c));
								}
							}
							runETP.runAllRowIndex++;
							tableETP.repaint();
							// At the end a counted run stops; an endless run (count 0) is planned
							// again from now and continues.
							if (runETP.runAllRowIndex >= runETP.runTime.length) {
								if (runETP.runCycleCount > 0) {
									runETP.runStop(false);
								} else {
									runETP.runStart();// loop run
								}
							}
						}
					} else if (app.isSaveProgram) {
						// Program save and read repeat on every pass until the command set answers
						// OK.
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
						// All three presets are sent together; when a preset is selected and the
						// reply ends with OK, that slot is activated, by SABC with a 1-based
						// number on SSP-9 and by setMemoryIndex elsewhere.
						float[][] arr = new float[3][2];
						arr[0][0] = func.getFloat(tableIPM_dtm.getValueAt(0, 1).toString());// v1
						arr[0][1] = func.getFloat(tableIPM_dtm.getValueAt(0, 2).toString());// c1
						arr[1][0] = func.getFloat(tableIPM_dtm.getValueAt(1, 1).toString());// v2
						arr[1][1] = func.getFloat(tableIPM_dtm.getValueAt(1, 2).toString());// c2
						arr[2][0] = func.getFloat(tableIPM_dtm.getValueAt(2, 1).toString());// v3
						arr[2][1] = func.getFloat(tableIPM_dtm.getValueAt(2, 2).toString());// c3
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
						// Toggles the output and stores the new state only when the reply contains
						// OK.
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

					if (runIndex > 5) {
						runIndex = 1;
						if (!app.ConnectOK) {
							lcd.setData(null);
							if (vcs != null) {
								app.setRunNewPort(true);// 需要通知進行 comPort 重新連接的作業
							}
						} else {
							// The poll result feeds the LCD; a null result counts as a failed
							// read.
							vcs = cmdSet.getVoltageAndCurrentAndStatus();//// R, V, C, ST
							if (vcs != null) {
								lcd.setData(vcs);
								getdErrCount = 0;
							} else {// 每次讀取時，若不成功連續達 3 次以上，則設定 LCD 空白
								getdErrCount++;
								if (getdErrCount > 3) {
									lcd.setData(null);
									// Past 100000 the counter is cut back to 10, so it stays above
									// 3 and the LCD stays blank.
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
					// A missing start time is set now, so the first sample is taken right away.
					if (logN.startDateTime == null) {
						logN.startTime = new Date().getTime();
						logN.startDateTime = new Date();
						logN.index = 0;
					}
					// A sample is due when the clock passes start plus sampling times index
					// seconds; at 3 s sampling, sample 10 is due 30 s after start. One sample is
					// added per pass, so missed slots are caught up on later passes.
					if (dt > logN.startTime + (app.getSampling() * logN.index) * 1000) {
						logN.arr.add(lcd.getData());
						if (logN.arr.size() > 18001) {// 15 * 60 * 20 = 18000
							// The list keeps at most 18001 samples, dropping the oldest first.
							logN.arr.remove(0);
						}
						logN.index++;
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

		/**
		 * 保存自定义波形
		 * 
		 * @return 保存自定义波形时通讯的结果
		 */
		private String saveSetFuncABC() {
			// Sends the waveform steps in the form each model expects and returns the reply text:
			// for the 8080 the reply to the last command, for SSP-9 all replies joined, otherwise
			// the single reply.
			String strRe = "";
			String cmd = "";
			// The 8080 gets VOLT, CURR and SSWT per column with a zero-based index; 12.5 V at
			// factor 100 sends VOLT01250.
			if (app.currConnect.getModel().equals("SSP-8080")) {
				for (int col = 1; col <= 3; col++) {
					float v = func.getFloat(panWFG.tableABC.getValueAt(0, col).toString());
					float c = func.getFloat(panWFG.tableABC.getValueAt(1, col).toString());
					int s = func.getInt(panWFG.tableABC.getValueAt(panWFG.tableABC.getRowCount() - 1, col).toString());
					conn.send("VOLT" + (col - 1) + String.format("%04d",
							Math.round(v * ps.getVoltFormatDisplay())));
					conn.send("CURR" + (col - 1) + String.format("%04d",
							Math.round(c * ps.getCurrFormatDisplay())));
					strRe = conn.send("SSWT" + (col - 1) + String.format("%03d", s));
				}
				return strRe;
			} else if (app.currConnect.getModel().startsWith("SSP-9")) {
				for (int col = 1; col < panWFG.tableABC.getColumnCount(); col++) {
					float v = func.getFloat(panWFG.tableABC.getValueAt(0, col).toString());
					float c = func.getFloat(panWFG.tableABC.getValueAt(1, col).toString()) / ps.getMachines();
					int s = func.getInt(panWFG.tableABC.getValueAt(panWFG.tableABC.getRowCount() - 1, col));
					// SSP-9 gets SWFP, a two-digit step number, four digits of voltage in setting
					// steps and four digits of seconds per column.
					cmd = "SWFP";
					cmd = cmd + String.format("%02d", col);
					cmd = cmd + String.format("%04d", Math.round(v * ps.getVoltFormatSetting()));
					cmd = cmd + String.format("%04d", s);
					strRe += conn.send(cmd);
				}
				return strRe;
			} else {
				// Other models get one SETM command with eleven characters per column: four of
				// voltage, four of current and three of seconds.
				for (int col = 1; col <= 3; col++) {
					float v = func.getFloat(panWFG.tableABC.getValueAt(0, col).toString());
					float c = func.getFloat(panWFG.tableABC.getValueAt(1, col).toString());
					int s = func.getInt(panWFG.tableABC.getValueAt(panWFG.tableABC.getRowCount() - 1, col).toString());
					cmd += String.format("%04d", Math.round(v * ps.getVoltFormatDisplay()));
					cmd += String.format("%04d", Math.round(c * ps.getCurrFormatDisplay()));
					cmd += String.format("%03d", s);
				}
				return conn.send("SETM" + cmd);
			}
		}

		private String SaveSetTime() {
			String reStr = "";
			// Each transit time is sent as SDLT, the column 0 to 5 and two-digit seconds, so
			// column 2 at 5 s sends SDLT205.
			for (int col = 0; col <= 5; col++) {
				int s = func.getInt(panWFG.tableTime.getValueAt(0, col).toString());
				reStr += conn.send("SDLT" + col + String.format("%02d", s));
			}
			return reStr;
		}
	}// class Runner implements Runnable
	
	class MyKeyListener implements KeyListener {
		private String name;
		
		MyKeyListener(String name) {
			this.name = name;	
		}
		
		@Override
		public void keyTyped(KeyEvent ev) {
			// Key filters: the cycle box accepts digits and backspace, the set-point boxes accept
			// digits and one decimal separator, and Enter moves focus from voltage to current to
			// the Set button.
			if(name.equals("txtCycle")) {
				// Setting the key char to 0 suppresses a character that is not a digit or
				// backspace.
				if((ev.getKeyChar()<'0' || ev.getKeyChar()>'9') && ev.getKeyChar()!=KeyEvent.VK_BACK_SPACE ) ev.setKeyChar((char)0);
			}
			else if(name.equals("txtSetV") || name.equals("txtSetC")) {
				JTextField vc;
				if(name.equals("txtSetV")) vc = cpts.txtSetV; else vc = cpts.txtSetC;
				// Enter in the voltage box moves to current; in the current box it moves to the
				// Set button.
				if((byte)(ev.getKeyChar()) == KeyEvent.VK_ENTER) {
					if(name.equals("txtSetV")) 
						cpts.txtSetC.requestFocus(); 
					else 
						cpts.butSetVCO.requestFocus();
				}
				else {				
					boolean isCancel = false;
					char ch = ev.getKeyChar();
					
					// Only one decimal point is allowed. A second '.' or ',' is rejected unless
					// the current selection contains the existing one, because typing replaces the
					// selection.
					if(ch=='.' || ch==',') {
						for(char chr : vc.getText().toCharArray()) {
							if(chr == '.' || chr == ',') {
								boolean isDo = false;
								try {
									if(vc.getSelectedText().indexOf(chr)>=0) isDo = true;
								} catch(Exception e) {}
								if(!isDo) isCancel = true;
								break;								
							}
						}
					}
					else if(ev.getKeyChar()=='\r')
						cpts.butSetVCO.setFocusable(true);
					else if(ch<'0' || ch>'9') isCancel = true;
					
					if(isCancel) ev.consume();
				}
			}
			else if(name.equals("butSetVCO") && (byte)(ev.getKeyChar()) == KeyEvent.VK_ENTER) {
				// Enter on the Set button requests the same set-point command as a click.
				app.runCmdSetVCO = true;
			}
		}
		
		@Override
		public void keyReleased(KeyEvent ev) {
			// After each key the value is clamped and pushed to the slider, so the slider tracks
			// typing; a failed parse leaves the slider unchanged.
			if(name.equals("txtCycle")) {
				try {
					int val = func.getInt(cpts.txtCycleE.getText());
					if(val>999) {
						val = 999;
						cpts.txtCycleE.setText(""+val);
					}
					if(val>0) cpts.sliCycle.setValue(val); 
					runButEnable.setCycle(val>=0);
				} catch (Exception e) { }
			}
			else if(name.equals("txtDescL")) {
				if(cpts.rbtNow.isSelected())
					logN.desc = cpts.txtDescL.getText();
				else
					logO.desc = cpts.txtDescL.getText();
				panLog.repaint();
			}
			else if(name.equals("txtSetV")) {
				float f = 0;
				try {
					// A comma is accepted as the decimal separator and turned into a dot before
					// parsing.
					if(cpts.txtSetV.getText().indexOf(app.comma)>=0)
					f = func.getFloat(cpts.txtSetV.getText().replace(app.comma, "."));
					else
					f = func.getFloat(cpts.txtSetV.getText());
					// Values above the limit are replaced by the limit in the box; negatives
					// become 0 for the slider.
					if(f>ps.getUwl().getVolt()) {
						cpts.txtSetV.setText(app.numberFormat1.format(ps.getUwl().getVolt()));
						f = ps.getUwl().getVolt();
					}
					if(f<0) f = 0;
				} catch (Exception e) { }
				try {
					cpts.sliVolt.setValue(Math.round(f * ps.getVoltFormatSetting()));
				} catch(NullPointerException e) { }
			}
			else if(name.equals("txtSetC")) {
				float f = 0;
				try {
					if(cpts.txtSetC.getText().indexOf(app.comma)>=0)
					f = func.getFloat(cpts.txtSetC.getText().replace(app.comma, "."));
					else
					f = func.getFloat(cpts.txtSetC.getText());
					if(f>ps.getUwl().getCurr()) {
						cpts.txtSetC.setText(""+ps.getUwl().getCurr());
						f = ps.getUwl().getCurr();
					}
					if(f<0) f = 0;
				} catch (Exception e) { }
   					try {
					cpts.sliCurr.setValue(Math.round(f * ps.getCurrFormatSetting()));
				} catch(NullPointerException e) { }						
			}
		}
		
		@Override
		public void keyPressed(KeyEvent ev) { }
	}	
	
	class fgMouseListener implements MouseListener {
		@Override
		public void mousePressed(MouseEvent ev) { }
		@Override
		public void mouseClicked(MouseEvent ev) {
			// A double-click opens an in-place editor: voltage and current cells get the slider
			// popup ranged in display steps from the model's minimum to the limit, and ETP time
			// cells get the H:mm:ss spinner popup.
			if(ev.getClickCount()==2) {
				if(panTab.getSelectedComponent().getName().equals("ETP") && !app.isRunETP) {
					int i = tableETP.getSelectedColumn();					
					if(i>0 && i<tableETP.getColumnCount()) {
						if(i==1||i==2) { // ETP: VC Table VC Column
							float val = func.getFloat(tableETP.getValueAt(tableETP.getSelectedRow(), tableETP.getSelectedColumn()).toString());
							if(i==1) {
								float f = 0;
								// HCS-3 models start the voltage slider at 1 V, SDP-3 at 0.8 V and
								// others at 0.
								if(ps.getModel().startsWith("HCS-3")) f = 1f; 
								else if(ps.getModel().startsWith("SDP-3")) f = 0.8f;
								// With display factor 100, 0.8 V gives a slider minimum of 80.
								sliCell.setMinimum(Math.round(f * ps.getVoltFormatDisplay()));
								sliCell.setMaximum(Math.round(ps.getUwl().getVolt() * ps.getVoltFormatDisplay()));
								sliCell.setValue(Math.round(val * ps.getVoltFormatDisplay()));
							}
							else {
								sliCell.setMinimum(0);
								sliCell.setMaximum(Math.round(ps.getUwl().getCurr() * ps.getCurrFormatDisplay()));
								sliCell.setValue(Math.round(val * ps.getCurrFormatDisplay()));
							}
							int r = tableETP.getSelectedRow();
							int c = tableETP.getSelectedColumn();
							sliCell.setPreferredSize(new Dimension((int)tableETP.getCellRect(r, c, true).getWidth()-41, 16));
							pop.show(tableETP,(int)tableETP.getCellRect(r, c, true).getX()+40,(int)tableETP.getCellRect(r, c, true).getY()+1);
						}
						else if(i==3) { // T Column
							Date dt =null;
						    int r = tableETP.getSelectedRow();
						    int c = tableETP.getSelectedColumn();
						    // The clicked cell is recorded so the spinner listener writes only to
						    // it.
						    Double_click_row=r;
						    Double_click_col = c;
						    try {
								dt = timeFormat.parse(tableETP.getValueAt(r, c).toString());
								sdmHMS.setValue(dt);
								txtDesc.setSelectionStart(5);   
								popTime.show(tableETP,(int)tableETP.getCellRect(r, c, true).getX()+50,(int)tableETP.getCellRect(r, c, true).getY());
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
				}
				else if(panTab.getSelectedComponent().getName().equals("IPM")) { // IPM Table
					int i = tableIPM.getSelectedColumn();				
					if(i>0) {
						float val = func.getFloat(tableIPM.getValueAt(tableIPM.getSelectedRow(), tableIPM.getSelectedColumn()).toString());
						
						if(i==1||i==2) { // IPM: VC Table VC Column
							if(i==1) {
								float f = 0;
								if(ps.getModel().startsWith("HCS-3")) f = 1f; 
								else if(ps.getModel().startsWith("SDP-3")) f = 0.8f;
								sliCell.setMinimum(Math.round(f * ps.getVoltFormatDisplay()));
								sliCell.setMaximum(Math.round(ps.getUwl().getVolt() * ps.getVoltFormatDisplay()));
								sliCell.setValue(Math.round(val * ps.getVoltFormatDisplay()));
							}
							else {
								sliCell.setMinimum(0);
								sliCell.setMaximum(Math.round(ps.getUwl().getCurr() * ps.getCurrFormatDisplay()));
								sliCell.setValue(Math.round(val * ps.getCurrFormatDisplay()));
							}
						}
						int r = tableIPM.getSelectedRow();
						int c = tableIPM.getSelectedColumn();
						sliCell.setPreferredSize(new Dimension((int)tableIPM.getCellRect(r, c, true).getWidth()-41, 16));
						pop.show(tableIPM,(int)tableIPM.getCellRect(r, c, true).getX()+40,(int)tableIPM.getCellRect(r, c, true).getY()+1);		
					}
				}				
			}
		}
		@Override
		public void mouseEntered(MouseEvent ev) { }
		@Override
		public void mouseExited(MouseEvent ev) { }
		@Override
		public void mouseReleased(MouseEvent ev) { }
	}

	/**
	 * Run plan for the external timed program: runTime lists the moment each step starts in epoch
	 * milliseconds, runAllRowIndex is the next step to send, rowValid the steps per cycle and
	 * interval their lengths in seconds.
	 */
	public class RunETP {
		long startTime;
		int rowValid; // 有效行数
		int runCycleCount;
		int currRunCycleIndex; // 当前运行循环次数
		long[] runTime; // 执行这一行后的时间点（单位毫秒）
		private long runTotalTime;
		private long oneCycleTime = 0; // 存储一次循环的总时间
		long[] interval = new long[20]; // 时间间隔
		public int runAllRowIndex; // 当总循环运行时用来标记当前执行到第几行

		/**
		 * Switches the UI to the running state when isRun is true and back to idle when false;
		 * either way the step index resets to 0 and the step column is renumbered.
		 */
		void runStop(boolean isRun) {
			setButsEnable(isRun, true);
			if (!isRun)
				cpts.labStbDesc.setText("");
			app.isRunETP = isRun;
			cpts.butERun.setText(isRun ? lang.getString("Lang_Stop") : lang.getString("Lang_Run"));
			tableETP.setEnabled(!isRun);
			runAllRowIndex = 0;
			for (int row = 0; row < tableETP.getRowCount(); row++) {
				tableETP.setValueAt("" + (row + 1), row, 0);
			}
		}

		/**
		 * Saves the current output and setting for the later restore, reads the cycle count,
		 * collects step lengths up to the first non-positive time and plans runTime. Steps of 10 s
		 * and 20 s over two cycles give rowValid 2 and offsets of 0, 10, 30, 40 and 60 s.
		 */
		void runStart() {
			app.oldOutput = ps.getOutput();
			app.oldSettingVC = ps.getSetting();

			int cycle = func.getInt(cpts.txtCycleE.getText());
			runCycleCount = func.getInt(cpts.txtCycleE.getText());

			oneCycleTime = 0;
			rowValid = 0;
			for (int i = 0; i < tableETP.getRowCount(); ++i) {
				long time = 0;
				try {
					Date dt = timeFormat.parse(tableETP.getValueAt(i, 3).toString());
					// The parsed time is turned into seconds within the day, so 0:01:30 gives 90.
					time = (dt.getHours() * 3600) + (dt.getMinutes() * 60) + dt.getSeconds();
				} catch (ParseException e) {
				}
				if (time <= 0) {
					break;
				}
				interval[i] = time;
				oneCycleTime += time;
				rowValid = i + 1;
			}
			runTotalTime = oneCycleTime * runCycleCount;

			long[] ts = new long[rowValid]; // 时间间隔
			for (int i = 0; i < rowValid; i++) {
				ts[i] = interval[i];
			}

			int runRowCount = rowValid * cycle;
			// A count of 0 plans 1000 cycles; the Runner plans again when they end.
			if (cycle == 0)
				runTime = new long[rowValid * 1000 + 1];
			else
				runTime = new long[runRowCount + 1];
			runTime[0] = new Date().getTime(); // 最初运行时间
			for (int i = 1; i < runTime.length; i++) {
				runTime[i] = runTime[i - 1] + (ts[(i - 1) % rowValid] * 1000);
			}
			// The UI is switched to running last, after the plan is complete.
			runStop(true);
		}

		// 剩余时间的计算
		String getRemainTime() {
			// Returns the time left after the step just sent ends: total time minus the full
			// cycles before the current one minus the steps of this cycle up to the one just sent.
			long l = 0;
			int idx = runAllRowIndex % rowValid;
			for (int i = 0; i < idx; ++i) {
				l += interval[i];
			}

			// With a 60 s total, 30 s cycles, cycle 2 and index 3 (one step of 10 s done in this
			// cycle), 60 - 30 - 10 gives 20 s, shown as 0:00:20.
			long rt = runTotalTime - (oneCycleTime * (currRunCycleIndex - 1)) - l;
			long h = rt / 3600;
			long m = (rt - h * 3600) / 60;
			long s = rt % 60;
			return "" + h + ":" + String.format("%02d", m) + ":" + String.format("%02d", s);
		}
	}
}
