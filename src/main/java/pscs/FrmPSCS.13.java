package pscs;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

public class FrmPSCS extends JFrame {
	
	public APP app = new APP(this);
	
	JTextField txtDesc;
	JTable tableETP;
	JTable tableIPM;
	
	int Double_click_row, Double_click_col;

	LOG logN, logO;
	public PowerSupply ps;
	JTabbedPane panTab;
	Panel_LOG panLog;

	SimpleDateFormat timeFormat;	  
	
	public Cpts cpts;
	
	JSlider sliCell;
	JPopupMenu popTime;
	SpinnerDateModel sdmHMS;
	JSpinner spnHMS;
	RunButEnable runButEnable;
	
	/**
	 * Selects the whole field on focus so typing replaces it. On focus loss it clamps and
	 * reformats the value and syncs its slider.
	 */
	class MyFocusListener implements FocusListener {
		@Override
		public void focusGained(FocusEvent ev) {
			if(ev.getSource()==cpts.txtSetV) {
				cpts.txtSetV.setSelectionStart(0);
				cpts.txtSetV.setSelectionEnd(cpts.txtSetV.getText().length());
			}
			else if(ev.getSource()==cpts.txtSetC) {
				cpts.txtSetC.setSelectionStart(0);
				cpts.txtSetC.setSelectionEnd(cpts.txtSetC.getText().length());					
			}
			else if(ev.getSource()==cpts.txtRunStartRow) {
				cpts.txtRunStartRow.setSelectionStart(0);
				cpts.txtRunStartRow.setSelectionEnd(cpts.txtRunStartRow.getText().length());									
			}
			else if(ev.getSource()==cpts.txtRunEndRow) {
				cpts.txtRunEndRow.setSelectionStart(0);
				cpts.txtRunEndRow.setSelectionEnd(cpts.txtRunEndRow.getText().length());									
			}
			else if(ev.getSource()==cpts.txtCycleI) {
				cpts.txtCycleI.setSelectionStart(0);
				cpts.txtCycleI.setSelectionEnd(cpts.txtCycleI.getText().length());									
			}
		}
		@Override
		public void focusLost(FocusEvent ev) {
			app.setFocus("");
			if(ev.getSource()==cpts.txtSetV) {
				try {
					float f = func.getFloat(cpts.txtSetV.getText());
					if(f>ps.getUwl().getVolt()) f = ps.getUwl().getVolt();
					if(f<0) f = 0;
					// SDP-3 models show the value with numberFormat2 and all others with
					// numberFormat1.
					if(ps.getModel().startsWith("SDP-3"))
					cpts.txtSetV.setText(app.numberFormat2.format(f));
					else
					cpts.txtSetV.setText(app.numberFormat1.format(f));
					// Scales the value to the slider's integer units; with a factor of 100, 12.34
					// becomes 1234. The result is kept inside the slider's bounds.
					int intVal = (int) (f * ps.getVoltFormatSetting());
					if(intVal < cpts.sliVolt.getMinimum()) cpts.sliVolt.setValue(cpts.sliVolt.getMinimum());
					else if(intVal > cpts.sliVolt.getMaximum()) cpts.sliVolt.setValue(cpts.sliVolt.getMaximum());
					else 
					cpts.sliVolt.setValue(intVal);
				} catch(Exception e) {}
			}
			else if(ev.getSource()==cpts.txtSetC) {
				try {
					float f = func.getFloat(cpts.txtSetC.getText());
					// This raw limit text is reformatted a few lines below.
					if(f>ps.getUwl().getCurr()) {
						cpts.txtSetC.setText(""+ps.getUwl().getCurr());
						f = ps.getUwl().getCurr();
					}
					if(f<0) f = 0;
					if(ps.getModel().startsWith("SDP-3"))
					cpts.txtSetC.setText(app.numberFormat2.format(f));
					else
					cpts.txtSetC.setText(app.numberFormat1.format(f));
					int intVal = (int) (f * ps.getCurrFormatSetting());
					if(intVal < cpts.sliCurr.getMinimum()) cpts.sliCurr.setValue(cpts.sliCurr.getMinimum());
					else if(intVal > cpts.sliCurr.getMaximum()) cpts.sliCurr.setValue(cpts.sliCurr.getMaximum());
					else 
					cpts.sliCurr.setValue(intVal);
				} catch(Exception e) {}
			}
			else if(ev.getSource()==cpts.txtRunStartRow) {
				int rowS = func.getInt(cpts.txtRunStartRow.getText());
				int rowE = func.getInt(cpts.txtRunEndRow.getText());
				if(rowS<1) rowS = 1;
				if(rowS>20) rowS = 20;
				// This check runs last, so the start row never exceeds the end row, even after the
				// 1..20 clamp.
				if(rowS>rowE) rowS = rowE;
				cpts.txtRunStartRow.setText(""+rowS);
			}
			else if(ev.getSource()==cpts.txtRunEndRow) {
				int rowS = func.getInt(cpts.txtRunStartRow.getText());
				int rowE = func.getInt(cpts.txtRunEndRow.getText());
				if(rowE>20) rowE = 20;
				// The end row is capped at 20 and raised to the start row if lower. It gets no
				// lower bound of its own.
				if(rowS>rowE) rowE = rowS;
				cpts.txtRunEndRow.setText(""+rowE);									
			}
			else if(ev.getSource()==cpts.txtCycleI) {
				// The cycle count is kept within 1..999.
				int c = func.getInt(cpts.txtCycleI.getText());
				if(c<1) c = 1;
				if(c>999) c = 999;
				cpts.txtCycleI.setText(""+c);									
			}
		}
	}
	
