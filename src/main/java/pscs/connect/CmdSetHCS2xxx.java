/*
 * Turns each interface call into a short text command sent through frm.conn, and parses replies
 * made of fixed-width digit fields. Voltage is scaled by 10 in most commands, while current uses
 * frm.ps.getCurrFormatDisplay(), so the frame's connection and power-supply objects must be set
 * before any call. Getters check for "OK" in the reply before parsing, and setters return the raw
 * reply.
 */
package pscs.connect;

import pscs.CCCV;
import pscs.FrmPSCS;
import pscs.PairVC;
import pscs.PairVCS;
import pscs.func;

public class CmdSetHCS2xxx implements CmdIntf {

	FrmPSCS frm = null;
	public CmdSetHCS2xxx(FrmPSCS frm) {
		this.frm = frm;
	}

	@Override
	public String getAll() {
		return null;
	}
	
	@Override
	public PairVC getMax() {
		PairVC vc = new PairVC();
		String readStr = frm.conn.send("GMAX");
		// "OK" must sit at index 6 or later, after two three-digit fields. For example "123045OK"
		// with divisors 10 and 100 gives 12.3 V and 0.45 A.
		if( readStr.indexOf("OK") >= 6 ) {
			vc.setVolt( func.getFloat(readStr.substring(0, 3)) / frm.ps.getVoltFormatDisplay());
			vc.setCurr( func.getFloat(readStr.substring(3, 6)) / frm.ps.getCurrFormatDisplay());
		}
		return vc;
	}
	@Override
	public String getModel() {
		return frm.conn.send("GMOD");
	}
	// The device reports "0" when the output is on.
	@Override
	public boolean getOutputIsOn() {
		String str;
		try {
			str = frm.conn.send("GOUT");
			// Any failure, such as a null or empty reply, is treated as output on.
			return  str.substring(0,1).equals("0");
		}catch(Exception e1) {
			return true;
		}
	}

