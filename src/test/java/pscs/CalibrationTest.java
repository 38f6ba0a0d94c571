/*
 * Runs five ordered tests against one HCS-3204 reached over USB through a Bench opened once. Each
 * test depends on the one before it: the password set in the first test is entered in the fourth,
 * and the reboot that recovery starts in the third must end before the fourth goes on. The static
 * helpers click, dialog, column and next are also used by the other calibration tests. They run
 * the program's modal dialogs from the test thread and read tables on the event thread.
 */
package pscs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Calibration password, HCS-3 calibration and its recovery, against an HCS-3204 over USB. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CalibrationTest {

	static Bench bench;
	static PanCalibration cal;

	@BeforeAll
	static void open() throws Exception {
		Steps.recordSent();
		bench = Bench.open("HCS-3204", "USB", 0);
		cal = bench.frame.panCalibration;
	}

	@AfterAll
	static void close() {
		bench.close();
	}

	/** Clicks button later on the event thread, so the test can answer the dialogs it opens. */
	static void click(javax.swing.AbstractButton button) {
		// Calling doClick straight on the event thread would block there until the modal dialog
		// closed, so the click is queued and the caller can answer the dialog.
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Clicks button, types entries into its dialog and answers OK; returns the error shown, if expected. */
	static String dialog(javax.swing.AbstractButton button, boolean error, String... entries) throws Exception {
		StringBuilder message = new StringBuilder();
		click(button);
		// When error is true, a second dialog is expected after OK, and its text is copied into
		// message before that dialog is closed too.
		Gui.answer("OK", null, entries).join();
		if (error) Gui.answer("OK", message).join();
		Gui.run(() -> { });
		return message.toString();
	}

	@Test
	@Order(1)
	void passwordOpensCalibrationAndChangesOnlyToTwoEqualEntries() throws Exception {
		// The expected error text comes from the program's language bundle, and it is matched with
		// contains because the dialog may show more text.
		String error = bench.frame.lang.getString("Lang_Password_error");
		assertTrue(dialog(cal.butPasswdEnter, true, "wrong").contains(error));
		assertTrue(cal.panCardPage0EnterPasswd.isVisible(), "a wrong password stays on the password page");
		dialog(cal.butPasswdEnter, false, "password");
		assertTrue(cal.panCardPage1Setting_CSR.isVisible());

		File settings = new File(System.getProperty("user.home"), ".pscs0");
		long before = settings.lastModified();
		// Two rejected changes are tried, differing entries and two empty entries. Neither may
		// alter the stored password or touch the settings file's modification time.
		assertTrue(dialog(cal.butPasswdChange, true, "new-one", "new-two").contains(error));
		assertTrue(dialog(cal.butPasswdChange, true, "", "").contains(error));
		assertEquals("password", rw.getPasswd());
		assertEquals(before, settings.lastModified());
		dialog(cal.butPasswdChange, false, "s3cret", "s3cret");
		assertTrue(settings.lastModified() > before);

		// A restart: the program starts with rw's default and reads the settings file.
		Field f = rw.class.getDeclaredField("PASSWORD");
		// The static PASSWORD field is put back to its default through reflection, and the
		// settings file is reread, just as a fresh start would do. The new password must then win.
		f.setAccessible(true);
		f.set(null, "password");
		rw.readPscs0();
		// The password page is shown directly because the panel is still on the settings page from
		// the earlier entry.
		Gui.run(() -> cal.layoutCard.show(cal.panCards, "page0"));
		assertTrue(dialog(cal.butPasswdEnter, true, "password").contains(error));
		dialog(cal.butPasswdEnter, false, "s3cret");
		assertTrue(cal.panCardPage1Setting_CSR.isVisible());
	}

	static List<Object> column(JTable table, int col) throws Exception {
		return Gui.get(() -> {
			List<Object> v = new ArrayList<>();
			for (int row = 0; row < table.getRowCount(); row++) v.add(table.getValueAt(row, col));
			return v;
		});
	}

	/** Types the measured value of the pending step over the value offered and clicks Next. */
	static void next(PanCalibration cal, String typed) throws Exception {
		// Selecting everything first makes the typed text replace the offered value, and
		// DigitKeyAdapter judges each key against the text as it would be after that replacement.
		Gui.run(cal.txtInput::selectAll);
		Steps.type(cal.txtInput, typed);
		Gui.run(cal.butNext::doClick);
	}

	@Test
	@Order(2)
	void hcsCalibrationWalksTheEightStepsThenRebootsAndPollsAgain() throws Exception {
		click(cal.butStartCalibration);
		Gui.answer("Yes", null).join();
		Gui.await(() -> cal.butFinish.isVisible() || cal.butNext.isVisible(), 30000);
		assertTrue(bench.frame.app.isCalibration, "the LCD shows CALIBRATION");
		assertEquals(List.of("12.00", "24.00", "36.00", "48.00"), column(cal.tableV, 1));
		assertEquals(List.of("1.00", "2.00", "3.00", "4.00"), column(cal.tableC, 1));
		assertEquals("?", column(cal.tableV, 2).get(0));
		assertEquals("12.00", Gui.get(() -> cal.txtInput.getText()));
		int started = Steps.mark();

		// The x is consumed by the key filter, leaving 11.95, and the table shows two decimals for
		// this model.
		next(cal, "11.9x5");	// only digits and a point with two decimals get through
		assertEquals(11.95f, bench.device.calMeasV[0]);
		assertEquals(List.of("11.95", "?"), column(cal.tableV, 2).subList(0, 2));
		assertEquals("24.00", Gui.get(() -> cal.txtInput.getText()));
		next(cal, "23.5");
		next(cal, "36.12");
		next(cal, "48");
		assertEquals("?", column(cal.tableC, 2).get(0));
		next(cal, "1.05");	// 1.05 * 100 is 104.99999 in float arithmetic
		next(cal, "2");
		next(cal, "3.03");
		assertFalse(cal.butFinish.isVisible());
		next(cal, "4.1");
		assertArrayEquals(new float[] { 11.95f, 23.5f, 36.12f, 48f }, bench.device.calMeasV);
		assertArrayEquals(new float[] { 1.05f, 2f, 3.03f, 4.1f }, bench.device.calMeasC);
		assertEquals(List.of("1.050", "2.000", "3.030", "4.100"), column(cal.tableC, 2));
		assertTrue(cal.butFinish.isVisible());
		// The device's step counter reads 10 after the eight values, and RSET brings it back to 0.
		assertEquals(10, bench.device.calStep);

		Gui.run(cal.butFinish::doClick);
		assertEquals(0, bench.device.calStep, "RSET");
		// CALC0105 shows that 1.05 is rounded. Truncating its float product of 104.99999 would
		// give CALC0104.
		assertEquals(List.of("CALV1195", "CALV2350", "CALV3612", "CALV4800", "CALC0105", "CALC0200", "CALC0303", "CALC0410", "RSET"),
				Steps.sent(started), "no polling while calibrating");
		Gui.await(() -> cal.labRebootPress.getText().matches(".*\\(1[0-2]s\\)"), 5000);
		assertTrue(cal.panCardPage3RebootPress.isVisible());
		assertTrue(bench.frame.app.isCalibration);

		int rebooting = Steps.mark();
		// During the 8 s wait inside the reboot countdown, no command may be sent.
		Thread.sleep(8000);
		assertTrue(Steps.sent(rebooting).isEmpty(), "no polling while the machine reboots");
		Gui.await(() -> !bench.frame.app.isCalibration, 30000);
		assertTrue(cal.panCardPage0EnterPasswd.isVisible());
		int after = Steps.mark();
		// After calibration ends, GETD shows up again, which means polling has resumed.
		Gui.await(() -> Steps.sent(after).contains("GETD"), 10000);
	}

	@Test
	@Order(3)
	void recoveryResetsTheCalibrationThenReboots() throws Exception {
		int mark = Steps.mark();
		Gui.run(cal.butRecovery::doClick);
		Gui.await(() -> cal.labRebootPress.getText().contains("(1"), 10000);
		assertEquals(List.of("ENCC", "RVCP", "RSET"), Steps.commands(mark));
		// Recovery clears every stored measurement to zero.
		assertArrayEquals(new float[4], bench.device.calMeasV);
		assertTrue(bench.frame.app.isCalibration);
	}

	@Test
	@Order(4)
	void closingTheStartDialogStartsNothing() throws Exception {
		// The wait lets the reboot started by recovery finish, and the new password from the first
		// test is then entered again.
		Gui.await(() -> !bench.frame.app.isCalibration, 30000);
		dialog(cal.butPasswdEnter, false, "s3cret");
		int mark = Steps.mark();
		click(cal.butStartCalibration);
		// The start dialog is closed rather than answered, so no command may go out and the
		// settings page stays.
		Gui.close("Yes").join();
		Gui.run(() -> { });
		assertEquals(List.of(), Steps.commands(mark));
		assertTrue(cal.panCardPage1Setting_CSR.isVisible());
		assertFalse(bench.frame.app.isCalibration);
	}

	@Test
	@Order(5)
	void anUnansweredStartReturnsToTheStartButton() throws Exception {
		// While the device is silent, the start goes unanswered. The panel must return to the
		// settings page with calibration off and automatic polling back on.
		bench.device.setSilent(true);
		click(cal.butStartCalibration);
		Gui.answer("Yes", null).join();
		Gui.run(() -> { });
		bench.device.setSilent(false);
		assertTrue(cal.panCardPage1Setting_CSR.isVisible());
		assertFalse(bench.frame.app.isCalibration);
		assertTrue(bench.frame.app.isRunerAutoAccess);
	}
}
