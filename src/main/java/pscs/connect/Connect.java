/*
 * Carries text commands to a power supply over a serial port (USB or RS-485) or TCP and collects
 * each reply until an "OK" marker or a timeout. setConnectionType must run before send: it picks
 * the transport from the connection bean, opens the serial port through setCommPort and sets its
 * baud rate, or stores the remote address for TCP. send is the shared entry point, also used by
 * getSerialModel; it dispatches to readCOM, readTCP or, when isSerialEvent is set, to the commData
 * buffer that serialEvent fills. Each exchange that reaches the end of send is printed and
 * appended to a command log.
 */
package pscs.connect;

import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.TooManyListenersException;

import pscs.FrmPSCS;
import pscs.bean.BeanConnectInfo;
import pscs.enums.EnmBeanConnectType;
import pscs.enums.EnmConnType;
import pscs.enums.EnmSerial;

public class Connect implements SerialPortEventListener {
	
	private Enumeration<?> SerialPortList;   //COM
	private CommPortIdentifier portId;
	private SerialPort serialPort;
	/**
	 * Active streams used by send and readCOM; the COM and TCP fields below hold each transport's
	 * own streams.
	 */
	private InputStream inputStream;
	private InputStream inputStreamCOM; 
	private InputStream inputStreamTCP; 
	private OutputStream outputStream;
	private OutputStream outputStreamCOM;
	private OutputStream outputStreamTCP;
	private boolean 	use = false;	
	private String 		commPort = "";					//GUI
	private ArrayList<String> Portlist =new ArrayList<String>();
	
	DatagramSocket   clientUDP = null;
	Socket 			 clientTCP = null;
	private String   remoteIP;
	private Integer  remotePort; 
	
	/**
	 * Reply buffer filled by serialEvent and read by send, used only when isSerialEvent is true.
	 */
	private String commData = ""; 
	/**
	 * Selects event-driven serial reading (serialEvent plus commData) instead of polling in
	 * readCOM; it starts false.
	 */
	private boolean isSerialEvent = false;
	
	FrmPSCS frmPscs;
	public Connect(FrmPSCS pscs) {
		frmPscs = pscs;
	}
	
  /**
     * Close the current opened port
     */
	public void close(){
		// Closes the COM streams before the port and pauses 100 ms on either side of releasing it;
		// any exception is swallowed so this can run when nothing is open. TCP sockets are not
		// touched because send closes them after each command.
		try {
			if (outputStreamCOM != null) outputStreamCOM.close();
			if (inputStreamCOM  != null) inputStreamCOM.close();
			if (serialPort != null){
				try {Thread.sleep(100); } catch (InterruptedException e1) {}
				serialPort.close();
				try {Thread.sleep(100); } catch (InterruptedException e1) {}
			}
		} catch (Exception e) {
		}
	}  
	
	public String getCommPort() {
		return commPort;
	}
	
