/*
 * Checks the HCS-3204 firmware update in factory mode over USB. The file is hex text of
 * length-prefixed records; the program reads it, joins records across line breaks, and sends one
 * record at a time, going on only when the device acknowledges. Five ordered tests share one bench
 * and panel, and each starts where the last left off: test 3 leaves the device silent with its
 * failed update waiting at Finish, which test 4 waits for and clears. load() is the path to the
 * file chooser, and FirmwareUpdateSdpTest uses it too.
 */
package pscs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HexFormat;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** HCS firmware update in factory mode against an HCS-3204 over USB. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FirmwareUpdateTest {

	static Bench bench;
	static PanUpdateFirmware upd;
	/** Firmware records, each a 2-byte length and its bytes; the file holds them as hex text. */
	static final byte[][] RECORDS = { { 0, 3, 1, 2, 3 }, { 0, 1, (byte) 0xff }, { 0, 5, 0x11, 0, 0x0d, 0x4f, 0x4b } };

	@BeforeAll
	static void open() throws Exception {
		Steps.recordSent();
		bench = Bench.open("HCS-3204", "USB", 0);
		upd = bench.frame.panUpdateFirmware;
	}

	@AfterAll
	static void close() {
		bench.close();
	}

	/** On the Setting tab, Update Firmware, then Load firmware file choosing file; returns the chooser's filter. */
	static String load(FrmPSCS frame, File file) throws Exception {
		PanUpdateFirmware upd = frame.panUpdateFirmware;
		// The Setting tab is found by its component name, so tab order does not matter; if no tab
		// is named SET, the selection stays as it was.
		Gui.run(() -> {
			for (int k = 0; k < frame.panTab.getTabCount(); k++)
				if ("SET".equals(frame.panTab.getComponentAt(k).getName())) frame.panTab.setSelectedIndex(k);
		});
		Gui.run(upd.butUpdateFirmware::doClick);
		StringBuilder filter = new StringBuilder();
		// The chooser thread must start before the click: the click opens a modal chooser inside
		// invokeAndWait, which does not return until the chooser closes.
		Thread chooser = Steps.choose(file, filter);
		Gui.run(upd.butLoadFile::doClick);
		// Joining makes sure the filter text is complete before it is read.
		chooser.join();
		return filter.toString();
	}

	static File enc() throws Exception {
		File f = new File(System.getProperty("user.home"), "fw.enc");
		HexFormat hex = HexFormat.of().withUpperCase();
		// One record per line but the second split over two lines: the program joins the lines.
		String r1 = hex.formatHex(RECORDS[1]);
		Files.writeString(f.toPath(), hex.formatHex(RECORDS[0]) + "\r\n" + r1.substring(0, 4) + "\r\n" + r1.substring(4) + "\r\n"
				+ hex.formatHex(RECORDS[2]) + "\r\n");
		return f;
	}

	@Test
	@Order(1)
	void cancelOnTheLoadPageReturnsToTheButton() throws Exception {
		assertTrue(upd.isVisible());
		assertTrue(upd.butUpdateFirmware.isEnabled());
		// With no file to choose, the filter is still read: this model's firmware files are *.enc.
		assertEquals("*.enc", load(bench.frame, null));
		assertTrue(upd.panUF.isVisible());
		assertTrue(upd.chkIsFactoryMode.isVisible());
		assertTrue(upd.butLoadFile.isShowing());
		// Cancel on the load page brings back the first page with its Update Firmware button.
		Gui.run(upd.butCancelLoad::doClick);
		assertTrue(upd.panInit.isVisible());
		assertTrue(upd.butUpdateFirmware.isShowing());
	}

	@Test
	@Order(2)
	void factoryModeUpdateSendsEachRecordOnItsAckThenReconnects() throws Exception {
		File file = enc();
		load(bench.frame, file);
		assertEquals(file.getPath(), upd.txtFilePath.getText());
		assertTrue(upd.butStart.isEnabled());
		Gui.run(() -> upd.chkIsFactoryMode.setSelected(true));
		int mark = Steps.mark();
		CalibrationTest.click(upd.butStart);
		// Start asks for confirmation; the answer thread clicks Yes and is joined, so the update
		// has begun.
		Gui.answer("Yes", null).join();
		Gui.await(() -> upd.labReturn.getText().contains("s)"), 30000);
		String done = bench.frame.lang.getString("Lang_Update_successed");
		assertTrue(upd.labReturn.getText().startsWith(done + " " + bench.frame.lang.getString("Lang_The_machine_is_rebooting")), upd.labReturn.getText());
		// Each record arrived once, in file order and byte for byte, so the split record was
		// joined back together.
		assertEquals(RECORDS.length, bench.device.firmwareRecords.size());
		for (int k = 0; k < RECORDS.length; k++)
			assertArrayEquals(RECORDS[k], bench.device.firmwareRecords.get(k));
		assertEquals(List.of(), Steps.commands(mark), "no password, no UPFW");
		// The program stays in factory mode until the machine has rebooted; the wait below detects
		// the end of that.
		assertTrue(bench.frame.app.isFactoryMode());
		int rebooting = Steps.mark();

		Gui.await(() -> !bench.frame.app.isFactoryMode(), 30000);
		assertEquals(done, upd.labReturn.getText());
		Gui.await(() -> Steps.sent(rebooting).contains("GETD"), 20000);
		// After the reboot the first two commands are the identity query and GMOD: no polling came
		// between, and then a new connection began.
		assertEquals(List.of("*IDN?", "GMOD"), Steps.sent(rebooting).subList(0, 2), "no polling while the machine reboots, then a new connection");
		Gui.run(upd.butFinish::doClick);
		assertTrue(upd.panInit.isVisible());
	}

	@Test
	@Order(3)
	void aRecordNotAcknowledgedEndsTheUpdateAsFailed() throws Exception {
		bench.device.firmwareRecords.clear();
		// A silent device acknowledges nothing.
		bench.device.setSilent(true);
		load(bench.frame, enc());
		Gui.run(() -> upd.chkIsFactoryMode.setSelected(true));
		CalibrationTest.click(upd.butStart);
		Gui.answer("Yes", null).join();
		Gui.await(() -> upd.labReturn.getText().contains("s)"), 30000);
		assertTrue(upd.labReturn.getText().startsWith(bench.frame.lang.getString("Lang_Update_fail")), upd.labReturn.getText());
		// All four sends are the first record, so a record that is not acknowledged is sent again,
		// and the update ends without sending any later record.
		assertEquals(4, bench.device.firmwareRecords.size(), "four tries of the first record");
		for (byte[] r : bench.device.firmwareRecords)
			assertArrayEquals(RECORDS[0], r);
	}

	@Test
	@Order(4)
	void closingTheConfirmDialogStartsNothing() throws Exception {
		Gui.await(() -> upd.butFinish.isEnabled(), 30000);
		// The device answers again before the next update; Finish of the failed update was waited
		// for first.
		bench.device.setSilent(false);
		Gui.run(upd.butFinish::doClick);
		load(bench.frame, enc());
		// Cleared after loading, so any record counted below comes from this Start.
		bench.device.firmwareRecords.clear();
		CalibrationTest.click(upd.butStart);
		// The dialog is closed by its window's close button, not by one of its choices.
		Gui.close("Yes").join();
		// An empty task on the event thread runs after anything the close queued, so the checks
		// see its outcome.
		Gui.run(() -> { });
		assertFalse(bench.frame.app.isFactoryMode());
		assertEquals(0, bench.device.firmwareRecords.size());
	}

	@Test
	@Order(5)
	void aFileThatCannotBeReadEndsTheUpdateAsFailed() throws Exception {
		// Points the path field at a file that was never written, skipping the chooser; the
		// confirmation is still answered Yes.
		Gui.run(() -> upd.txtFilePath.setText(new File(System.getProperty("user.home"), "missing.enc").getPath()));
		CalibrationTest.click(upd.butStart);
		Gui.answer("Yes", null).join();
		Gui.await(() -> upd.labReturn.getText().contains("s)"), 30000);
		assertTrue(upd.labReturn.getText().startsWith(bench.frame.lang.getString("Lang_Update_fail")), upd.labReturn.getText());
	}
}
