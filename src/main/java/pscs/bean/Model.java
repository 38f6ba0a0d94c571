/*
 * Mutable settings holder whose name is fixed by the constructor, while every other field keeps
 * Java's default (0, false or null) until its setter is called. Each setter stores its argument
 * unchanged, with no range or null check.
 */
package pscs.bean;

/**
 * Display and connection settings of one power supply model, filled in by Models.
 */
public class Model {

	private String name;
	private int digBitVoltSet;
	private int digBitVoltDis;
	private int digBitCurrSet;
	private int digBitCurrDis;
	/**
	 * The hasNetwork and hasRs485 flags are set apart from the address fields, so setting an IP,
	 * port or RS485 address leaves its flag as it was.
	 */
	private boolean hasNetwork;
	private String networkIP;
	private int networkPort;
	private boolean hasRs485;
	private int rs485Address;

	public Model(String name) {
		this.name = name;
	}

	public void setDigBitVoltSet(int digBitVoltSet) {
		this.digBitVoltSet = digBitVoltSet;
	}

	public void setDigBitVoltDis(int digBitVoltDis) {
		this.digBitVoltDis = digBitVoltDis;
	}

	public void setDigBitCurrSet(int digBitCurrSet) {
		this.digBitCurrSet = digBitCurrSet;
	}

	public void setDigBitCurrDis(int digBitCurrDis) {
		this.digBitCurrDis = digBitCurrDis;
	}

	public void setHasNetwork(boolean hasNetwork) {
		this.hasNetwork = hasNetwork;
	}

	public void setNetworkIP(String networkIP) {
		this.networkIP = networkIP;
	}

	public void setNetworkPort(int networkPort) {
		this.networkPort = networkPort;
	}

	public void setHasRs485(boolean hasRs485) {
		this.hasRs485 = hasRs485;
	}

	public void setRs485Address(int rs485Address) {
		this.rs485Address = rs485Address;
	}

}
