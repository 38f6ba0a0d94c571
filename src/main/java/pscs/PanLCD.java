/*
 * Renders a black, LCD-style panel that shows live voltage, current and power readings as
 * dot-matrix characters, along with the set point, a C.V./C.C. indicator and an OUTPUT switch.
 * setData turns a PairVCS into the display string vcw, using number formats from frm.ps, and then
 * repaints. paint walks vcw and the setting string from right to left and draws each character
 * from the glyphs table. Calibration and factory modes in frm.app replace the whole readout with a
 * single message. The mouse listeners hit-test a fixed OUTPUT box, share hover state through
 * frm.app.isOverOutput and raise frm.app.runSetOutput on a press.
 */
package pscs;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DecimalFormat;

import javax.swing.JPanel;

/**
 * Draws PANEL LCD
 * 
 * Sub panel 
 * include LCD component
 * 
 */
public class PanLCD extends JPanel {

	private static final long serialVersionUID = 1L;

	// ////////////////////////////////////////////////////////////////////////
	// setting of characters (glyphs) of digit display
	//

	static final byte glyphs[][][] = {
			// /////////////////////////////////////////////////////////////////
			// Digit [0]
			{
					new byte[] { 0, 1, 1, 1, 0 }, 
					new byte[] { 1, 0, 0, 0, 1 },
							new byte[] { 1, 0, 0, 1, 1 }, 
							new byte[] { 1, 0, 1, 0, 1 },
							new byte[] { 1, 1, 0, 0, 1 }, 
							new byte[] { 1, 0, 0, 0, 1 },
							new byte[] { 0, 1, 1, 1, 0 } }, 
			// /////////////////////////////////////////////////////////////////
			// Digit [1]
			{
								new byte[] { 0, 0, 1, 0, 0 }, 
								new byte[] { 0, 1, 1, 0, 0 },
							new byte[] { 0, 0, 1, 0, 0 },
							new byte[] { 0, 0, 1, 0, 0 },
							new byte[] { 0, 0, 1, 0, 0 },
							new byte[] { 0, 0, 1, 0, 0 },
							new byte[] { 0, 1, 1, 1, 0 } }, 
			// /////////////////////////////////////////////////////////////////
			// Digit [2]
			{ 
								new byte[] { 0, 1, 1, 1, 0 }, 
								new byte[] { 1, 0, 0, 0, 1 },
							new byte[] { 0, 0, 0, 0, 1 }, 
							new byte[] { 0, 0, 0, 1, 0 },
							new byte[] { 0, 0, 1, 0, 0 }, 
							new byte[] { 0, 1, 0, 0, 0 },
							new byte[] { 1, 1, 1, 1, 1 } }, 
			// /////////////////////////////////////////////////////////////////
			// Digit [3]
			{ 
								new byte[] { 1, 1, 1, 1, 1 }, 
								new byte[] { 0, 0, 0, 1, 0 },
							new byte[] { 0, 0, 1, 0, 0 }, 
							new byte[] { 0, 0, 0, 1, 0 },
							new byte[] { 0, 0, 0, 0, 1 }, 
							new byte[] { 1, 0, 0, 0, 1 },
							new byte[] { 0, 1, 1, 1, 0 } }, 
			// /////////////////////////////////////////////////////////////////
			// Digit [4]
			{ 
								new byte[] { 0, 0, 0, 1, 0 }, 
								new byte[] { 0, 0, 1, 1, 0 },
							new byte[] { 0, 1, 0, 1, 0 }, 
							new byte[] { 1, 0, 0, 1, 0 },
							new byte[] { 1, 1, 1, 1, 1 }, 
							new byte[] { 0, 0, 0, 1, 0 },
							new byte[] { 0, 0, 0, 1, 0 } }, 
			// /////////////////////////////////////////////////////////////////
			// Digit [5]
			{ 
								new byte[] { 1, 1, 1, 1, 1 }, 
								new byte[] { 1, 0, 0, 0, 0 },
							new byte[] { 1, 1, 1, 1, 0 }, 
							new byte[] { 0, 0, 0, 0, 1 },
							new byte[] { 0, 0, 0, 0, 1 }, 
							new byte[] { 1, 0, 0, 0, 1 },
							new byte[] { 0, 1, 1, 1, 0 } }, 
			// /////////////////////////////////////////////////////////////////
			// Digit [6]
			{ 
								new byte[] { 0, 0, 1, 1, 0 }, 
								new byte[] { 0, 1, 0, 0, 0 },
							new byte[] { 1, 0, 0, 0, 0 }, 
							new byte[] { 1, 1, 1, 1, 0 },
							new byte[] { 1, 0, 0, 0, 1 }, 
							new byte[] { 1, 0, 0, 0, 1 },
							new byte[] { 0, 1, 1, 1, 0 } }, 
			// /////////////////////////////////////////////////////////////////
			// Digit [7]
			{ 
								new byte[] { 1, 1, 1, 1, 1 }, 
								new byte[] { 0, 0, 0, 0, 1 },
							new byte[] { 0, 0, 0, 1, 0 }, 
							new byte[] { 0, 0, 1, 0, 0 },
							new byte[] { 0, 1, 0, 0, 0 }, 
							new byte[] { 0, 1, 0, 0, 0 },
							new byte[] { 0, 1, 0, 0, 0 } }, 
			// /////////////////////////////////////////////////////////////////
			// Digit [8]
			{ 
								new byte[] { 0, 1, 1, 1, 0 }, 
								new byte[] { 1, 0, 0, 0, 1 },
							new byte[] { 1, 0, 0, 0, 1 }, 
							new byte[] { 0, 1, 1, 1, 0 },
							new byte[] { 1, 0, 0, 0, 1 }, 
							new byte[] { 1, 0, 0, 0, 1 },
							new byte[] { 0, 1, 1, 1, 0 } }, 
			// /////////////////////////////////////////////////////////////////
			// Digit [9]
			{ 
								new byte[] { 0, 1, 1, 1, 0 }, 
								new byte[] { 1, 0, 0, 0, 1 },
							new byte[] { 1, 0, 0, 0, 1 }, 
							new byte[] { 0, 1, 1, 1, 1 },
							new byte[] { 0, 0, 0, 0, 1 }, 
							new byte[] { 0, 0, 0, 1, 0 },
							new byte[] { 0, 1, 1, 0, 0 } }, 
			// /////////////////////////////////////////////////////////////////
			// Digit [10] --> A (Curr.)
			{ 
								new byte[] { 0, 1, 1, 1, 0 }, 
								new byte[] { 1, 0, 0, 0, 1 },
							new byte[] { 1, 0, 0, 0, 1 }, 
							new byte[] { 1, 1, 1, 1, 1 },
							new byte[] { 1, 0, 0, 0, 1 }, 
							new byte[] { 1, 0, 0, 0, 1 },
							new byte[] { 1, 0, 0, 0, 1 } }, 
			// /////////////////////////////////////////////////////////////////
			// Digit [11] --> V (Volt)
			{
						new byte[] { 1, 0, 0, 0, 1 }, 
						new byte[] { 1, 0, 0, 0, 1 },
						new byte[] { 1, 0, 0, 0, 1 }, 
						new byte[] { 1, 0, 0, 0, 1 },
						new byte[] { 1, 0, 0, 0, 1 }, 
						new byte[] { 0, 1, 0, 1, 0 },
						new byte[] { 0, 0, 1, 0, 0 } },
			// /////////////////////////////////////////////////////////////////
			// Digit [12] --> Watt
			{
						new byte[] { 1, 0, 0, 0, 1 }, 
						new byte[] { 1, 0, 0, 0, 1 },
						new byte[] { 1, 0, 0, 0, 1 }, 
						new byte[] { 1, 0, 1, 0, 1 },
						new byte[] { 1, 0, 1, 0, 1 }, 
						new byte[] { 1, 0, 1, 0, 1 },
						new byte[] { 0, 1, 0, 1, 0 } }, 
			// /////////////////////////////////////////////////////////////////
			// Digit [13] --> .
			{
						new byte[] { 0, 0, 0, 0, 0 }, 
						new byte[] { 0, 0, 0, 0, 0 },
						new byte[] { 0, 0, 0, 0, 0 }, 
						new byte[] { 0, 0, 0, 0, 0 },
						new byte[] { 0, 0, 0, 0, 0 }, 
						new byte[] { 0, 1, 1, 0, 0 },
						new byte[] { 0, 1, 1, 0, 0 } }
			// /////////////////////////////////////////////////////////////////
	};