	class Runner implements Runnable
	{  
		int     runIndex = 1;	
		int  	getdErrCount = 0;
		
		String  strRead;

		PairVCS vcs = new PairVCS();
	}
	
	/**
	 * A single listener class serves several fields. Its behaviour is chosen by the exact name
	 * string passed in.
	 */
	class keyAdapter implements KeyListener {
		private String name;
		
		keyAdapter(String name) {
			this.name = name;	
		}
		
		@Override
		public void keyTyped(KeyEvent ev) {
			if(name.equals("txtCycle")) {
				// Only digits and backspace get through. Any other char is replaced with 0 rather
				// than consumed.
				if((ev.getKeyChar()<'0' || ev.getKeyChar()>'9') && ev.getKeyChar()!=KeyEvent.VK_BACK_SPACE ) ev.setKeyChar((char)0);
			}
			else if(name.equals("txtSetV") || name.equals("txtSetC")) {
				JTextField vc;
				if(name.equals("txtSetV")) vc = cpts.txtSetV; else vc = cpts.txtSetC;
				// A key char of 10 is Enter. It moves focus from voltage to current, then from
				// current to the set button.
				if((byte)(ev.getKeyChar()) == 10) {
					if(name.equals("txtSetV")) 
						cpts.txtSetC.requestFocus(); 
					else 
						cpts.butSetVCO.requestFocus();
				}
				else {				
					boolean isCancel = false;
					char ch = ev.getKeyChar();
					
					// Only one decimal point is allowed. A second '.' or ',' is rejected unless
					// the current selection contains the existing '.', because typing replaces the
					// selection.
					if(ch=='.' || ch==',') {
						for(char chr : vc.getText().toCharArray()) {
							if((byte)(chr) == 46 ) {
								boolean isDo = false;
								try {
									if(vc.getSelectedText().indexOf(".")>=0) isDo = true;
								} catch(Exception e) {}
								if(!isDo) isCancel = true;
								break;								
							}
						}
					}
					else if(ev.getKeyChar()=='\r')
						cpts.butSetVCO.setFocusable(true);
					else if(ch<'0' || ch>'9') isCancel = true;
					
					if(isCancel) ev.consume();
				}
			}
			else if(name.equals("butSetVCO") && (byte)(ev.getKeyChar()) == 10) {
				// Enter on the set button only raises this flag.
				app.runCmdSetVCO = true;
			}
		}
		
