/*
 * Implements the CmdIntf command set for one family of power supplies by sending four-letter text
 * commands through pscs.conn and either returning the raw reply or parsing fixed-width digit
 * fields from it. Readers cut the reply into three-character fields and scale them by the voltage
 * and current factors from pscs.ps. Setters multiply by those factors, round, and zero-pad the
 * result. A reply counts as valid when "OK" follows the data fields. Several interface methods
 * return null or 0 without contacting the device.
 */
package pscs.connect;

import pscs.CCCV;
import pscs.FrmPSCS;
import pscs.PairVC;
import pscs.PairVCS;
import pscs.func;

public class CmdSetHCS3xxx implements CmdIntf {

	private FrmPSCS pscs;
	
	public CmdSetHCS3xxx(FrmPSCS pscs)
	{
		this.pscs=pscs;
	}
	
	@Override
	public String getAll() {
		return null;
	}

	
	 public PairVC getMax()
	{
		PairVC vc= new PairVC();
		
		String read = pscs.conn.send("GMAX");
		// "OK" must start at index 6 or later, after the two three-digit fields; otherwise the
		// pair is returned unset.
		if (read.indexOf("OK")>=6)
		{
			vc.setVolt(func.getFloat(read.substring(0,3))/pscs.ps.getVoltFormatDisplay());
			vc.setCurr(func.getFloat(read.substring(3,6))/pscs.ps.getCurrFormatDisplay());
		}
		
		return vc;
	}
	@Override
	public String getModel() { 
		return pscs.conn.send("GMOD");
	}

	@Override
	public boolean getOutputIsOn() {
		try {
			String s = pscs.conn.send("GOUT");
			// the device reports "0" when the output is on
			return s.substring(0,1).equals("0");
		} catch (Exception e) {
			// Any failure, such as an empty reply making substring throw, is reported as output
			// on.
			return true;
		}
		
		
	} 

	@Override
	public float[][] getPresetMemory() { 
		float[][] arr = new float[3][2];  
		String read = pscs.conn.send("GETM");
		// Six three-digit fields take 18 characters, so a valid reply is longer than that;
		// anything shorter yields null.
		if (read.length()>18)
		{
			if (read.indexOf("OK")>0)
			{
				// Row i holds preset i, with voltage in column 0 and current in column 1; each
				// field is passed to futFloat together with its scale.
				arr[0][0]=pscs.app.futFloat(read.substring(0, 3),pscs.ps.getVoltFormatDisplay());
				arr[0][1]=pscs.app.futFloat(read.substring(3, 6),pscs.ps.getCurrFormatDisplay());
				arr[1][0]=pscs.app.futFloat(read.substring(6, 9),pscs.ps.getVoltFormatDisplay());
				arr[1][1]=pscs.app.futFloat(read.substring(9, 12),pscs.ps.getCurrFormatDisplay());
				arr[2][0]=pscs.app.futFloat(read.substring(12, 15),pscs.ps.getVoltFormatDisplay()); 
				arr[2][1]=pscs.app.futFloat(read.substring(15, 18),pscs.ps.getCurrFormatDisplay());
			}else arr= null;
		}else arr =null;  
		return arr;
	}

	@Override
	public PairVC getSetting() { 
		PairVC vc= new PairVC();		
		String read = pscs.conn.send("GETS");
		if (read.indexOf("OK")>0)
		{
			try {
				vc.setVolt(pscs.app.futFloat(read.substring(0,3))/pscs.ps.getVoltFormatDisplay());
				// A NumberFormatException here leaves the pair partly filled rather than failing
				// the call.
				vc.setCurr(pscs.app.futFloat(read.substring(3,6))/pscs.ps.getCurrFormatDisplay());
			} catch (NumberFormatException e) { 
			}
		} 
		return vc;
	}

	@Override
	public PairVCS getVoltageAndCurrentAndStatus() { 
		PairVCS vcs= new PairVCS();		
		String read = pscs.conn.send("GETD");
		// A reply without "OK" is retried once, and the second reply is parsed whether or not it
		// succeeded.
		if(read.indexOf("OK")<0) read= pscs.conn.send("GETD");  
		try { 	
				// Voltage is divided by a fixed 10 here, not by the display scale.
				vcs.setVolt(pscs.app.futFloat(read.substring(0, 3))/10);
			// At a current scale of 10 the current is the three digits at 4..6; otherwise it is
			// the four digits at 4..7. The character at index 3 is skipped in both cases.
			if(pscs.ps.getCurrFormatDisplay()==10)
				vcs.setCurr(pscs.app.futFloat(read.substring(4,7))/pscs.ps.getCurrFormatDisplay());
			else
				vcs.setCurr(pscs.app.futFloat(read.substring(4,8))/pscs.ps.getCurrFormatDisplay());
			
			
			CCCV cccv=null;
			// A "0" at index 8 means constant-voltage mode; any other character leaves the mode
			// null.
			if(read.substring(8,9).equals("0"))
				cccv=CCCV.CV;
			vcs.setCccv(cccv);
		}
		catch(Exception er)
		{
			// A short or unparsable reply makes the whole result null, so callers must check for
			// it.
			vcs=null;
		}
		
		return vcs;
	}