	// ////////////////////////////////////////////////////////////////////////
	// color of display
	private final Color colorPower = new Color(138, 255, 0);

	// ////////////////////////////////////////////////////////////////////////
	// mouse down of output button
	//
	private boolean outputIsMouseDown = false;

	// ////////////////////////////////////////////////////////////////////////
	// rectangle of output button
	//
	private int outputBoxX1 = 175;
	/**
	 * The hit box spans x 175 to 252 and y 94 to 104 inclusive. paint reads only outputBoxX1 and
	 * outputBoxY2 (the text baseline), so changing X2 or Y1 alters the clickable area but not what
	 * is drawn.
	 */
	private int outputBoxX2 = 252;
	private int outputBoxY1 = 94;
	private int outputBoxY2 = 104;

	// ////////////////////////////////////////////////////////////////////////
	// x coord of Voltage and Current setting string
	//
	private int setVCx = 172;

	// ////////////////////////////////////////////////////////////////////////
	// store of Voltage, Current and Watt of current reading
	//
	private String vcw;
	// store of current VCSetting string
	//
	private String setting;
	// set of data of Volt, Current and Watt (double)
	private PairVCS vcs;

	// ////////////////////////////////////////////////////////////////////////
	// main frame instance
	//
	private FrmPSCS frm;

