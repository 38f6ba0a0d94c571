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
	public APP app = new APP(this);
	JPanel panSetVC;
	boolean isITP_Runing;
	public Cpts cpts;
	public RunFG1 runFG1;
	Box box;
	JPanel ipm;
	DecimalFormat df0, df1, df2;
	final String ok;
	Font fontEdit,fontPrint;
	int Double_click_col,Double_click_row, hourLast;
	JSlider sliCell;
	int[] runArr, zoom, runTime;
	String[] tableETP_FieldName, tableIPM_FieldName, month;
	/**
	 * Field initializers run in textual order, so app must stay declared above this table;
	 * otherwise app.numberFormat1 would be read while still null. Each of the 20 rows holds step
	 * number, voltage, current, "H:MM:SS" time and an enabled flag.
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
	JTextField txtDesc;
	DefaultTableModel tableIPM_dtm;
	JTable tableETP, tableIPM;
	JButton butMoveL, butMoveR, butZoomL, butZoomR;
	DateFormat dateFormat;
	public PowerSupply ps;
	boolean isPrintCmdLog = false;
	public BufferedWriter pscsCmdLog = null;
	public PanLCD lcd;
	public Connect conn;
	public PanWaveFormGenerator panWFG;
	public PanCalibration panCalibration;
	public PanUpdateFirmware panUpdateFirmware;
	public PanInternalTimedProgram panITP;
	Panel_LOG panLog;
	CmdIntf cmdSet;
	PanConnectTableEdit panConnectTableEdit;
	MyButton butEditConnect;
	SimpleDateFormat timeFormat;
	String versionDevelog = "V0.0.1", versionRelease = "V1.0", version = "";
	String clientNumber = "000";
	ComboBox_String cmbLanguage, cmbCommPort, cmbLogName;
	public CmbConnect cmbConnectName;
	Color frameColor;
	public ResourceBundle lang;
	JPanel panOIToolBar, panTableLog, panTableNameR, panTableDescLab, panTableDescTxt, panRunCycleI, panRunCycleE;
	JTabbedPane panTab;
	JPanel panCenter;
	ComboBox_String cmbTableNameE, cmbTableNameM;
	JPopupMenu pop;
	JPopupMenu popTime;
	CardLayout cardLayoutTableLog;
	class LOG{
		int sampling=1;
		long startTime=0;
		Date startDateTime;
		String desc="";
		int index=0;
		ArrayList<PairVC> arr=new ArrayList<PairVC>();
	}
	class Panel_LOG extends JPanel{	
		private static final long serialVersionUID = 1L;
		/**
		 * Draws a sunken frame, white on the bottom and right and grey on the top and left, then
		 * fills the inside before plotting the log.
		 */
		public void paint(Graphics g) {
			g.setColor(Color.white);
			g.drawRect(0 , 0, getWidth() - 1, getHeight() - 1);
			g.setColor(new Color(150, 150 ,150));
			g.drawLine(0, 0, 0, getHeight() - 1);
			g.drawLine(0, 0, getWidth() - 1, 0);
			g.setColor(new Color(200, 200 ,200));
			g.fillRect(1 , 1, getWidth() - 2, getHeight() - 2);
			// The "Now" radio button picks the live log logN; otherwise the stored log logO is
			// drawn.
			if (cpts.rbtNow.isSelected()) {
				print_LOG(g, logN, getWidth(), getHeight(),false);
			} else {
				print_LOG(g, logO, getWidth(), getHeight(),false);
			}
		}
	}
	LOG logO, logN;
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
			// Run is enabled only when all four hold at once: no internal timed program running,
			// the cycle allows it, the table allows it, and no waveform generator run is active.
			cpts.butERun.setEnabled(!isITP_Runing && cycle && runTable && !app.isRunWFGing);
		}
	}
	RunButEnable runButEnable;
	JSpinner spnHMS;
	SpinnerDateModel sdmHMS;
	JSpinner.DateEditor sjde;
	public boolean isITP_Runing() {
		return isITP_Runing;
	}

	/**
	 * While a timed program runs, controls that would send competing settings or start other runs
	 * are disabled.
	 */
	public void setITP_Runing(boolean isITP_Runing) {
		this.isITP_Runing = isITP_Runing;
		panITP.butRun.setText(lang.getString(isITP_Runing ? "Lang_Stop" : "Lang_Run"));
		cpts.butSetVCO.setEnabled(!isITP_Runing);
		cpts.butERun.setEnabled(!isITP_Runing);
		panITP.butRead.setEnabled(!isITP_Runing);
		panITP.butSave.setEnabled(!isITP_Runing);
		panITP.butClear.setEnabled(!isITP_Runing);		
		// These panels may not exist yet, so they are checked for null. Firmware update is further
		// limited to Ethernet connections.
		if (panUpdateFirmware != null) {
			panUpdateFirmware.butUpdateFirmware.setEnabled(!isITP_Runing && app.currConnect.getBeanConnectType() == EnmBeanConnectType.Ethernet);
		}
		if (panCalibration != null) {
			panCalibration.butPasswdEnter.setEnabled(!isITP_Runing);
		}
	}
	Map<String, String> mapLang;
	public static void main(String[] args) {
		try {
			// If Nimbus cannot be loaded, the exception is ignored and the default look and feel
			// stays in use.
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
	public void colseConnection() {
		// The connection is marked closed first, before the device tabs are removed and the
		// supply's limits and model are reset to empty.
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
	public void _newComPortConnection() {
		 System.out.println("_newComPortConnection....");
		 String strSerial = null;
		  strSerial = conn.getSerialModel();
			// HCS-3xxx detection relies on the leading "3", so any reply starting with "3" gets
			// the prefix.
			if (strSerial != null && strSerial.length() != 0) {
				// HCS-3xxx models report their number without the "HCS-" prefix
				if (strSerial.startsWith("3")) {
					strSerial = "HCS-" + strSerial;
				}
				// The model is stored with every "OK" removed, so "HCS-3204OK" is stored as
				// "HCS-3204".
				app.currConnect.setModel(strSerial.replace("OK", ""));
			} else {
				lcd.setData(null);
			}
			// Stops before the device setup below when there is no current connection.
			if (app.currConnect == null) { return; }
			cpts.labStbUnits.setVisible(false);	
			ps.setMachines(1);
			ps.setMaxPower((float)10000);
			// Only a reply with "OK" after at least one character counts as connected. A reply
			// that is just "OK" sits at index 0 and is rejected, as is a null or empty reply. For
			// example, "3204OK" becomes "HCS-3204OK" above, is accepted here, and is stored as
			// model "HCS-3204".
			if (strSerial != null && strSerial.indexOf("OK") > 0){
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
					ps.setModel(cmdSet.getModel().replace("OK", ""));
					hcsMcu3();
				}else if(app.currConnect.getSerial() == EnmSerial.SDP3){
					cmdSet = new CmdSetSDP3xxx(this);
					sdp3xxx();
				}else if(app.currConnect.getSerial() == EnmSerial.SSP8080){
		    	// SSP-8 models hide the run-cycle panel and drop the IPM and CAL tabs; only the
		    	// WFG tab is added.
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
		    	// SSP-9 models, unlike SSP-8, keep the run-cycle panel and the IPM tab.
		    	panWFG.panTopRunCycle.setVisible(true);
		    	cmdSet = new CmdSetSSP9xxx(this);
					ps.setModel(cmdSet.getModel().replace("OK", ""));
		    	tabInsertTabComponentAs("IPM");
		    	tabRemoveTabComponentAs("CAL");
		    	tabInsertTabComponentAs("WFG");
		    	ssp9xxx();
				}else {
					// An unrecognised series still gets a command set, so later calls through
					// cmdSet have an object to go to.
					cmdSet = new CmdSetEmpty();
				}
				setTitle(getTitle(ps.getModel()));
				// ConnectOK becomes true only after the command set and model are chosen.
				app.ConnectOK = true;
				setLeftTabIndexPageIO();
				app.setRunNewPort(false);
				initLogN();
			}
		// SSP-9 models label presets A/B/C; every other model, including no model, uses 1/2/3.
		cpts.rbtSetM1.setText(lang.getString("Lang_Preset") + (ps.getModel()!= null && ps.getModel().startsWith("SSP-9") ? " A" : " 1"));
		cpts.rbtSetM2.setText(lang.getString("Lang_Preset") + (ps.getModel()!= null && ps.getModel().startsWith("SSP-9") ? " B" : " 2"));
		cpts.rbtSetM3.setText(lang.getString("Lang_Preset") + (ps.getModel()!= null && ps.getModel().startsWith("SSP-9") ? " C" : " 3"));
			
		// The live log restarts from now even when the connection above failed.
		logN.startTime = new Date().getTime();
		logN.startDateTime = new Date();
		logN.index = 0;
		app.isRunerAutoAccess = true;

		// The display name comes from clientModelMap keyed by the stripped model string. A model
		// absent from the map is shown as the text "null".
		cpts.labStbModel.setText(" " + lang.getString("Lang_Model") + ": " + (ps.getModel() == null ? " " : (app.clientModelMap.get(ps.getModel()) + " ")));
	}
				

}
