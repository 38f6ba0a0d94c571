/*
 * Defines the commands a power-supply driver offers: getters that query readings, settings, limits
 * and preset memories, and setters that return the device's reply text. Code can hold any driver
 * through this type, whether one that sends commands or one that does nothing.
 */
package pscs.connect;

import pscs.PairVC;
import pscs.PairVCS;

public interface CmdIntf {

	public String getAll();
	public PairVC getMax();
	public String getModel();
	public boolean getOutputIsOn();
	/**
	 * In CmdSetHCS2xxx the array is three presets by two columns, voltage then current.
	 */
	public float[][] getPresetMemory();
	public PairVC getSetting();
	public PairVC getSetting(int abcSelectIndex);
	public int getABCSelected();

	public PairVCS getVoltageAndCurrentAndStatus();
	public float getCurrentUppeLimit();
	public float getVoltageUppeLimit();
	public String setCurrent(float val);
	public String setCurrentUppeLimit(float val);
	public String setKeyBoard(boolean lock);

	public String setMemoryIndex(int index);
	public String setOutput(boolean outputOn);
	public String setPresetMemory(float[][] arr);
	public String getProgram();
	public String setProgram();


	public String setVoltage(float val);
	public String setVoltageCurrentOutput(float volt, float curr, boolean output);
	public String setVoltageUppeLimit(float val);

}
