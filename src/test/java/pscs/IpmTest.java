/*
 * Two ordered tests on an HCS-3204 bench with the preset tab selected; table rows 0 to 2 are
 * presets 1 to 3. Slider counts are 0.1 V and 0.01 A, so 125 gives 12.5 V or 1.25 A. The first
 * test fills presets 2 and 3, sets them, clears them, and reads them back with preset 2 selected.
 * The second saves, opens and prints from that state, then opens a file with an out-of-range
 * preset.
 */
package pscs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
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

/** Internal preset memory of an HCS-3204: presets 1-3, set, read, clear, save, open, print. */
@TestMethodOrder(OrderAnnotation.class)
class IpmTest {

	static Bench bench;
	static FrmPSCS f;
	static PowerSupplyStandIn d;
	static JTable t;

	@BeforeAll
	static void start() throws Exception {
		bench = Bench.ethernet("HCS-3204");
		f = bench.frame;
		d = bench.device;
		t = f.tableIPM;
		Gui.run(() -> f.panTab.setSelectedComponent(f.ipm));
	}

	@AfterAll
	static void stop() {
		bench.close();
	}

	@Test
	@Order(1)
	void setStoresAllPresetsAppliesThePickedOneAndReadSelectsIt() throws Exception {
		Cells.slide(t, 1, 1, 125);
		Cells.slide(t, 1, 2, 125);
		// 50 counts is 5 V, and 100 counts is 1 A.
		Cells.slide(t, 2, 1, 50);
		Cells.slide(t, 2, 2, 100);
		assertEquals("12.5", Cells.text(t, 1, 1));
		assertEquals("1.25", Cells.text(t, 1, 2));
		Cells.pick(t, 1);
		assertTrue(f.cpts.butMSet.isEnabled());
		Gui.run(() -> f.cpts.butMSet.doClick());
		// On this model the applied setting goes to slot 0.
		Gui.await(() -> d.slot[0][0] == 12.5f && f.ps.getSetting().getCurr() == 1.25f, 10000);
		// Set writes all three presets, including the untouched preset 1 as zeros.
		assertArrayEquals(new float[] { 0, 0 }, d.preset[0]);
		assertArrayEquals(new float[] { 12.5f, 1.25f }, d.preset[1]);
		assertArrayEquals(new float[] { 5f, 1f }, d.preset[2]);
		assertEquals(1.25f, d.slot[0][1]);

		Gui.run(() -> f.cpts.butMClear.doClick());
		assertEquals(0f, t.getValueAt(1, 1));
		// Clear empties the table and turns Set off.
		assertFalse(f.cpts.butMSet.isEnabled());
		// preset 1 picked, then Read: the presets come back and preset 2, the setting, is selected
		Cells.pick(t, 0);
		Gui.run(() -> f.cpts.butMRead.doClick());
		Gui.await(() -> Cells.ui(() -> {
			Cells.drawn(t, 0, 0);
			return f.cpts.rbtSetM2.isSelected();
		}), 10000);
		assertFalse(f.cpts.rbtSetM1.isSelected());
		assertEquals(12.5f, t.getValueAt(1, 1));
		assertEquals(5f, t.getValueAt(2, 1));
		// Read turns Set back on.
		assertTrue(f.cpts.butMSet.isEnabled());
	}

	@Test
	@Order(2)
	void savesOpensAndPrintsWithTheSelectedPresetMarked() throws Exception {
		Gui.run(() -> f.cpts.txtDescM.setText("bench"));
		Path file = Cells.temp("m.csv");
		Gui.run(() -> f.fileSave(file.toString(), null));
		// Read before the failing save below, which targets another path.
		List<String> lines = Files.readAllLines(file);
		// a save that cannot be written says so
		StringBuilder msg = new StringBuilder();
		Thread answer = Gui.answer("OK", msg);
		// The parent directory "none" is never created, so the save fails with a message naming
		// the file.
		Gui.run(() -> f.fileSave(file.resolveSibling("none").resolve("m.csv").toString(), null));
		answer.join();
		assertTrue(msg.toString().contains("m.csv"), msg.toString());
		assertEquals(List.of("FileType:PSCS_Data_ipm", "Description:bench"), lines.subList(0, 2));
		assertEquals(List.of("Preset:1,0,0", "Preset:2,12500,1250", "Preset:3,5000,1000"), lines.subList(4, 7));
		Gui.run(() -> f.cpts.butMClear.doClick());
		Gui.run(() -> f.fileOpen(file.toString(), null));
		assertEquals("bench", f.cpts.txtDescM.getText());
		assertEquals(12.5f, t.getValueAt(1, 1));
		assertEquals(1.25f, t.getValueAt(1, 2));
		assertEquals(1f, t.getValueAt(2, 2));

		// Rendered with preset 2 selected, from the read in the first test; preset 3 is picked
		// next.
		BufferedImage two = Cells.page(f);
		Cells.pick(t, 2);
		BufferedImage three = Cells.page(f);
		// only the filled mark of the selected preset differs: row 2 (y 126-146), row 3 (146-166)
		assertTrue(Cells.ink(two, 128, 144) > Cells.ink(three, 128, 144));
		assertTrue(Cells.ink(three, 148, 164) > Cells.ink(two, 148, 164));

		// a preset past the limits read from a file is red and disables Set
		assertTrue(f.cpts.butMSet.isEnabled());
		// 61000 mV is 61 V, which the table marks as past this model's limit; the file has no
		// Description line.
		Path past = Cells.temp("p.csv", "FileType:PSCS_Data_ipm", "Preset:ID,Voltage(mV),Current(mA)",
				"Preset:1,0,0", "Preset:2,12500,1250", "Preset:3,61000,1000");
		Gui.run(() -> f.fileOpen(past.toString(), null));
		assertEquals(Color.red, Cells.color(t, 2, 1));
		assertFalse(f.cpts.butMSet.isEnabled());
	}
}
