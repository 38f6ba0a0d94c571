package pscs;

class FrontPanelHcs3204Test extends FrontPanelTest {

	@Override
	String model() {
		return "HCS-3204";
	}
}