	/**
	 * Registers the press/release and move listeners for the OUTPUT button; frm must not be null,
	 * because paint, setData and both listeners read frm.app or frm.ps.
	 */
	public PanLCD(FrmPSCS frm) {
		this.frm = frm;
		addMouseListener(new lcdMouseListener());
		addMouseMotionListener(new lcdMouseMotion());
	}

	@Override
	public void paint(Graphics g) {
		Color darkEdge= new Color(80, 80, 80);
		Color lightEdge= new Color(120, 120, 120);
		Color setColor= new Color(255, 170, 100);
		// draw frame edge
		g.setColor(darkEdge);
		// Dark lines on the top and left and white lines on the bottom and right, each two pixels
		// deep, form the sunken frame; the black fill below covers everything inside that border.
		g.drawLine(0, 0, 0, getHeight());
		g.drawLine(0, 0, getWidth(), 0);
		g.setColor(lightEdge);
		g.drawLine(1, 1, 1, getHeight());
		g.drawLine(1, 1, getWidth(), 1);
		g.setColor(Color.white);
		g.drawLine(getWidth() - 2, 1, getWidth() - 2, getHeight() - 1);
		g.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1);
		g.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
		g.drawLine(1, getHeight() - 2, getWidth(), getHeight() - 2);
		// draw panel body
		g.setColor(Color.black);
		g.fillRect(2, 2, getWidth() - 4, getHeight() - 4);

		// check if is calibration mode
		//
		if (frm.app.isCalibration) {
			// show "Calibration"
			g.setColor(setColor);
			// In calibration mode only this message is drawn, so no readings, setting or button
			// appear; the press listener does not check the mode, so clicks in the box still raise
			// runSetOutput.
			g.drawString("CALIBRATION", 175, 88);
			return;
		}
		// check if is factory mode
		//
		if (frm.app.isFactoryMode()) {
			// show "update firmware"
			g.setColor(setColor);
			// Calibration is tested first, so its message wins when both modes are on.
			g.drawString("UPDATE FIRMWARE", 139, 88);
			return;
		}

		// coord. of indicator of C-C and
		// C-V
		//
		int cvX = 142;
		// Fixed top-left corners of the C.V. and C.C. indicator circles; each paint draws only one
		// of them.
		int cvY = 36;
		int ccX = 142;
		int ccY = 60;

		// check if data hasn't been available
		// return immediately
		//
		if (vcs == null)
			return;

		// draw main data of Volt(V), Current(A) and Watt(W)
		//
		g.setColor(colorPower);
		// glyphs is indexed by position in this string: '0' to '9' map to 0 to 9, 'A' to 10, 'V'
		// to 11, 'W' to 12 and '.' to 13. Any other character gives -1.
		String digitChars = "0123456789AVW.";
		String chr = "";

		// check buffer is available
		//
		if (vcw == null)
			return;

		// check string length
		//
		if (vcw.length() < 10)
			return;

		// replace any comma to dot
		//
		vcw = vcw.replace(",", ".");

		// Layout for the live readings: dots are 3 px, each character cell advances c_wd*cc = 18
		// px, and a glyph is 5*3 = 15 px wide and 7*3 = 21 px tall. With x0 70 and ax 40, the
		// rightmost character starts at x 110, the next one left at 92, and so on.
		int c = 0;
		int idx = 0;
		int x0 = 70;
		int c_wd = 3;
		int r = 3;
		int cc = (c_wd + 3);
		int x = x0;
		int y = 0;
		int ax = 0;
		int ay = 0;

