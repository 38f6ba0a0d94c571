/*
 * A string combo box whose font is a plain copy of a default text field's font name and size.
 */
package pscs.publics;

import java.awt.Font;

import javax.swing.JComboBox;
import javax.swing.JTextField;

public class ComboBox_String extends JComboBox<String> {

	private static final long serialVersionUID = 1L;		
	private Font font = new JTextField().getFont();
	
	public ComboBox_String() {
		this.setFont(new Font(font.getFontName(), Font.PLAIN, font.getSize()));
	}

}
