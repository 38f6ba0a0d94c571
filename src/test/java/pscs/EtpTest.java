/*
 * Tests the timed-program table on an HCS-3204. The ordered tests share one table, one frame and
 * one device, so each test starts from the state the one before it left. Columns 1 to 4 hold
 * voltage, current, time and the output flag. The tests print, open an itp file and save and
 * reopen it as an etp file. They also edit within the limits, run a two-row cycle with output off
 * at the end, and stop an endless run. Run checks compare the device's slot 0 with the status line
 * and the highlighted row.
 */
package pscs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import stubs.PowerSupplyStandIn;

/** External timed program on an HCS-3204 (minimum 1 V): edit, save, open, print and run. */
@TestMethodOrder(OrderAnnotation.class)
class EtpTest {

	static final Color GREEN = new Color(0, 127, 0);
	static Bench bench;
	static FrmPSCS f;
	static PowerSupplyStandIn d;
	static JTable t;

	@BeforeAll
	static void start() throws Exception {
		bench = Bench.ethernet("HCS-3204");
		f = bench.frame;
		d = bench.device;
		t = f.tableETP;
	}

	@AfterAll
	static void stop() {
		bench.close();
	}

	/**
	 * The status line shows the cycle and the time left while a run is going.
	 */
	static String status() {
		return f.cpts.labStbDesc.getText();
	}

	/**
	 * The row being run is painted with the table's selection background.
	 */
	static boolean runRow(int row) {
		return Cells.drawn(t, row, 1).getBackground().equals(f.app.colorTableSelectBackGround);
	}

	@Test
	@Order(1)
	void printsTheActiveRowsWithCellsNeverEdited() throws Exception {
		Cells.time(t, 0, "0:00:05");
		assertEquals("0:00:05", t.getValueAt(0, 3));
		BufferedImage page = Cells.page(f);
		// Row 0 has only its time set, but it still prints; row 1 has no time, so it ends the
		// active rows.
		assertTrue(Cells.ink(page, 108, 124) > 0, "row 1 printed");
		assertEquals(0, Cells.ink(page, 128, 144), "row 2 has no time and is not printed");
	}

	@Test
	@Order(2)
	void opensAnItpFileSavesAnEtpFileAndOpensItBack() throws Exception {
		// 12000 mV and 1250 mA load as 12.0 V and 1.25 A.
		Path itp = Cells.temp("p.csv", "FileType:PSCS_Data_itp", "Description:from itp", "SaveTime:Dec 17, 2026",
				"Step:ID,Voltage(mV),Current(mA),Time", "Step:1,12000,1250,0:00:05", "Step:2,3500,2000,0:01:00");
		Gui.run(() -> f.fileOpen(itp.toString(), null));
		assertEquals("from itp", f.cpts.txtDescE.getText());
		// the slider editors open these first edits at the cell's value, 12.0 V and 1.25 A
		assertEquals("12.0", Cells.slide(t, 0, 1, null));
		assertEquals("1.25", Cells.slide(t, 0, 2, null));
		assertEquals(12.0f, t.getValueAt(0, 1));
		assertEquals(1.25f, t.getValueAt(0, 2));
		// Clicking row 1's output cell turns it from on to off.
		Cells.click(t, 1, 4, 1);
		assertEquals(false, t.getValueAt(1, 4));
		Gui.run(() -> f.cpts.txtDescE.setText("two steps"));
		Path etp = itp.resolveSibling("e.csv");
		Gui.run(() -> f.fileSave(etp.toString(), null));
		List<String> lines = Files.readAllLines(etp);
		// Four header lines plus 20 step rows; rows never filled are saved as 0,0,0:00:00,On.
		assertEquals(24, lines.size());
		assertEquals("FileType:PSCS_Data_etp", lines.get(0));
		assertEquals("Description:two steps", lines.get(1));
		assertEquals("Step:1,12000,1250,0:00:05,On", lines.get(4));
		assertEquals("Step:2,3500,2000,0:01:00,Off", lines.get(5));
		assertEquals("Step:20,0,0,0:00:00,On", lines.get(23));

		Gui.run(() -> f.cpts.butEClear.doClick());
		Gui.run(() -> f.fileOpen(etp.toString(), null));
		assertEquals("two steps", f.cpts.txtDescE.getText());
		assertEquals(3.5f, t.getValueAt(1, 1));
		assertEquals(2.0f, t.getValueAt(1, 2));
		assertEquals("0:01:00", t.getValueAt(1, 3));
		assertEquals(false, t.getValueAt(1, 4));
	}

