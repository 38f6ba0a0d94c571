package pscs;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComponent;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

import stubs.PowerSupplyStandIn;

/** Wave form generator on an SSP-9081: ten points, canvas, file, print, and a run that ends by itself. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@Timeout(90)
class WfgSsp9Test {

	static Bench bench;
	static FrmPSCS f;
	static PowerSupplyStandIn dev;
	@TempDir
	static Path dir;

	@BeforeAll
	static void open() throws Exception {
		bench = Bench.ethernet("SSP-9081");
		f = bench.frame;
		dev = bench.device;
		Gui.run(() -> f.panTab.setSelectedComponent(f.panWFG));
	}

	@AfterAll
	static void close() {
		if (bench != null) bench.close();
	}

	/**
	 * Column 0 is skipped, so point c is written to column c+1, with row 0 for voltage and row 1
	 * for time; arrays shorter than ten leave the later points as they were.
	 */
	static void points(String[] v, String[] t) throws Exception {
		Gui.run(() -> {
			for (int c = 0; c < v.length; c++) {
				f.panWFG.tableABC.setValueAt(t[c], 1, c + 1);
				f.panWFG.tableABC.setValueAt(v[c], 0, c + 1);
			}
		});
	}

	static String row(int r) throws Exception {
		return Gui.get(() -> {
			StringBuilder s = new StringBuilder();
			for (int c = 1; c <= 10; c++)
				s.append(c > 1 ? "," : "").append(f.panWFG.tableABC.getValueAt(r, c));
			return s.toString();
		});
	}

	@Test
	@Order(1)
	void applySendsTenPointsAndReconnectShowsThem() throws Exception {
		assertEquals(2, Gui.get(() -> f.panWFG.tableABC.getRowCount()), "voltage and time rows");
		// 12 V beside a 10 s step is no power: neither clamped to 80 W / 10 nor a message, here or on connect.
		String[] t = { "10", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
		points(new String[] { "12", "2.5", "3", "4", "5", "6", "7", "8", "9", "10" }, t);
		Gui.run(() -> f.panWFG.butSetFuncABC.doClick());
		Gui.await(() -> dev.point[9][1] == 9, 20000);
		assertArrayEquals(new float[] { 12, 10 }, dev.point[0]);
		assertArrayEquals(new float[] { 2.5f, 1 }, dev.point[1]);
		assertArrayEquals(new float[] { 10, 9 }, dev.point[9]);

		String[] zero = new String[10];
		java.util.Arrays.fill(zero, "0");
		points(zero, t); // the connect below sets each voltage beside its time
		WfgSsp8080Test.reconnect(f);
		// After reconnect, voltages come back with two decimals and times as whole seconds.
		assertEquals("12.00,2.50,3.00,4.00,5.00,6.00,7.00,8.00,9.00,10.00", row(0));
		assertEquals("10,1,2,3,4,5,6,7,8,9", row(1));
	}

	@Test
	@Order(2)
	void canvasMovesAPoint() throws Exception {
		// Three ports: points 1 (0 s, 5 V), 2 (4 s, 10 V), 3 (8 s, 15 V), back to 1 at 12 s.
		points(new String[] { "5", "10", "15" }, new String[] { "4", "4", "4" });
		Gui.run(() -> f.panWFG.cmbRunWfg.setSelectedItem("3 Port"));
		JComponent c = f.panWFG.panCanvas;
		int w = c.getWidth(), h = c.getHeight();
		float vMax = f.ps.getUwl().getVolt();
		// Maps seconds 0 to 12 across the width between 60 px margins; for example, with w 720, 4
		// s gives 60 + round(600 * 4 / 12) = 260.
		java.util.function.IntUnaryOperator cx = s -> 60 + Math.round((w - 120f) * s / 12);
		// Maps volts 0 to vMax upward between 40 px margins; for example, with h 480 and vMax 40,
		// 10 V gives 440 - 100 = 340.
		java.util.function.DoubleToIntFunction cy = v -> h - 40 - Math.round((float) ((h - 80) * v / vMax));
		// A move then a click picks up point 2 at (4 s, 10 V), and the second pair drops it at (6
		// s, 20 V).
		WfgSsp8080Test.mouse(c, MouseEvent.MOUSE_MOVED, cx.applyAsInt(4), cy.applyAsInt(10));
		WfgSsp8080Test.mouse(c, MouseEvent.MOUSE_CLICKED, cx.applyAsInt(4), cy.applyAsInt(10));
		WfgSsp8080Test.mouse(c, MouseEvent.MOUSE_MOVED, cx.applyAsInt(6), cy.applyAsInt(20));
		WfgSsp8080Test.mouse(c, MouseEvent.MOUSE_CLICKED, cx.applyAsInt(6), cy.applyAsInt(20));
		assertEquals(20, Float.parseFloat(Gui.get(() -> f.panWFG.tableABC.getValueAt(0, 2).toString())), 0.1f, "point 2 voltage");
		// Moving point 2 to 6 s changes the time of point 1, the first column's time cell, to 6.
		assertEquals("6", Gui.get(() -> f.panWFG.tableABC.getValueAt(1, 1).toString()), "time from point 1 to 2");
	}

	@Test
	@Order(3)
	void saveOpenRestoresPointsCyclesAndPortAndPrintUsesTenColumns() throws Exception {
		String file = dir.resolve("wfg9.csv").toString();
		points(new String[] { "5", "6", "7", "8", "9", "10", "11", "12", "13", "14" },
				new String[] { "2", "2", "2", "1", "1", "1", "1", "1", "1", "1" });
		Gui.run(() -> {
			f.panWFG.txtRunCycle.setText("1");
			f.panWFG.cmbRunWfg.setSelectedItem("3 Port");
			f.fileSave(file, null);
		});
		assertTrue(Files.readString(Path.of(file)).startsWith("FileType:PSCS_Data_wfg_SSP-9\r\n"));
		// The rows are captured after saving so that the reopened file can be compared with them.
		String v = row(0), t = row(1);

		// Every point, the cycle count and the port are changed, so only fileOpen can bring the
		// saved values back.
		points(new String[] { "1", "1", "1", "1", "1", "1", "1", "1", "1", "1" }, new String[] { "9", "9", "9", "9", "9", "9", "9", "9", "9", "9" });
		Gui.run(() -> {
			f.panWFG.txtRunCycle.setText("9");
			f.panWFG.cmbRunWfg.setSelectedItem("2 Port");
			f.fileOpen(file, null);
		});
		assertEquals(v, row(0));
		assertEquals(t, row(1));
		assertEquals("1", Gui.get(() -> f.panWFG.txtRunCycle.getText()));
		assertEquals("3 Port", Gui.get(() -> f.panWFG.cmbRunWfg.getSelectedItem()));

		BufferedImage page = WfgSsp8080Test.print(f);
		// The print must put ink in the page-pixel box of point 10's voltage cell and in the
		// waveform area.
		assertTrue(WfgSsp8080Test.ink(page, 602, 139, 648, 157), "point 10 voltage cell");
		assertTrue(WfgSsp8080Test.ink(page, 81, 251, page.getWidth() - 71, page.getHeight() - 61), "waveform");
	}

	@Test
	@Order(4)
	void runUsesOpenedPortAndCyclesAndButtonFollowsTheEnd() throws Exception {
		Gui.run(() -> f.panWFG.butRunWfg.doClick());
		Gui.await(() -> dev.running && f.app.isRunWFGing, 30000);
		// The port and cycle count come from the file opened in test 3, not from anything set
		// here.
		assertEquals(3, dev.runTo);
		assertEquals(1, dev.cycles);
		assertTrue(dev.output);
		assertArrayEquals(new float[] { 5, 2 }, dev.point[0]);
		assertEquals("Stop", Gui.get(() -> f.panWFG.butRunWfg.getText()));
		// While the run is going, the table, cycle field and apply button must all be disabled.
		assertFalse(Gui.get(() -> f.panWFG.tableABC.isEnabled() || f.panWFG.txtRunCycle.isEnabled() || f.panWFG.butSetFuncABC.isEnabled()));

		// One cycle of 2 + 2 + 2 s: the stand-in stops and the next GDAT turns the button back.
		Gui.await(() -> !dev.running, 20000);
		Gui.await(() -> !f.app.isRunWFGing, 20000);
		// Once the program notices the run has ended, the button reads Run again and the table is
		// enabled.
		Gui.await(() -> f.panWFG.butRunWfg.getText().equals("Run") && f.panWFG.tableABC.isEnabled(), 5000);
	}
}
