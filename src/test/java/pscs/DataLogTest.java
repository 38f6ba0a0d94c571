package pscs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Color;
import java.awt.FileDialog;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The Data Log tab against an HCS-3204 stand-in: recording, save, open, move and zoom, print. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DataLogTest {

	static Bench bench;
	static FrmPSCS f;
	@TempDir
	static Path dir;
	static final Color GREY = new Color(200, 200, 200);

	@BeforeAll
	static void start() throws Exception {
		bench = Bench.ethernet("HCS-3204");
		f = bench.frame;
		Gui.run(() -> f.panTab.setSelectedIndex(f.panTab.indexOfTab("Data Log")));
		Gui.await(() -> f.panLog.getWidth() > 0, 10000);
	}

	@AfterAll
	static void stop() {
		bench.close();
	}

	@Test
	@Order(1)
	void recordsAtTheSamplingIntervalAndPlotsWhatItReads() throws Exception {
		setVolt(12);
		Gui.await(() -> f.lcd.getData() != null && f.lcd.getData().getVolt() == 12f, 20000);
		// a new sampling time set while it records restarts the log at that interval
		Gui.run(() -> f.cpts.sliSampling.setValue(2));
		Thread yes = Gui.answer("Yes", null);
		Gui.run(() -> f.cpts.butSetOK.doClick());
		yes.join();
		assertEquals(2, f.logN.sampling);
		long start = f.logN.startTime;
		Gui.await(() -> f.logN.arr.size() >= 3, 30000);
		assertTrue(System.currentTimeMillis() - start >= 4000, "the third sample is due 4 s after the start");

		setVolt(5);
		Gui.await(() -> f.logN.arr.get(f.logN.arr.size() - 1).getVolt() == 5f, 30000);
		Gui.run(() -> {
			f.cpts.txtDescL.setText("bench run");
			f.cpts.txtDescL.dispatchEvent(new KeyEvent(f.cpts.txtDescL, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_N, 'n'));
		});
		assertEquals("bench run", f.logN.desc);

		BufferedImage shot = plot();
		// 12 V 1.2 A 14.4 W and 5 V 0.5 A 2.5 W: each scale is widened by one unit to an even span
		assertEquals(List.of(4, 14, 0, 2, 1, 17), List.of(f.box.voltMin, f.box.voltMax, f.box.currMin,
				f.box.currMax, f.box.powerMin, f.box.powerMax));
		assertTraces(shot);
		assertTimeLabels(shot, GREY, "0S", "30S", "60S");
		assertLine(shot, GREY, f.box.y1 - 23, f.lang.getString("Lang_Description") + ": bench run");
		assertLine(shot, GREY, f.box.y2 + 53,
				f.lang.getString("Lang_Start_Time") + ": " + f.dateFormat.format(f.logN.startDateTime));
	}

	@Test
	@Order(2)
	void savesTheShownLogAsMillivoltsAndMilliamps() throws Exception {
		String proposed = fileDialog(f.cpts.butSave, "bench.");
		assertTrue(proposed.matches("LOG-[A-Z][a-z]{2}\\.\\d\\d\\.\\d{4}-\\d\\d\\.\\d\\d\\.\\d\\d\\.csv"), proposed);
		List<String> lines = Files.readAllLines(dir.resolve("bench.csv"));
		assertEquals(List.of("FileType:PSCS_Data_Log", "Description:bench run",
				"StartTime:" + f.dateFormat.format(f.logN.startDateTime), "Sampling:2S",
				"Record:ID,Voltage(mV),Current(mA)"), lines.subList(0, 5));
		List<String> recs = lines.subList(5, lines.size());
		assertTrue(recs.size() >= 4, "one Rec line a sample");
		for (int i = 0; i < recs.size(); i++)
			assertTrue(recs.get(i).equals("Rec:" + i + ",12000,1200") || recs.get(i).equals("Rec:" + i + ",5000,500"), recs.get(i));
		assertTrue(recs.contains("Rec:0,12000,1200") && recs.get(recs.size() - 1).endsWith(",5000,500"));
	}

	@Test
	@Order(3)
	void opensALogWithItsOwnTimeAxisAndSavesItBack() throws Exception {
		String time = f.dateFormat.format(new GregorianCalendar(2026, 0, 2, 9, 30, 0).getTime());
		List<String> file = new ArrayList<>(List.of("FileType:PSCS_Data_Log", "Description:imported",
				"StartTime:" + time, "Sampling:10S", "Record:ID,Voltage(mV),Current(mA)"));
		for (int i = 0; i < 100; i++)
			file.add("Rec:" + i + "," + (1000 + i % 10 * 1000) + "," + (100 + i % 10 * 100));
		Files.writeString(dir.resolve("other.csv"), String.join("\r\n", file) + "\r\n");

		fileDialog(f.cpts.butOpen, "other.csv");
		assertTrue(f.cpts.rbtLog.isEnabled() && f.cpts.rbtLog.isSelected());
		assertEquals(100, f.logO.arr.size());
		assertEquals("imported", f.cpts.txtDescL.getText());
		BufferedImage shot = plot();
		// its own 10 s sampling, not the program's 2 s
		assertTimeLabels(shot, GREY, "0S", "150S", "300S");
		assertLine(shot, GREY, f.box.y1 - 23, f.lang.getString("Lang_Description") + ": imported");
		assertLine(shot, GREY, f.box.y2 + 53, f.lang.getString("Lang_Start_Time") + ": " + time);
		assertTraces(shot);

		fileDialog(f.cpts.butSave, "back");
		List<String> back = Files.readAllLines(dir.resolve("back.csv"));
		assertEquals(file.subList(0, 5), back.subList(0, 5));
		assertEquals(file, back);
	}

	@Test
	@Order(4)
	void aFileOfAnotherTypeShowsTheMessageAndLoadsNothing() throws Exception {
		Files.writeString(dir.resolve("etp.csv"), "FileType:PSCS_Data_Etp\r\nDescription:x\r\nStep:1,5000,500,10,1\r\n");
		StringBuilder msg = new StringBuilder();
		Thread ok = Gui.answer("OK", msg);
		fileDialog(f.cpts.butOpen, "etp.csv");
		ok.join();
		assertTrue(msg.toString().contains("lid.Unrecognized_file_format!"), msg.toString());
		assertEquals(100, f.logO.arr.size());
		assertEquals(10, f.logO.sampling);
		assertEquals("imported", f.logO.desc);
	}

	@Test
	@Order(5)
	void printsThePlotPage() throws Exception {
		BufferedImage page = new BufferedImage(842, 595, BufferedImage.TYPE_INT_RGB);
		int[] result = Gui.get(() -> {
			Graphics2D g = page.createGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, 842, 595);
			// butPrint takes the page size from a landscape A4 page before it prints
			f.app.PrintPageWidth = 842;
			f.app.PrintPageHeight = 595;
			Printable p = f.new PrintContent_LOG();
			return new int[] { p.print(g, new PageFormat(), 0), p.print(g, new PageFormat(), 1) };
		});
		assertEquals(Printable.PAGE_EXISTS, result[0]);
		assertEquals(Printable.NO_SUCH_PAGE, result[1]);
		assertTraces(page);
		BufferedImage box = page.getSubimage(f.box.x1, f.box.y1, f.box.Width, f.box.Height);
		assertTrue(count(box, Color.black.getRGB()) < f.box.Width * f.box.Height / 20, "a print page has no black plot area");
		assertTimeLabels(page, Color.white, "0S", "150S", "300S");
		assertLine(page, Color.white, f.box.y1 - 23, f.lang.getString("Lang_Description") + ": imported");
	}

	@Test
	@Order(6)
	void arrowsSlidersAndZoomMoveTheShownWindow() throws Exception {
		// the opened 100 samples at 10 s, shown from 0 to 30 at zoom 16
		step(() -> f.butZoomL.doClick(), 0, 48, "0S", "240S", "480S");
		step(() -> f.butMoveL.doClick(), 4, 52, "40S", "280S", "520S");
		step(() -> f.cpts.sliMove.setValue(5), 60, 108, "600S", "840S", "1080S");
		step(() -> f.butZoomR.doClick(), 69, 99, "690S", "840S", "990S");
		step(() -> f.butMoveR.doClick(), 66, 96, "660S", "810S", "960S");
		// a window longer than the log starts at its newest sample
		step(() -> f.cpts.sliZoom.setValue(1), 0, 2400, "0S", "12000S", "24000S");
	}

	/** Runs a move or zoom and checks the shown window of samples and its time labels. */
	static void step(Runnable r, int from, int to, String right, String mid, String left) throws Exception {
		Gui.run(r);
		assertEquals(List.of(from, to), List.of(f.box.RowStart, f.box.RowEnd));
		assertTimeLabels(plot(), GREY, right, mid, left);
	}

	static void setVolt(int v) throws Exception {
		Gui.run(() -> {
			f.cpts.rbtOn.setSelected(true);
			f.cpts.sliVolt.setValue(v * f.ps.getVoltFormatSetting());
			f.cpts.butSetVCO.doClick();
		});
	}

	/**
	 * Clicks a toolbar button and answers its file dialog as a person would, with a file name in
	 * dir; returns the name the dialog proposed. Waits until the button's action is done.
	 */
	static String fileDialog(AbstractButton button, String name) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			button.doClick();
			done.countDown();
		});
		Gui.await(() -> dialog() != null, 20000);
		FileDialog d = dialog();
		String proposed = d.getFile();
		Thread.sleep(1000); // lets a native dialog come up, so that hiding it closes it
		Gui.run(() -> {
			d.setDirectory(dir + File.separator);
			d.setFile(name);
			d.setVisible(false);
		});
		assertTrue(done.await(30, TimeUnit.SECONDS));
		return proposed;
	}

	static FileDialog dialog() {
		return (FileDialog) Arrays.stream(Window.getWindows()).filter(w -> w instanceof FileDialog && w.isShowing())
				.findFirst().orElse(null);
	}

	static BufferedImage plot() throws Exception {
		return Gui.get(() -> {
			BufferedImage i = new BufferedImage(f.panLog.getWidth(), f.panLog.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = i.createGraphics();
			f.panLog.paint(g);
			g.dispose();
			return i;
		});
	}

	/** The voltage, current and power traces are drawn inside the plot box. */
	static void assertTraces(BufferedImage shot) {
		BufferedImage box = shot.getSubimage(f.box.x1, f.box.y1, f.box.Width, f.box.Height);
		for (Color c : List.of(f.app.colorVolt, f.app.colorCurr, f.app.colorPower))
			assertTrue(count(box, c.getRGB()) > 20, "trace " + c);
	}

	static int count(BufferedImage img, int rgb) {
		int n = 0;
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				if (img.getRGB(x, y) == rgb) n++;
		return n;
	}

	/** The time labels under the plot: right edge, middle and left edge. */
	static void assertTimeLabels(BufferedImage shot, Color bg, String right, String mid, String left) {
		Graphics2D g = shot.createGraphics();
		g.setFont(f.fontPrint); // null (no such font installed) leaves the default, as in the plot
		FontMetrics fm = g.getFontMetrics();
		assertDrawn(shot, bg, f.box.y2 + 24, shot.getWidth() - 1, right, f.box.x2 - fm.stringWidth(right) / 2,
				mid, f.box.x1 + f.box.Width / 2 - fm.stringWidth(mid) / 2, left, f.box.x1 - fm.stringWidth(left) / 2);
	}

	/** A line of text at the left margin, as the plot draws its description and start time. */
	static void assertLine(BufferedImage shot, Color bg, int y, String text) {
		assertDrawn(shot, bg, y, shot.getWidth() / 2, text, 36);
	}

	/** The text row at baseline y, from x = 1 to xTo, shows just these texts at these x. */
	static void assertDrawn(BufferedImage shot, Color bg, int y, int xTo, Object... textAt) {
		BufferedImage ref = new BufferedImage(shot.getWidth(), shot.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = ref.createGraphics();
		g.setColor(bg);
		g.fillRect(0, 0, ref.getWidth(), ref.getHeight());
		g.setColor(Color.black);
		g.setFont(f.fontPrint);
		for (int i = 0; i < textAt.length; i += 2)
			g.drawString((String) textAt[i], (Integer) textAt[i + 1], y);
		for (int yy = y - 14; yy <= y + 4; yy++)
			for (int x = 1; x < xTo; x++)
				if (shot.getRGB(x, yy) != ref.getRGB(x, yy))
					fail("text at y " + y + " is not " + Arrays.toString(textAt) + " (pixel " + x + "," + yy + ")");
	}
}
