/*
 * Walks one new connection from the editor table to a live link. The bench gives an HCS-3204
 * entry, and a second device on its own port is used for the SDP-3660 row. Two rows are typed
 * through their cell editors: one complete and one Ethernet row with no port. The test checks that
 * each row's colour tells whether it is complete, that Save writes only the complete row, and that
 * the combo and the table reload from the file. It then confirms a cell still open at Save is
 * kept, and that selecting the new entry connects.
 */
package pscs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import pscs.connect.editConnectName.PanConnectTableEdit;
import stubs.PowerSupplyStandIn;

/** Job 1: a connection added in the editor is saved, listed again with its description and used. */
class ConnectionEditorTest {

	@Test
	void addedRowIsSavedReloadedAndConnects() throws Exception {
		PowerSupplyStandIn sdp = new PowerSupplyStandIn("SDP-3660", 0);
		sdp.tftpPort = 0;
		// Try-with-resources closes the device and then the bench, even when an assertion fails.
		try (Bench bench = Bench.ethernet("HCS-3204"); PowerSupplyStandIn s = sdp.start()) {
			FrmPSCS f = bench.frame;
			PanConnectTableEdit ed = f.panConnectTableEdit;
			JTable t = ed.table;
			Gui.run(() -> f.butEditConnect.doClick());
			int row = Gui.get(() -> t.getRowCount()) - 1; // the blank row for a new connection
			Gui.run(() -> {
				t.changeSelection(row, 0, false, false); // selecting it adds the next blank row
				// Values go in column order: name, description, type, address, port, two columns
				// left as they are, and model.
				edit(t, row, "sdp", "second unit", "Ethernet", "127.0.0.1", "" + sdp.port(), null, null, "SDP-3660");
				t.changeSelection(row + 1, 0, false, false);
				edit(t, row + 1, "half", "no port", "Ethernet", "127.0.0.1", null, null, null, null);
			});
			assertEquals(new Color(0, 128, 0), Gui.get(() -> colour(t, row)));
			assertEquals(Color.BLACK, Gui.get(() -> colour(t, row + 1)), "an Ethernet row with no port is incomplete");

			Gui.run(() -> Gui.findIn(ed, "Save").doClick());
			// Two combo items are the bench entry and "sdp"; the third table row is the new blank
			// one, because the portless row is not saved.
			Gui.await(() -> f.cmbConnectName.getItemCount() == 2 && t.getRowCount() == 3, 20000);
			// Fields are joined by "|", and each empty field is written as a single space.
			assertEquals(List.of("bench|stand-in|Ethernet|127.0.0.1|" + bench.device.port() + "| | |HCS-3204",
					"sdp|second unit|Ethernet|127.0.0.1|" + sdp.port() + "| | |SDP-3660"), rw.readPscs1());
			assertEquals("sdp", Gui.get(() -> f.cmbConnectName.getItemAt(1)));
			assertEquals("second unit", Gui.get(() -> t.getValueAt(1, 1)));
			assertEquals("SDP-3660", Gui.get(() -> t.getValueAt(1, 7)));

			// Save while a cell is still being edited keeps the edit.
			Object before = Gui.get(() -> f.cmbConnectName.connInfos.get(1));
			// Editing and clicking Save happen in one UI task, so the cell editor is still open
			// when Save runs.
			Gui.run(() -> {
				t.editCellAt(1, 1);
				((JTextComponent) t.getEditorComponent()).setText("unit two");
				Gui.findIn(ed, "Save").doClick();
			});
			Gui.await(() -> String.join("\n", rw.readPscs1()).contains("\nsdp|unit two|"), 20000);
			// A reference comparison, because a reload puts a new connection object in the combo.
			Gui.await(() -> Cells.ui(() -> f.cmbConnectName.connInfos.get(1) != before && "unit two".equals(t.getValueAt(1, 1))), 20000);
			Gui.await(() -> f.app.ConnectOK, 30000); // the reload connects to the selected entry again

			Gui.run(() -> f.cmbConnectName.setSelectedItem("sdp"));
			Gui.await(() -> f.app.ConnectOK && "SDP-3660".equals(f.ps.getModel()), 30000);
		}
	}

	/** Types each non-null value into its column through the column's cell editor. */
	static void edit(JTable t, int row, String... values) {
		for (int col = 0; col < values.length; col++) {
			// editCellAt returns false for a cell that cannot be edited, and that value is then
			// skipped.
			if (values[col] == null || !t.editCellAt(row, col)) continue;
			Component c = t.getEditorComponent();
			if (c instanceof JComboBox) ((JComboBox<?>) c).setSelectedItem(values[col]);
			else ((JTextComponent) c).setText(values[col]);
			// Stopping the editor commits the typed value to the table model.
			if (t.getCellEditor() != null) t.getCellEditor().stopCellEditing();
		}
	}

	/**
	 * Reads the foreground that the table's own renderer gives column 0 of the row, as it would be
	 * painted.
	 */
	static Color colour(JTable t, int row) {
		return t.prepareRenderer(t.getCellRenderer(row, 0), row, 0).getForeground();
	}
}
