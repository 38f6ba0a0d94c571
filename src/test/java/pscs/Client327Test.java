package pscs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.PowerSupplyStandIn;

/**
 * Job 4: built for client 327 (an info.properties ahead of the program's on the test class path,
 * read once by this test's own JVM), the window offers the serial ports and takes the one whose
 * supply answers GETD.
 */
class Client327Test {

	static Path info;

	@BeforeAll
	static void client327() throws Exception {
		info = Path.of(Client327Test.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve("info.properties");
		Files.writeString(info, "Software_Version=DV\nClient_Number=327\nPrint_CmdLog=NO\nVersionDevelog=V0.0.1\nVersionRelease=V1.0\n");
	}

	@AfterAll
	static void removeInfo() throws Exception {
		Files.deleteIfExists(info);
	}

	@Test
	void comPortMenuPicksThePortThatAnswers() throws Exception {
		// Only these two ports are listed: first one where nothing answers, then the stand-in's.
		String silentTty = Bench.TTY + "0";
		System.setProperty("gnu.io.rxtx.SerialPorts", silentTty + ":" + Bench.TTY);
		PowerSupplyStandIn hcs = ConnectSerialTest.device("HCS-3204", -1, 5), other = ConnectSerialTest.device("SSP-8160", -1, 3);
		PowerSupplyStandIn silent = ConnectSerialTest.device("HCS-3204", -1, 5);
		silent.setSilent(true);
		Process silentSocat = Bench.pty(silentTty, silent.port()), socat = Bench.pty(Bench.TTY, hcs.port());
		// A connection list left from another build plays no part.
		Bench.saveConnections("lan|other|Ethernet|127.0.0.1|" + other.port() + "| | |SSP-8160");
		FrmPSCS f = Gui.start();
		try {
			assertEquals(Bench.TTY, Gui.get(() -> f.cmbCommPort.getSelectedItem()));
			assertEquals(f.cmbCommPort.getParent(), Gui.get(() -> f.cpts.labCommPort.getParent()));
			assertNull(Gui.get(() -> f.butEditConnect.getParent()), "no connection editor");
			ConnectSerialTest.connected(f, "HCS-3204", 5);
			assertEquals(" Model: 327-3204 ", Gui.get(() -> f.cpts.labStbModel.getText()));
			assertEquals("ETP LOG SET IPM", Gui.get(() -> ConnectEthernetTest.tabs(f)), "no calibration for 327");
		} finally {
			f.app.isRunerAutoAccess = false;
			Gui.run(f::dispose);
			socat.destroy();
			silentSocat.destroy();
			silent.close();
			hcs.close();
			other.close();
		}
	}
}
