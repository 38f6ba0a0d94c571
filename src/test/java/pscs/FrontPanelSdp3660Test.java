package pscs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

class FrontPanelSdp3660Test extends FrontPanelTest {

	@Override
	String model() {
		return "SDP-3660";
	}

	@Test
	@Order(0)
	void indexedSettingReadsVoltsAndAmps() throws Exception {
		f.app.isRunerAutoAccess = false; // no status poll on the link meanwhile
		Thread.sleep(1500);
		PairVC p = f.cmdSet.getSetting(0);
		f.app.isRunerAutoAccess = true;
		assertEquals(b.device.slot[0][0], p.getVolt(), 0.001);
		assertEquals(b.device.slot[0][1], p.getCurr(), 0.001);
	}
}
