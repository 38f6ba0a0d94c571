/*
 * Provides one shared, lazily created map from model name to Model, seeded with two models whose
 * digit counts, network and RS-485 flags differ; callers get it through getInstance and look a
 * model up by its exact name.
 */
package pscs.bean;

import java.util.HashMap;

public class Models extends HashMap<String, Model> {
    
	private static final long serialVersionUID = 1L;
	private static Models instance = null;
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized Models getInstance() {
		if( instance == null ) {
			instance = new Models();
		}
		return instance;
	}
	
	private Models() {
		String modelName = "SDP-3660";
		Model model = new Model(modelName);
		model.setDigBitCurrDis(2);
		model.setDigBitCurrSet(2);
		model.setDigBitVoltDis(2);
		model.setDigBitVoltSet(2);
		model.setNetworkPort(0);
		model.setHasNetwork(true);
		model.setNetworkIP(null);
		model.setHasRs485(true);
		model.setRs485Address(0);
		put(modelName, model);
		
		modelName = "HCS-3400";
		model = new Model(modelName);
		model.setDigBitCurrDis(1);
		model.setDigBitCurrSet(1);
		model.setDigBitVoltDis(1);
		model.setDigBitVoltSet(1);
		model.setNetworkPort(0);
		model.setHasNetwork(false);
		model.setNetworkIP(null);
		model.setHasRs485(false);
		model.setRs485Address(0);
		put(modelName, model);
	}


}
