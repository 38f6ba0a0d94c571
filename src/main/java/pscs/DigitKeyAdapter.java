package pscs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.text.JTextComponent;

import pscs.enums.EnmDataType;

/**
 * Lets through only what the data type allows: INTEGER takes digits, FLOAT takes digits and one
 * decimal point with at most the given number of decimals. Control keys such as backspace and
 * Enter always pass.
 */
public class DigitKeyAdapter extends KeyAdapter {

	private EnmDataType dataType;
	private int decimals; // Digits allowed after the point for FLOAT; negative means no limit.

	public DigitKeyAdapter(EnmDataType dataType) {
		this(dataType, -1);
	}

	public DigitKeyAdapter(EnmDataType dataType, int decimals) {
		this.dataType = dataType;
		this.decimals = decimals;
	}

	@Override
	public void keyTyped(KeyEvent e) {
		char c = e.getKeyChar();
		if (Character.isISOControl(c) || (c >= '0' && c <= '9' && dataType == EnmDataType.INTEGER)) return;
		// The key replaces the selection, so the text is checked as the key would leave it.
		String text = String.valueOf(c);
		if (e.getSource() instanceof JTextComponent) {
			JTextComponent field = (JTextComponent) e.getSource();
			text = new StringBuilder(field.getText()).replace(field.getSelectionStart(), field.getSelectionEnd(), text).toString();
		}
		int point = text.indexOf('.');
		if (dataType == EnmDataType.INTEGER
				|| (c == '.' ? point != text.lastIndexOf('.') : c < '0' || c > '9' || (decimals > 0 && point >= 0 && text.length() - point - 1 > decimals))) {
			e.consume();
		}
	}

}
