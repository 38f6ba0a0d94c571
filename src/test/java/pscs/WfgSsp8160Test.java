package pscs;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

import stubs.PowerSupplyStandIn;

/** Wave form generator on an SSP-8xxx (8160): Apply sends all three slots in one SETM; the power cap. */
@Timeout(120)
class WfgSsp8160Test {

	static Bench bench;
	static FrmPSCS f;

	@BeforeAll
	static void open() throws Exception {
		bench = Bench.ethernet("SSP-8160");
		f = bench.frame;
	}

	@AfterAll
	static void close() {
		if (bench != null) bench.close();
	}

	@Test
	void applySendsOneSetmAndReconnectReadsItBack() throws Exception {
		WfgSsp8080Test.fill(f, new String[][] { { "5", "12", "3.5" }, { "1.5", "2", "0.25" }, { "7", "8", "9" } });
		Gui.run(() -> f.panWFG.butSetFuncABC.doClick());
		Gui.await(() -> bench.device.dwell[2] == 9, 20000);
		assertArrayEquals(new float[] { 5, 1.5f }, bench.device.slot[0]);
		assertArrayEquals(new float[] { 12, 2 }, bench.device.slot[1]);
		assertArrayEquals(new float[] { 3.5f, 0.25f }, bench.device.slot[2]);
		assertArrayEquals(new int[] { 7, 8, 9 }, bench.device.dwell);

		WfgSsp8080Test.fill(f, new String[][] { { "0", "0", "0" }, { "0", "0", "0" }, { "0", "0", "0" } });
		WfgSsp8080Test.reconnect(f);
		// Unlike on the SSP-8080, currents read back with two decimals.
		assertArrayEquals(new String[][] { { "5.00", "12.00", "3.50" }, { "1.50", "2.00", "0.25" }, { "7", "8", "9" } },
				WfgSsp8080Test.table(f));
	}

	@Test
	void powerCapIsRoundedDownWithinTheLimitAndOpensBackAsSaved(@TempDir Path dir) throws Exception {
		// All currents are set to 1 first, so putting 24 V in slot B gives only 24 W and raises no
		// power message before the edit below.
		WfgSsp8080Test.fill(f, new String[][] { { "1", "1", "1" }, { "1", "1", "1" } });
		WfgSsp8080Test.fill(f, new String[][] { { "5", "24", "3.5" } });
		StringBuilder msg = new StringBuilder();
		// The answering thread starts before the edit, and msg gets the text of the dialog it
		// answers.
		Thread t = Gui.answer("OK", msg);
		// Queued with invokeLater, so the test thread can go on to join the answering thread while
		// the modal dialog is up.
		SwingUtilities.invokeLater(() -> f.panWFG.tableABC.setValueAt("8", 1, 2));	// 192 W over 160 W
		t.join();
		assertTrue(msg.toString().contains("Power greater than 160"), msg.toString());
		assertFalse(dialogShown(), "one power message");
		// 160 / 24 is 6.666..., rounded down to 6.66 (24 × 6.66 = 159.84 W) rather than up to
		// 6.67, which would give 160.08 W.
		assertEquals("6.66", Gui.get(() -> f.panWFG.tableABC.getValueAt(1, 2)).toString());

		String file = dir.resolve("wfg.csv").toString();
		Gui.run(() -> {
			f.panTab.setSelectedComponent(f.panWFG);
			f.fileSave(file, null);
		});
		// Queued so that a power dialog, if one showed, could not block the test; dialogShown then
		// runs after the open.
		SwingUtilities.invokeLater(() -> f.fileOpen(file, null));
		assertFalse(dialogShown(), "no power message on open");
		assertEquals("24.00", Gui.get(() -> f.panWFG.tableABC.getValueAt(0, 2)).toString());
		assertEquals("6.66", Gui.get(() -> f.panWFG.tableABC.getValueAt(1, 2)).toString());
	}

	@Test
	void slotsFromAnotherSupplyAndFromAFileComeInAsTheyAre(@TempDir Path dir) throws Exception {
		bench.device.slot[1] = new float[] { 10, 10 };
		PowerSupplyStandIn y = new PowerSupplyStandIn("SSP-8160", 0);
		y.slot[1] = new float[] { 24, 6 };
		y.start();
		try {
			Bench.saveConnections("bench|x|Ethernet|127.0.0.1|" + bench.device.port() + "| | |SSP-8160",
					"Y|y|Ethernet|127.0.0.1|" + y.port() + "| | |SSP-8160");
			Gui.run(f.panConnectTableEdit::refreshCmbConnectNameAndTable);
			WfgSsp8080Test.reconnect(f);
			assertEquals("10.00", Gui.get(() -> f.panWFG.tableABC.getValueAt(1, 2)).toString());
			Gui.run(() -> f.cmbConnectName.setSelectedItem("Y"));
			Gui.await(() -> f.app.ConnectOK && "6.00".equals(f.panWFG.tableABC.getValueAt(1, 2).toString()), 30000);
			assertFalse(dialogShown(), "no power message on connect");
			assertEquals("24.00", Gui.get(() -> f.panWFG.tableABC.getValueAt(0, 2)).toString());

			String file = dir.resolve("wfg.csv").toString();
			Gui.run(() -> {
				// 6.66 A at 24 V (159.84 W) is saved, then both cells change to 10, and the open
				// must bring back the saved pair.
				f.panWFG.tableABC.setValueAt("6.66", 1, 2);
				f.panTab.setSelectedComponent(f.panWFG);
				f.fileSave(file, null);
				f.panWFG.tableABC.setValueAt("10", 0, 2);
				f.panWFG.tableABC.setValueAt("10", 1, 2);
			});
			SwingUtilities.invokeLater(() -> f.fileOpen(file, null));
			assertFalse(dialogShown(), "no power message on open");
			assertEquals("24.00", Gui.get(() -> f.panWFG.tableABC.getValueAt(0, 2)).toString());
			assertEquals("6.66", Gui.get(() -> f.panWFG.tableABC.getValueAt(1, 2)).toString());
		} finally {
			// Switching back to bench lets the other tests run on the first device.
			Gui.run(() -> f.cmbConnectName.setSelectedItem("bench"));
			Gui.await(() -> f.app.ConnectOK && !f.app.isRunNewPort(), 30000);
			y.close();
		}
	}

	@Test
	void aTransitTimeThatIsNotANumberIsClearedWhenTheEditEnds() throws Exception {
		JTable t = f.panWFG.tableTime;
		Gui.run(() -> f.panTab.setSelectedComponent(f.panWFG));
		// Two clicks on row 0, column 2 leave its editor open for the text below.
		Cells.click(t, 0, 2, 1);
		Cells.click(t, 0, 2, 2);
		Gui.run(() -> {
			((JTextField) t.getEditorComponent()).setText("4x");	// as pasted
			t.getCellEditor().stopCellEditing();
		});
		assertEquals("", Gui.get(() -> t.getValueAt(0, 2)).toString());
	}

	/** Whether a dialog shows once the event queue has run what was put on it (a modal one runs it too). */
	static boolean dialogShown() throws Exception {
		return Gui.get(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) return true;
			return false;
		});
	}
}
