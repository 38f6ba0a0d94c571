/*
 * Starts one device per family, each on a port of its own, and saves one Ethernet connection per
 * device. The three ordered tests share the static frame f. The first starts the program with a
 * settings file naming the SSP-9081 connection. The second selects each family in turn and checks
 * the title, tabs and status bar. The third adds a connection whose peer never accepts, and checks
 * that choosing another connection afterwards still connects. The devices are closed after all
 * tests.
 */
package pscs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import stubs.PowerSupplyStandIn;

/** Jobs 2 (Ethernet, each family) and 3 (the last connection comes back at start). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConnectEthernetTest {

	/** Model, title, the family's own tabs, status bar MaxP (null: hidden). */
	static final String[][] FAMILIES = {
			{ "HCS-3204", "Rating: 60V 5A", "IPM CAL", null },
			{ "HCS-2302", "Rating: ", "IPM", null },
			{ "SDP-2210", "Rating: ", "IPM", null },
			{ "SDP-3660", "Rating: 60V 5A", "ITP CAL", null },
			{ "SSP-8080", "Rating: 16V 5A", "WFG", null },
			{ "SSP-8160", "Rating: 42V 10A 160W", "WFG", " MaxP: 160W " },
			{ "SSP-9081", "Rating: 36V 5A 80W", "IPM WFG", " MaxP: 80W " } };
	static final List<PowerSupplyStandIn> devices = new ArrayList<>();
	static FrmPSCS f;

	@AfterAll
	static void close() {
		devices.forEach(PowerSupplyStandIn::close);
	}

	@Test
	@Order(1)
	void startSelectsTheLastConnectionAndKeepsTheSettings() throws Exception {
		List<String> lines = new ArrayList<>();
		for (int k = 0; k < FAMILIES.length; k++) {
			PowerSupplyStandIn d = new PowerSupplyStandIn(FAMILIES[k][0], 0);
			d.tftpPort = 0;
			d.start();
			d.output = true;
			// connected(k) checks for exactly this reading, so k = 6 means 8 V and 0.8 A.
			d.slot[0][0] = 2 + k; // a reading of its own: 2+k V, (2+k)/10 A
			devices.add(d);
			lines.add(FAMILIES[k][0] + "|bench " + k + "|Ethernet|127.0.0.1|" + d.port() + "| | |" + FAMILIES[k][0]);
		}
		Bench.saveConnections(lines.toArray(new String[0]));
		// What the last run left: the SSP-9 connection and a changed calibration password.
		Path pscs0 = Path.of(System.getProperty("user.home"), ".pscs0");
		// The entries are written with the same func encoding that the program reads, and the file
		// is decoded again at the end to show that both entries are still there after start.
		Files.writeString(pscs0, func.getAddpassAsc16ByString("CONNECTNAME|SSP-9081") + "\r\n"
				+ func.getAddpassAsc16ByString("PASSWORD|secret") + "\r\n");
		f = Gui.start();
		// Index 6 is SSP-9081, the connection named in the settings file.
		connected(6);
		assertEquals("SSP-9081", Gui.get(() -> f.cmbConnectName.getSelectedItem()));
		String saved = "";
		for (String line : Files.readAllLines(pscs0))
			saved += func.getAddpassStringByAsc16(line) + "\n";
		assertTrue(saved.contains("CONNECTNAME|SSP-9081\n") && saved.contains("PASSWORD|secret\n"), saved);
	}

	@Test
	@Order(2)
	void eachFamilyIsDetectedAndSetUp() throws Exception {
		for (int k = 0; k < FAMILIES.length; k++) {
			String[] fam = FAMILIES[k];
			Gui.run(() -> f.cmbConnectName.setSelectedItem(fam[0]));
			connected(k);
			assertEquals(fam[1], Gui.get(() -> f.getTitle()), fam[0]);
			assertEquals("ETP LOG SET " + fam[2], Gui.get(() -> tabs(f)), fam[0]);
			PowerSupplyStandIn d = devices.get(k);
			// The model label is checked only for models that appear in clientModelMap.
			if (f.app.clientModelMap.containsKey(fam[0]))
				assertEquals(" Model: " + fam[0] + " ", Gui.get(() -> f.cpts.labStbModel.getText()));
			// number keeps only digits and points, so a label such as " OVP 61.5V " gives 61.5.
			assertEquals(d.ovp, number(Gui.get(() -> f.cpts.labStbUVL.getText())), 0.001, fam[0]);
			assertEquals(d.ocp, number(Gui.get(() -> f.cpts.labStbUCL.getText())), 0.001, fam[0]);
			assertEquals(fam[3] != null, Gui.get(() -> f.cpts.labStbMaxP.isVisible()), fam[0]);
			if (fam[3] != null) assertEquals(fam[3], Gui.get(() -> f.cpts.labStbMaxP.getText()));
		}
	}

	@Test
	@Order(3)
	void aConnectNoDeviceAnswersGivesWayToTheNextConnection() throws Exception {
		// With a backlog of 1, each loop adds a socket, and the loop stops at the first connect
		// that times out after 500 ms. Later connects to this port then get no answer.
		try (ServerSocket hung = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			List<Socket> queued = new ArrayList<>(); // fill its backlog: a further connect gets no answer
			for (Socket s = new Socket(); ; s = new Socket()) {
				queued.add(s);
				try {
					s.connect(hung.getLocalSocketAddress(), 500);
				} catch (SocketTimeoutException e) {
					break;
				}
			}
			List<String> lines = new ArrayList<>(rw.readPscs1());
			lines.add("hung|no answer|Ethernet|127.0.0.1|" + hung.getLocalPort() + "| | |HCS-3204");
			rw.writePscs1(new ArrayList<>(lines));
			// The combo is refreshed from the rewritten list so that "hung" can be selected.
			Gui.run(() -> f.panConnectTableEdit.refreshCmbConnectNameAndTable());
			Gui.run(() -> f.cmbConnectName.setSelectedItem("hung"));
			// The 2 s pause leaves the unanswered connect in progress when the next connection is
			// chosen.
			Thread.sleep(2000);
			Gui.run(() -> f.cmbConnectName.setSelectedItem(FAMILIES[0][0]));
			connected(0);
			// The queued sockets are closed here, and the server socket is closed when the try
			// block ends.
			for (Socket s : queued)
				s.close();
		}
	}

	/** Waits until the program runs on device k and its LCD shows that device's reading. */
	static void connected(int k) throws Exception {
		float v = 2 + k;
		Gui.await(() -> f.app.ConnectOK && FAMILIES[k][0].equals(f.ps.getModel()) && f.lcd.getData() != null
				&& Math.abs(f.lcd.getData().getVolt() - v) < 0.01 && Math.abs(f.lcd.getData().getCurr() - v / 10) < 0.01, 30000);
	}

	/** The names of the tab pages, in the order they were added. */
	static String tabs(FrmPSCS f) {
		String s = "";
		for (int i = 0; i < f.panTab.getTabCount(); i++)
			s += (i == 0 ? "" : " ") + f.panTab.getComponent(i).getName();
		return s;
	}

	static float number(String label) {
		return Float.parseFloat(label.replaceAll("[^0-9.]", ""));
	}
}
