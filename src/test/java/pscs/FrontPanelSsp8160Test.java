/*
 * Runs every FrontPanelTest test against an SSP-8160 bench.
 */
package pscs;

class FrontPanelSsp8160Test extends FrontPanelTest {

	@Override
	String model() {
		return "SSP-8160";
	}
}
