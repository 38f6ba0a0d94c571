/*
 * Runs two ordered tests against one Bench, which is opened once before both and closed after
 * both, so the second test starts from whatever state the first leaves behind. Each test starts a
 * calibration through start(), enters measured values with CalibrationTest.next, and then checks
 * both the panel and the device's recorded flags and measurements. The first test ends with Finish
 * and the second with Cancel.
 */
package pscs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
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

/** SDP-3 calibration against an SDP-3660 over Ethernet: Finish saves, Cancel does not. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CalibrationSdpTest {

	static Bench bench;
	static PanCalibration cal;

	@BeforeAll
	static void open() throws Exception {
		// Recording starts before the Bench opens the program, so that Steps.mark and Steps.sent
		// in the second test can read back what the program sends.
		Steps.recordSent();
		bench = Bench.ethernet("SDP-3660");
		cal = bench.frame.panCalibration;
	}

	@AfterAll
	static void close() {
		bench.close();
	}

	/**
	 * The click is queued on the event thread so this thread is free to answer Yes in the
	 * confirmation. The wait then lasts until Next shows, which marks the first point as pending.
	 */
	static void start() throws Exception {
		CalibrationTest.click(cal.butStartCalibration);
		Gui.answer("Yes", null).join();
		Gui.await(() -> cal.butNext.isVisible(), 30000);
	}

	@Test
	@Order(1)
	void sdpCalibrationWalksTheDevicePointsAndFinishSaves() throws Exception {
		// At P2 the input then offers 24.300 taken from this value, while the table's nominal is
		// 24.2 and the device is set to 24.2.
		bench.device.calMeasV[1] = 24.3f;	// a level measured before: the device suggests it
		start();
		assertTrue(bench.frame.app.isCalibration);
		assertEquals("OFF", bench.device.flags.get("CAL:SEC"));
		assertTrue(bench.device.output);
		// Column 1 holds the nominal level and column 2 shows "?" until a value is measured. The
		// device's set voltage equals the first nominal.
		assertEquals("12.100", CalibrationTest.column(cal.tableV, 1).get(0));
		assertEquals("?", CalibrationTest.column(cal.tableV, 2).get(0));
		assertEquals(4, cal.tableV.getRowCount());
		assertEquals(4, cal.tableC.getRowCount());
		assertEquals("12.100", Gui.get(() -> cal.txtInput.getText()));
		assertEquals(12.1f, bench.device.slot[0][0], 1e-4);

		CalibrationTest.next(cal, "12.125");
		assertEquals("24.300", Gui.get(() -> cal.txtInput.getText()), "the device's suggestion for P2");
		assertEquals(24.2f, bench.device.slot[0][0], 1e-4);
		CalibrationTest.next(cal, "24.25");
		CalibrationTest.next(cal, "36.375");
		CalibrationTest.next(cal, "48.5");
		assertEquals(List.of("12.125", "24.250", "36.375", "48.500"), CalibrationTest.column(cal.tableV, 2));
		// After the fourth voltage point the set voltage has dropped to 5 V before the first
		// current point.
		assertEquals(5f, bench.device.slot[0][0], 1e-4);
		assertEquals("1.300", CalibrationTest.column(cal.tableC, 1).get(0));
		assertEquals("?", CalibrationTest.column(cal.tableC, 2).get(0));
		CalibrationTest.next(cal, "1.25");
		CalibrationTest.next(cal, "2.5");
		CalibrationTest.next(cal, "3.75");
		// Finish stays hidden until the eighth value has been entered.
		assertFalse(cal.butFinish.isVisible());
		CalibrationTest.next(cal, "5.125");
		assertArrayEquals(new float[] { 12.125f, 24.25f, 36.375f, 48.5f }, bench.device.calMeasV, 1e-4f);
		assertArrayEquals(new float[] { 1.25f, 2.5f, 3.75f, 5.125f }, bench.device.calMeasC, 1e-4f);
		assertEquals(List.of("1.250", "2.500", "3.750", "5.125"), CalibrationTest.column(cal.tableC, 2));
		assertFalse(bench.device.flags.containsKey("CAL:SAV"));

		Gui.run(cal.butFinish::doClick);
		Gui.await(() -> bench.device.flags.containsKey("CAL:SAV"), 5000);
		Gui.await(() -> cal.labRebootPress.getText().matches(".*\\(1[0-2]s\\)"), 5000);
		Gui.await(() -> !bench.frame.app.isCalibration, 30000);
		assertTrue(cal.panCardPage0EnterPasswd.isVisible());
	}

	@Test
	@Order(2)
	void cancelDoesNotSave() throws Exception {
		// The CAL:SAV flag left by the first test is removed, so the check after Cancel sees only
		// what this run does.
		bench.device.flags.remove("CAL:SAV");
		start();
		CalibrationTest.next(cal, "12.5");
		// The mark is taken after one point is entered, so the empty list shows that Cancel sent
		// nothing further.
		int mark = Steps.mark();
		Gui.run(cal.butCancel::doClick);
		Gui.await(() -> cal.labRebootPress.getText().contains("(1"), 10000);
		assertFalse(bench.device.flags.containsKey("CAL:SAV"));
		assertEquals(List.of(), Steps.sent(mark));
	}
}
