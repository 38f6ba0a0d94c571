/*
 * Drives one frame through a chain of tests in the given order, each starting from the state the
 * last one left. Test 1 sets 12.5 V and 0.25 A with output on, and test 3 clicks Set on the values
 * test 2 clamped. Test 4 sets 10 V and 2 A with output off, and tests 5 and 6 build on that. The
 * per-class lifecycle lets open and close be instance methods that fill b and f once for all
 * tests. model() picks the model the bench is opened for. Keyboard, mouse and painting helpers at
 * the end act on the Swing components directly.
 */
package pscs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Front panel (typed values, sliders, On/Off, Set), the LCD (OUTPUT click, readout) and the Setting
 * tab, against the stand-in playing one model; a subclass per model, so one frame per JVM.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(OrderAnnotation.class)
abstract class FrontPanelTest {

	/**
	 * Stays null if Bench.ethernet failed, which is why close checks it.
	 */
	Bench b;
	FrmPSCS f;

	abstract String model();

	@BeforeAll
	void open() throws Exception {
		b = Bench.ethernet(model());
		f = b.frame;
	}

	@AfterAll
	void close() {
		if (b != null) b.close();
	}

	/** The device's active setting {V, I}: the selected slot (HCS, SDP: 0; SSP-8 after Set: D). */
	float[] deviceSetting() {
		// Returns the device's own row array, so each wait that calls this again sees new values.
		return b.device.slot[b.device.abc];
	}

	@Test
	@Order(1)
	void typedValuesSetVoltageCurrentAndOutput() throws Exception {
		focus(f.cpts.txtSetV);
		// The 'x' is refused, so the field ends as 12.5, and the slider follows it: at 10 counts
		// per volt that is 125 counts.
		type(f.cpts.txtSetV, "12x.5");
		assertEquals("12.5", Gui.get(() -> f.cpts.txtSetV.getText()), "a letter is refused, the slider leaves the field alone");
		assertEquals(125 * f.ps.getVoltFormatSetting() / 10, (int) Gui.get(() -> f.cpts.sliVolt.getValue()));
		// Each Enter moves focus along: voltage field, current field, then the Set button, where
		// Enter applies the values.
		type(f.cpts.txtSetV, "\n");
		Gui.await(() -> f.cpts.txtSetC.isFocusOwner(), 20000);
		type(f.cpts.txtSetC, "0.25\n");
		Gui.await(() -> f.cpts.butSetVCO.isFocusOwner(), 20000);
		type(f.cpts.butSetVCO, "\n");
		// 12.5 V would drive 1.25 A into the 10 ohm load, more than 0.25 A: constant current.
		Gui.await(() -> deviceSetting()[0] == 12.5f && deviceSetting()[1] == 0.25f && b.device.output, 30000);
		Gui.await(() -> f.ps.getSetting().getVolt() == 12.5f && f.ps.getSetting().getCurr() == 0.25f, 20000);
		assertEquals(0.25f, func.getFloat(Gui.get(() -> f.cpts.txtSetC.getText())), "the field shows what was set");
		// 0.25 A into 10 ohms reads 2.5 V on the LCD.
		Gui.await(() -> f.lcd.getData() != null && f.lcd.getData().getVolt() == 2.5f, 30000);
		assertEquals(0.25f, f.lcd.getData().getCurr(), 0.001);
		assertNotEquals(CCCV.CV, f.lcd.getData().getCccv());
	}

	@Test
	@Order(2)
	void typedValuesAboveTheLimitsAreClamped() throws Exception {
		focus(f.cpts.txtSetV);
		// 99 is above both upper limits; leaving each field clamps it to its limit and moves its
		// slider to the end.
		type(f.cpts.txtSetV, "99");
		focus(f.cpts.txtSetC);
		type(f.cpts.txtSetC, "99");
		focus(f.cpts.butSetVCO);
		assertEquals(f.ps.getUwl().getVolt(), func.getFloat(Gui.get(() -> f.cpts.txtSetV.getText())));
		assertEquals(f.ps.getUwl().getCurr(), func.getFloat(Gui.get(() -> f.cpts.txtSetC.getText())));
		assertEquals(f.cpts.sliVolt.getMaximum(), (int) Gui.get(() -> f.cpts.sliVolt.getValue()));
		assertEquals(f.cpts.sliCurr.getMaximum(), (int) Gui.get(() -> f.cpts.sliCurr.getValue()));
	}

