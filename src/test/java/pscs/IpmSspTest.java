/*
 * Runs one test on an SSP-9081 bench with the preset tab selected. Rows 0 to 2 of the table are
 * presets A to C, with voltage in column 1 and current in column 2. Slider counts are 0.01 V and 1
 * mA, so 1200 is 12 V and 1250 is 1.25 A. The test goes through Set, Clear, Read, and then a save
 * and open of the preset file, in that order, each step building on the state the last one left.
 */
package pscs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.PowerSupplyStandIn;

/** Internal preset memory of an SSP-9081 (80 W, mA steps): presets A, B, C. */
class IpmSspTest {

	static Bench bench;
	static FrmPSCS f;
	static PowerSupplyStandIn d;
	static JTable t;

	@BeforeAll
	static void start() throws Exception {
		bench = Bench.ethernet("SSP-9081");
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
	void setStoresPresetsABCSelectsTheChosenOneAndSavesThemAsAToC() throws Exception {
		assertEquals("Preset B", f.cpts.rbtSetM2.getText());
		Cells.slide(t, 1, 1, 1200);
		Cells.slide(t, 1, 2, 1250);
		assertEquals("1.250", Cells.text(t, 1, 2));
		// preset C: 30 V at 3 A is 90 W, past the 80 W of the unit
		Cells.slide(t, 2, 1, 3000);
		Cells.slide(t, 2, 2, 3000);
		// 30 V at 3 A exceeds the unit's power, so the voltage cell turns red and Set is off while
		// C is picked.
		assertEquals(Color.red, Cells.color(t, 2, 1));
		Cells.pick(t, 2);
		assertFalse(f.cpts.butMSet.isEnabled());
		Cells.pick(t, 1);
		assertTrue(f.cpts.butMSet.isEnabled());
		Gui.run(() -> f.cpts.butMSet.doClick());
		// Set applies B: the device selects slot 2 with its 12 V.
		Gui.await(() -> d.abc == 2 && f.ps.getSetting().getVolt() == 12f, 10000);
		assertEquals(1.25f, f.ps.getSetting().getCurr());
		// All presets are written, B to slot 2 and C to slot 3, with the over-power C included.
		assertArrayEquals(new float[] { 12f, 1.25f }, d.slot[2]);
		assertArrayEquals(new float[] { 30f, 3f }, d.slot[3]);

		Gui.run(() -> f.cpts.butMClear.doClick());
		Cells.pick(t, 0);
		Gui.run(() -> f.cpts.butMRead.doClick());
		Gui.await(() -> Cells.ui(() -> {
			Cells.drawn(t, 0, 0);
			return f.cpts.rbtSetM2.isSelected();
		}), 10000);
		assertEquals(12f, t.getValueAt(1, 1));
		assertEquals(30f, t.getValueAt(2, 1));

		Path file = Cells.temp("m.csv");
		Gui.run(() -> f.fileSave(file.toString(), null));
		List<String> lines = Files.readAllLines(file);
		assertEquals("FileType:PSCS_Data_ipm", lines.get(0));
		assertEquals(List.of("Preset:A,0,5100", "Preset:B,12000,1250", "Preset:C,30000,3000"), lines.subList(4, 7));
		Gui.run(() -> f.cpts.butMClear.doClick());
		Gui.run(() -> f.fileOpen(file.toString(), null));
		// Opening the saved file after Clear restores the currents from its mA values.
		assertEquals(1.25f, t.getValueAt(1, 2));
		assertEquals(3f, t.getValueAt(2, 2));
	}
}
