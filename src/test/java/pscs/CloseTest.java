package pscs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.PowerSupplyStandIn;

/**
 * Jobs 5 and 6. Closing the window ends the process, so the program runs in a JVM of its own,
 * started from main below, which closes the window as a window manager would once connected.
 */
class CloseTest {

	@TempDir
	Path infoDir;

	@Test
	void commandLogHoldsEachCommandWithItsReply() throws Exception {
		// An info.properties ahead of the program's on the class path turns the command log on.
		Files.writeString(infoDir.resolve("info.properties"), "Software_Version=DV\nClient_Number=000\nPrint_CmdLog=YES\nVersionDevelog=V0.0.1\nVersionRelease=V1.0\n");
		Path log = Path.of(System.getProperty("user.home"), "Pscs_Command_Log.txt");
		Files.deleteIfExists(log);
		try (PowerSupplyStandIn hcs = ConnectSerialTest.device("HCS-3204", -1, 5)) {
			Bench.saveConnections("bench|stand-in|Ethernet|127.0.0.1|" + hcs.port() + "| | |HCS-3204");
			assertEquals(0, ends(start(infoDir)));
			String text = Files.readString(log);
			assertTrue(text.contains("\t send:GMOD\\r\t read:3204OK\r\n"), text);
			assertTrue(text.contains("\t send:GETD\\r\t read:050000500OK\r\n"), text);
			assertTrue(text.contains("\t send:ENDS\\r\t read:OK\r\n"), "the panel is unlocked at close");
		}
	}

	@Test
	void closingUnlocksTheSdp3AndEnds() throws Exception {
		PowerSupplyStandIn sdp = ConnectSerialTest.device("SDP-3660", -1, 5);
		Process socat = Bench.pty(Bench.TTY, sdp.port()), p = null;
		try {
			Bench.saveConnections("bench|stand-in|USB| | |" + Bench.TTY + "| |SDP-3660");
			p = start(null);
			Gui.await(() -> "1".equals(sdp.flags.get("LOCK")), 60000); // SYST:REM while connected
			assertEquals(0, ends(p));
			assertEquals("0", sdp.flags.get("LOCK"), "SYST:LOC at close");
		} finally {
			if (p != null) p.destroyForcibly();
			socat.destroy();
			sdp.close();
		}
	}

	/** Starts the program's own JVM, with dir (if any) first on its class path. */
	static Process start(Path dir) throws Exception {
		String cp = (dir == null ? "" : dir + File.pathSeparator) + System.getProperty("java.class.path");
		return new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Duser.home=" + System.getProperty("user.home"), "-cp", cp, CloseTest.class.getName()).redirectErrorStream(true)
				.redirectOutput(new File(System.getProperty("user.home"), "program.log")).start();
	}

	/** The exit code, once the program has ended of itself after closing its window. */
	static int ends(Process p) throws Exception {
		if (!p.waitFor(90, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			throw new AssertionError("the program did not end when its window closed");
		}
		return p.exitValue();
	}

	/** The program's JVM: started as main() starts it, closed once it shows a reading. */
	public static void main(String[] args) throws Exception {
		FrmPSCS.main(args);
		Gui.await(() -> frame() != null && frame().isShowing() && frame().app.ConnectOK && frame().lcd.getData() != null, 60000);
		FrmPSCS f = frame();
		SwingUtilities.invokeLater(() -> f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)));
	}

	static FrmPSCS frame() {
		return (FrmPSCS) Arrays.stream(Frame.getFrames()).filter(w -> w instanceof FrmPSCS).findFirst().orElse(null);
	}
}
