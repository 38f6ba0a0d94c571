/*
 * Runs the shared front-panel tests against an HCS-3204 and adds one before them, at order 0,
 * which checks that typed voltage and current are rounded to the nearest setting step before the
 * set command goes out.
 */
package pscs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

class FrontPanelHcs3204Test extends FrontPanelTest {

	@Override
	String model() {
		return "HCS-3204";
	}

	@Test
	@Order(0)
	void typedValuesAreRoundedIntoSettingSteps() throws Exception {
		// Recording of sent commands is turned on here, since FrontPanelTest does not do it.
		Steps.recordSent();
		int mark = Steps.mark();
		focus(f.cpts.txtSetV);
		type(f.cpts.txtSetV, "24.6\n");
		Gui.await(() -> f.cpts.txtSetC.isFocusOwner(), 20000);
		type(f.cpts.txtSetC, "2.09\n");	// 2.09 * 100 is 208.99998 in float arithmetic
		Gui.await(() -> f.cpts.butSetVCO.isFocusOwner(), 20000);
		type(f.cpts.butSetVCO, "\n");
		Gui.await(() -> Steps.commands(mark).stream().anyMatch(c -> c.startsWith("SEVC")), 30000);
		// The expected command holds 246 and 209, the typed 24.6 and 2.09 as step counts; cutting
		// 208.99998 down instead of rounding would give 208.
		assertEquals("SEVC2462090", Steps.commands(mark).stream().filter(c -> c.startsWith("SEVC")).findFirst().get());
		Gui.await(() -> f.ps.getSetting().getCurr() == 2.09f, 20000);
		// The field shows 2.09 once the setting has come back from the device.
		assertEquals("2.09", Gui.get(() -> f.cpts.txtSetC.getText()));
	}
}