	public void setCommPort(String port){
		// Ethernet connections have no serial port, so nothing is closed or opened.
		if (frmPscs.app.currConnect.getBeanConnectType() == EnmBeanConnectType.Ethernet) return;
		
		// The previously opened port is released first so the same or another port can be
		// reopened.
		close();		
		commPort = port;
		SerialPortList = CommPortIdentifier.getPortIdentifiers();
		while (SerialPortList.hasMoreElements()){
			portId = (CommPortIdentifier) SerialPortList.nextElement();
			if ((portId.getPortType() == CommPortIdentifier.PORT_SERIAL)){
				if (portId.getName().equals(commPort)){					
					if (!use)
					{
						try
						{							
							// Opens with owner name "ReadCommApp", waiting up to 2000 ms for
							// another owner to release it, and drives RTS low.
							serialPort = (SerialPort) portId.open("ReadCommApp", 2000);
							serialPort.setRTS(false); 
						}
						catch (PortInUseException e)
						{
							// On PortInUseException the search moves on, so this loop configures
							// no port.
							continue;
						}
					}
					try {
						outputStream = serialPort.getOutputStream();
					} catch (IOException e) {
					} 
					try {
						serialPort.notifyOnOutputEmpty(true);
					} catch (Exception e) {
					}
					try {
						// Default 9600 baud, 8 data bits, 1 stop bit, no parity; setConnectionType
						// overrides the speed afterwards.
						serialPort.setSerialPortParams(9600, SerialPort.DATABITS_8,
								SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
					} catch (UnsupportedCommOperationException e) {
					}
					break;
				}
			}//if(...
		}//while(...
		try {
			if (serialPort != null)
			{
					inputStream = serialPort.getInputStream(); 
					// Kept as the COM streams so setConnectionType can make them the active
					// streams.
					outputStreamCOM = outputStream;
					inputStreamCOM = inputStream;						
					try {serialPort.notifyOnDataAvailable(true);
					} catch (NullPointerException e) {}
			}
		} catch (IOException e) {
		}
		// In event mode this object is registered as the port listener so serialEvent receives
		// DATA_AVAILABLE.
		if(isSerialEvent){
			try{
				serialPort.addEventListener(this);
			}catch(TooManyListenersException e){}
			try {
				serialPort.notifyOnDataAvailable(true);
			} catch (NullPointerException e) {}
		}
	}
	
	public void setCommPortSpeed(int speed) {
		if (serialPort != null) {
			try {
				serialPort.setSerialPortParams(speed, SerialPort.DATABITS_8,
						SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			} catch (UnsupportedCommOperationException e) {
			}
		}
	}
	 
	public void setConnectionType(BeanConnectInfo currConnect){
		    // Maps the bean type: Ethernet becomes TCP, RS485 becomes COM485, anything else COM.
		    EnmConnType connType = EnmConnType.COM;
		    if (currConnect.getBeanConnectType() == EnmBeanConnectType.Ethernet)
		    	connType = EnmConnType.TCP;
		    else if (currConnect.getBeanConnectType() == EnmBeanConnectType.RS485)
		    	connType = EnmConnType.COM485;
		    
		    // 9600 baud by default; a model starting with "SDP-3" connected over USB uses 19200.
		    Integer speed = 9600;
		    if (currConnect.getModel() != null   &&   currConnect.getModel().startsWith("SDP-3") && currConnect.getBeanConnectType() == EnmBeanConnectType.USB)
		    	speed = 19200;
		    
			try{		
				if (connType == EnmConnType.COM) 		{
					commPort = currConnect.getCommPort();
					setCommPort(commPort);
					setCommPortSpeed(speed);
			 		// setCommPort left its streams in the COM fields; copying them makes send and
			 		// readCOM use this port.
			 		outputStream = outputStreamCOM; 
					inputStream = inputStreamCOM;
					 
				}else if (connType == EnmConnType.COM485) {
					commPort = currConnect.getCommPort();
					setCommPort(commPort);
					setCommPortSpeed(speed);
			 		outputStream = outputStreamCOM;
					inputStream = inputStreamCOM;
				}else if (connType == EnmConnType.TCP){
					// TCP only stores the address here; send opens a fresh socket for each
					// command.
					remoteIP = currConnect.getRemoteIp();
					remotePort = currConnect.getRemotePort();
				}else if (connType == EnmConnType.UDP){
					remoteIP = currConnect.getRemoteIp();
					remotePort = currConnect.getRemotePort();
					try
					{
						clientUDP = new DatagramSocket(); 
						clientUDP.setSoTimeout(400);
					}catch (SocketException e) {}
				}
			}catch (NullPointerException e) {}
	} 
	  
	public ArrayList<String> getListPort(){				//GUI get list port
		 return Portlist;
	}
	
	/**
	 * Probes the device with successive queries and returns the first reply that identifies it.
	 * For "*IDN?" the upper-cased reply is split on commas; with more than two fields the second
	 * is the model, e.g. "MAKER,PS-100,SN,V1" stores "PS-100" and returns "PS-100OK". A GMOD reply
	 * holding "OK" after its first character is returned, prefixed with "SSP-" if it starts with
	 * "8" ("8080OK" gives "SSP-8080OK"). A GCHA reply with OK yields the fixed "SSP-8080OK";
	 * otherwise the GALL reply is returned whatever it holds.
	 */
	public String getSerialModel(){
		try {Thread.sleep(10); } catch (InterruptedException e1) {}
		//connect?
		if (frmPscs.app.currConnect == null)
			return "";
		
		String readStr = "";	
		readStr = send("*IDN?");
		String[] para = readStr.toUpperCase().split(",");
		if (para.length > 2){
			frmPscs.ps.setModel(para[1]);
			return para[1] + "OK";
		}	
		readStr = send("GMOD");
		if (readStr.indexOf("OK") > 0){
				if (readStr.startsWith("8"))
					return "SSP-" + readStr;
				else
					return readStr;
		}
		
		readStr = send("GCHA"); //check: 8080a 
		if (readStr.indexOf("OK") > 0){
			return "SSP-8080OK";
		}
		
		readStr = send("GALL");
		if (readStr.indexOf("OK") > 0){
			return readStr;
		}
		return readStr;
	}
	
	/**
	 * Only in factory mode; otherwise returns 0 without writing. Writes raw bytes and waits up to
	 * 2 s, restarting the wait on each chunk, then returns the sum of the signed bytes read, e.g.
	 * a single 0x06 gives 6 and 0xFF adds -1. The loop stops once the sum is non-zero, so a reply
	 * summing to zero keeps it waiting.
	 */
	public int futCommUpdateMode(byte[] cmden){
		if (frmPscs.app.isFactoryMode() == false) return 0;
		
		try {
			Thread.sleep(5);
		} catch (InterruptedException e1) {
		}
		try {
			outputStream.write(cmden);
		} catch (IOException e) {
			serialPort.close();
		}
		
		int intRead = 0;
		byte[] readBuffer = new byte[100];
		long startTime = new java.util.Date().getTime();
		long timeOut = 2000; 
		try
		{
			while (new java.util.Date().getTime() - startTime < timeOut)
			{
				if (intRead != 0)
					break; 					
				try {
					Thread.sleep(2);
				} catch (InterruptedException e1) {
				}
				if (this.inputStream.available() != 0)
				{
					startTime = new java.util.Date().getTime();
					try {
						Thread.sleep(2);
					} catch (InterruptedException e1) {
					} 
					int numBytes = this.inputStream.read(readBuffer); 
					for (int j = 0; j < numBytes; j++)
					{
						intRead = intRead + readBuffer[j];
					}
				}
			}
		}
		catch (IOException e)
		{
		}	
		return intRead;
	}
	
	public String send(String cmd){
		String cmdResource = cmd;
		String readStr = "";
		
		// While firmware is being updated the port is left alone and an empty reply is returned.
		if (frmPscs.app.isUpdateFirmwareMode()) return "";
		 
		try {
			// Pause before each command: 100 ms on RS-485, 50 ms otherwise.
			Thread.sleep(frmPscs.app.currConnect.getBeanConnectType() == EnmBeanConnectType.RS485 ? 100 : 50);
		} catch (InterruptedException e1) { }  
		
		// Commands are terminated by a carriage return.
		cmd = cmd + "\r";
		
		
		//TCP    TCP-IP----------------------------------------------------------- 
		if (frmPscs.app.currConnect.getBeanConnectType() == EnmBeanConnectType.Ethernet){  //TCP connect
			boolean isConn = false;
			// A new socket is opened for every command. A connect waits at most 1 s; if it fails,
			// the loop retries every 100 ms and only gives up once the connection type is no
			// longer Ethernet.
			while (!isConn && frmPscs.app.currConnect.getBeanConnectType() == EnmBeanConnectType.Ethernet)   
			{  
				try{
					clientTCP = new Socket();  
					clientTCP.setSoTimeout(1000); 
					clientTCP.connect(new InetSocketAddress(remoteIP, remotePort), 1000);   //connect may several rounds
						
					try { Thread.sleep(100); } catch (InterruptedException e1) {}
					
					outputStreamTCP = clientTCP.getOutputStream();
					inputStreamTCP = clientTCP.getInputStream(); 
					
					// Set once connected, so read failures after this point do not trigger another
					// connection attempt.
					isConn = true;
					byte[] sendBuf = cmd.getBytes();        //Convert Transparent Information string to bytes
					try {
						outputStreamTCP.write(sendBuf);
					} catch (IOException e) {}
					
					readStr = readTCP(cmd); 
  
				}catch(Exception e){ 
					// Reached when the connect fails; the LCD is cleared before the next attempt.
					frmPscs.lcd.setData(null); //Clear LCD
				}finally {
					// Each per-command socket and its streams are closed here, so no connection
					// stays open between commands.
					try{
						if (outputStreamTCP != null) outputStreamTCP.close();
						if (inputStreamTCP != null) inputStreamTCP.close();
						if (clientTCP != null) clientTCP.close();
					} catch(IOException ex) {
					}
				}
				try{ Thread.sleep(100);	} catch (InterruptedException e1) {	}
			} 
			
		}else{
			byte[] sendBuf = cmd.getBytes();        //Convert Transparent Information string to bytes  
			if (frmPscs.app.currConnect.getBeanConnectType() == EnmBeanConnectType.RS485) {
				//for RS485: prefix the device address byte
				byte[] cmdRS485 = new byte[sendBuf.length +1];	
				// RS-485 frames start with the device address byte; the cast keeps only the id's
				// low 8 bits.
				cmdRS485[0] = (byte) frmPscs.app.currConnect.getRs485id();
				for (int i=0; i<sendBuf.length; i++){
					cmdRS485[i+1] = sendBuf[i];
				}	
				
				sendBuf = cmdRS485;
			}	
			
			//send cmd	-------------------------------------------------------------------
			
			if (outputStream == null) return "";
			
			try{
					// Discards up to 1000 stale bytes before writing so the reply read next is not
					// mixed with earlier output.
					if (inputStream.available() != 0){
						inputStream.read(new byte[1000]);
					}
			} catch(IOException ex){} catch (NullPointerException e1) { }
			
			// Event mode clears the buffer, writes, waits a fixed 100 ms and takes whatever
			// serialEvent has gathered by then.
			if (isSerialEvent){
				setCommData("");
				
				try {
					outputStream.write(sendBuf);
				} catch (IOException e) {
					serialPort.close();
				}
				
				try { Thread.sleep(100);	} catch (InterruptedException e1) {}
				readStr = getCommData();
				
			}else{
				try {
					outputStream.write(sendBuf);
				} catch (IOException e) {
					serialPort.close();
				}
				readStr = readCOM(cmd);
			}  
		}
		
		// Log line with timestamp, model, connection type, the command with CR/LF shown as
		// escapes, the reply and any status text.
		String dt = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss").format(new Date());
		final String msg = dt + "\t model:" + frmPscs.ps.getModel() + "\t conn:" + frmPscs.app.currConnect.getBeanConnectType() + "\t send:" + cmd.replace("\r", "\\r").replace("\n", "\\n") + "\t read:" + readStr
		 					+ (frmPscs.cpts.labStbDesc.getText().length()==0?"": "\t"+frmPscs.cpts.labStbDesc.getText());
		System.out.println(msg);
		
		// The log file is written on a separate thread so file I/O does not hold up the caller.
		new Thread(new Runnable(){ 
			@Override
			public void run() {
				if (frmPscs.pscsCmdLog != null){
					try {
						frmPscs.pscsCmdLog.write(msg+"\r\n");
					} catch (IOException e2) { }
				}
			}  
		}).start();	
		 
		// Removes the command echoed at the front of a reply, e.g. "GMOD8080OK" becomes "8080OK".
		if (readStr.startsWith(cmdResource))
			return readStr.substring(cmdResource.length());
		else
			return readStr;
	}
	
	String readCOM(String cmd)
	{
		// SDP-3 models answer only queries: a command with no "?" past its first character returns
		// "" without reading.
		if (frmPscs.ps.getModel() != null   &&   frmPscs.ps.getModel().startsWith("SDP-3") && cmd.indexOf("?") <= 0){
			return "";
		}
		
		String strRead = "";
		String lineStr = ""; 
		
		long timeLast = System.currentTimeMillis(); 
		// Idle timeout of 500 ms, restarted on each chunk; reading stops on "OK", or in
		// calibration mode on "VOL?", "CUR?" or "DONE".
		int timeOut = 500;  //serial port, not TCP
		try
		{

			while (System.currentTimeMillis() - timeLast < timeOut){  
				
				try {
					Thread.sleep(5);
				} catch (InterruptedException e1) {  }
				
				if (this.inputStream.available() != 0)
				{
					byte[] readBuffer = new byte[1000];
					timeLast = System.currentTimeMillis();
					lineStr = "";
					int numBytes = this.inputStream.read(readBuffer);
					for (int j = 0; j < numBytes; j++){
						lineStr += (char) readBuffer[j];
					}
					
					strRead = strRead + lineStr;  
					
					// SDP3-series replies end with a newline, which becomes "OK" so the same end
					// test applies.
					if (frmPscs.app.currConnect.getSerial() == EnmSerial.SDP3)
						strRead = strRead.replace("\n", "OK");		
					
					if (strRead.indexOf("OK") >= 0 || (frmPscs.app.isCalibration &&  (strRead.indexOf("VOL?") >= 0 || strRead.indexOf("CUR?") >= 0 || strRead.indexOf("DONE") >= 0)	)) 
						break; 
				}
			} 
		}catch (IOException e) {} 
		// Carriage returns are stripped from the collected reply.
		strRead = strRead.replace("\r", ""); 
		return strRead;
	}
	
	String  readTCP (String cmd){ 
			if (frmPscs.ps.getModel() != null   &&   frmPscs.ps.getModel().startsWith("SDP-3") && cmd.indexOf("?") <= 0){
				return "";
			}
		
			String readStr = "";
			String lineStr = ""; 
			byte[] readBuffer = new byte[1000];
			long timeSart = System.currentTimeMillis();
			// 400 ms counted from the start and never restarted, raised to 1000 ms for SYST:POWER
			// and SYST:LOC. Each read also blocks up to the socket's 1000 ms timeout set in send;
			// a timeout throws and ends the loop.
			int timeOut = 400;
			int numBytes = 0; 
			
			if (cmd.indexOf("SYST:POWER") >= 0 || cmd.indexOf("SYST:LOC") >= 0)
				timeOut = 1000;
			
			try{
				while (System.currentTimeMillis() - timeSart < timeOut)
				{
					try { Thread.sleep(10);}
					catch (InterruptedException e1) { }						
					
					numBytes = this.inputStreamTCP.read(readBuffer);
					if (numBytes > 0)
					{  
						lineStr = new String(readBuffer,0,numBytes);
						readStr = readStr + lineStr;   
						// SDP3-series replies end at a newline, others at "OK"; reading stops
						// after the first complete reply.
						if (frmPscs.app.currConnect.getSerial() == EnmSerial.SDP3 ? readStr.indexOf("\n") >= 0 : readStr.indexOf("OK") >= 0)
							break; //read one packet only
					} 
				}
			}catch (IOException e1) {} 
			readStr = readStr.replace("\r", "");
			// Newlines become "OK", so callers can test every reply for the same marker.
			readStr = readStr.replace("\n", "OK");
			return readStr;
		}
		
	String  readUDP (String cmd){
			String readStr = "";
			String lineStr = ""; 
			byte[] readBuffer = new byte[100];
			long timeSart = System.currentTimeMillis();
			// Each receive blocks up to the 400 ms socket timeout set in setConnectionType, and a
			// timeout exception ends the loop. The 100-byte buffer cuts off longer datagrams.
			int timeOut = 400; 
			try
			{
				while (System.currentTimeMillis() - timeSart < timeOut)
				{
					try { Thread.sleep(20); } catch (InterruptedException e1) {  }					
					
					DatagramPacket  recvPacket  = new DatagramPacket(readBuffer, readBuffer.length);
					clientUDP.receive(recvPacket); 	
					lineStr = new String(recvPacket.getData(),0,recvPacket.getLength());  
					if (lineStr.length() > 0){
						readStr = readStr + lineStr;
						lineStr = "";
					}
					if (readStr.indexOf("OK") >= 0)
						break; 
				}  
			} catch (IOException e) {
			}
			readStr = readStr.replace("\r", "");
			return readStr;
		}
		

	/**
	 * Only DATA_AVAILABLE is handled; all other events are ignored.
	 */
	@Override
	public void serialEvent(SerialPortEvent evt) { //SerialPortEventListener
		switch (evt.getEventType())
		{
		case SerialPortEvent.BI:
		case SerialPortEvent.OE:
		case SerialPortEvent.FE:
		case SerialPortEvent.PE:
		case SerialPortEvent.CD:
		case SerialPortEvent.CTS:
		case SerialPortEvent.DSR:
		case SerialPortEvent.RI:
			break;
		case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
			break;
		case SerialPortEvent.DATA_AVAILABLE:			
			byte[] readBuffer = new byte[1000];
			try {
				while ((inputStream.available() > 0) ){
					try { Thread.sleep(5); } catch (InterruptedException e1) {  }
					inputStream.read(readBuffer);
				}
				// trim drops the zero bytes left in the unused buffer tail, then newlines become
				// "OK" and the text is appended to commData for send.
				String line = new String(readBuffer).trim();
				line = line.replace("\n","OK");  
				setCommData(getCommData() + line);
				
			} catch (IOException e) {
				e.printStackTrace();
			}			
			break;
		default:
			break;
		} 
	}


	public String getCommData() {
		return commData;
	}



	public void setCommData(String commData) {
		this.commData = commData;
	}	
}
