package pscs;

import java.util.EventListener;

/**
 * Registered with APP.addMyEventListener; called on each factory mode change.
 */
public interface ModeEventListener extends EventListener {

	public void handleEvent(ModeEvent e);

}
