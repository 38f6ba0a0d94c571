package pscs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import gnu.io.SerialPort;
import pscs.connect.Connect;

/** The internal timed program over USB, with the SDP-3 model saved on the connection. */
class ItpUsbTest {

	@Test
	void opensAt19200AndReadsTheProgramThroughTheSerialLine() throws Exception {
		try (Bench bench = Bench.open("SDP-3660", "USB", 0)) {
			FrmPSCS f = bench.frame;
			Field port = Connect.class.getDeclaredField("serialPort");
			port.setAccessible(true);
			assertEquals(19200, ((SerialPort) port.get(f.conn)).getBaudRate());

			// Step 4 holds 24000, 2500 and 90, which the table must show as 24.0, 2.5 and 0:01:30.
			bench.device.itp[4] = new int[] { 24000, 2500, 90 };
			Gui.run(() -> {
				f.panTab.setSelectedComponent(f.panITP);
				f.panITP.butRead.doClick();
			});
			Gui.await(() -> "0:01:30".equals(f.panITP.table.getValueAt(4, 3)), 30000);
			assertEquals(24f, f.panITP.table.getValueAt(4, 1));
			assertEquals(2.5f, f.panITP.table.getValueAt(4, 2));
		}
	}
}