	@Test
	@Order(3)
	void powerAboveMaxPShowsTheMessageAndKeepsTheSetting() throws Exception {
		// Models whose power limit is 10000 W or more are skipped.
		assumeTrue(f.ps.getMaxPower() < 10000, "only SSP models have a power limit");
		StringBuilder msg = new StringBuilder();
		// The answer thread starts first, because doClick runs inside invokeAndWait and the modal
		// message blocks it until answered.
		Thread t = Gui.answer("OK", msg);
		// Set is clicked on the values the previous test clamped, whose power exceeds the maximum.
		Gui.run(() -> f.cpts.butSetVCO.doClick());
		t.join();
		assertTrue(msg.toString().contains("Power greater than " + (int) f.ps.getMaxPower()), msg.toString());
		// The setting keeps the 12.5 V of the first test, and the slider is put back to it.
		assertEquals(12.5f, f.ps.getSetting().getVolt());
		Gui.await(() -> f.cpts.sliVolt.getValue() == 125 * f.ps.getVoltFormatSetting() / 10, 20000);
		assertEquals(12.5f, deviceSetting()[0]);
		assertEquals(0.25f, deviceSetting()[1]);
	}

	@Test
	@Order(4)
	void slidersAndOffSet() throws Exception {
		Gui.run(() -> {
			// Slider values are counts, volts or amps times the format: here 10 V and 2 A. All
			// four steps run in one event-thread task, so Set reads them together.
			f.cpts.sliVolt.setValue(10 * f.ps.getVoltFormatSetting());
			f.cpts.sliCurr.setValue(2 * f.ps.getCurrFormatSetting());
			f.cpts.rbtOff.setSelected(true);
			f.cpts.butSetVCO.doClick();
		});
		Gui.await(() -> deviceSetting()[0] == 10f && deviceSetting()[1] == 2f && !b.device.output, 30000);
		Gui.await(() -> f.ps.getSetting().getVolt() == 10f, 20000);
		// With output off, the LCD reads 0 V.
		Gui.await(() -> f.lcd.getData() != null && f.lcd.getData().getVolt() == 0f, 30000);
	}

	@Test
	@Order(5)
	void clickOnOutputTogglesTheOutputAndTheSwitch() throws Exception {
		// The previous test left the output off.
		assertFalse(switchDrawnOn());
		clickOutput();
		Gui.await(() -> b.device.output && f.ps.getOutput(), 30000);
		assertTrue(switchDrawnOn());
		// 10 V into 10 ohm draws 1 A, below the 2 A set: constant voltage.
		Gui.await(() -> f.lcd.getData() != null && f.lcd.getData().getVolt() == 10f, 30000);
		assertEquals(1f, f.lcd.getData().getCurr(), 0.001);
		assertEquals(CCCV.CV, f.lcd.getData().getCccv());
		clickOutput();
		Gui.await(() -> !b.device.output && !f.ps.getOutput(), 30000);
		assertFalse(switchDrawnOn());
	}