	@Override
	public float[][] getPresetMemory() {
		float[][] arr = new float[3][2];
		String readStr = frm.conn.send("GETM");
		// Six three-digit fields need more than 18 characters, and the array becomes null when the
		// reply is short or lacks "OK". Voltage fields use the fixed 10 and current fields use the
		// device's current format.
		if( readStr.length() > 18){
			if( readStr.indexOf("OK") > 0 ){
				arr[0][0] = frm.app.futFloat( readStr.substring(0,3),10 );
				arr[0][1] = frm.app.futFloat( readStr.substring(3,6),frm.ps.getCurrFormatDisplay() );
				arr[1][0] = frm.app.futFloat( readStr.substring(6,9),10 );
				arr[1][1] = frm.app.futFloat( readStr.substring(9,12),frm.ps.getCurrFormatDisplay() );
				arr[2][0] = frm.app.futFloat( readStr.substring(12,15),10 );
				arr[2][1] = frm.app.futFloat( readStr.substring(15,18),frm.ps.getCurrFormatDisplay() );
			}else{
				arr = null;
			}
		}else{
			arr = null;
		}
		return arr;
	}
	@Override
	public PairVC getSetting() {
		PairVC vc = new PairVC();
		String readStr = frm.conn.send("GETS");	
		if( readStr.indexOf("OK")> 0 ){
			vc.setVolt(func.getFloat(readStr.substring(0, 3)) / frm.ps.getVoltFormatDisplay());
			vc.setCurr(func.getFloat(readStr.substring(3, 6)) / frm.ps.getCurrFormatDisplay());
		}
		return vc;
	}
	@Override
	public PairVCS getVoltageAndCurrentAndStatus() {
		PairVCS vcs = new PairVCS();
		String readStr = frm.conn.send("GETD");
		// Retries once when the first reply lacks "OK"; the second reply is parsed whether or not
		// it has it.
		if( readStr.indexOf("OK") < 0 )
			readStr = frm.conn.send("GETD");
		try {
			vcs.setVolt( func.getFloat(readStr.substring(0, 3)) / 10.0f );
			// Character 3 is skipped. With divisor 10 the current is the three digits at 4 to 6,
			// and otherwise the four digits at 4 to 7, so "0450" with divisor 100 gives 4.5 A.
			// Character 8 is the mode flag.
			if( frm.ps.getCurrFormatDisplay() == 10 )
				vcs.setCurr( func.getFloat(readStr.substring(4, 7)) / frm.ps.getCurrFormatDisplay());
			else
				vcs.setCurr( func.getFloat(readStr.substring(4, 8)) / frm.ps.getCurrFormatDisplay());
			// A flag other than "0" leaves the mode null.
			CCCV cccv = null;
			if( readStr.substring(8,9).equals("0") )
				cccv = CCCV.CV ;
			vcs.setCccv( cccv);
		}catch(Exception e1) {
			vcs = null;
		}
		return vcs;
	}
	@Override
	public float getCurrentUppeLimit() {
		String str = frm.conn.send("GOCP");
		if(str.indexOf("OK")>0)
			return func.getFloat(str.substring(0, 3))
					/ frm.ps.getCurrFormatDisplay();
		else
			return 0;
	}
	@Override
	public float getVoltageUppeLimit() {
		String str;
			str = frm.conn.send("GOVP");
			if(str.indexOf("OK")>0)
				return func.getFloat(str.substring(0, 3)) / 10.0f;
			else 
				return 0;
	}
	@Override
	public String setCurrent(float val) {
		// Scaled values are rounded to whole steps. For example, 1.5 with divisor 100 sends
		// "CURR150".
		return frm.conn.send("CURR" + String.format("%03d",Math.round(val * frm.ps.getCurrFormatDisplay())));
	}
	@Override
	public String setCurrentUppeLimit(float val) {
		return frm.conn.send("SOCP" + String.format("%03d",Math.round(val * frm.ps.getCurrFormatDisplay())));
	}
	@Override
	public String setMemoryIndex(int index) {
		// The index is appended as plain decimal, with no padding.
		return frm.conn.send("RUNM" + index);
	}
	@Override
	public String setKeyBoard(boolean lock) {
		if( lock )
			return frm.conn.send("SESS");
		else
			return frm.conn.send("ENDS");
	}
	@Override
	public String setOutput(boolean outputOn) {
		// The sense is inverted, so "SOUT0" switches the output on, which matches GOUT reporting
		// "0" for on.
		if(outputOn)
			return frm.conn.send("SOUT0");
		else
			return frm.conn.send("SOUT1");
	}
	@Override
	public String setPresetMemory(float[][] arr) {
		String writeStr = "";
		// Builds 18 digits in the order that getPresetMemory parses. arr needs at least 3 rows of
		// 2, and each scaled value must stay within 999 to keep its three-digit width.
		writeStr += String.format("%03d", Math.round(arr[0][0]*10));
		writeStr += String.format("%03d", Math.round(arr[0][1]*frm.ps.getCurrFormatDisplay()));
		writeStr += String.format("%03d", Math.round(arr[1][0]*10));
		writeStr += String.format("%03d", Math.round(arr[1][1]*frm.ps.getCurrFormatDisplay()));
		writeStr += String.format("%03d", Math.round(arr[2][0]*10));
		writeStr += String.format("%03d", Math.round(arr[2][1]*frm.ps.getCurrFormatDisplay()));
		return frm.conn.send("PROM" + writeStr);
	}
	
	@Override
	public String setVoltage(float val) {
		return frm.conn.send("VOLT" + String.format("%03d",Math.round(val * 10)));
	}
	@Override
	public String setVoltageCurrentOutput(float volt, float curr, boolean output) {
		// For example 12.3 V and 1.5 A with divisor 100 and output true give "SEVC1231501". Here
		// "1" means on, the opposite of SOUT.
		String cmd = "SEVC" + 
		 String.format("%03d",Math.round(volt * 10)) + 
		 String.format("%03d",Math.round(curr*frm.ps.getCurrFormatDisplay())) + 
		 (output ? "1" : "0");
		return frm.conn.send(cmd);
	}
	@Override
	public String setVoltageUppeLimit(float val) {
		return frm.conn.send("SOVP" + String.format("%03d",Math.round(val * 10)));
	}
	@Override
	public PairVC getSetting(int abcSelectIndex) {
		return null;
	}
	@Override
	public int getABCSelected() {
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