	@Override
	public int getABCSelected() { 
		return 0;
	}

	@Override
	public String setPresetMemory(float[][] arr) {
		// Only rows 0 to 2 are read, so arr needs at least three rows of two values each.
		String s="";
		// Values are rounded and zero-padded to three digits. At scale 10, 12.34
		// gives "123" and 5.0 gives "050".
		s+=String.format("%03d", Math.round(arr[0][0]*pscs.ps.getVoltFormatDisplay()));
		s+=String.format("%03d", Math.round(arr[0][1]*pscs.ps.getCurrFormatDisplay()));
		s+=String.format("%03d", Math.round(arr[1][0]*pscs.ps.getVoltFormatDisplay()));
		s+=String.format("%03d", Math.round(arr[1][1]*pscs.ps.getCurrFormatDisplay()));
		s+=String.format("%03d", Math.round(arr[2][0]*pscs.ps.getVoltFormatDisplay()));
		s+=String.format("%03d", Math.round(arr[2][1]*pscs.ps.getCurrFormatDisplay()));
				 	return   pscs.conn.send("PROM"+s); 
		
	}

	@Override
	public String setVoltage(float val) { return pscs.conn.send("VOLT"+String.format("%03d",Math.round(val*10))); 
		
	}

	@Override
	public String setVoltageCurrentOutput(float volt, float curr, boolean output) { 
		String cmd = "SEVC"+String.format("%03d",Math.round(volt*10))+String.format("%03d",Math.round(curr*pscs.ps.getCurrFormatDisplay()));
		// For models whose name starts with "HCS", the trailing output digit is inverted. For
		// example, 12.3 V and 1.5 A at current scale 100 with output on give "SEVC1231500".
		if (pscs.ps.getModel().startsWith("HCS")) cmd+=(output)?"0":"1";
		else cmd+=(output)?"1":"0";
		
		 return pscs.conn.send(cmd);
		
	}

	@Override
	public String setVoltageUppeLimit(float val) { 
		
		// %03d pads but never truncates, so 100.0 becomes "1000" and the command gets four digits.
		return pscs.conn.send("SOVP"+String.format("%03d", Math.round(val*10)));
	} 

	@Override
	public String setCurrentUppeLimit(float val) {
		return pscs.conn.send("SOCP"+String.format("%03d",Math.round(val*pscs.ps.getCurrFormatDisplay())));
	}

	@Override
	public PairVC getSetting(int abcSelectIndex) {
		return null;
	}

	@Override
	public String setProgram() {
		return null;
	}

	@Override
	public String getProgram() {
		return null;
	}

	@Override
	public String setMemoryIndex(int index) {  
		// The index is appended without padding, so 2 sends "RUNM2".
		return pscs.conn.send("RUNM"+index);
	}

	@Override
	public String setKeyBoard(boolean lock) { 
		if (lock) return pscs.conn.send("SESS"); 
		else return pscs.conn.send("ENDS");
		
	}


	@Override
	public String setCurrent(float val) { 
		return pscs.conn.send("CURR"+String.format("%03d",Math.round(val*pscs.ps.getCurrFormatDisplay())));
	}

	@Override
	public String setOutput(boolean outputOn) { 
		// As with SEVC on HCS models, "0" turns the output on and "1" turns it off.
		if (outputOn)
			return pscs.conn.send("SOUT0");			 
		else
			return  pscs.conn.send("SOUT1");
	}

	@Override
	public float getCurrentUppeLimit() { 
		String str= pscs.conn.send("GOCP");
		 // If the reply has no "OK", 0 is returned, which looks the same as a real zero limit.
		 if (str.indexOf("OK")>0)
		 {
			return pscs.app.futFloat(str.substring(0,3))/pscs.ps.getCurrFormatDisplay();
		 }
		return 0;
	}

	@Override
	public float getVoltageUppeLimit() { 
		String str= pscs.conn.send("GOVP");
		if (str.indexOf("OK")>0)
		{
			// The voltage limit uses the fixed factor 10, the same as setVoltageUppeLimit.
			return pscs.app.futFloat(str.substring(0,3))/10;
		}
		return 0;
	}

}
