/*
 * Holds application-wide state for one FrmPSCS frame: sampling time, description, focus name,
 * colors, three number formats and many plain flags. Only factory mode announces changes, sending
 * a ModeEvent to each registered listener when the value actually flips. setSampling also rewrites
 * the frame's labStbSampl text, so the frame passed to the constructor needs cpts, labStbSampl and
 * lang set before that call.
 */
package pscs;

import java.awt.Color;
import java.awt.Font;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.JTextField;

import pscs.bean.BeanConnectInfo;

public class APP {
	public String name = "PSCS";

	private String Description;
	private String strFocus = "";

	
	
	public String getDescription() {
		return Description;
	}

	private int Sampling = 3; // Log sampling time=3Sec
	public String getFocus() {
		return strFocus;
	}

	public void setFocus(String name) {
		this.strFocus = name;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String comma = ",";
	public boolean oldOutput;

	private boolean factoryMode = false;
	/**
	 * Registration order is notification order; adding the same listener twice makes it run twice
	 * per change, and one delete removes only one copy.
	 */
	private Vector<ModeEventListener> list = new Vector<ModeEventListener>();

	public void addMyEventListener(ModeEventListener me) {
		list.add(me);
	}

	public void deleteMyEventListener(ModeEventListener me) {
		list.remove(me);
	}

	Color colorVolt = new Color(0, 128, 255);
	Color colorCurr = new Color(220, 0, 0);
	Color colorPower = new Color(0, 160, 40);
	Color colorTableSelectBackGround = new Color(245, 170, 100);

	/**
	 * The constructor configures all three: numberFormat shows 0 to 2 decimals (2 gives "2", 1.234
	 * gives "1.23"), numberFormat1 exactly one (2 gives "2.0") and numberFormat2 exactly two (2
	 * gives "2.00"); all three follow the default locale.
	 */
	public NumberFormat numberFormat = NumberFormat.getInstance();
	NumberFormat numberFormat1 = NumberFormat.getInstance();
	NumberFormat numberFormat2 = NumberFormat.getInstance();

	public int cptsHieght = 24;
	public final int rebootTimeMS = 13000;
	public BeanConnectInfo currConnect = null;
	FrmPSCS pscs = null;
	public MyMap clientModelMap = new MyMap();
	public APP(FrmPSCS pscs) {
		this.pscs = pscs;
		numberFormat.setMaximumFractionDigits(2);
		numberFormat.setMinimumFractionDigits(0);
		numberFormat1.setMaximumFractionDigits(1);
		numberFormat1.setMinimumFractionDigits(1);
		numberFormat2.setMaximumFractionDigits(2);
		numberFormat2.setMinimumFractionDigits(2);
	}
	
	public void setSampling(int sampling) {
		Sampling = sampling;

		// Example: sampling 5 gives " <Lang_Sampling text>: 5S "; the field is stored first, so it
		// keeps the new value even if this line throws.
		pscs.cpts.labStbSampl.setText(" " + pscs.lang.getString("Lang_Sampling") + ": " + sampling + "S ");

	}

	public int getSampling() {
		return Sampling;
	}

	/****************************************************************************
	 * Function Name: futFloat( String Data ) (float) Parses Data as an integer
	 * and returns it as a float; returns 0 when Data is not a number.
	 ****************************************************************************/
	public float futFloat(String Data) {
		float Val1 = 0.0f;
		try {
			// The int result is widened to float, which cannot hold every int above 2^24 exactly.
			Val1 = func.getInt(Data);
		} catch (NumberFormatException e) {
			return 0;
		}
		return Val1;
	}

	// Same as futFloat(String), divided by f
	public float futFloat(String Data, int f) {
		float Val1 = 0.0f;
		try {
			// The cast applies before the division, so this is float division: "15" with f = 10
			// gives 1.5, and f = 0 gives infinity or NaN rather than an exception.
			Val1 = (float) func.getInt(Data) / f;
		} catch (NumberFormatException e) {
			return 0;
		}
		return Val1;
	}

	public boolean isFactoryMode() {
		return factoryMode;
	}

	public void setFactoryMode(boolean factoryMode) {
		// XOR is true only when the new value differs, so setting the current value again fires no
		// event.
		boolean change = factoryMode ^ this.factoryMode;
		this.factoryMode = factoryMode;

		if (change) {
			notifyMyEvent(new ModeEvent(this, this.factoryMode));
		}

	}

	public void notifyMyEvent(ModeEvent me) {
		// Listeners run synchronously on the caller's thread; adding or removing a listener from
		// inside handleEvent makes the Vector iterator throw ConcurrentModificationException.
		for (ModeEventListener mel : list) {
			mel.handleEvent(me);
		}
	}

	public boolean isSaveFuncABC = false;

	boolean isSaveProgram = false;

	public boolean isReadProgram;
	private boolean isUpdateFirmwareMode = false;

	boolean isSaveProgramToPS = false;

	public boolean isUpdateFirmwareMode() {
		return isUpdateFirmwareMode;
	}

	public void setUpdateFirmwareMode(boolean isUpdateFirmwareMode) {
		this.isUpdateFirmwareMode = isUpdateFirmwareMode;
	}

	public boolean isSetRangeChannel = false;

	public boolean isSaveTransitTime = false;;
	public boolean isSetABC_Select = false;

	public boolean isRunWFG = false;
	public boolean isRunWFGing = false;

	public boolean isRunITP;

	boolean isRunETP;

	public boolean isCalibration = false;

	boolean runCmdUWL;

	public boolean runCmdSetVC_old;
	boolean runCmdSetVCO;
	boolean runCmdSetM = false;
	boolean runCmdReadM = false;

	int PrintPageWidth;
	int PrintPageHeight;

	private boolean runNewPort = false;
	boolean runSetOutput = false;

	public boolean isRunNewPort() {
		return runNewPort;
	}

	public void setRunNewPort(boolean runNewPort) {
		this.runNewPort = runNewPort;
	}

	boolean ConnectOK = false;

	public boolean isRunerAutoAccess = true;

	boolean isZooming = false;

	boolean isOverOutput = false;

	PairVC oldSettingVC;
	/**
	 * Copies the default text-field font in effect when APP is constructed.
	 */
	public Font font = new JTextField().getFont();

	protected boolean runCmdGettSettingVolt = false;

}
