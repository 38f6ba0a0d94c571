/*
 * Drives the timed-program tab of an SDP-3660 through seven ordered tests that share one bench and
 * table. The table has 20 steps: voltage in column 1, current in column 2, and time as h:mm:ss in
 * column 3. The device keeps each step in device.itp as mV, mA and seconds. Cells are edited
 * through the table's own editors, or directly by setValueAt in row(). Most table work runs in one
 * event-thread task because JTable is called directly. Later tests rely on earlier ones: test 2
 * saves rows, and from test 4 on the Run button's state carries over.
 */
package pscs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DebugGraphics;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The internal timed program tab against a stand-in SDP-3660 over Ethernet. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ItpTest {

	static Bench bench;
	static FrmPSCS f;
	static JTable t;

	@BeforeAll
	static void open() throws Exception {
		bench = Bench.ethernet("SDP-3660");
		f = bench.frame;
		t = f.panITP.table;
		Gui.run(() -> f.panTab.setSelectedComponent(f.panITP));
	}

	@AfterAll
	static void close() {
		if (bench != null) bench.close();
	}

	/** Opens a cell's editor with a double-click, as the table does. */
	static void doubleClick(int r, int c) {
		// The cell is selected first; then a click event with a count of 2, five pixels inside the
		// cell, asks the table to start editing, and the assertion fails if no editor opens.
		t.changeSelection(r, c, false, false);
		Rectangle b = t.getCellRect(r, c, true);
		assertTrue(t.editCellAt(r, c, new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, b.x + 5, b.y + 5, 2, false)));
	}

	/** Slides a V or I cell's editor to the given slider count and leaves the cell. */
	static void slide(int r, int c, int value) {
		doubleClick(r, c);
		((TableCellEditor_TxtSli) t.getCellEditor()).sliCell.setValue(value);
		// stopCellEditing commits the value to the table.
		t.getCellEditor().stopCellEditing();
	}

	/** Types a time into a time cell's spinner and leaves the cell. */
	static void type(int r, String time) throws Exception {
		doubleClick(r, 3);
		// The time editor is a panel whose first child is the spinner.
		JSpinner s = (JSpinner) ((JPanel) t.getEditorComponent()).getComponent(0);
		javax.swing.JFormattedTextField text = ((JSpinner.DefaultEditor) s.getEditor()).getTextField();
		text.setText(time);
		// commitEdit parses the text into the spinner's value and throws ParseException if the
		// text does not parse.
		text.commitEdit();
		t.getCellEditor().stopCellEditing();
	}

	static Color color(int r, int c) {
		// The foreground comes from the renderer as the table prepares it for that cell, so it
		// reflects the row's state and the limits.
		return t.prepareRenderer(t.getCellRenderer(r, c), r, c).getForeground();
	}

	static void row(int r, float v, float i, String time) {
		// setValueAt skips the editors, so values outside the slider ranges go in as given.
		t.setValueAt(v, r, 1);
		t.setValueAt(i, r, 2);
		t.setValueAt(time, r, 3);
	}

	static void leave(JComponent field, String text) {
		// The focus events go straight to the field, so its leave handling runs without the field
		// really owning focus.
		field.dispatchEvent(new FocusEvent(field, FocusEvent.FOCUS_GAINED));
		((JTextField) field).setText(text);
		field.dispatchEvent(new FocusEvent(field, FocusEvent.FOCUS_LOST));
	}

	@Test
	@Order(1)
	void editsCellsThroughTheirEditorsMarksValuesPastTheLimitsAndClears() throws Exception {
		// The whole test runs in one event-thread task; checked exceptions from type are wrapped
		// so the task can throw them.
		Gui.run(() -> {
			try {
				// 1250 counts is 12.5 V, and 150 counts is 1.5 A.
				slide(0, 1, 1250);
				slide(0, 2, 150);
				type(0, "1:02:03");
				assertEquals(12.5f, t.getValueAt(0, 1));
				assertEquals(1.5f, t.getValueAt(0, 2));
				assertEquals("1:02:03", t.getValueAt(0, 3));
				// In-range values in an active row show dark green.
				assertEquals(new Color(0, 127, 0), color(0, 1));

				// the sliders run from the SDP-3 minimum 0.8 V (0 A) up to UVL 60.5 V and UCL 6.5 A
				slide(1, 1, 0);
				// A count far past the maximum leaves the slider at 6.5 A, and the count 0 gives
				// the 0.8 V minimum.
				slide(1, 2, 99999);
				assertEquals(0.8f, t.getValueAt(1, 1));
				assertEquals(6.5f, t.getValueAt(1, 2));
				// the hour stays 0-9: 23 (one step down from 0) gives 9, 10 gives 0
				type(1, "23:15:00");
				assertEquals("9:15:00", t.getValueAt(1, 3));
				type(1, "10:20:30");
				assertEquals("0:20:30", t.getValueAt(1, 3));

				row(2, 61f, 1f, "0:00:10");
				row(3, 1f, 7f, "0:00:10");
				row(4, 20f, 6f, "0:00:10");
				row(6, 61f, 7f, "0:00:10"); // below the first zero-time row: inactive
				// Row 2 has 61 V, over the 60.5 V limit; row 3 has 7 A, over 6.5 A.
				assertEquals(Color.red, color(2, 1));
				assertEquals(Color.red, color(3, 2));
				assertEquals(Color.black, color(6, 1));
				// Row 4, at 20 V and 6 A, is inside both limits.
				assertEquals(new Color(0, 127, 0), color(4, 2));
				f.ps.setMaxPower(100); // SDP-3 itself keeps 10000 W
				// With a 100 W limit, 20 V at 6 A is 120 W, so both cells of row 4 turn red; the
				// limit is set back right after.
				assertEquals(Color.red, color(4, 1));
				assertEquals(Color.red, color(4, 2));
				f.ps.setMaxPower(10000);

				f.cpts.txtDescI.setText("ramp");
				// Clear empties every row and the description.
				f.panITP.butClear.doClick();
				for (int r = 0; r < 20; r++)
					assertArrayEquals(new Object[] { 0f, 0f, "0:00:00" }, new Object[] { t.getValueAt(r, 1), t.getValueAt(r, 2), t.getValueAt(r, 3) });
				assertEquals("", f.cpts.txtDescI.getText());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	@Order(2)
	void savesTheTwentyRowsToTheSupplyAndReadsThemBack() throws Exception {
		Gui.run(() -> {
			row(0, 12.5f, 1.5f, "1:02:03");
			row(19, 5f, 0.25f, "0:00:07");
		});
		// The flag is removed so that its presence after Save proves this save ran.
		bench.device.flags.remove("PROG:SAV");
		Gui.run(() -> f.panITP.butSave.doClick());
		// Read turns back on when the save has finished.
		Gui.await(() -> bench.device.flags.containsKey("PROG:SAV") && f.panITP.butRead.isEnabled(), 30000);
		assertEquals("ON", bench.device.flags.get("PROG:SEC"));
		// 12.5 V, 1.5 A and 1:02:03 are stored as 12500 mV, 1500 mA and 3723 s.
		assertArrayEquals(new int[] { 12500, 1500, 3723 }, bench.device.itp[0]);
		assertArrayEquals(new int[] { 0, 0, 0 }, bench.device.itp[1]);
		assertArrayEquals(new int[] { 5000, 250, 7 }, bench.device.itp[19]);

		// 35999 s, one second short of ten hours, must show as 9:59:59; 3300 mV shows as 3.3 V.
		bench.device.itp[1] = new int[] { 3300, 100, 36000 - 1 };
		Gui.run(() -> {
			f.panITP.butRead.doClick();
			assertEquals(0f, t.getValueAt(0, 1), "the table is cleared before the read");
			assertEquals("0:00:00", t.getValueAt(19, 3));
		});
		// The last row's time arriving, with Read on again, marks the end of the read.
		Gui.await(() -> "0:00:07".equals(t.getValueAt(19, 3)) && f.panITP.butRead.isEnabled(), 30000);
		assertEquals(12.5f, t.getValueAt(0, 1));
		assertEquals(1.5f, t.getValueAt(0, 2));
		assertEquals("1:02:03", t.getValueAt(0, 3));
		assertEquals(3.3f, t.getValueAt(1, 1));
		assertEquals("9:59:59", t.getValueAt(1, 3));
		assertEquals(0.25f, t.getValueAt(19, 2));
	}

	@Test
	@Order(3)
	void runFieldsAreClampedOnLeavingThem() throws Exception {
		Gui.run(() -> {
			JTextField from = f.cpts.txtRunStartRow, to = f.cpts.txtRunEndRow, cycle = f.cpts.txtCycleI;
			// The rules traced below: To is at most 20, From lies between 1 and 20, To is not
			// below From, From is not past To, and Cycle lies between 1 and 999.
			leave(to, "30");
			assertEquals("20", to.getText());
			leave(from, "0");
			assertEquals("1", from.getText());
			leave(from, "25");
			assertEquals("20", from.getText());
			// From is 20 at this point, so 3 is raised to 20.
			leave(to, "3");
			assertEquals("20", to.getText(), "To is not below From");
			leave(from, "15");
			leave(to, "10");
			assertEquals("15", to.getText());
			leave(from, "5");
			leave(to, "12");
			leave(from, "15");
			assertEquals("12", from.getText(), "From is not past To");
			leave(cycle, "0");
			assertEquals("1", cycle.getText());
			leave(cycle, "1500");
			assertEquals("999", cycle.getText());
		});
	}

	@Test
	@Order(4)
	void runStartsTheProgramAndStopStopsIt() throws Exception {
		// One hour per step keeps the program running through this test.
		for (int r = 0; r < 20; r++)
			bench.device.itp[r] = new int[] { 5000, 100, 3600 };
		// From, To and Cycle reach the device as typed, with rows numbered from 1.
		start(2, 3, 5);
		assertEquals(5, bench.device.cycles);
		assertEquals(2, bench.device.runFrom);
		assertEquals(3, bench.device.runTo);
		// While the program runs, Clear, the set and run buttons of the panel, Read and Save are
		// all off.
		Gui.await(() -> !f.panITP.butClear.isEnabled(), 10000);
		assertFalse(f.cpts.butSetVCO.isEnabled() || f.cpts.butERun.isEnabled());
		assertFalse(f.panITP.butRead.isEnabled() || f.panITP.butSave.isEnabled());

		// The same button now reads Stop, and clicking it stops the program.
		Gui.run(() -> f.panITP.butRun.doClick());
		Gui.await(() -> !bench.device.running && "Run".equals(f.panITP.butRun.getText()), 30000);
		Gui.await(() -> f.cpts.butSetVCO.isEnabled() && f.panITP.butSave.isEnabled(), 10000);
		Thread.sleep(3000); // polls of the stopped program leave it as it is
		assertEquals("Run", f.panITP.butRun.getText());
	}

	@Test
	@Order(5)
	void aLanguageChangeDuringARunKeepsStopAndTheNextClickStops() throws Exception {
		Path config = Path.of("src/languageConfig.properties");
		String saved = Files.readString(config);
		// The file's text is kept and written back in finally, so the file ends as it began even
		// if the test fails.
		try {
			start(1, 20, 1);
			Gui.run(() -> f.cmbLanguage.setSelectedItem("繁體中文"));
			// The running button shows the Stop text of the new language, and a click still stops
			// the program.
			assertEquals("停止", Gui.get(() -> f.panITP.butRun.getText()));
			Gui.run(() -> f.panITP.butRun.doClick());
			Gui.await(() -> !bench.device.running && "執行".equals(f.panITP.butRun.getText()), 30000);
		} finally {
			// English comes back first, so the later tests find the Run text.
			Gui.run(() -> f.cmbLanguage.setSelectedItem("English"));
			Files.writeString(config, saved);
		}
	}

	@Test
	@Order(6)
	void theButtonReturnsToRunWhenTheProgramEndsByItself() throws Exception {
		// A 4 s step makes the run end by itself within the wait.
		bench.device.itp[0] = new int[] { 5000, 100, 4 };
		start(1, 1, 1);
		Gui.await(() -> !bench.device.running, 30000);
		Gui.await(() -> "Run".equals(f.panITP.butRun.getText()) && f.panITP.butRead.isEnabled(), 30000);
	}

	/** Sets From, To and Cycle, clicks Run and waits for the stand-in to run and the button to read Stop. */
	static void start(int from, int to, int cycles) throws Exception {
		Gui.run(() -> {
			// The fields are set without leave(), so their clamping plays no part.
			f.cpts.txtRunStartRow.setText("" + from);
			f.cpts.txtRunEndRow.setText("" + to);
			f.cpts.txtCycleI.setText("" + cycles);
			f.panITP.butRun.doClick();
		});
		// Waits first for the device, then for the panel's own running flag and its Stop label.
		Gui.await(() -> bench.device.running && bench.device.runFrom == from, 30000);
		Gui.await(() -> f.isITP_Runing() && f.panITP.butRun.getText().equals(f.lang.getString("Lang_Stop")), 10000);
	}

	@Test
	@Order(7)
	void savesOpensAndPrintsTheProgramFile(@org.junit.jupiter.api.io.TempDir Path dir) throws Exception {
		String file = dir.resolve("itp.csv").toString();
		Gui.run(() -> {
			f.panITP.butClear.doClick();
			row(0, 12.5f, 1.5f, "1:02:03");
			row(1, 0.8f, 6.5f, "0:00:05");
			row(3, 9f, 1f, "0:00:09"); // after the zero-time row 3: not active
			f.cpts.txtDescI.setText("ramp up");
			f.fileSave(file, null);
		});
		List<String> lines = Files.readAllLines(Path.of(file));
		assertEquals("FileType:PSCS_Data_itp", lines.get(0));
		assertEquals("Description:ramp up", lines.get(1));
		// All 20 steps are written, inactive ones included, numbered from 1 and in mV and mA.
		assertEquals(20, lines.stream().filter(l -> l.matches("Step:\\d+,.*")).count());
		assertTrue(lines.contains("Step:1,12500,1500,1:02:03"));
		assertTrue(lines.contains("Step:2,800,6500,0:00:05"));
		assertTrue(lines.contains("Step:20,0,0,0:00:00"));

		Gui.run(() -> {
			f.panITP.butClear.doClick();
			f.fileOpen(file, null);
			assertEquals(12.5f, t.getValueAt(0, 1));
			assertEquals(6.5f, t.getValueAt(1, 2));
			assertEquals("0:00:09", t.getValueAt(3, 3));
			assertEquals("ramp up", f.cpts.txtDescI.getText());

			// A DebugGraphics that records each drawString instead of drawing catches the printed
			// strings.
			List<String> drawn = new ArrayList<>();
			BufferedImage img = new BufferedImage(792, 612, BufferedImage.TYPE_INT_RGB);
			// 792 by 612 points is a US Letter page in landscape.
			f.app.PrintPageWidth = 792;
			f.app.PrintPageHeight = 612;
			try {
				f.new PrintContent_EI().print(new DebugGraphics(img.createGraphics()) {
					@Override
					public void drawString(String s, int x, int y) {
						drawn.add(s);
					}
				}, null, 0);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			assertTrue(drawn.contains("Description: ramp up"));
			assertTrue(drawn.containsAll(List.of("1", "12.50", "1.50", "1:02:03", "2", "0.80", "6.50", "0:00:05")), drawn.toString());
			// Printing stops at the first zero-time step, the third, so neither step 3 nor step 4
			// nor its 9.00 appear.
			assertFalse(drawn.contains("3") || drawn.contains("4") || drawn.contains("9.00"), drawn.toString());
		});

		Path etp = dir.resolve("etp.csv");
		// An etp file, which has an extra Output column, also opens into this table.
		Files.write(etp, List.of("FileType:PSCS_Data_etp", "Description:from etp", "SaveTime:x",
				"Step:ID,Voltage(mV),Current(mA),Time,Output", "Step:1,3000,200,0:00:30,Off"));
		Gui.run(() -> f.fileOpen(etp.toString(), null));
		assertEquals(3f, t.getValueAt(0, 1));
		assertEquals(0.2f, t.getValueAt(0, 2));
		assertEquals("0:00:30", t.getValueAt(0, 3));
		assertEquals("from etp", f.cpts.txtDescI.getText());

		Path log = dir.resolve("log.csv");
		// A log file is refused with a message and leaves the table as the etp file loaded it.
		Files.write(log, List.of("FileType:PSCS_Data_Log", "Description:x"));
		StringBuilder msg = new StringBuilder();
		Thread answer = Gui.answer("OK", msg);
		Gui.run(() -> f.fileOpen(log.toString(), null));
		// The join has a time bound, so the test does not hang if no message comes.
		answer.join(30000);
		assertTrue(msg.toString().contains("Unrecognized_file_format"), msg.toString());
		assertEquals(3f, t.getValueAt(0, 1), "a file of another type leaves the table as it was");
	}
}