		// Walking from the end means each unit letter is met before its own digits, so the letter
		// resets c and picks the row. For example, in "12.00V1.500A18.0W" the W lands at x 110 in
		// the power row and "18.0" fills leftward at 92, 74, 56 and 38, right-aligning each
		// reading against its unit.
		for (int i = vcw.length() - 1; i >= 0; i--) {
			chr = vcw.substring(i, i + 1);
			// Check the change of current adding point.(V,A,W)
			if (chr.equals("V") || chr.equals("A") || chr.equals("W")) {
				// Because y starts at ay and ay is added again when filling, a row's top edge sits
				// at twice ay: 14 for V, 48 for A and 82 for W.
				ax = 40;
				if (chr.equals("V"))
					ay = 7;
				else if (chr.equals("A"))
					ay = 24;
				else
					ay = 41;

				c = 0;
				idx = 0;
			}

			idx = digitChars.indexOf(chr);
			y = ay;
			// A character missing from digitChars draws nothing, but c still advances, so it
			// leaves one blank cell.
			if (idx >= 0) {
				for (int rr = 0; rr < 7; rr++) {
					// x restarts at the cell's left edge for every glyph row and moves right by
					// c_wd per dot column.
					x = x0 - c * (c_wd * cc);
					for (int cl = 0; cl < 5; cl++) {
						if (glyphs[idx][rr][cl] == 1)
							g.fillRect(x + ax, y + ay, 3, 3);
						x += c_wd;
					}
					y += r;
				}
			}

			c++;
		}

		// draw "setting"
		//
		g.setColor(setColor);
		// Header for the smaller set-point digits drawn further down.
		g.drawString("[ SETTING ]", 190, 24);
		// draw C.V. / C.C. indicator
		//
		g.setColor(colorPower);
		// Any mode other than CCCV.CV is shown as C.C., in red. Both branches end with setColor
		// active, which is the colour the OUTPUT button keeps when it is neither pressed nor
		// hovered.
		if (vcs.getCccv() == CCCV.CV) {
			g.fillOval(cvX + 2, cvY + 2, 4, 4);
			g.drawOval(cvX, cvY, 8, 8);
			g.drawString("C.V.", cvX + 12, cvY + 9);
			g.setColor(setColor);
		} else {
			g.setColor(Color.RED);
			g.fillOval(ccX + 2, ccY + 2, 4, 4);
			g.drawOval(ccX, ccY, 8, 8);
			g.drawString("C.C.", ccX + 12, ccY + 9);
			g.setColor(setColor);
		}

		// format set of setting values
		//
		if (frm.ps.getSetting() == null)
			setting = "0.0V0.0A";
		else
			setting = frm.ps
					.getDecimalFormat(frm.ps.getVoltFormatSetting())
					.format(frm.ps.getSetting().getVolt())
					+ "V"
					+ frm.ps.getDecimalFormat(frm.ps.getCurrFormatSetting())
							.format(frm.ps.getSetting().getCurr()) + "A";

		// replace comma(if any) to dot
		//
		setting = setting.replace(",", ".");
		// /////////////////////////////////////////////////////
		// draw setting value
		//

		c = 0;
		// Set-point digits use a smaller grid: 2 px dots, 12 px per character, and glyphs 10 px
		// wide and 14 px tall. With x0 70 and ax 172, the rightmost character starts at x 242.
		// When frm.ps has no setting yet, the text "0.0V0.0A" is shown instead.
		idx = 0;
		x0 = 70;
		c_wd = 2;
		r = 2;
		cc = (c_wd + 4);
		x = x0;
		y = 0;
		ax = setVCx;
		ay = 0;

		for (int i = setting.length() - 1; i >= 0; i--) {
			chr = setting.substring(i, i + 1);
			// check the change of adding point.(V,A,W)
			if (chr.equals("V") || chr.equals("A") || chr.equals("W")) {
				// Only V and A occur in the setting string, and any other unit letter falls to the
				// current row. With the doubled offset, the volt row's top is at 34 and the
				// current row's top at 58.
				if (chr.equals("V"))
					ay = 17;
				else
					ay = 29;

				c = 0;
				idx = 0;
			}
			idx = digitChars.indexOf(chr);
			y = ay;
			if (idx >= 0) {
				for (int rr = 0; rr < 7; rr++) {
					x = x0 - c * (c_wd * cc);
					for (int cl = 0; cl < 5; cl++) {
						if (glyphs[idx][rr][cl] == 1)
							g.fillRect(x + ax, y + ay, 2, 2);
						x += c_wd;
					}
					y += r;
				}
			}

			c++;
		}

