/*
 * Tests an SSP-8160 with its 160 W limit, with the ordered tests sharing one table. The first test
 * makes row 0 too high in power, then lowers it. The second adds row 1 and runs one cycle. It then
 * sets a new base setting, starts again and stops during the second row. The checks read the
 * device's slot index 3 directly.
 */
package pscs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import javax.swing.JTable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import stubs.PowerSupplyStandIn;

/** External timed program on an SSP-8160 (160 W): the power limit and runs on the direct slot D. */
@TestMethodOrder(OrderAnnotation.class)
class EtpSspTest {

	static Bench bench;
	static FrmPSCS f;
	static PowerSupplyStandIn d;
	static JTable t;

	@BeforeAll
	static void start() throws Exception {
		bench = Bench.ethernet("SSP-8160");
		f = bench.frame;
		d = bench.device;
		t = f.tableETP;
	}

	@AfterAll
	static void stop() {
		bench.close();
	}

	@Test
	@Order(1)
	void aRowAboveMaxPowerIsRedAndKeepsRunDisabled() throws Exception {
		// A slider value of 4000 shows as 40.00 V and 500 as 5 A, so 200 W is more than the 160 W
		// limit and both cells turn red.
		Cells.slide(t, 0, 1, 4000);
		Cells.slide(t, 0, 2, 500);
		Cells.time(t, 0, "0:00:02");
		assertEquals("40.00", Cells.text(t, 0, 1));
		assertEquals(Color.red, Cells.color(t, 0, 1));
		assertEquals(Color.red, Cells.color(t, 0, 2));
		assertFalse(f.cpts.butERun.isEnabled());
		// A slider value of 300 gives 3 A, and 40 V × 3 A = 120 W is under the limit.
		Cells.slide(t, 0, 2, 300);
		assertEquals(EtpTest.GREEN, Cells.color(t, 0, 2));
		assertTrue(f.cpts.butERun.isEnabled());
	}

	@Test
	@Order(2)
	void runsOnSlotDKeepsTheOutputAndAStopMidRowLeavesNoRunStatus() throws Exception {
		Cells.slide(t, 1, 1, 1200);
		Cells.slide(t, 1, 2, 100);
		Cells.time(t, 1, "0:00:02");
		Gui.run(() -> f.cpts.sliCycle.setValue(1));
		assertEquals("1", f.cpts.txtCycleE.getText());
		Gui.run(() -> f.cpts.butERun.doClick());
		// The run selects slot 3 and writes row 0 into it: 40 V, 3 A, output on.
		Gui.await(() -> d.abc == 3 && d.slot[3][0] == 40f && d.slot[3][1] == 3f && d.output, 10000);
		Gui.await(() -> d.slot[3][0] == 12f && d.slot[3][1] == 1f, 10000);
		Gui.await(() -> !f.app.isRunETP, 10000);
		// End-of-cycle off is not ticked, so the output stays on.
		assertTrue(d.output, "output left on: the end-of-cycle box is not ticked");

		// the setting before the run: 5.00 V, 2.00 A, output off
		Gui.run(() -> {
			f.cpts.sliVolt.setValue(500);
			f.cpts.sliCurr.setValue(200);
			f.cpts.rbtOff.setSelected(true);
			f.cpts.butSetVCO.doClick();
		});
		Gui.await(() -> f.ps.getSetting().getVolt() == 5f && !f.ps.getOutput(), 10000);
		Gui.run(() -> f.cpts.butERun.doClick());
		// Stop while the second row is still being sent (its voltage is in, current and output not)
		Gui.await(() -> d.slot[3][0] == 40f, 10000);
		Gui.await(() -> d.slot[3][0] == 12f, 10000);
		// A second click on the run button stops the run.
		Gui.run(() -> f.cpts.butERun.doClick());
		// Stopping puts back the setting made before the run: 5 V, 2 A, output off.
		Gui.await(() -> d.slot[3][0] == 5f && d.slot[3][1] == 2f && !d.output, 10000);
		assertFalse(f.app.isRunETP);
		assertEquals("", f.cpts.labStbDesc.getText());
	}
}
