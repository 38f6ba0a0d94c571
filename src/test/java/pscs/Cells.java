package pscs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;

import javax.swing.JLabel;
import javax.swing.JTable;

/** Test helper: mouse clicks on table cells, the program's cell editors, renderers and pages. */
class Cells {

	/** Presses and releases the left button on a cell, clicks times in a row (2 = double-click). */
	static void click(JTable t, int row, int col, int clicks) throws Exception {
		Gui.run(() -> {
			Rectangle r = t.getCellRect(row, col, true);
			for (int n = 1; n <= clicks; n++)
				for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
					t.dispatchEvent(new MouseEvent(t, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_PRESSED
							? MouseEvent.BUTTON1_DOWN_MASK : 0, r.x + 3, r.y + r.height / 2, n, false, MouseEvent.BUTTON1));
		});
	}

	/**
	 * Double-clicks a voltage or current cell, moves its slider to value (null: leaves it) and ends
	 * the edit by clicking the next cell; returns the text the editor showed.
	 */
	static String slide(JTable t, int row, int col, Integer value) throws Exception {
		click(t, row, col, 2);
		String shown = Gui.get(() -> {
			TableCellEditor_TxtSli ed = (TableCellEditor_TxtSli) t.getCellEditor();
			if (value != null) ed.sliCell.setValue(value);
			return ed.lab.getText();
		});
		click(t, row, col == 1 ? 2 : 1, 1);
		return shown;
	}

	/** Clicks a preset's radio button in column 0 of the IPM table; drawing the cell selects it. */
	static void pick(JTable t, int row) throws Exception {
		click(t, row, 0, 1);
		Gui.run(() -> drawn(t, row, 0));
	}

	/** Double-clicks the time cell (column 3), sets its spinner to H:mm:ss and clicks away. */
	static void time(JTable t, int row, String hms) throws Exception {
		click(t, row, 3, 2);
		Gui.get(() -> {
			((TableCellEditor_HMS) t.getCellEditor()).sdmHMS.setValue(new SimpleDateFormat("H:mm:ss").parse(hms));
			return null;
		});
		click(t, row, 1, 1);
	}

	/** A condition evaluated on the event thread, for Gui.await. */
	static boolean ui(java.util.concurrent.Callable<Boolean> c) {
		try {
			return Gui.get(c);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The cell as its renderer draws it when it has no focus; call on the event thread. */
	static Component drawn(JTable t, int row, int col) {
		return t.getCellRenderer(row, col).getTableCellRendererComponent(t, t.getValueAt(row, col), false, false, row, col);
	}

	static String text(JTable t, int row, int col) throws Exception {
		return Gui.get(() -> ((JLabel) drawn(t, row, col)).getText());
	}

	static Color color(JTable t, int row, int col) throws Exception {
		return Gui.get(() -> drawn(t, row, col).getForeground());
	}

	/** The selected tab's page drawn through the program's Printable, on an A4 landscape sheet. */
	static BufferedImage page(FrmPSCS f) throws Exception {
		BufferedImage img = new BufferedImage(842, 595, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 842, 595);
		f.app.PrintPageWidth = 842;
		f.app.PrintPageHeight = 595;
		assertEquals(Printable.PAGE_EXISTS, (int) Gui.get(() -> f.new PrintContent_EI().print(g, new PageFormat(), 0)));
		return img;
	}

	/** Dark pixels of a page between two heights. */
	static int ink(BufferedImage img, int y1, int y2) {
		int n = 0;
		for (int y = y1; y < y2; y++)
			for (int x = 0; x < img.getWidth(); x++)
				if ((img.getRGB(x, y) & 0xff) < 128) n++;
		return n;
	}

	static Path temp(String name, String... lines) throws Exception {
		Path p = Files.createTempDirectory("pscs").resolve(name);
		Files.write(p, String.join("\r\n", lines).getBytes());
		return p;
	}
}
