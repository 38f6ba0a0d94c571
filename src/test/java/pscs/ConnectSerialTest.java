package pscs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import gnu.io.CommPortIdentifier;
import stubs.PowerSupplyStandIn;

/** Job 2 over USB and RS485 (the socat pty), and a switch of connection releasing the port. */
class ConnectSerialTest {

	@Test
	void usbThenEthernetThenRs485() throws Exception {
		PowerSupplyStandIn sdp = device("SDP-3660", -1, 5), hcs = device("HCS-3204", -1, 3), ssp = device("SSP-9081", 5, 4);
		Process socat = Bench.pty(Bench.TTY, sdp.port());
		Bench.saveConnections("usb|bench|USB| | |" + Bench.TTY + "| |SDP-3660",
				"lan|bench|Ethernet|127.0.0.1|" + hcs.port() + "| | |HCS-3204",
				"rs485|bench|RS485| | |" + Bench.TTY + "|5|SSP-9081");
		FrmPSCS f = Gui.start();
		try {
			connected(f, "SDP-3660", 5);
			assertEquals("1", sdp.flags.get("LOCK"), "SYST:REM");
			assertEquals("Rating: 60V 5A", Gui.get(() -> f.getTitle()));
			// The saved model opens an SDP-3 on USB at 19200 baud.
			Process stty = new ProcessBuilder("stty", "-F", Bench.TTY, "speed").redirectErrorStream(true).start();
			assertEquals("19200", new String(stty.getInputStream().readAllBytes()).trim());

			Gui.run(() -> f.cmbConnectName.setSelectedItem("lan"));
			connected(f, "HCS-3204", 3);
			assertEquals("0", sdp.flags.get("LOCK"), "SYST:LOC before leaving an SDP-3");
			CommPortIdentifier.getPortIdentifiers();
			CommPortIdentifier.getPortIdentifier(Bench.TTY).open("test", 2000).close(); // the port is free again

			socat.destroy();
			socat.waitFor();
			socat = Bench.pty(Bench.TTY, ssp.port());
			Gui.run(() -> f.cmbConnectName.setSelectedItem("rs485"));
			connected(f, "SSP-9081", 4);
			assertTrue(Gui.get(() -> f.getTitle()).startsWith("Rating: 36V"));
		} finally {
			f.app.isRunerAutoAccess = false;
			Gui.run(f::dispose);
			socat.destroy();
			sdp.close();
			hcs.close();
			ssp.close();
		}
	}

	/** A stand-in with its output on at volts (under 10 V: CV into its 10 ohm load). */
	static PowerSupplyStandIn device(String model, int rs485Id, float volts) throws Exception {
		PowerSupplyStandIn d = new PowerSupplyStandIn(model, 0, rs485Id);
		d.tftpPort = 0;
		d.output = true;
		d.slot[0][0] = volts;
		return d.start();
	}

	/** Waits until the program runs on model and its LCD shows volts V from that device. */
	static void connected(FrmPSCS f, String model, float volts) throws Exception {
		Gui.await(() -> f.app.ConnectOK && model.equals(f.ps.getModel()) && f.lcd.getData() != null
				&& Math.abs(f.lcd.getData().getVolt() - volts) < 0.01, 30000);
	}
}
