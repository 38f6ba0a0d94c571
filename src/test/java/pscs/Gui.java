package pscs;

import static org.junit.jupiter.api.Assertions.fail;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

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

	static void await(BooleanSupplier cond, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("condition not met within " + ms + " ms");
			Thread.sleep(50);
		}
	}
}