		// draw output button
		//
		if (outputIsMouseDown)
			g.setColor(Color.white);
		else if (frm.app.isOverOutput)
			g.setColor(Color.red);

		// The button is the word OUTPUT followed by a switch symbol: two small circles, joined by
		// a flat line when frm.ps.getOutput() is true and by a slanted line when it is false. Its
		// colour is white while pressed and red while hovered.
		int x1 = outputBoxX1;
		g.drawString("OUTPUT", x1, outputBoxY2);
		// The symbol's position follows the measured text width, so a different font moves the
		// circles while the hit box stays fixed.
		x1 += g.getFontMetrics().stringWidth("OUTPUT");
		g.drawOval(x1 + 5, outputBoxY2 - 7, 4, 4);
		g.drawOval(x1 + 22, outputBoxY2 - 7, 4, 4);
		if (frm.ps.getOutput())
			g.drawLine(x1 + 12, outputBoxY2 - 5, x1 + 19, outputBoxY2 - 5);
		else
			g.drawLine(x1 + 11, outputBoxY2 - 7, x1 + 22, outputBoxY2 - 12);
	}

	/**
	 * Returns the last reading given to setData, which may be null.
	 */
	public PairVCS getData() {
		return vcs;
	}

	/**
	 * Caches the reading and its formatted text so that paint only has to draw. Passing null
	 * clears both, and paint then shows just the frame and the black body.
	 */
	public void setData(PairVCS data) {
		vcs = data;

		// Voltage and current use the display formats from frm.ps, while power is always voltage
		// times current with one decimal; for example, 12.0 V and 1.5 A give "18.0W". A new
		// DecimalFormat uses the default locale's separator, which may be a comma, and paint swaps
		// commas for dots because the glyph table has no comma.
		if (data == null)
			vcw = null;

		else
			vcw = frm.ps.getDecimalFormat(frm.ps.getVoltFormatDisplay())
					.format(data.getVolt())
					+ "V"
					+ frm.ps.getDecimalFormat(frm.ps.getCurrFormatDisplay())
							.format(data.getCurr())
					+ "A"
					+ (new DecimalFormat("0.0"))
							.format(data.getVolt() * data.getCurr()) + "W";

		// repaint only schedules a redraw, so several quick setData calls may appear as a single
		// frame.
		repaint();

	}

	public void mouseMoved(MouseEvent e) {

	}

	// /////////////////////////////////////////////////////////////////////////
	// mouse listener of output button
	//
	class lcdMouseListener implements MouseListener {

		@Override
		public void mouseClicked(MouseEvent e) {
			// Ignore.
		}

		@Override
		public void mouseEntered(MouseEvent e) {
		}

		@Override
		public void mouseExited(MouseEvent e) {
			// Leaving the panel clears the hover state, because no move events arrive once the
			// pointer is outside and the button would otherwise stay red.
			frm.app.isOverOutput = false;
			repaint();
		}

		@Override
		public void mousePressed(MouseEvent e) {
			int x = e.getX();
			int y = e.getY();

			// Inclusive test against the fixed box; presses anywhere else on the panel are
			// ignored.
			if (x >= outputBoxX1 && x <= outputBoxX2 && y >= outputBoxY1
					&& y <= outputBoxY2) {
				outputIsMouseDown = true;
				repaint();
				// The panel does not switch the output itself. It only raises
				// frm.app.runSetOutput, and repeated presses simply set the flag true again.
				frm.app.runSetOutput = true;
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			// Runs on release anywhere, even outside the box, so the pressed highlight is always
			// cleared.
			outputIsMouseDown = false;
			repaint();
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// mouse motion listener of output button
	//
	class lcdMouseMotion implements MouseMotionListener {

		@Override
		public void mouseDragged(MouseEvent e) {
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			int x = e.getX();
			int y = e.getY();

			if (x >= outputBoxX1 && x <= outputBoxX2 && y >= outputBoxY1
					&& y <= outputBoxY2) {
				// Repaints only when the hover state flips, not on every movement inside or
				// outside the box.
				if (frm.app.isOverOutput == false) {
					frm.app.isOverOutput = true;
					repaint();
				}
			} else if (frm.app.isOverOutput) {
				frm.app.isOverOutput = false;
				repaint();
			}
		}

	}

}