		@Override
		public void keyReleased(KeyEvent ev) {
			if(name.equals("txtCycle")) {
				try {
					// The "txtCycle" listener reads txtCycleE. The slider follows only positive
					// values, while the cycle run is enabled for any value of 0 or more.
					int val = func.getInt(cpts.txtCycleE.getText());
					if(val>999) {
						val = 999;
						cpts.txtCycleE.setText(""+val);
					}
					if(val>0) cpts.sliCycle.setValue(val); 
					runButEnable.setCycle(val>=0);
				} catch (Exception e) { }
			}
			else if(name.equals("txtDescL")) {
				if(cpts.rbtNow.isSelected())
					logN.desc = cpts.txtDescL.getText();
				else
					logO.desc = cpts.txtDescL.getText();
				panLog.repaint();
			}
			else if(name.equals("txtSetV")) {
				float f = 0;
				try {
					// Replaces the locale decimal separator with '.' before parsing.
					if(cpts.txtSetV.getText().indexOf(app.comma)>=0)
					f = func.getFloat(cpts.txtSetV.getText().replace(app.comma, "."));
					else
					f = func.getFloat(cpts.txtSetV.getText());
					if(f>ps.getUwl().getVolt()) {
						cpts.txtSetV.setText(app.numberFormat1.format(ps.getUwl().getVolt()));
						f = ps.getUwl().getVolt();
					}
					if(f<0) f = 0;
				} catch (Exception e) { }
				// If parsing failed, f is still 0, so the slider moves to 0.
				try {
					cpts.sliVolt.setValue((int) (f * ps.getVoltFormatSetting()));
				} catch(NullPointerException e) { }
			}
			else if(name.equals("txtSetC")) {
				float f = 0;
				try {
					if(cpts.txtSetC.getText().indexOf(app.comma)>=0)
					f = func.getFloat(cpts.txtSetC.getText().replace(app.comma, "."));
					else
					f = func.getFloat(cpts.txtSetC.getText());
					if(f>ps.getUwl().getCurr()) {
						cpts.txtSetC.setText(""+ps.getUwl().getCurr());
						f = ps.getUwl().getCurr();
					}
					if(f<0) f = 0;
				} catch (Exception e) { }
   					try {
					cpts.sliCurr.setValue((int) (f * ps.getCurrFormatSetting()));
				} catch(NullPointerException e) { }						
			}
		}
		
		@Override
		public void keyPressed(KeyEvent ev) { }
	}	
	
	JPopupMenu pop;
	
