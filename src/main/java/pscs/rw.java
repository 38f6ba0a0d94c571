/*
 * Keeps connection settings in static fields and saves them to two files in the user's home
 * directory. Each line is passed through func.getAddpassAsc16ByString when written and
 * func.getAddpassStringByAsc16 when read. The settings file holds key|value lines and the list
 * file holds one entry per line. setCONNECTNAME and setPasswd save at once, while setRemoteIP and
 * setRemotePort only mark a change, which a later writePscs0 call saves.
 */
package pscs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class rw {
	
	private static String configFile = System.getProperty("user.home") + File.separator + ".pscs0";
	private static String listFile = System.getProperty("user.home") + File.separator + ".pscs2";
	private static String PASSWORD="password";
	static String IPADDRESS="192.168.1.178";
	static String PORT="8888";
	static String RS485ADDRESS="1";
	private static String CONNECTNAME="";
	/**
	 * Set to true when a setter changes a value and to false after a full read. writePscs0 does
	 * nothing while it is false and does not reset it, so after one change every later write
	 * rewrites the file.
	 */
	private static boolean isChange = false;
	
	public static String getCONNECTNAME() {
		return CONNECTNAME;
	}

	public static void setCONNECTNAME(String connName) {
		if ( (CONNECTNAME.equals(connName)==false) ){
			CONNECTNAME = connName;
			isChange = true;
			writePscs0();
		}
	}

	public static String getPasswd(){
		return PASSWORD;
	}
	public static void setPasswd(String passwd){
		if ( (PASSWORD.equals(passwd)==false) ){
			 PASSWORD =passwd;
			 isChange=true;
			 writePscs0();
		}
	}
	
	public static void setRemoteIP(String ip){
		// Does not save; the new value is written by the next writePscs0 call.
		if ( (IPADDRESS.equals(ip)==false) ){
			IPADDRESS=ip;
			isChange = true;
		}
	}
	public static void setRemotePort(String port){
		if ( (PORT.equals(port)==false) ){
			PORT=port;
			isChange = true;
		}
	}

	public static void readPscs0(){
		File file = new File(configFile);
		// A missing file keeps the current in-memory values.
		if( !file.exists() )
			return ;
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		try{
            fileReader = new FileReader(configFile); 
            bufferedReader = new BufferedReader(fileReader);
            try {
                String line = null;
                while((line = bufferedReader.readLine()) != null) {
                	line = line.replace("\r", "").replace("\n", "");
                	line = func.getAddpassStringByAsc16(line);
                	// Each substring offset equals the length of its key plus "|", so "PORT|5025"
                	// gives "5025". Unknown keys are ignored, and a repeated key keeps its last
                	// value.
                	if( line.startsWith("CONNECTNAME|") )
                		CONNECTNAME = line.substring(12);
                	else if( line.startsWith("PASSWORD|") )
                		PASSWORD = line.substring(9);
                	else if( line.startsWith("IPADDRESS|") )
                		IPADDRESS = line.substring(10);
                	else if ( line.startsWith("PORT|") )
                		PORT = line.substring(5);
                	else if( line.startsWith("RS485ADDRESS|") )
                		RS485ADDRESS = line.substring(13);
                }
                // Reached only if the whole loop finishes, so a failed read leaves the flag as it
                // was.
                isChange = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both the reader and the underlying file reader are closed, and errors during close
            // are ignored.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
            if (fileReader != null) {
                try {
                	fileReader.close();
                } catch (IOException e) {
                }
            }
        }
	}
	public static void writePscs0() {
		if( isChange == false)
			return;
    	try {
       		// Truncates the file and rewrites all five keys in a fixed order. getBytes uses the
       		// platform's default charset.
       		FileOutputStream out = new FileOutputStream(configFile);
       		String rn = "\r\n";
       		out.write( (func.getAddpassAsc16ByString("CONNECTNAME|"+CONNECTNAME)+rn).getBytes() );
       		out.write( (func.getAddpassAsc16ByString("PASSWORD|"+PASSWORD)+rn).getBytes() );
       		out.write( (func.getAddpassAsc16ByString("IPADDRESS|"+IPADDRESS)+rn).getBytes() );
       		out.write( (func.getAddpassAsc16ByString("PORT|"+PORT)+rn).getBytes() );
       		out.write( (func.getAddpassAsc16ByString("RS485ADDRESS|"+RS485ADDRESS)+rn).getBytes() );
       		out.close();
       	} catch (Exception e) {
       		e.printStackTrace();
       	}
	}
	
	/**
	 * Returns an empty list when the file is missing, and only the lines read so far if reading
	 * fails.
	 */
	public static ArrayList<String> readPscs1(){
		ArrayList<String> arr = new ArrayList<String>();
		File file = new File(listFile);
		if( !file.exists() )
			return arr;
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		try{
            fileReader = new FileReader(listFile); 
            bufferedReader = new BufferedReader(fileReader);
            try {
                String line = null;
                while((line = bufferedReader.readLine()) != null) {
                	line = line.replace("\r", "").replace("\n", "");
                	line = func.getAddpassStringByAsc16(line);
                	arr.add(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }   
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
            if (fileReader != null) {
            	try {
            		fileReader.close();
                } catch (IOException e) {
                }
            }
        }
		return arr;
	}

	public static void writePscs1(ArrayList<String> arr) {
    	try {
       		FileOutputStream out = new FileOutputStream(listFile);
       		String rn = "\r\n";
       		// Entries keep their list order, one per CRLF line; an empty list leaves an empty
       		// file.
       		for(int row=0; row<arr.size(); row++){
       			out.write( (func.getAddpassAsc16ByString( arr.get(row) )+rn).getBytes() );
       		}
       		out.close();
       	} catch (Exception e) {
       		e.printStackTrace();
       	}
	}

}
