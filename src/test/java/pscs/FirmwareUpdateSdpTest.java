/*
 * Checks the SDP-3660 firmware update over Ethernet. The panel sends the chosen file by TFTP to
 * the device and places that transfer between the security-off command and the start command. It
 * then waits out the reboot and reconnects. The three tests run in the given order and share one
 * bench. The second and third go through update(), which first waits for the previous update to
 * reach Finish. The tests shape the transfer through device fields (tftpRefusal, tftpDelayMs,
 * tftpFile), then check what the device received and which commands were sent after a Steps mark.
 */
package pscs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** SDP-3 firmware update over Ethernet: the file goes by TFTP to the connection's address, port 69. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FirmwareUpdateSdpTest {

	static Bench bench;

	@BeforeAll
	static void open() throws Exception {
		// Turns on the recording of sent commands that Steps.mark and Steps.sent read later; it is
		// done before the bench opens.
		Steps.recordSent();
		// Set before the bench is built; the first test checks that the device listens on this
		// port.
		Bench.tftpPort = 69;
		bench = Bench.ethernet("SDP-3660");
	}

	@AfterAll
	static void close() {
		bench.close();
	}

	@Test
	@Order(1)
	void updateSendsTheFileByTftpBetweenTheUpdateCommandsThenReconnects() throws Exception {
		PanUpdateFirmware upd = bench.frame.panUpdateFirmware;
		assertEquals(69, bench.device.tftpPort);
		byte[] firmware = new byte[1300];
		// The fixed seed gives the same 1300 bytes on every run, so a byte mismatch reproduces.
		new Random(9).nextBytes(firmware);
		File file = new File(System.getProperty("user.home"), "fw.upt");
		Files.write(file.toPath(), firmware);
		assertTrue(upd.butUpdateFirmware.isEnabled());
		assertEquals("*.upt", FirmwareUpdateTest.load(bench.frame, file));
		assertFalse(upd.chkIsFactoryMode.isVisible());
		// The mark is taken just before Start, so Steps.sent(mark) holds only this update's
		// commands.
		int mark = Steps.mark();
		Gui.run(upd.butStart::doClick);
		Gui.await(() -> upd.labReturn.getText().contains("s)"), 30000);
		assertTrue(upd.labReturn.getText().startsWith(bench.frame.lang.getString("Lang_Update_successed")), upd.labReturn.getText());
		// Only the base name reaches the device, not the home-directory path.
		assertEquals("fw.upt", bench.device.tftpFileName);
		assertArrayEquals(firmware, bench.device.tftpFile);
		List<String> sent = Steps.sent(mark);
		// Everything from the security-off command on must be exactly these two commands, so the
		// file went over before the start command. If the security-off command was never sent,
		// indexOf gives -1 and subList throws.
		assertEquals(List.of("SYST:UPD:SEC OFF", "SYSTem:UPDate:STARt"), sent.subList(sent.indexOf("SYST:UPD:SEC OFF"), sent.size()));
		assertEquals("OFF", bench.device.flags.get("SYST:UPD:SEC"));
		assertTrue(bench.device.flags.containsKey("SYST:UPD:STAR"));
		// Finish stays off until the machine has rebooted.
		assertFalse(upd.butFinish.isEnabled());

		int rebooting = Steps.mark();
		Gui.await(() -> upd.butFinish.isEnabled(), 40000);
		assertEquals(bench.frame.lang.getString("Lang_Update_successed"), upd.labReturn.getText());
		Gui.await(() -> Steps.sent(rebooting).contains("SYST:STAT?"), 20000);
		// The first command after the second mark must be the identity query: nothing was sent
		// during the reboot, and then a new connection began.
		assertEquals("*IDN?", Steps.sent(rebooting).get(0), "no polling while the machine reboots, then a new connection");
	}

	/** Once the last update has ended, runs one with firmware as a new file; returns the result line. */
	static String update(PanUpdateFirmware upd, byte[] firmware) throws Exception {
		// Finish is clicked only once it is enabled; this returns the panel to its first page, so
		// the steps in FirmwareUpdateTest.load work again.
		Gui.await(() -> upd.butFinish.isEnabled(), 40000);
		Gui.run(upd.butFinish::doClick);
		// A second name is used, so the file of the first test is not the one sent.
		File file = new File(System.getProperty("user.home"), "fw2.upt");
		Files.write(file.toPath(), firmware);
		FirmwareUpdateTest.load(bench.frame, file);
		Gui.run(upd.butStart::doClick);
		Gui.await(() -> upd.labReturn.getText().contains("s)"), 30000);
		return upd.labReturn.getText();
	}

	@Test
	@Order(2)
	void aTransferTheSupplyRefusesIsAFailedUpdate() throws Exception {
		bench.device.tftpRefusal = "refused";
		String result = update(bench.frame.panUpdateFirmware, new byte[600]);
		// Cleared right after the update, so the next test's transfer is accepted.
		bench.device.tftpRefusal = null;
		assertTrue(result.startsWith(bench.frame.lang.getString("Lang_Update_fail")), result);
	}

	@Test
	@Order(3)
	void theUpdateStartsOnlyAfterASlowTransferHasEnded() throws Exception {
		bench.device.tftpDelayMs = 5000;
		// Cleared so that the check below can only match bytes from this transfer.
		bench.device.tftpFile = null;
		byte[] firmware = new byte[700];
		new Random(3).nextBytes(firmware);
		String result = update(bench.frame.panUpdateFirmware, firmware);
		assertArrayEquals(firmware, bench.device.tftpFile, "the whole file is there when the update starts");
		assertTrue(result.startsWith(bench.frame.lang.getString("Lang_Update_successed")), result);
	}
}
