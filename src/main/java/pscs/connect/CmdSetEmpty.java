/*
 * Implements every command as a no-op that contacts no device. Methods returning objects or
 * strings give null, numeric ones give 0, and getOutputIsOn gives false, so a caller using this
 * driver sees empty readings and null replies from every setter. It can stand in wherever a
 * CmdIntf is needed but no device is connected, and callers must handle the null results.
 */
package pscs.connect;

import pscs.PairVC;
import pscs.PairVCS;

public class CmdSetEmpty implements CmdIntf {

	@Override
	public String getAll() {
		return null;
	}
	@Override
	public PairVC getMax() {
		return null;
	}
	@Override
	public String getModel() {
		return null;
	}
	@Override
	public boolean getOutputIsOn() {
		// Reports the output as off.
		return false;
	}
	@Override
	public float[][] getPresetMemory() {
		// No presets exist, so the array itself is null.
		return null;
	}
	@Override
	public PairVC getSetting() {
		return null;
	}
	@Override
	public PairVCS getVoltageAndCurrentAndStatus() {
		return null;
	}
	@Override
	public float getCurrentUppeLimit() {
		return 0;
	}
	@Override
	public float getVoltageUppeLimit() {
		return 0;
	}
	@Override
	public String setCurrent(float val) {
		return null;
	}
	@Override
	public String setCurrentUppeLimit(float val) {
		return null;
	}
	@Override
	public String setMemoryIndex(int index) {
		return null;
	}
	@Override
	public String setKeyBoard(boolean lock) {
		return null;
	}
	@Override
	public String setOutput(boolean outputOn) {
		return null;
	}
	
	@Override
	public String setPresetMemory(float[][] arr) {
		return null;
	}
	@Override
	public String setVoltage(float val) {
		return null;
	}
	@Override
	public String setVoltageCurrentOutput(float volt, float curr, boolean output) {
		return null;
	}
	
	@Override
	public String setVoltageUppeLimit(float val) {
		return null;
	}
	@Override
	public PairVC getSetting(int abcSelectIndex) {
		return null;
	}
	@Override
	public int getABCSelected() {
		// Always reports selection index 0.
		return 0;
	}
	@Override
	public String setProgram() {
		return null;
	}
	@Override
	public String getProgram() {
		return null;
	}


	
}
