/*
 * Implements CmdIntf for a second family of power supplies whose commands all end in "00". Voltage
 * is usually scaled by a fixed 10. Unlike the other command set, it reads nine presets and gets
 * output state from the long GPAL00 status line. It builds setVoltageCurrentOutput from three
 * separate commands with pauses between them. It also updates the setting and output state cached
 * in pscs.ps when the device confirms a change. getCurrentUppeLimit returns the cached maximum
 * current instead of querying the device.
 */
package pscs.connect;

import pscs.CCCV;
import pscs.FrmPSCS;
import pscs.PairVC;
import pscs.PairVCS;
import pscs.func;

public class CmdSetSDP2xxx implements CmdIntf{
	private FrmPSCS pscs;
	
	public CmdSetSDP2xxx(FrmPSCS pscs)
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
		
		String read = pscs.conn.send("GMAX00");
		// "OK" must come after the two three-digit fields; otherwise the returned pair stays
		// empty.
		if (read.indexOf("OK")>=6)
		{
			vc.setVolt(func.getFloat(read.substring(0,3))/10);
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
		String line = pscs.conn.send("GPAL00");
		// The reply must be longer than 67 characters; a "1" at index 66 means on, and any shorter
		// reply reports off.
		if (line.length()>67)
			return line.substring(66,67).equals("1");
		else
			return false;  
		}
 

	@Override
	public float[][] getPresetMemory() {
		
		// Nine presets are read here, but setPresetMemory writes only the first three.
		float[][] arr = new float[9][2];  
		String read = pscs.conn.send("GETM00");
		// Nine voltage and current pairs of three digits each take 54 characters, so a valid reply
		// must be longer than that.
		if (read.length()>54)
		{
			if (read.indexOf("OK")>0)
			{
				arr[0][0]=pscs.app.futFloat(read.substring(0, 3),10);
				arr[0][1]=pscs.app.futFloat(read.substring(3, 6),pscs.ps.getCurrFormatDisplay());
				arr[1][0]=pscs.app.futFloat(read.substring(6, 9),10);
				arr[1][1]=pscs.app.futFloat(read.substring(9, 12),pscs.ps.getCurrFormatDisplay());
				arr[2][0]=pscs.app.futFloat(read.substring(12, 15),10);
				arr[2][1]=pscs.app.futFloat(read.substring(15, 18),pscs.ps.getCurrFormatDisplay());
				arr[3][0]=pscs.app.futFloat(read.substring(18, 21),10);
				arr[3][1]=pscs.app.futFloat(read.substring(21, 24),pscs.ps.getCurrFormatDisplay());
				arr[4][0]=pscs.app.futFloat(read.substring(24, 27),10);
				arr[4][1]=pscs.app.futFloat(read.substring(27, 30),pscs.ps.getCurrFormatDisplay());
				arr[5][0]=pscs.app.futFloat(read.substring(30, 33),10);
				arr[5][1]=pscs.app.futFloat(read.substring(33, 36),pscs.ps.getCurrFormatDisplay());
				arr[6][0]=pscs.app.futFloat(read.substring(36, 39),10);
				arr[6][1]=pscs.app.futFloat(read.substring(39, 42),pscs.ps.getCurrFormatDisplay());
				arr[7][0]=pscs.app.futFloat(read.substring(42, 45),10);
				arr[7][1]=pscs.app.futFloat(read.substring(45, 48),pscs.ps.getCurrFormatDisplay());
				arr[8][0]=pscs.app.futFloat(read.substring(48, 51),10);
				arr[8][1]=pscs.app.futFloat(read.substring(51, 54),pscs.ps.getCurrFormatDisplay());
				
			}else arr= null;
		}else arr =null;  
		return arr;
	} 

	@Override
	public PairVC getSetting() { 
		PairVC vc= new PairVC();		
		String read = pscs.conn.send("GETS00");
		if (read.indexOf("OK")>0)
		{
			// Unlike the other readers, this one divides by the setting scales, not the display
			// scales.
			vc.setVolt(func.getFloat(read.substring(0,3))/pscs.ps.getVoltFormatSetting());
			vc.setCurr(func.getFloat(read.substring(3,6))/pscs.ps.getCurrFormatSetting());
		}
		
		
		return vc;
	}

