package pscs;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComponent;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

import stubs.PowerSupplyStandIn;

/** Wave form generator on an SSP-8080: apply, recall, transit times, run, canvas, file, print, range. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@Timeout(90)
class WfgSsp8080Test {

	/**
	 * These fields are shared by all tests and helpers, so each test sees what the previous one
	 * changed.
	 */
	static Bench bench;
	static FrmPSCS f;
	static PowerSupplyStandIn dev;

	@BeforeAll
	static void open() throws Exception {
		bench = Bench.ethernet("SSP-8080");
		f = bench.frame;
		dev = bench.device;
		Gui.run(() -> f.panTab.setSelectedComponent(f.panWFG));
	}

	@AfterAll
	static void close() {
		if (bench != null) bench.close();
	}

	/** Reconnects as the program does after a range change and waits until it has read the device. */
	static void reconnect(FrmPSCS f) throws Exception {
		f.app.setRunNewPort(true);
		Gui.await(() -> !f.app.isRunNewPort(), 30000);
	}

	/**
	 * Writes v[r][c] into row r, column c + 1 of the slot table and leaves column 0 alone; v may
	 * have fewer rows or columns than the table, and cells it lacks keep their values.
	 */
	static void fill(FrmPSCS f, String[][] v) throws Exception {
		Gui.run(() -> {
			for (int r = 0; r < v.length; r++)
				for (int c = 0; c < v[r].length; c++)
					f.panWFG.tableABC.setValueAt(v[r][c], r, c + 1);
		});
	}

	static String[][] table(FrmPSCS f) throws Exception {
		return Gui.get(() -> {
			// Reads the 3 by 3 values in columns 1 to 3 as text: row 0 holds voltages, row 1
			// currents and row 2 times, with one column each for slots A, B and C, as the slot
			// checks in the first test show.
			String[][] t = new String[3][3];
			for (int r = 0; r < 3; r++)
				for (int c = 0; c < 3; c++)
					t[r][c] = f.panWFG.tableABC.getValueAt(r, c + 1).toString();
			return t;
		});
	}

	@Test
	@Order(1)
	void applySendsSlotsPerCommandAndReconnectReadsThemBack() throws Exception {
		fill(f, new String[][] { { "5", "12", "3.5" }, { "1.5", "2", "0.25" }, { "7", "8", "9" } });
		Gui.run(() -> f.panWFG.butSetFuncABC.doClick());
		// The third dwell time is awaited as the sign that Apply has reached the device; the slot
		// checks follow.
		Gui.await(() -> dev.dwell[2] == 9, 20000);
		assertArrayEquals(new float[] { 5, 1.5f }, dev.slot[0]);
		assertArrayEquals(new float[] { 12, 2 }, dev.slot[1]);
		assertArrayEquals(new float[] { 3.5f, 0.25f }, dev.slot[2]);
		assertArrayEquals(new int[] { 7, 8, 9 }, dev.dwell);

		// Zeroing the table first proves that the values after reconnect come from the device, not
		// from what was typed.
		fill(f, new String[][] { { "0", "0", "0" }, { "0", "0", "0" }, { "0", "0", "0" } });
		reconnect(f);
		// On this model the read-back shows voltages with two decimals, currents with three and
		// times as whole numbers.
		assertArrayEquals(new String[][] { { "5.00", "12.00", "3.50" }, { "1.500", "2.000", "0.250" }, { "7", "8", "9" } }, table(f));
	}

	@Test
	@Order(2)
	void recallSelectsSlotAndTakesItsValues() throws Exception {
		Gui.run(() -> {
			f.panWFG.rbutC.setSelected(true);
			f.panWFG.butSetABCSelect.doClick();
		});
		Gui.await(() -> dev.abc == 2 && f.ps.getABCSelected() == 2, 20000);
		// The setting takes slot C's values from the first test, 3.5 and 0.25.
		Gui.await(() -> f.ps.getSetting().getVolt() == 3.5f && f.ps.getSetting().getCurr() == 0.25f, 20000);
	}

	@Test
	@Order(3)
	void setWritesTheSelectedSlotAndItsColumn() throws Exception {
		// Slot 3 is kept to show that Set, with C selected, leaves it alone and writes slot 2.
		float[] direct = dev.slot[3].clone();
		Gui.run(() -> {
			// Slider values 450 and 500 arrive as 4.5 and 0.5, as the wait below checks.
			f.cpts.sliVolt.setValue(450);
			f.cpts.sliCurr.setValue(500);
			f.cpts.butSetVCO.doClick();
		});
		Gui.await(() -> dev.slot[2][0] == 4.5f && dev.slot[2][1] == 0.5f, 20000);
		assertArrayEquals(direct, dev.slot[3]);
		assertEquals(2, dev.abc);
		Gui.await(() -> f.panWFG.tableABC.getValueAt(0, 3).toString().equals("4.50"), 5000);
	}

	@Test
	@Order(4)
	void transitTimesAreCappedAndApplied() throws Exception {
		Gui.run(() -> {
			// The second time, 25, must come back as 20 on the device, the cap this test checks.
			String[] t = { "1", "25", "3", "4", "5", "6" };
			for (int c = 0; c < 6; c++)
				f.panWFG.tableTime.setValueAt(t[c], 0, c);
			f.panWFG.butSetTransitTime.doClick();
		});
		Gui.await(() -> dev.transit[5] == 6, 20000);
		assertArrayEquals(new int[] { 1, 20, 3, 4, 5, 6 }, dev.transit);
	}

	@Test
	@Order(5)
	void runStartsThePairAndStopEndsIt() throws Exception {
		Gui.run(() -> {
			// B-C runs from slot 1 to slot 2. Column 4 is edited without its own Set, yet the
			// device must hold the new value once the run starts.
			f.panWFG.cmbRunWfg.setSelectedItem("B-C");
			f.panWFG.tableTime.setValueAt("2", 0, 4);
			f.panWFG.butRunWfg.doClick();
		});
		Gui.await(() -> dev.running && f.app.isRunWFGing, 30000);
		assertEquals(1, dev.runFrom);
		assertEquals(2, dev.runTo);
		assertTrue(dev.output);
		assertEquals(2, dev.transit[4], "edits go with Run");
		assertEquals("Stop", Gui.get(() -> f.panWFG.butRunWfg.getText()));
		assertFalse(Gui.get(() -> f.panWFG.tableABC.isEnabled() || f.panWFG.butSetFuncABC.isEnabled() || f.panWFG.cmbRunWfg.isEnabled()));

		Gui.run(() -> f.panWFG.butRunWfg.doClick());
		Gui.await(() -> !dev.running && !f.app.isRunWFGing, 20000);
		assertEquals("Run", Gui.get(() -> f.panWFG.butRunWfg.getText()));
		assertTrue(Gui.get(() -> f.panWFG.tableABC.isEnabled() && f.panWFG.butSetFuncABC.isEnabled()));
	}

	@Test
	@Order(6)
	void canvasMovesAPointOfTheChosenWaveform() throws Exception {
		// B 5 V for 10 s, C 10 V for 10 s, B-C 2 s, C-B 3 s: points B(0), B-C(2), C(10), C-B(13), B(20).
		fill(f, new String[][] { { "5", "5", "10" }, { "1", "1", "1" }, { "10", "10", "10" } });
		Gui.run(() -> {
			f.panWFG.tableTime.setValueAt("2", 0, 4);
			f.panWFG.tableTime.setValueAt("3", 0, 5);
			f.panWFG.cmbRunWfg.setSelectedItem("B-C");
		});
		JComponent c = f.panWFG.panCanvas;
		int w = c.getWidth(), h = c.getHeight();
		float vMax = f.ps.getUwl().getVolt(); // the box reaches the upper limit, above both voltages
		// Maps seconds to x over a 20 second span with 60-pixel margins on each side; 10 s gives
		// 60 + (w - 120) / 2, the middle of the box.
		java.util.function.IntUnaryOperator cx = s -> 60 + Math.round((w - 120f) * s / 20);
		// Maps volts to y with 40-pixel margins: 0 V sits at h - 40 and the upper limit at 40.
		java.util.function.DoubleToIntFunction cy = v -> h - 40 - Math.round((float) ((h - 80) * v / vMax));
		// A move and click on C's point at 10 s and 10 V picks it up; the second move and click at
		// 15 s and 8 V drops it there.
		mouse(c, MouseEvent.MOUSE_MOVED, cx.applyAsInt(10), cy.applyAsInt(10));
		mouse(c, MouseEvent.MOUSE_CLICKED, cx.applyAsInt(10), cy.applyAsInt(10));
		mouse(c, MouseEvent.MOUSE_MOVED, cx.applyAsInt(15), cy.applyAsInt(8));
		mouse(c, MouseEvent.MOUSE_CLICKED, cx.applyAsInt(15), cy.applyAsInt(8));
		String[][] t = table(f);
		// The drop lands on whole pixels, so the voltage may be up to 0.1 off, while the time must
		// come out as 15 and B's voltage must stay 5.00.
		assertEquals(8, Float.parseFloat(t[0][2]), 0.1f, "C voltage");
		assertEquals("15", t[2][2], "C time");
		assertEquals("5.00", t[0][1]);
	}

	static void mouse(JComponent c, int id, int x, int y) throws Exception {
		Gui.run(() -> {
			// Sends a button-1 event with a click count of 1 straight to the canvas on the event
			// thread, then repaints the canvas at once, before the next event goes out.
			c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
			c.paintImmediately(0, 0, c.getWidth(), c.getHeight());
		});
	}

	@Test
	@Order(7)
	void saveOpenRestoresEverythingAndPrintDrawsTableAndWave(@TempDir Path dir) throws Exception {
		String file = dir.resolve("wfg.csv").toString();
		fill(f, new String[][] { { "6", "7", "8" }, { "0.5", "0.6", "0.7" }, { "11", "12", "13" } });
		Gui.run(() -> {
			for (int c = 0; c < 6; c++)
				f.panWFG.tableTime.setValueAt("" + (c + 2), 0, c);
			f.panWFG.cmbRunWfg.setSelectedItem("C-A");
			f.cpts.txtDescW.setText("bench wave");
			f.fileSave(file, null);
		});
		assertTrue(Files.readString(Path.of(file)).startsWith("FileType:PSCS_Data_wfg\r\n"));
		String[][] saved = table(f);

		// Everything is overwritten before opening, so each value checked after the open must come
		// from the file.
		fill(f, new String[][] { { "1", "1", "1" }, { "1", "1", "1" }, { "1", "1", "1" } });
		Gui.run(() -> {
			for (int c = 0; c < 6; c++)
				f.panWFG.tableTime.setValueAt("0", 0, c);
			f.panWFG.cmbRunWfg.setSelectedItem("A-B");
			f.cpts.txtDescW.setText("");
			f.fileOpen(file, null);
		});
		assertArrayEquals(saved, table(f));
		assertEquals("2,3,4,5,6,7", Gui.get(() -> {
			StringBuilder s = new StringBuilder();
			for (int c = 0; c < 6; c++)
				s.append(c > 0 ? "," : "").append(f.panWFG.tableTime.getValueAt(0, c));
			return s.toString();
		}));
		assertEquals("C-A", Gui.get(() -> f.panWFG.cmbRunWfg.getSelectedItem()));
		assertEquals("bench wave", Gui.get(() -> f.cpts.txtDescW.getText()));

		BufferedImage page = print(f);
		// Each box is a fixed area of the landscape page that must hold some black.
		assertTrue(ink(page, 152, 139, 198, 157), "A voltage cell");
		assertTrue(ink(page, 322, 139, 368, 157), "A-B transit cell");
		assertTrue(ink(page, 81, 251, page.getWidth() - 71, page.getHeight() - 61), "waveform");
	}

	/** The WFG page as the program's Printable draws it, on a landscape page. */
	static BufferedImage print(FrmPSCS f) throws Exception {
		PageFormat pf = new PageFormat();
		pf.setOrientation(PageFormat.LANDSCAPE);
		f.app.PrintPageWidth = (int) pf.getWidth();
		f.app.PrintPageHeight = (int) pf.getHeight();
		BufferedImage img = new BufferedImage(f.app.PrintPageWidth, f.app.PrintPageHeight, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		// The white background means ink finds only what the Printable draws in black.
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setColor(java.awt.Color.BLACK);
		Printable p = f.new PrintContent_WFG();
		assertEquals(Printable.PAGE_EXISTS, Gui.get(() -> p.print(g, pf, 0)));
		assertEquals(Printable.NO_SUCH_PAGE, p.print(g, pf, 1));
		return img;
	}

	/** True if the area holds black: text, table lines or the waveform (the grid is gray). */
	static boolean ink(BufferedImage img, int x1, int y1, int x2, int y2) {
		for (int x = x1; x <= x2; x++)
			for (int y = y1; y <= y2; y++)
				if ((img.getRGB(x, y) & 0xffffff) == 0) return true;
		return false;
	}

	@Test
	@Order(8)
	void rangeChangesChannelAndReconnectsWithItsRating() throws Exception {
		Gui.run(() -> {
			f.panWFG.rbut27.setSelected(true);
			f.panWFG.butSetRange.doClick();
		});
		Gui.await(() -> dev.channel == 1, 20000);
		Gui.await(() -> f.ps.getMax().getVolt() == 27f && f.ps.getMax().getCurr() == 3f, 30000);
		Gui.await(() -> f.getTitle().equals("Rating: 27V 3A"), 20000);
		assertTrue(f.ps.getUwl().getCurr() <= 3f);
	}
}
