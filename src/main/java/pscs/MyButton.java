package pscs;

import javax.swing.JButton;

/**
 * Text button used throughout the window.
 */
public class MyButton extends JButton {

	private static final long serialVersionUID = 1L;

	public MyButton(String text) {
		super(text);
	}

}
