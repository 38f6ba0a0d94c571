/*
 * Calibrates two devices of different families in one program run, switching between them with the
 * connection combo, to show that one calibration leaves no state that changes the next. The HCS-3
 * run checks the exact command list up to RSET. The SDP-3 run that follows checks that a current
 * typed with three decimals reaches the device in mA.
 */
package pscs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import stubs.PowerSupplyStandIn;

/** Calibration of an HCS-3 after an SDP-3, and of the SDP-3 again, in one run of the program. */
class CalibrationSwitchTest {

	static PowerSupplyStandIn sdp, hcs;
	static FrmPSCS f;

	@AfterAll
	static void close() {
		if (f != null) f.dispose();
		sdp.close();
		hcs.close();
	}

	@Test
	void hcsAfterSdpRunsToResetAndSdpAfterHcsTakesThreeDecimals() throws Exception {
		Steps.recordSent();
		sdp = new PowerSupplyStandIn("SDP-3660", 0);
		sdp.tftpPort = 0;
		sdp.start();
		hcs = new PowerSupplyStandIn("HCS-3204", 0);
		hcs.start();
		Bench.saveConnections("SDP-3660|sdp|Ethernet|127.0.0.1|" + sdp.port() + "| | |SDP-3660",
				"HCS-3204|hcs|Ethernet|127.0.0.1|" + hcs.port() + "| | |HCS-3204");
		f = Gui.start();
		PanCalibration cal = f.panCalibration;
		// The SDP-3 is connected first, so that the HCS-3 calibration follows an SDP-3 connection
		// within the same run.
		connect("SDP-3660");
		connect("HCS-3204");

		start(cal);
		assertEquals(4, cal.tableV.getRowCount());
		int started = Steps.mark();
		for (String typed : new String[] { "12", "24", "36", "48", "1", "2", "3", "4" })
			CalibrationTest.next(cal, typed);
		Gui.run(cal.butFinish::doClick);
		// HCS values go out as value times 100 in four digits, so 12 becomes CALV1200 and 1
		// becomes CALC0100, with RSET following Finish.
		assertEquals(List.of("CALV1200", "CALV2400", "CALV3600", "CALV4800", "CALC0100", "CALC0200", "CALC0300", "CALC0400", "RSET"),
				Steps.sent(started));
		Gui.await(() -> !f.app.isCalibration, 30000);

		connect("SDP-3660");
		start(cal);
		for (String typed : new String[] { "12.1", "24.2", "36.3", "48.4" })
			CalibrationTest.next(cal, typed);
		int current = Steps.mark();
		CalibrationTest.next(cal, "1.012");
		// The typed value 1.012 keeps all three decimals and is sent as 1012mA. If the HCS limit
		// of two decimals were still in effect, the third digit could not be typed.
		assertTrue(Steps.sent(current).contains("CAL:CURR 1012mA"), Steps.sent(current).toString());
	}

	static void connect(String model) throws Exception {
		Gui.run(() -> f.cmbConnectName.setSelectedItem(model));
		// A non-null LCD reading confirms that polling of the newly selected model has begun, not
		// only that the connection opened.
		Gui.await(() -> f.app.ConnectOK && model.equals(f.ps.getModel()) && f.lcd.getData() != null, 30000);
	}

	/** Enters the password and starts the calibration of the connected model. */
	static void start(PanCalibration cal) throws Exception {
		Gui.run(() -> f.panTab.setSelectedComponent(cal));
		CalibrationTest.dialog(cal.butPasswdEnter, false, "password");
		CalibrationTest.click(cal.butStartCalibration);
		Gui.answer("Yes", null).join();
		Gui.await(() -> cal.butNext.isVisible(), 30000);
	}
}
