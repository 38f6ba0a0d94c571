package pscs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.PowerSupplyStandIn;

/**
 * Test fixture: a stand-in supply, a saved connection to it and the program's window connected to
 * it. USB and RS485 reach the stand-in through a socat pty at /dev/ttyUSB9.
 */
class Bench implements AutoCloseable {

	static final String TTY = System.getProperty("bench.tty", "/dev/ttyUSB9");
	/** UDP port of the SDP-3 stand-in's TFTP server; 0 picks a free one (the program sends to 69). */
	static int tftpPort = 0;

	final PowerSupplyStandIn device;
	final FrmPSCS frame;
	private Process socat;

	private Bench(PowerSupplyStandIn device, Process socat, FrmPSCS frame) {
		this.device = device;
		this.socat = socat;
		this.frame = frame;
	}

	/** The program started against a stand-in playing model over Ethernet, once connected. */
	static Bench ethernet(String model) throws Exception {
		return open(model, "Ethernet", 0);
	}

	/** type is Ethernet, USB or RS485; rs485Id is the address for RS485. */
	static Bench open(String model, String type, int rs485Id) throws Exception {
		PowerSupplyStandIn device = new PowerSupplyStandIn(model, 0, type.equals("RS485") ? rs485Id : -1);
		device.tftpPort = tftpPort;
		device.start();
		Process socat = type.equals("Ethernet") ? null : pty(TTY, device.port());
		saveConnections(type.equals("Ethernet")
				? "bench|stand-in|Ethernet|127.0.0.1|" + device.port() + "| | |" + model
				: "bench|stand-in|" + type + "| | |" + TTY + "|" + (rs485Id == 0 ? " " : rs485Id) + "|" + model);
		FrmPSCS frame = Gui.start();
		Gui.await(() -> frame.app.ConnectOK, 30000);
		return new Bench(device, socat, frame);
	}

	/** Replaces the saved connection list and forgets the last connection name. */
	static void saveConnections(String... lines) {
		new File(System.getProperty("user.home")).mkdirs();
		new File(System.getProperty("user.home"), ".pscs0").delete();
		rw.writePscs1(new ArrayList<>(List.of(lines)));
	}

	/** A serial line at tty (such as /dev/ttyUSB9) joined to the stand-in's TCP port. */
	static Process pty(String tty, int port) throws Exception {
		new File(tty).delete();
		Process p = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + tty, "tcp:127.0.0.1:" + port).inheritIO().start();
		Gui.await(() -> new File(tty).exists(), 5000);
		return p;
	}

	@Override
	public void close() {
		frame.app.isRunerAutoAccess = false;
		frame.dispose();
		if (socat != null) socat.destroy();
		device.close();
	}
}
