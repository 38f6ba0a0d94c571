package pscs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** The slider cell editor on an SDP-2, whose voltages show two decimals but are set in 0.1 V steps. */
class CellEditorScaleTest {

	@Test
	void aPresetOpensInItsSliderAtItsOwnValue() throws Exception {
		try (Bench bench = Bench.ethernet("SDP-2210")) {
			FrmPSCS f = bench.frame;
			JTable t = f.tableIPM;
			Gui.run(() -> f.panTab.setSelectedComponent(f.ipm));
			Path file = Cells.temp("m.csv", "FileType:PSCS_Data_ipm", "Preset:ID,Voltage(mV),Current(mA)",
					"Preset:1,12500,1250", "Preset:2,0,0", "Preset:3,0,0");
			Gui.run(() -> f.fileOpen(file.toString(), null));
			assertEquals("12.5", Cells.slide(t, 0, 1, null));
			assertEquals(12.5f, t.getValueAt(0, 1));
			assertEquals("1.25", Cells.slide(t, 0, 2, null));
			assertEquals(1.25f, t.getValueAt(0, 2));
		}
	}
}