	@Test
	@Order(3)
	void editsWithSliderAndSpinnerChecksLimitsAndClears() throws Exception {
		Gui.run(() -> f.cpts.butEClear.doClick());
		// At this model's scale, 50 gives 5.0 V and 150 gives 1.5 A.
		Cells.slide(t, 0, 1, 50);
		Cells.slide(t, 0, 2, 150);
		Cells.time(t, 0, "0:00:03");
		assertEquals(5.0f, t.getValueAt(0, 1));
		assertEquals(1.5f, t.getValueAt(0, 2));
		assertEquals("0:00:03", t.getValueAt(0, 3));
		assertEquals(GREEN, Cells.color(t, 0, 1));
		assertTrue(f.cpts.butERun.isEnabled());

		// a timed row left at 0.0 V is below the 1 V minimum
		Cells.time(t, 1, "0:00:02");
		assertEquals(Color.red, Cells.color(t, 1, 1));
		assertFalse(f.cpts.butERun.isEnabled());
		// rows after the first 0:00:00 are inactive and not checked
		Cells.time(t, 2, "0:00:04");
		// Setting row 1 back to 0:00:00 ends the active rows there, so row 2 is not checked and
		// turns black.
		Cells.time(t, 1, "0:00:00");
		assertEquals(Color.BLACK, Cells.color(t, 2, 1));
		assertTrue(f.cpts.butERun.isEnabled());

		Gui.run(() -> f.cpts.butEClear.doClick());
		assertEquals(0.0f, t.getValueAt(0, 1));
		assertEquals(0.0f, t.getValueAt(0, 2));
		assertEquals("0:00:00", t.getValueAt(2, 3));
		assertFalse(f.cpts.butERun.isEnabled());
	}

	@Test
	@Order(4)
	void runsEachRowAtItsTimeAndTurnsTheOutputOffAtTheEnd() throws Exception {
		// 120 gives 12.0 V and 125 gives 1.25 A, for 4 s; row 1 is then 5.0 V and 1.0 A for 4 s.
		Cells.slide(t, 0, 1, 120);
		Cells.slide(t, 0, 2, 125);
		Cells.time(t, 0, "0:00:04");
		Cells.slide(t, 1, 1, 50);
		Cells.slide(t, 1, 2, 100);
		Cells.time(t, 1, "0:00:04");
		// the time editor's spinner stays the one shown, with one listener on its model
		TableCellEditor_HMS hms = (TableCellEditor_HMS) t.getCellEditor(0, 3);
		// A second listener would mean the editor had made a new spinner or attached its model
		// again.
		assertEquals(1, hms.sdmHMS.getChangeListeners().length);
		Gui.run(() -> {
			f.cpts.txtCycleE.setText("1");
			f.cpts.chkOutputOff.setSelected(true);
		});
		Gui.await(() -> f.cpts.butERun.isEnabled(), 10000);
		Gui.run(() -> f.cpts.butERun.doClick());
		Gui.await(() -> d.slot[0][0] == 12.0f && d.slot[0][1] == 1.25f && d.output, 10000);
		// Remain 0:00:08 is the two 4 s rows together.
		Gui.await(() -> Cells.ui(() -> runRow(0) && status().equals(" Running Cycle: 1 / 1 (Remain: 0:00:08)")), 3500);
		Gui.await(() -> d.slot[0][0] == 5.0f && d.slot[0][1] == 1.0f, 10000);
		Gui.await(() -> Cells.ui(() -> runRow(1) && !runRow(0) && status().contains("(Remain: 0:00:04)")), 3500);
		Gui.await(() -> !f.app.isRunETP, 10000);
		Gui.await(() -> !d.output, 5000);
		assertEquals("Run", f.cpts.butERun.getText());
		assertEquals("", status());
		// the run's end enables the buttons again, but Set keeps to the limits of the 0 V preset
		assertFalse(f.cpts.butMSet.isEnabled());
	}

	@Test
	@Order(5)
	void stopEndsAnEndlessRunAndRestoresTheSettingFromBefore() throws Exception {
		// 30 and 50 set 3.0 V and 0.5 A, the setting that stopping the run must bring back.
		Gui.run(() -> {
			f.cpts.sliVolt.setValue(30);
			f.cpts.sliCurr.setValue(50);
			f.cpts.rbtOn.setSelected(true);
			f.cpts.butSetVCO.doClick();
		});
		Gui.await(() -> f.ps.getSetting().getVolt() == 3.0f && f.ps.getOutput(), 10000);
		// a count past 999 set into the field is cut to 999, and the slider follows
		Gui.run(() -> f.cpts.txtCycleE.setText("1234"));
		// An empty task lets the events from setText be handled before the checks.
		Gui.run(() -> { });
		assertEquals("999", f.cpts.txtCycleE.getText());
		assertEquals(999, f.cpts.sliCycle.getValue());
		// A cycle count of 0 runs with no end, so the status gives no total.
		Gui.run(() -> f.cpts.sliCycle.setValue(0));
		assertEquals("0", f.cpts.txtCycleE.getText());
		Gui.run(() -> f.cpts.butERun.doClick());
		Gui.await(() -> d.slot[0][0] == 12.0f, 10000);
		Gui.await(() -> Cells.ui(() -> status().equals(" Running Cycle: 1")), 2500);
		Gui.run(() -> f.cpts.butERun.doClick());
		// Stopping puts back the setting from before the run: 3.0 V, 0.5 A, and the output still
		// on.
		Gui.await(() -> d.slot[0][0] == 3.0f && d.slot[0][1] == 0.5f, 10000);
		assertTrue(d.output);
		assertFalse(f.app.isRunETP);
		assertEquals("Run", f.cpts.butERun.getText());
	}
}
