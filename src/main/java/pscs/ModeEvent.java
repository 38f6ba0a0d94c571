package pscs;

import java.util.EventObject;

/**
 * Fired by APP.setFactoryMode when factory mode changes; carries the new mode.
 */
public class ModeEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	private boolean factoryMode;

	public ModeEvent(Object source, boolean factoryMode) {
		super(source);
		this.factoryMode = factoryMode;
	}

	public boolean isFactoryMode() {
		return factoryMode;
	}

}
