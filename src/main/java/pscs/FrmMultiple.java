/*
 * A standalone frame opened by its own main at 800 by 600; the constructor only stores three text
 * labels in JLabelList and does not add them to the frame, and actionPerformed does nothing.
 */
package pscs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class FrmMultiple extends JFrame
		implements ActionListener
{

	public static void main(String[] aa)
	{

		JFrame mf = new FrmMultiple();
		mf.setBounds(200, 200, 800, 600);
		mf.setVisible(true);
	}

	private static final long serialVersionUID = 1L;
	public ArrayList<JLabel> JLabelList = new ArrayList<JLabel>();

	public FrmMultiple()
	{

		JLabelList.add(new JLabel("111"));
		JLabelList.add(new JLabel("222"));
		JLabelList.add(new JLabel("333"));

	}

	@Override
	public void actionPerformed(ActionEvent arg0)
	{
	}

}