	class fgMouseListener implements MouseListener {
		@Override
		public void mousePressed(MouseEvent ev) { }
		@Override
		public void mouseClicked(MouseEvent ev) {
			if(ev.getClickCount()==2) {
				// Double-click editing on ETP is blocked while an ETP run is active.
				if(panTab.getSelectedComponent().getName().equals("ETP") && !app.isRunETP) {
					int i = tableETP.getSelectedColumn();					
					if(i>0 && i<tableETP.getColumnCount()) {
						if(i==1||i==2) { // ETP: VC Table VC Column
							float val = func.getFloat(tableETP.getValueAt(tableETP.getSelectedRow(), tableETP.getSelectedColumn()).toString());
							if(i==1) {
								float f = 0;
								// Lowest settable voltage is 1 on HCS-3, 0.8 on SDP-3, and 0 on
								// other models.
								if(ps.getModel().startsWith("HCS-3")) f = 1f; 
								else if(ps.getModel().startsWith("SDP-3")) f = 0.8f;
								sliCell.setMinimum((int)(f * ps.getVoltFormatDisplay()));
								sliCell.setMaximum((int)(ps.getUwl().getVolt() * ps.getVoltFormatDisplay()));
								sliCell.setValue((int) (val * ps.getVoltFormatDisplay()));
							}
							else {
								sliCell.setMinimum(0);
								sliCell.setMaximum((int)(ps.getUwl().getCurr() * ps.getCurrFormatDisplay()));
								sliCell.setValue((int) (val * ps.getCurrFormatDisplay()));
							}
							int r = tableETP.getSelectedRow();
							int c = tableETP.getSelectedColumn();
							// The slider is drawn 41 px narrower than the cell and placed 40 px
							// right of the cell's left edge and 1 px down. An 81 px cell gives a
							// 40 px slider.
							sliCell.setPreferredSize(new Dimension((int)tableETP.getCellRect(r, c, true).getWidth()-41, 16));
							pop.show(tableETP,(int)tableETP.getCellRect(r, c, true).getX()+40,(int)tableETP.getCellRect(r, c, true).getY()+1);
						}
						else if(i==3) { // T Column
							Date dt =null;
						    int r = tableETP.getSelectedRow();
						    int c = tableETP.getSelectedColumn();
						    // Remembers the clicked cell so the time popup knows where its value
						    // belongs.
						    Double_click_row=r;
						    Double_click_col = c;
						    try {
								// If the cell text does not match timeFormat, the stack trace is
								// printed and no popup opens.
								dt = timeFormat.parse(tableETP.getValueAt(r, c).toString());
								sdmHMS.setValue(dt);
								spnHMS = new JSpinner(sdmHMS);
								spnHMS.setEditor(new JSpinner.DateEditor(spnHMS,"H:mm:ss"));
								txtDesc.setSelectionStart(5);   
								popTime.show(tableETP,(int)tableETP.getCellRect(r, c, true).getX()+50,(int)tableETP.getCellRect(r, c, true).getY());
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
				}
				else if(panTab.getSelectedComponent().getName().equals("IPM")) { // IPM Table
					int i = tableIPM.getSelectedColumn();				
					// The IPM popup opens for every column after the first and has no running
					// check. The slider range changes only for columns 1 and 2.
					if(i>0) {
						float val = func.getFloat(tableIPM.getValueAt(tableIPM.getSelectedRow(), tableIPM.getSelectedColumn()).toString());
						
						if(i==1||i==2) { // IPM: VC Table VC Column
							if(i==1) {
								float f = 0;
								if(ps.getModel().startsWith("HCS-3")) f = 1f; 
								else if(ps.getModel().startsWith("SDP-3")) f = 0.8f;
								sliCell.setMinimum((int)(f * ps.getVoltFormatDisplay()));
								sliCell.setValue((int) (val * ps.getVoltFormatDisplay()));
								sliCell.setMaximum((int)(ps.getUwl().getVolt() * ps.getVoltFormatDisplay()));
							}
							else {
								sliCell.setMinimum(0);
								sliCell.setValue((int) (val * ps.getCurrFormatDisplay()));
								sliCell.setMaximum((int)(ps.getUwl().getCurr() * ps.getCurrFormatDisplay()));
							}
						}
						int r = tableIPM.getSelectedRow();
						int c = tableIPM.getSelectedColumn();
						sliCell.setPreferredSize(new Dimension((int)tableIPM.getCellRect(r, c, true).getWidth()-41, 16));
						pop.show(tableIPM,(int)tableIPM.getCellRect(r, c, true).getX()+40,(int)tableIPM.getCellRect(r, c, true).getY()+1);		
					}
				}				
			}
		}
		@Override
		public void mouseEntered(MouseEvent ev) { }
		@Override
		public void mouseExited(MouseEvent ev) { }
		@Override
		public void mouseReleased(MouseEvent ev) { }
	}

	class LOG {
		int sampling = 1;
		long startTime = 0;
		Date startDateTime;
		String desc = "";
		int index = 0;
		ArrayList<PairVC> arr = new ArrayList<PairVC>();  
	}

    class Panel_LOG extends JPanel {
    	private static final long serialVersionUID = 1L;
		@Override
		public void paint(Graphics g) {
			// Draws a sunken frame: white outer edge, grey top and left lines, light grey fill.
			g.setColor(Color.white); g.drawRect(0, 0, this.getWidth()-1, this.getHeight()-1);
			g.setColor(new Color(150, 150, 150)); g.drawLine(0, 0, 0, this.getHeight()-1); g.drawLine(0, 0, this.getWidth()-1, 0);
			g.setColor(new Color(200, 200, 200)); g.fillRect(1, 1, this.getWidth()-2, this.getHeight()-2);					
            // "Now" shows the live log logN; otherwise logO is shown. false means screen output.
            if(cpts.rbtNow.isSelected()) print_LOG(g,logN,this.getWidth(),this.getHeight(),false); else print_LOG(g,logO,this.getWidth(),this.getHeight(),false);
		}
	}
    
    public class Label_Border extends JLabel {
    	private static final long serialVersionUID = 1L;
    	public Label_Border(String title) {
			this.setText(title);
			init();
    	}
    	public Label_Border() {
    		init();
    	}    		
    	private void init() {
    		// Grey levels: 200 for the border and 120 for the text.
    		final int b = 200;
			final int c = 120;
			this.setBorder(BorderFactory.createLineBorder(new Color(b,b,b)));
			this.setForeground(new Color(c,c,c));
    	}
    }   
    
	class PrintContent_WFG implements Printable {
		@Override
		public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
			// Each print job has exactly one page. It is drawn at the app's page size, and
			// pageFormat is ignored.
			if(pageIndex>0) return Printable.NO_SUCH_PAGE;
			print_WFG(graphics, app.PrintPageWidth, app.PrintPageHeight);
			return Printable.PAGE_EXISTS;
		}
	}

	class PrintContent_EI implements Printable {
		@Override
		public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
			if(pageIndex>0) return Printable.NO_SUCH_PAGE;
			print_ItpEtpIpm(graphics, app.PrintPageWidth, app.PrintPageHeight);
			return Printable.PAGE_EXISTS;
		}
	}

	class PrintContent_LOG implements Printable {
		public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
			if(pageIndex > 0) return Printable.NO_SUCH_PAGE;
            // true means print output; the log is chosen by the same radio button as on screen.
            if(cpts.rbtNow.isSelected()) print_LOG(g,logN,app.PrintPageWidth,app.PrintPageHeight,true); else print_LOG(g,logO,app.PrintPageWidth,app.PrintPageHeight,true);
	        return Printable.PAGE_EXISTS;
		}
	}
}
