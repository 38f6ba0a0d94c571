/*
 * Collects Swing controls as plain fields so other code can read and update them. Most are created
 * with fixed English captions when a Cpts is built; the icon buttons load their images from
 * resources next to the Icons class. The status labels, several value labels, the settings text
 * fields and all sliders start as null, so they must be assigned before anything uses them;
 * APP.setSampling, for one, writes to labStbSampl.
 */
package pscs;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;

import pscs.icons.Icons;

public class Cpts {

	public MyButton butSetVCO = new MyButton("Set");
	/**
	 * Class.getResource returns null for a missing file, and ImageIcon then fails with
	 * NullPointerException, so a missing image stops Cpts from being constructed.
	 */
	JButton butSave = new JButton(new ImageIcon(Icons.class.getResource("save.png")));
	JButton butOpen = new JButton(new ImageIcon(Icons.class.getResource("open.png")));
	JButton butPrint = new JButton(new ImageIcon(Icons.class.getResource("print.png")));
	public MyButton butERun = new MyButton("Run");
	MyButton butEClear = new MyButton("Clear Table");

	MyButton butMSet = new MyButton("Set");
	MyButton butMRead = new MyButton("Read From PS");

	MyButton butMClear = new MyButton("Clear Table");

	MyButton butRs485Apply = new MyButton("Apply");
	MyButton butSetDefault = new MyButton("Default");
	MyButton butSetOK = new MyButton("OK");

	MyButton butRowCopy = new MyButton("Copy Row");
	MyButton butRowPaste = new MyButton("Paste Row");

	JLabel labRsAddress = new JLabel("Address:");

	JCheckBox chkOutputOff = new JCheckBox("Output off when end of cycle.");

	JLabel labSetVolt = new JLabel("Voltage:");
	JLabel labSetCurr = new JLabel("Current:");
	JLabel labSetOutput = new JLabel("Output:");
	JLabel labLetDesc = new JLabel("Description:");
	/**
	 * Unlike the neighbouring _Min labels (preset to "0") and _Max labels (empty), this label
	 * starts null.
	 */
	JLabel labLetSetVoltVal;
	JLabel labLetSetVoltVal_Min = new JLabel("0");
	JLabel labLetSetVoltVal_Max = new JLabel();
	JLabel labLetSetCurrVal;
	JLabel labLetSetCurrVal_Min = new JLabel("0");
	JLabel labLetSetCurrVal_Max = new JLabel();
	JLabel labLetTableNameE = new JLabel("Table Name:");
	JLabel labLetTableNameM = new JLabel("Table Name:");
	JLabel labLetLogName = new JLabel("Log Name:");
	JLabel labDescW = new JLabel("Wave Form Generator Description:");
	JLabel labDescI = new JLabel("Internal Timed Program Description:");
	JLabel labDescE = new JLabel("External Timed Program Description:");
	JLabel labDescM = new JLabel("Internal Preset Memory Description:");
	JLabel labDescL = new JLabel("Data Log Description:");
	JLabel labRunCycleE = new JLabel("Running Cycle:");
	JLabel labRunFrom = new JLabel("Run From:");
	JLabel labRunTo = new JLabel("To");
	JLabel labCycle = new JLabel("Cycle:");
	JLabel labRunCycleStatus = new JLabel("Cycle:");
	JLabel labMove = new JLabel("Move:");
	JLabel labZoom = new JLabel("Zoom:");
	JLabel labSetLang = new JLabel("Language:");
	JLabel labSetSampling = new JLabel("Data Log Sampling Time:");
	JLabel labSetUVL = new JLabel("Voltage Upper Limit (UVL) Setting:");
	JLabel labSetUVL_Min = new JLabel("0");
	JLabel labSetUVL_Max = new JLabel();
	JLabel labSetUCL = new JLabel("Current Upper Limit (UCL) Setting:");
	JLabel labSetUCL_Min = new JLabel("0");
	JLabel labSetUCL_Max = new JLabel();
	JLabel labCommPort = new JLabel("Comm Port:");
	JLabel labModel = new JLabel("Model:");
	JLabel labSetConnect = new JLabel("Connect:");

	/**
	 * These FrmPSCS.Label_Border labels are null until assigned.
	 */
	public FrmPSCS.Label_Border labStbDesc;
	FrmPSCS.Label_Border labStbModel;
	FrmPSCS.Label_Border labStbMaxV;
	FrmPSCS.Label_Border labStbMaxC;
	FrmPSCS.Label_Border labStbUnits;
	FrmPSCS.Label_Border labStbMaxP;
	FrmPSCS.Label_Border labStbSampl;
	FrmPSCS.Label_Border labStbUVL;
	FrmPSCS.Label_Border labStbUCL;
	FrmPSCS.Label_Border labStbVer;

	JTextField txtSetV = new JTextField("0.0");
	JTextField txtSetC = new JTextField("0.0");

	JTextField txtDescW = new JTextField();
	JTextField txtDescI = new JTextField();
	JTextField txtDescE = new JTextField();
	JTextField txtDescM = new JTextField();
	JTextField txtDescL = new JTextField();
	/**
	 * The second constructor argument is the column count, a width hint only; run rows default to
	 * 1 through 20 and the cycle fields to 0 and 1.
	 */
	JTextField txtCycleE = new JTextField("0", 3);
	JTextField txtCycleI = new JTextField("1", 3);
	JTextField txtRunStartRow = new JTextField("1", 2);
	JTextField txtRunEndRow = new JTextField("20", 2);

	JTextField txtSampling;
	JTextField txtUVL;
	JTextField txtUCL;

	/**
	 * No ButtonGroup is created here, so these radio buttons are not mutually exclusive until
	 * grouped.
	 */
	JRadioButton rbtOn = new JRadioButton("On");
	JRadioButton rbtOff = new JRadioButton("Off");
	JRadioButton rbtNow = new JRadioButton("Now");
	JRadioButton rbtLog = new JRadioButton("Log");
	JRadioButton rbtSetM1 = new JRadioButton("Preset 1");
	JRadioButton rbtSetM2 = new JRadioButton("Preset 2");
	JRadioButton rbtSetM3 = new JRadioButton("Preset 3");

	/**
	 * Nine empty slots; the array is separate from rbtSetM1 to rbtSetM3 and holds no buttons until
	 * filled.
	 */
	JRadioButton[] rbtSetM = new JRadioButton[9];

	/**
	 * Null until assigned; no range, value or listener is set here.
	 */
	public JSlider sliVolt;
	public JSlider sliCurr;
	public JSlider sliSampling;
	public JSlider sliUVL;
	public JSlider sliUCL;

	public JSlider sliCycle;
	JSlider sliMove;
	JSlider sliZoom;

}