	@Test
	@Order(6)
	void settingTabDefaultLimitsAndSampling() throws Exception {
		Gui.run(() -> {
			f.cpts.sliSampling.setValue(20);
			f.cpts.sliUVL.setValue(f.cpts.sliUVL.getMinimum());
			f.cpts.sliUCL.setValue(f.cpts.sliUCL.getMinimum());
			f.cpts.butSetDefault.doClick();
		});
		// Default gives a sampling time of 3 and puts both limits at their maximum.
		assertEquals(3, f.cpts.sliSampling.getValue());
		assertEquals(f.cpts.sliUVL.getMaximum(), f.cpts.sliUVL.getValue());
		assertEquals(f.cpts.sliUCL.getMaximum(), f.cpts.sliUCL.getValue());

		// Limits below the 10 V / 2 A setting, and a new sampling time, confirmed.
		Gui.run(() -> {
			f.cpts.sliSampling.setValue(5);
			f.cpts.sliUVL.setValue(5 * f.ps.getVoltFormatSetting());
			f.cpts.sliUCL.setValue(f.ps.getCurrFormatSetting());
		});
		// The row is read before confirming, to check that the Setting tab leaves the waveform
		// table alone.
		String wfg = Gui.get(this::waveformRow);
		// Taken before the click, so a restarted log has a start time at or after it.
		long clicked = System.currentTimeMillis();
		StringBuilder msg = new StringBuilder();
		// Changing sampling from 3 to 5 asks for confirmation; Yes restarts the data log.
		Thread t = Gui.answer("Yes", msg);
		Gui.run(() -> f.cpts.butSetOK.doClick());
		t.join();
		assertTrue(msg.toString().contains("sampling time"), msg.toString());
		assertTrue(f.logN.startTime >= clicked, "the data log restarts");
		assertEquals(" Sampling: 5S ", f.cpts.labStbSampl.getText());
		// Waits until the device holds 5 V and 1 A as its protection limits and the limit command
		// is no longer running.
		Gui.await(() -> b.device.ovp == 5f && b.device.ocp == 1f && !f.app.runCmdUWL, 30000);
		// The pattern accepts any number of zeros after the point, so the number of decimals may
		// differ by model.
		assertTrue(f.cpts.labStbUCL.getText().matches(" UCL: 1\\.0+A "), f.cpts.labStbUCL.getText());
		assertTrue(f.cpts.labStbUVL.getText().matches(" UVL: 5\\.0+V "), f.cpts.labStbUVL.getText());
		assertEquals(5f, deviceSetting()[0], "the setting is lowered to the new limits");
		assertEquals(1f, deviceSetting()[1]);
		assertEquals(5f, f.ps.getSetting().getVolt());
		assertEquals(wfg, Gui.get(this::waveformRow), "the waveform table is left as it was");

		// A sampling time changed back but not confirmed keeps the log and its sampling.
		Gui.run(() -> f.cpts.butSetDefault.doClick());
		long start = f.logN.startTime;
		t = Gui.answer("No", null);
		Gui.run(() -> f.cpts.butSetOK.doClick());
		t.join();
		Gui.await(() -> b.device.ovp == f.ps.getMax().getVolt(), 30000);
		// The log start time and the sampling label stay as set above.
		assertEquals(start, f.logN.startTime);
		assertEquals(" Sampling: 5S ", f.cpts.labStbSampl.getText());
	}

	@Test
	@Order(7)
	void lcdGoesBlankWhenTheDeviceStopsAnswering() throws Exception {
		// Data must be on the LCD before the device goes silent, or a blank LCD would prove
		// nothing.
		Gui.await(() -> f.lcd.getData() != null, 30000);
		b.device.setSilent(true);
		Gui.await(() -> f.lcd.getData() == null, 60000);
	}

	void focus(Component c) throws Exception {
		Gui.run(c::requestFocusInWindow);
		// Focus moves asynchronously, so the request is followed by a wait until the component
		// owns focus.
		Gui.await(c::isFocusOwner, 20000);
	}

	/** Types chars into c as the keyboard does: key typed, then key released ('\n' is Enter). */
	static void type(Component c, String chars) throws Exception {
		for (char ch : chars.toCharArray()) {
			// Enter needs VK_ENTER in the release event; other characters use the key code of
			// their own character.
			int code = ch == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(ch);
			Gui.run(() -> {
				// A KEY_TYPED event must carry VK_UNDEFINED and the character; no KEY_PRESSED is
				// sent.
				c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch));
				c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, code, ch));
			});
		}
	}

	/** Row 0 of the WFG table: the label, then the voltage of each slot or point. */
	String waveformRow() {
		StringBuilder s = new StringBuilder();
		for (int c = 0; c < f.panWFG.tableABC.getColumnCount(); c++)
			s.append(f.panWFG.tableABC.getValueAt(0, c)).append(';');
		return s.toString();
	}

	/** Presses and releases the mouse on the LCD's OUTPUT label. */
	void clickOutput() throws Exception {
		Gui.run(() -> {
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
				f.lcd.dispatchEvent(new MouseEvent(f.lcd, id, System.currentTimeMillis(), 0, 200, 100, 1, false));
		});
	}

	/** Whether the LCD draws the switch closed: its level line right of "OUTPUT" (baseline 104). */
	boolean switchDrawnOn() throws Exception {
		return Gui.get(() -> {
			// The image is TYPE_INT_RGB and starts black, so any non-black pixel at the probe
			// point shows that something was drawn there.
			BufferedImage img = new BufferedImage(f.lcd.getWidth(), f.lcd.getHeight(), BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = img.getGraphics();
			// The LCD's font is set so that stringWidth measures OUTPUT as the LCD draws it.
			g.setFont(f.lcd.getFont());
			f.lcd.paint(g);
			// The probe is 15 px past the end of OUTPUT, which is drawn from x 175: for a word 60
			// px wide that is x 250, at y 99, 5 px above the baseline.
			int x = 175 + g.getFontMetrics().stringWidth("OUTPUT") + 15;
			return (img.getRGB(x, 99) & 0xffffff) != 0;
		});
	}
}
