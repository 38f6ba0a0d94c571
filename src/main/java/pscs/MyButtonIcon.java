package pscs;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Button showing only the image at the given URL, such as Icons.class.getResource("mleft.png").
 * A null URL (missing image) throws NullPointerException.
 */
public class MyButtonIcon extends JButton {

	private static final long serialVersionUID = 1L;

	public MyButtonIcon(URL url) {
		super(new ImageIcon(url));
	}

}
