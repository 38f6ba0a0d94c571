/*
 * Runs every FrontPanelTest test against an SDP-3660 bench.
 */
package pscs;

class FrontPanelSdp3660Test extends FrontPanelTest {

	@Override
	String model() {
		return "SDP-3660";
	}
}
