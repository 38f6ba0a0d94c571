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
import org.junit.jupiter.api.Test;

/** SDP-3 firmware update over Ethernet: the file goes by TFTP to the connection's address, port 69. */
class FirmwareUpdateSdpTest {

	static Bench bench;

	@BeforeAll
	static void open() throws Exception {
		Steps.recordSent();
		Bench.tftpPort = 69;
		bench = Bench.ethernet("SDP-3660");
	}

	@AfterAll
	static void close() {
		bench.close();
	}

	@Test
	void updateSendsTheFileByTftpBetweenTheUpdateCommandsThenReconnects() throws Exception {
		PanUpdateFirmware upd = bench.frame.panUpdateFirmware;
		assertEquals(69, bench.device.tftpPort);
		byte[] firmware = new byte[1300];
		new Random(9).nextBytes(firmware);
		File file = new File(System.getProperty("user.home"), "fw.upt");
		Files.write(file.toPath(), firmware);
		assertTrue(upd.butUpdateFirmware.isEnabled());
		assertEquals("*.upt", FirmwareUpdateTest.load(bench.frame, file));
		assertFalse(upd.chkIsFactoryMode.isVisible());
		int mark = Steps.mark();
		Gui.run(upd.butStart::doClick);
		Gui.await(() -> upd.labReturn.getText().contains("s)"), 30000);
		assertTrue(upd.labReturn.getText().startsWith(bench.frame.lang.getString("Lang_Update_successed")), upd.labReturn.getText());
		assertEquals("fw.upt", bench.device.tftpFileName);
		assertArrayEquals(firmware, bench.device.tftpFile);
		List<String> sent = Steps.sent(mark);
		assertEquals(List.of("SYST:UPD:SEC OFF", "SYSTem:UPDate:STARt"), sent.subList(sent.indexOf("SYST:UPD:SEC OFF"), sent.size()));
		assertEquals("OFF", bench.device.flags.get("SYST:UPD:SEC"));
		assertTrue(bench.device.flags.containsKey("SYST:UPD:STAR"));
		assertFalse(upd.butFinish.isEnabled());

		int rebooting = Steps.mark();
		Gui.await(() -> upd.butFinish.isEnabled(), 40000);
		assertEquals(bench.frame.lang.getString("Lang_Update_successed"), upd.labReturn.getText());
		Gui.await(() -> Steps.sent(rebooting).contains("SYST:STAT?"), 20000);
		assertEquals("*IDN?", Steps.sent(rebooting).get(0), "no polling while the machine reboots, then a new connection");
	}
}
