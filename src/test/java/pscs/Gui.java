package pscs;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Test helper: starts the program's window as main() does and runs steps on the event thread. */
class Gui {

	/** Starts the frame the way FrmPSCS.main does and waits until it is shown. */
	static FrmPSCS start() throws Exception {
		AtomicReference<FrmPSCS> frame = new AtomicReference<>();
		Thread t = new Thread(() -> {
			FrmPSCS f = new FrmPSCS();
			f.setVisible(true);
			frame.set(f);
		});
		t.start();
		t.join(60000);
		await(() -> frame.get() != null && frame.get().isShowing(), 20000);
		return frame.get();
	}

	static void run(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static <T> T get(Callable<T> c) throws Exception {
		AtomicReference<T> v = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				v.set(c.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return v.get();
	}

	/**
	 * Answers the next modal dialog (a JOptionPane or the program's own) by clicking its button with
	 * the given text, after putting typed into its text fields in order; returns the thread that waits
	 * for it, which holds the dialog's message text.
	 */
	static Thread answer(String buttonText, StringBuilder message, String... typed) {
		Thread t = new Thread(() -> {
			try {
				await(() -> find(buttonText) != null, 30000);
				run(() -> {
					AbstractButton b = find(buttonText);
					if (message != null) message.append(texts(SwingUtilities.getWindowAncestor(b)));
					List<JTextComponent> fields = Steps.all(SwingUtilities.getWindowAncestor(b), JTextComponent.class);
					for (int k = 0; k < typed.length; k++) fields.get(k).setText(typed[k]);
					b.doClick();
				});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		t.start();
		return t;
	}

	/** Closes the next dialog that has a button with the given text by its window's close button. */
	static Thread close(String buttonText) {
		Thread t = new Thread(() -> {
			try {
				await(() -> find(buttonText) != null, 30000);
				run(() -> {
					Window w = SwingUtilities.getWindowAncestor(find(buttonText));
					w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
				});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		t.start();
		return t;
	}

	private static AbstractButton find(String text) {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing()) {
				AbstractButton b = findIn(w, text);
				if (b != null) return b;
			}
		}
		return null;
	}

	static AbstractButton findIn(java.awt.Container c, String text) {
		for (java.awt.Component k : c.getComponents()) {
			if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) return (AbstractButton) k;
			if (k instanceof java.awt.Container) {
				AbstractButton b = findIn((java.awt.Container) k, text);
				if (b != null) return b;
			}
		}
		return null;
	}

	/** The texts of the labels in a window, joined by newlines. */
	static String texts(java.awt.Container c) {
		StringBuilder sb = new StringBuilder();
		for (java.awt.Component k : c.getComponents()) {
			if (k instanceof javax.swing.JLabel) sb.append(((javax.swing.JLabel) k).getText()).append('\n');
			if (k instanceof java.awt.Container) sb.append(texts((java.awt.Container) k));
		}
		return sb.toString();
	}

	static void await(BooleanSupplier cond, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("condition not met within " + ms + " ms");
			Thread.sleep(50);
		}
	}
}