	@Override
	public PairVCS getVoltageAndCurrentAndStatus() { 
		PairVCS vcs= new PairVCS();		
		String read = pscs.conn.send("GETD00");
		// A failed read is retried once, and the second reply is parsed regardless of its result.
		if(read.indexOf("OK")<0) read= pscs.conn.send("GETD00");  
		try { 
			// The field layout is the same as the other command set: voltage at 0..2, current at
			// 4..6 or 4..7 depending on scale, and mode at 8.
			vcs.setVolt(func.getFloat(read.substring(0, 3))/10);
			
			if(pscs.ps.getCurrFormatDisplay()==10)
				vcs.setCurr(func.getFloat(read.substring(4,7))/pscs.ps.getCurrFormatDisplay());
			else
				vcs.setCurr(func.getFloat(read.substring(4,8))/pscs.ps.getCurrFormatDisplay());
			
			
			CCCV cccv=null;
			if(read.substring(8,9).equals("0"))
				cccv=CCCV.CV;
			vcs.setCccv(cccv);
		}
		catch(Exception er)
		{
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
		String s="";
		// Only rows 0 to 2 are sent, giving 18 digits after "PROM00".
		s+=String.format("%03d", Math.round(arr[0][0]*10));
		s+=String.format("%03d", Math.round(arr[0][1]*pscs.ps.getCurrFormatDisplay()));
		s+=String.format("%03d", Math.round(arr[1][0]*10));
		s+=String.format("%03d", Math.round(arr[1][1]*pscs.ps.getCurrFormatDisplay()));
		s+=String.format("%03d", Math.round(arr[2][0]*10));
		s+=String.format("%03d", Math.round(arr[2][1]*pscs.ps.getCurrFormatDisplay()));
				 	return pscs.conn.send("PROM00"+s);
	}

	@Override
	public String setVoltage(float val) { 
		return  pscs.conn.send("VOLT00"+String.format("%03d",Math.round(val*10)));
	}

	@Override
	public String setVoltageCurrentOutput(float volt, float curr, boolean output) { 
		String line = setVoltage(volt);
		
		// The pauses space out the device commands. An interrupt only cuts a pause short and is
		// otherwise ignored.
		try {Thread.sleep(50); } catch (InterruptedException e) {} 
		line += setCurrent(curr);
		
		try {Thread.sleep(50); } catch (InterruptedException e) {} 
		// The cached setting is updated only when both replies together are four characters long,
		// as with "OK" plus "OK" giving "OKOK".
		if (line.length()==4)
			pscs.ps.setSetting(new PairVC( volt,  curr));
		// setOutput updates the cached output state on its own when it gets "OK".
		line+= setOutput(output);
		return line;
	}
 
	@Override
	public String setVoltageUppeLimit(float val) { 
		return pscs.conn.send("SOVP00"+String.format("%03d",Math.round(val*10)));
	}

	@Override
	public String setCurrentUppeLimit(float val) { 
		return pscs.conn.send("SOCP00"+String.format("%03d",Math.round(val*pscs.ps.getCurrFormatDisplay())));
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
		// The index is appended unpadded, so 3 sends "RUNM003".
		return pscs.conn.send("RUNM00"+index);
	}

	@Override
	public String setKeyBoard(boolean lock) {
		if (lock) return pscs.conn.send("SESS00"); else return pscs.conn.send("ENDS00");
	}


	@Override
	public String setCurrent(float val) { 		
		return pscs.conn.send("CURR00"+String.format("%03d",Math.round(val*pscs.ps.getCurrFormatDisplay())));
	}

	@Override
	public String setOutput(boolean outputOn) { 
		String s= pscs.conn.send((outputOn)?"SOUT000":"SOUT001");
		// The cached output state changes only when the reply is exactly "OK".
		if (s.equals("OK"))
			pscs.ps.setOutput(outputOn); 
		return s;
	}

	@Override
	public float getCurrentUppeLimit() { 
		// Returns the cached maximum current without sending any command.
		return pscs.ps.getMax().getCurr(); 
	}

	@Override
	public float getVoltageUppeLimit() {
		String str= pscs.conn.send("GOVP00");
		// A reply without "OK" gives 0; otherwise the first three digits are divided by 10.
		if (str.indexOf("OK")>0)
		{
			return func.getFloat(str.substring(0, 3))/10;
		}
		return 0;
		
	}
	
}
