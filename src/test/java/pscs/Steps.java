package pscs;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.text.JTextComponent;

/**
 * Test helper for the calibration and firmware tests: the commands the program sends (read from the
 * line Connect.send prints for each), its file choosers and typed keys.
 */
class Steps {

	private static final List<String> sent = new CopyOnWriteArrayList<>();

	/** From now on, records each command the program sends (System.out still gets every line). */
	static void recordSent() {
		PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			final ByteArrayOutputStream line = new ByteArrayOutputStream();

			@Override
			public void write(int b) {
				out.write(b);
				if (b != '\n') {
					line.write(b);
					return;
				}
				String s = line.toString();
				line.reset();
				int k = s.indexOf("\t send:"), e = s.indexOf("\\r\t read:");
				if (k >= 0 && e > k) sent.add(s.substring(k + 7, e));
			}
		}, true));
	}

	/** The number of commands sent so far, a mark for sent(from). */
	static int mark() {
		return sent.size();
	}

	/** The commands sent since the mark. */
	static List<String> sent(int from) {
		return new ArrayList<>(sent.subList(from, sent.size()));
	}

	/** The commands sent since the mark but the status polls, one of which may be under way at the mark. */
	static List<String> commands(int from) {
		List<String> c = sent(from);
		c.removeAll(List.of("GETD", "SYST:STAT?", "MEAS:VOLT?;CURR?"));
		return c;
	}

	/**
	 * Answers the next file chooser (a modal dialog holding a JFileChooser) by choosing file, or by
	 * cancelling when file is null; filter gets the chooser's filter. Returns the waiting thread.
	 */
	static Thread choose(File file, StringBuilder filter) {
		Thread t = new Thread(() -> {
			try {
				Gui.await(() -> chooser() != null, 30000);
				Gui.run(() -> {
					JFileChooser fc = chooser();
					filter.append(fc.getFileFilter().getDescription());
					if (file == null) {
						fc.cancelSelection();
					} else {
						fc.setSelectedFile(file);
						fc.approveSelection();
					}
				});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		t.start();
		return t;
	}

	private static JFileChooser chooser() {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && !all(w, JFileChooser.class).isEmpty()) return all(w, JFileChooser.class).get(0);
		return null;
	}

	/** The components of type in c and below, in order. */
	static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (java.awt.Component k : c.getComponents()) {
			if (type.isInstance(k)) found.add(type.cast(k));
			if (k instanceof Container) found.addAll(all((Container) k, type));
		}
		return found;
	}

	/**
	 * Types s into field key by key as the field would take it with the focus: its key listeners see
	 * each character first, and a character they do not consume goes in.
	 */
	static void type(JTextComponent field, String s) throws Exception {
		Gui.run(() -> {
			for (char c : s.toCharArray()) {
				KeyEvent e = new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c);
				for (KeyListener l : field.getKeyListeners())
					l.keyTyped(e);
				if (!e.isConsumed()) field.replaceSelection(String.valueOf(c));
			}
		});
	}
}
