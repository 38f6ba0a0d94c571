package pscs;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.*;

/** Wave form generator on an SSP-8xxx (8160): Apply sends all three slots in one SETM. */
@Timeout(120)
class WfgSsp8160Test {

	@Test
	void applySendsOneSetmAndReconnectReadsItBack() throws Exception {
		try (Bench bench = Bench.ethernet("SSP-8160")) {
			FrmPSCS f = bench.frame;
			WfgSsp8080Test.fill(f, new String[][] { { "5", "12", "3.5" }, { "1.5", "2", "0.25" }, { "7", "8", "9" } });
			Gui.run(() -> f.panWFG.butSetFuncABC.doClick());
			Gui.await(() -> bench.device.dwell[2] == 9, 20000);
			assertArrayEquals(new float[] { 5, 1.5f }, bench.device.slot[0]);
			assertArrayEquals(new float[] { 12, 2 }, bench.device.slot[1]);
			assertArrayEquals(new float[] { 3.5f, 0.25f }, bench.device.slot[2]);
			assertArrayEquals(new int[] { 7, 8, 9 }, bench.device.dwell);

			WfgSsp8080Test.fill(f, new String[][] { { "0", "0", "0" }, { "0", "0", "0" }, { "0", "0", "0" } });
			WfgSsp8080Test.reconnect(f);
			assertArrayEquals(new String[][] { { "5.00", "12.00", "3.50" }, { "1.50", "2.00", "0.25" }, { "7", "8", "9" } },
					WfgSsp8080Test.table(f));
		}
	}
}
