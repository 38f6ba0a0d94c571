/*
 * Runs every FrontPanelTest test against an SSP-9081 bench.
 */
package pscs;

class FrontPanelSsp9081Test extends FrontPanelTest {

	@Override
	String model() {
		return "SSP-9081";
	}
}
