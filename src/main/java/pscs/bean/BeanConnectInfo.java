/*
 * Holds one connection's settings: its name, model, description, connection type, network address
 * and port, serial port name and RS-485 id, plus a serial family derived from the model. Setting
 * the model, through the full constructor or setModel, also updates the serial family, so a later
 * direct setSerial call is the only way the two can disagree. toString renders every field as
 * tab-separated label:value pairs.
 */
package pscs.bean;

import pscs.enums.EnmBeanConnectType;
import pscs.enums.EnmSerial;

public class BeanConnectInfo {

	private String name = null;
	private String model = null;
	private String description = null;
    
	private EnmBeanConnectType enmBeanConnectType = null;
	private String remoteip = null;
	private Integer remoteport = null;
    private String commPort = null;
    private int rs485id = 0;
	/**
	 * Starts null and changes only through setModel or setSerial; the full constructor fills it
	 * indirectly via setModel.
	 */
	private EnmSerial Serial;
    
    public BeanConnectInfo() {
    	
    }
    
    /**
     * rs485id is unboxed into the int field, so passing null throws NullPointerException; model
     * goes through setModel so the serial is derived here too.
     */
    public BeanConnectInfo(String name, String model, String description,
				EnmBeanConnectType enmBeanConnectType, String remoteip, Integer remoteport,
            String commPort, Integer rs485id){
        this.name = name;
        this.setModel(model);
        this.description = description;
        this.enmBeanConnectType = enmBeanConnectType;
        this.remoteip =remoteip;
        this.remoteport = remoteport;
        this.commPort=commPort;
        this.rs485id = rs485id;
    }
    
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getModel() {
        return model;
    }

	// Derives the serial from the model name prefix; more specific prefixes are tested first.
	public void setModel(String model) {
		if( model == null) {
			this.setSerial(null);
		}else {
			String m = model.toUpperCase();
			// Matching ignores case. For example, "ssp-8080" matches "SSP-80" and gives SSP8080,
			// "SSP-9xxx" gives SSP9XXX, and any other "SSP" model gives SSP8XXX. A non-null model
			// that fits no prefix leaves the earlier serial unchanged.
			if(m.startsWith("SDP-3"))
				this.setSerial(EnmSerial.SDP3);
			else if(m.startsWith("HCS-3"))
				this.setSerial(EnmSerial.HCS3);
			else if(m.startsWith("SSP-80"))
				this.setSerial(EnmSerial.SSP8080);
			else if(m.startsWith("SSP-9"))
				this.setSerial(EnmSerial.SSP9XXX);
			else if(m.startsWith("SSP"))
				this.setSerial(EnmSerial.SSP8XXX);
			else if(m.startsWith("HCS-2"))
				this.setSerial(EnmSerial.HCS2);
			else if(m.startsWith("SDP-2"))
				this.setSerial(EnmSerial.SDP2);
		}
		// The model is stored exactly as given, not upper-cased.
		this.model = model;
	}
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public EnmBeanConnectType getBeanConnectType() {
        return this.enmBeanConnectType;
    }
    public void setBeanConnectType(EnmBeanConnectType enmBeanConnectType) {
        this.enmBeanConnectType = enmBeanConnectType;
    }

    public String getRemoteIp() {
        return remoteip;
    }
    public void setRemoteIp(String remoteip) {
        this.remoteip = remoteip;
    }
    public Integer getRemotePort() {
        return remoteport;
    }
    public void setRemotePort(Integer remoteport) {
        this.remoteport = remoteport;
    }
    
    public String getCommPort() {
        return commPort;
    }
    public void setCommPort(String commPort) {
        this.commPort = commPort;
    }
    
    public int getRs485id() {
        return rs485id;
    }
    public void setRs485id(int rs485id) {
        this.rs485id = rs485id;
    }

	public EnmSerial getSerial() {
		return Serial;
	}

	public void setSerial(EnmSerial serial) {
		Serial = serial;
	}

    @Override
	public String toString() {
		return new StringBuilder()
		.append("Name:")
		.append(this.name)
		.append("\t")
		.append("Model:")
		.append(this.model)
		.append("\t")
		.append("ConnectType:")
		.append(this.enmBeanConnectType)
		.append("\t")
		.append("IP:")
		.append(this.remoteip)
		.append("\t")
		.append("Port:")
		.append(this.remoteport)
		.append("\t")
		.append("COMM:")
		.append(this.commPort)
		.append("\t")
		.append("RS485:")
		.append(this.rs485id)
		.append("\t")
		.append("Serial:")
		.append(this.Serial)
		.toString();
	}
}
