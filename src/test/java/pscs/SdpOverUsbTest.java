/*
 * Two ordered tests share one SDP-3660 bench over USB, which is opened once before them and closed
 * after them. Recording of sent commands starts before the bench opens, so any mark taken later
 * counts from a list that is already growing.
 */
package pscs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** SDP-3660 over USB: no firmware update (it needs Ethernet); Recovery Default. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SdpOverUsbTest {

	static Bench bench;

	@BeforeAll
	static void open() throws Exception {
		Steps.recordSent();
		bench = Bench.open("SDP-3660", "USB", 0);
	}

	@AfterAll
	static void close() {
		bench.close();
	}

	@Test
	@Order(1)
	void firmwareUpdateIsDisabledOverUsb() throws Exception {
		assertTrue(bench.frame.panUpdateFirmware.isVisible());
		assertFalse(bench.frame.panUpdateFirmware.butUpdateFirmware.isEnabled());
	}

	@Test
	@Order(2)
	void recoveryResetsTheCalibrationThenReboots() throws Exception {
		PanCalibration cal = bench.frame.panCalibration;
		bench.device.calMeasV[0] = 12f;
		// Only commands sent after this mark count, and Steps.commands drops the status polls, so
		// the Recovery click must leave exactly CAL:INIT SYSTEM.
		int mark = Steps.mark();
		Gui.run(cal.butRecovery::doClick);
		Gui.await(() -> cal.labRebootPress.getText().contains("(1"), 10000);
		assertEquals(List.of("CAL:INIT SYSTEM"), Steps.commands(mark));
		Gui.await(() -> "SYSTEM".equals(bench.device.flags.get("CAL:INIT")), 5000);	// SDP-3 answers no set command
		// The 12 put in the first measured-voltage point above is back to 0, so the device's
		// calibration was reset.
		assertEquals(0f, bench.device.calMeasV[0]);
		assertTrue(bench.frame.app.isCalibration);
	}
}
