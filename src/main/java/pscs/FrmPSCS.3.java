package pscs;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import pscs.connect.editConnectName.PanConnectTableEdit;
import pscs.publics.CmbConnect;
import pscs.publics.ComboBox_String;

public class FrmPSCS extends JFrame {
	
	public APP app = new APP(this);
	
	String version = "";
	String versionDevelog="V0.0.1";
	
	/**
	 * Compared with "327" in initUI. That value shows the comm-port combo instead of the
	 * connection name and edit button, and leaves chkOutputOff off the ETP page.
	 */
	String clientNumber="000";
	
	int[] zoom;
	
	JTextField txtDesc;
	JPanel panOIToolBar;
	JPanel panTableLog;
	JPanel panRunCycleI;
	JPanel panRunCycleE;
	MyButton butEditConnect;
	JButton butMoveL;
	JButton butMoveR;
	JButton butZoomL;
	JButton butZoomR;
		JTabbedPane panTab;
		JPanel panCenter;
			public PanCalibration panCalibration;
			Panel_LOG panLog;
	CardLayout cardLayoutTableLog;
	ComboBox_String cmbLanguage;
		ComboBox_String cmbCommPort;	
		ComboBox_String cmbTableNameE;
		ComboBox_String cmbTableNameM;
		ComboBox_String cmbLogName;
		public CmbConnect cmbConnectName;
	
	DecimalFormat df0;
	DecimalFormat df1;
	
	JPanel ipm;
	public PanLCD lcd;
	public PowerSupply ps;
	
	String[] tableIPM_FieldName;
	DefaultTableModel tableIPM_dtm;

	JTable tableETP;
	JTable tableIPM;
	
	class TableModelE extends AbstractTableModel {//設定一個表格的模型物件,完成自定義的表格物件
		private static final long serialVersionUID = 1L;
		
		public int getColumnCount(){
			return tableETP_FieldName.length;
		}
		public int getRowCount(){
			return tableETP_data.length;
		}
		public String getColumnName(int col){
			return tableETP_FieldName[col];
		}  		
		public Object getValueAt(int row,int col){
			return tableETP_data[row][col];
  		}
		public Class getColumnClass(int c) {
  			 // The column class comes from row 0, so tableETP_data needs at least one row with no
  			 // null cells in it; an empty array throws ArrayIndexOutOfBoundsException here.
  			 return getValueAt(0, c).getClass();
		}  
		
		public boolean isCellEditable(int row, int col) {//可修改的表格
			// Column 0 is read-only; all later columns can be edited.
			if(col > 0)
				return true;
			else
			return false;
			}

		public void setValueAt(Object value, int row, int col) {//修改表格
			// Writes straight into tableETP_data. The update event is what makes the view repaint
			// that cell.
			tableETP_data[row][col] = value;
			fireTableCellUpdated(row, col);
			}
		}
	
	class Panel_LOG extends JPanel {
		private static final long serialVersionUID = 1L;

		/**
		 * The white outer rectangle, overdrawn by grey top and left edges, gives a sunken frame.
		 * The interior is then filled before the log is drawn over it.
		 */
		public void paint(Graphics g) {
			g.setColor(Color.white);
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
			g.setColor(new Color(150, 150, 150));
			g.drawLine(0, 0, 0, getHeight() - 1);
			g.drawLine(0, 0, getWidth() - 1, 0);

			g.setColor(new Color(200, 200, 200));
			g.fillRect(1, 1, getWidth() - 2, getHeight() - 2);
			// Draws logN while "Now" is selected, otherwise logO.
			if (cpts.rbtNow.isSelected())
				print_LOG(g, logN, getWidth(), getHeight(), false);
			else
				print_LOG(g, logO, getWidth(), getHeight(), false);
		}
	}
	
	public class Label_Border extends JLabel{
		private static final long serialVersionUID = 1L;
		public Label_Border(String title) {
			setText(title);
			init();
		}
		public Label_Border() {
			init();
		}
		/**
		 * Light grey border (200) around mid grey text (120).
		 */
		private void init(){
			int b=200;
			int c=120;
			setBorder(BorderFactory.createLineBorder(new Color(b, b,b)));
			setForeground(new Color(c, c,c));
		}
	}

	SimpleDateFormat timeFormat;
	PanConnectTableEdit panConnectTableEdit;
	JPopupMenu pop;
	JSlider sliCell;
	JPopupMenu popTime;
	SpinnerDateModel sdmHMS;
	JSpinner spnHMS;
	JSpinner.DateEditor sjde;
	RunButEnable runButEnable;
	public PanUpdateFirmware panUpdateFirmware;
	
	public Cpts cpts;
	
	/**
	 * df0, df1, cpts, ps, lcd, txtDesc, the combo boxes, cardLayoutTableLog, sliCell, pop,
	 * popTime, sdmHMS, timeFormat, zoom, runButEnable, panTab, panCenter and panConnectTableEdit
	 * must already be assigned. This method only configures them, and any null throws at first
	 * use.
	 */
	void initUI() {
		// Up to three decimals with no forced zeros: 1.5 prints "1.5", 2.0 prints "2", 1.23456
		// prints "1.235".
		df0.setMaximumFractionDigits(3);
		df0.setMinimumFractionDigits(0);
		
	//outSide
		JPanel panStatusBar = new JPanel(new BorderLayout());
		JPanel panLeft=new JPanel(new BorderLayout());
			JPanel panLeftBox=new JPanel(null);
			JPanel panModel=new JPanel(new FlowLayout(FlowLayout.CENTER,5,10));
			JPanel panConnect=new JPanel(new FlowLayout(FlowLayout.CENTER,5,10));
			JPanel panLanguage=new JPanel(new FlowLayout(FlowLayout.CENTER,5,10));
			BoxLayout blo = new BoxLayout(panLeftBox, BoxLayout.Y_AXIS); 
			panLeftBox.setLayout(blo);
			panLeft.add(panLeftBox, BorderLayout.NORTH);
		JPanel palTab = new JPanel(new BorderLayout());

	//panLeft	
		panLeft.setBorder(new EmptyBorder(12, 16, 1, 6));
			palTab.setBorder(new EmptyBorder(12, 8, 1, 13));
			//description
			JPanel palLeft1 = new JPanel(new BorderLayout());
				palLeft1.setBorder(new EmptyBorder(0, 0, 2, 0));
			JPanel palLeft2 = new JPanel(new BorderLayout());
				palLeft2.setBorder(new EmptyBorder(0, 0, 8, 0));
			palLeft1.add(cpts.labLetDesc);
			palLeft2.add(txtDesc);
			//LCD
			JPanel palLeftLCD = new JPanel(new BorderLayout());
				palLeftLCD.setBorder(new EmptyBorder(9, 0, 6, 0));
			lcd.setFocusable(true);
			lcd.setPreferredSize(new Dimension(120, 120));
			palLeftLCD.add(lcd);
			
		JPanel palLeft3 = new JPanel(new BorderLayout(3, 0));
		palLeft3.setBorder(BorderFactory.createEtchedBorder());
	
		//on
			ButtonGroup rbgSetOutput = new ButtonGroup();
			rbgSetOutput.add(cpts.rbtOn);rbgSetOutput.add(cpts.rbtOff);
			cpts.rbtOn.setSelected(true);
		
			cpts.txtSetV.setMinimumSize(new Dimension(2, 2));
			cpts.txtSetC.setMinimumSize(new Dimension(2, 2));
			
			cpts.txtSetV.setPreferredSize(new Dimension(50, app.cptsHieght));
			cpts.txtSetC.setPreferredSize(new Dimension(50, app.cptsHieght));
			cpts.txtSetV.setHorizontalAlignment(SwingConstants.RIGHT);
			cpts.txtSetC.setHorizontalAlignment(SwingConstants.RIGHT);

			try {
				// Voltage sliders work in tenths of a volt, because JSlider holds ints. A UVL of
				// 30.5 V gives a maximum of 305, and a setting of 12.3 V gives 123. The cast
				// truncates, and the setting must lie between 0 and the UVL, or JSlider throws
				// IllegalArgumentException, which this catch does not cover.
				cpts.sliVolt = new JSlider(JSlider.HORIZONTAL, 0, (int)(ps.getUwl().getVolt()  * 10), (int)(ps.getSetting().getVolt()* 10));
				cpts.sliVolt.setPaintLabels(true);
				// Current is scaled by getCurrFormatDisplay() instead of 10, and the same range
				// rule applies: the set current must not exceed the UCL after scaling.
				cpts.sliCurr= new JSlider(JSlider.HORIZONTAL, 0, (int)(ps.getUwl().getCurr() * ps.getCurrFormatDisplay()), (int)(ps.getSetting().getCurr() * ps.getCurrFormatDisplay()));
				cpts.sliCurr.setPaintLabels(true);
			} catch (NullPointerException e1) {}
			
		JPanel palLeft3Ct = new JPanel(new GridLayout(2, 1));
			JPanel palTxtV=new JPanel(new FlowLayout(FlowLayout.RIGHT));
			JPanel palTxtC=new JPanel(new FlowLayout(FlowLayout.RIGHT));
			palTxtV.add(cpts.labSetVolt);palTxtV.add(cpts.txtSetV);palTxtV.add(new JLabel("V"));
			palTxtC.add(cpts.labSetCurr);palTxtC.add(cpts.txtSetC);palTxtC.add(new JLabel("A"));
			palLeft3Ct.add(palTxtV);
			palLeft3Ct.add(palTxtC);
		JPanel palLeft3Cs =new JPanel(new GridLayout(2, 1));
			palLeft3Cs.add(cpts.sliVolt);
			palLeft3Cs.add(cpts.sliCurr);


		JPanel palLeft3C = new JPanel(new BorderLayout());
		palLeft3C.setBorder(new EmptyBorder(4, 0, 0, 4));
		palLeft3C.add(palLeft3Ct, BorderLayout.WEST);
			palLeft3C.add(palLeft3Cs, BorderLayout.CENTER);
			
			palLeft3C.setPreferredSize(new Dimension(100,114));
	
			cpts.labLetSetVoltVal = new JLabel(ps.getSetting().getVolt() +"V");
			cpts.labLetSetVoltVal.setHorizontalAlignment(SwingConstants.CENTER);
			cpts.labLetSetCurrVal = new JLabel(ps.getDecimalFormat(ps.getCurrFormatDisplay()).format(ps.getSetting().getCurr())+"A");
			cpts.labLetSetCurrVal.setHorizontalAlignment(SwingConstants.CENTER);
			
		JPanel palLeft3B21 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			palLeft3B21.add(cpts.labSetOutput);
			palLeft3B21.add(cpts.rbtOn);
			palLeft3B21.add(cpts.rbtOff);

		JPanel palLeft3B22 = new JPanel();
			palLeft3B22.add(cpts.butSetVCO);
			palLeft3B22.setBorder(new EmptyBorder(0, 0, 0, 10));
		JPanel palLeft3Cb = new JPanel(new BorderLayout());
			palLeft3Cb.add(palLeft3B21);
			palLeft3Cb.add(palLeft3B22,BorderLayout.EAST);
			palLeft3C.add(palLeft3Cb, BorderLayout.SOUTH);
		palLeft3.add(palLeft3C);
		
		panOIToolBar = new JPanel(new FlowLayout(FlowLayout.LEFT,2,1));
		Dimension disIO = new Dimension(28, 28);
		cpts.butSave.setPreferredSize(disIO);
		cpts.butOpen .setPreferredSize(disIO);
		cpts.butPrint.setPreferredSize(disIO);

		cpts.butSave .setToolTipText("Save");
		cpts.butOpen .setToolTipText("Open");
		cpts.butPrint.setToolTipText("Print");

		panOIToolBar.add(cpts.butSave);
		panOIToolBar.add(cpts.butOpen);
		panOIToolBar.add(cpts.butPrint);
		panOIToolBar.setBorder(new EmptyBorder(14, 0, 0, 0));
		
		
		// The card names WFG, ITP, ETP, IPM and LOG are the keys CardLayout.show must use to
		// switch pages. The key strings must match exactly.
		panTableLog= new JPanel(cardLayoutTableLog);
		JPanel palPageW= new JPanel(new GridLayout(4,1));
			panTableLog.add(palPageW, "WFG");
		JPanel palPageI= new JPanel(new GridLayout(4,1));
			panTableLog.add(palPageI, "ITP");
		JPanel palPageE= new JPanel(new GridLayout(4,1));
			panTableLog.add(palPageE, "ETP");
		JPanel palPageM= new JPanel(new GridLayout(4,1));
			panTableLog.add(palPageM, "IPM");
			
		JPanel palPageL= new JPanel(new GridLayout(4,1));
			panTableLog.add(palPageL, "LOG");

		JPanel palTableDescW_lab = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
	    	palTableDescW_lab.setBorder(new EmptyBorder(5, 0, 0, 0));
	    	palTableDescW_lab.add(cpts.labDescW);
	    	palPageW.add(palTableDescW_lab);
	    JPanel palTableDescW_txt = new JPanel(new BorderLayout());
	    	palTableDescW_txt.setBorder(new EmptyBorder(0, 0, 5, 0));
	    	// A tiny preferred size lets BorderLayout stretch the field to the card's width
	    	// instead of widening the fixed left column.
	    	cpts.txtDescW.setPreferredSize(new Dimension(5, 5));
	    	palTableDescW_txt.add(cpts.txtDescW);
	    	palPageW.add(palTableDescW_txt);
	    	
	    JPanel palTableDescI_lab = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
	    	palTableDescI_lab.setBorder(new EmptyBorder(5, 0, 0, 0));
	    	palTableDescI_lab.add(cpts.labDescI);
	   JPanel palTableDescI_txt = new JPanel(new BorderLayout());
	   palTableDescI_txt.setBorder(new EmptyBorder(0, 0, 5, 0));
   		cpts.txtDescI.setPreferredSize(new Dimension(5, 5));
   		palTableDescI_txt.add(cpts.txtDescI);

   		panRunCycleI = new JPanel(new BorderLayout(0,0));
		panRunCycleI.setBorder(new EmptyBorder(0, 0, 0, 0));
		panRunCycleI.setPreferredSize(new Dimension(22,18));
			
	    	palPageI.add(palTableDescI_lab);
	    	palPageI.add(palTableDescI_txt);
	    	palPageI.add(panRunCycleI);
	    	
	    	JPanel panRunCycleIL =new JPanel(new FlowLayout(FlowLayout.LEFT));
	    	JPanel panRunCycleIR =new JPanel(new FlowLayout(FlowLayout.RIGHT));
	    	panRunCycleIL.setBorder(new EmptyBorder(0, 0, 0, 0));
	    	panRunCycleIR.setBorder(new EmptyBorder(0, 0, 0, 0));
	    	panRunCycleIL.add(cpts.labRunFrom);
	    	panRunCycleIL.add(cpts.txtRunStartRow);
	    	panRunCycleIL.add(cpts.labRunTo);
	    	panRunCycleIL.add(cpts.txtRunEndRow);
	    	
	    	panRunCycleIR.add(cpts.labCycle);
	    	panRunCycleIR.add(cpts.txtCycleI);
			
	    	panRunCycleI.add(panRunCycleIL,BorderLayout.WEST);
	    	panRunCycleI.add(panRunCycleIR,BorderLayout.EAST);

				cpts.txtRunStartRow.setHorizontalAlignment(SwingConstants.RIGHT);
				cpts.txtRunStartRow.setPreferredSize(new Dimension(5, app.cptsHieght));
				cpts.txtRunEndRow.setHorizontalAlignment(SwingConstants.RIGHT);
				cpts.txtRunEndRow.setPreferredSize(new Dimension(5, app.cptsHieght));
				
				cpts.txtCycleI.setHorizontalAlignment(SwingConstants.RIGHT);
				cpts.txtCycleI.setPreferredSize(new Dimension(20, app.cptsHieght));

				
				cpts.txtCycleE.setHorizontalAlignment(SwingConstants.RIGHT);
				cpts.txtCycleE.setPreferredSize(new Dimension(5, 5));
				
	    JPanel palTableDescE_lab = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		   	palTableDescE_lab.setBorder(new EmptyBorder(5, 0, 0, 0));
		   	palTableDescE_lab.add(cpts.labDescE);
	    JPanel palTableDescE_txt = new JPanel(new BorderLayout());
		   	palTableDescE_txt.setBorder(new EmptyBorder(0, 0, 5, 0));
		   	
	    	cpts.txtDescE.setPreferredSize(new Dimension(5, 5));
	    	palTableDescE_txt.add(cpts.txtDescE);
	    	
	    panRunCycleE= new JPanel(new BorderLayout(5, 0));
	    	panRunCycleE.setBorder(new EmptyBorder(5, 0, 0, 0));
	    	palPageE.add(palTableDescE_lab);
	    	palPageE.add(palTableDescE_txt);
	    	palPageE.add(panRunCycleE);
	    	
	    	JPanel panRunCycleR= new JPanel(new BorderLayout(5, 0));
	 		panRunCycleE.add(cpts.labRunCycleE,BorderLayout.WEST);
		    panRunCycleE.add(panRunCycleR);
		    	
		    	// For client "327" the output-off checkbox is not placed on the ETP page at all.
		    	if(!clientNumber.equals("327"))
		    		palPageE.add(cpts.chkOutputOff);

			    	// Cycle count range is 0..999, starting at 0.
			    	cpts.sliCycle = new JSlider(JSlider.HORIZONTAL, 0, 999, 0);
			    	cpts.sliCycle.setPreferredSize(new Dimension(20, app.cptsHieght));
		    		panRunCycleR.add(cpts.txtCycleE,  BorderLayout.WEST);
		    		panRunCycleR.add(cpts.sliCycle);

	    JPanel palTableDescM_lab = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		   	palTableDescM_lab.setBorder(new EmptyBorder(5, 0, 0, 0));
		   	palTableDescM_lab.add(cpts.labDescM);
		   	palPageM.add(palTableDescM_lab);
	    JPanel palTableDescM_txt = new JPanel(new BorderLayout());
		   	palTableDescM_txt.setBorder(new EmptyBorder(0, 0, 5, 0));
	    	cpts.txtDescM.setPreferredSize(new Dimension(5, 5));
	    	palTableDescM_txt.add(cpts.txtDescM);
	    	palPageM.add(palTableDescM_txt);
		    			    
		JPanel palLogDesc_lab = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		   	palLogDesc_lab.setBorder(new EmptyBorder(5, 0, 0, 0));
		   	palLogDesc_lab.add(cpts.labDescL);
		   	palPageL.add(palLogDesc_lab);
		JPanel palLogDesc_txt = new JPanel(new BorderLayout());
		   	palLogDesc_txt.setBorder(new EmptyBorder(0, 0, 5, 0));
	    	cpts.txtDescL.setPreferredSize(new Dimension(5, 5));
	    	palLogDesc_txt.add(cpts.txtDescL);
	    	palPageL.add(palLogDesc_txt);
	    	
		JPanel palNowLog = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		ButtonGroup bgNL = new ButtonGroup();
			bgNL.add(cpts.rbtNow);bgNL.add(cpts.rbtLog);
			// Width is the text's pixel width plus 38 for the radio icon and gap. A label 40 px
			// wide gets 78 px.
			cpts.rbtNow.setPreferredSize(new Dimension(cpts.rbtNow.getFontMetrics(cpts.rbtNow.getFont()).stringWidth(cpts.rbtNow.getText())+38,15));
			cpts.rbtLog.setPreferredSize(new Dimension(cpts.rbtLog.getFontMetrics(cpts.rbtLog.getFont()).stringWidth(cpts.rbtLog.getText())+38,15));
	    	palNowLog.add(cpts.rbtNow);
	    	palNowLog.add(cpts.rbtLog);
	    	palNowLog.setBorder(new EmptyBorder(5, 0, 0, 0));
	    	// Only one of Now and Log can be selected, and Log starts disabled.
	    	cpts.rbtNow.setSelected(true);cpts.rbtLog.setEnabled(false);
	    	palPageL.add(palNowLog);
	    	
	    cmbTableNameE.setEditable(true);
	    cmbTableNameM.setEditable(true);
	    cmbLogName   .setEditable(true);
	    
    	// Each editable name box starts with a single "(Untitled)" entry.
    	cmbTableNameE.addItem("(Untitled)");
    	cmbTableNameM.addItem("(Untitled)");
    	cmbLogName   .addItem("(Untitled)");
		
//panLeftBox
		panLeftBox.add(palLeftLCD,    BorderLayout.NORTH);
		// BoxLayout ignores the NORTH constraints, so only the order of these adds matters: LCD,
		// output settings, file toolbar, then the description cards, top to bottom.
		panLeftBox.add(palLeft3, 	  BorderLayout.NORTH);
		panLeftBox.add(panOIToolBar,  BorderLayout.NORTH);
		panLeftBox.add(panTableLog,   BorderLayout.NORTH);
//E&M		
		    cpts.rbtSetM1.setOpaque(true);
		    cpts.rbtSetM2.setOpaque(true);
		    cpts.rbtSetM3.setOpaque(true);
		    cpts.rbtSetM1.setHorizontalAlignment(SwingConstants.CENTER);
		    cpts.rbtSetM2.setHorizontalAlignment(SwingConstants.CENTER);
		    cpts.rbtSetM3.setHorizontalAlignment(SwingConstants.CENTER);
		    cpts.rbtSetM1.setBackground(Color.WHITE);
		    cpts.rbtSetM2.setBackground(new Color(242,242,242));
		    cpts.rbtSetM3.setBackground(Color.WHITE);

		JPanel panTabETP = new JPanel(new BorderLayout());
			panTab.addTab("External Timed Program", panTabETP);

		ipm = new JPanel(new BorderLayout());
		panCalibration = new PanCalibration(this,panTab);
			
		JPanel panTabLOG = new JPanel(new BorderLayout());
			panTab.addTab("Data Log", panTabLOG);
			
		JPanel panTabSET = new JPanel(new BorderLayout());
			panTab.addTab("Setting", panTabSET);
			
			
		JPanel palButtonTab0 = new JPanel(new BorderLayout());

		JPanel palButtonTab1 = new JPanel(new BorderLayout());
		JPanel palButtonTab2 = new JPanel(new GridLayout(1,2));

		// ETP, IPM and LOG reuse the card keys of panTableLog.
		panTabETP.setName("ETP");
		ipm.setName("IPM");
		panTabLOG.setName("LOG");
		panTabSET.setName("SET");
		
		panTabETP.setBorder(new EmptyBorder(10, 10, 10, 10));
		ipm.setBorder(new EmptyBorder(10, 10, 10, 10));
		panTabLOG.setBorder(new EmptyBorder(10, 10, 5, 10));
		panTabSET.setBorder(new EmptyBorder(10, 10, 10, 10));

		palButtonTab0.setBorder(new EmptyBorder(10, 30, 0, 30));
		palButtonTab1.setBorder(new EmptyBorder(10, 30, 0, 30));


//E
		tableETP = new JTable(new TableModelE());
			tableETP.getColumnModel().getColumn(0).setMaxWidth(60);
			// This uses the last two columns by position, so tableETP_FieldName needs at least two
			// entries. With exactly two, column 0 and the second to last column are the same
			// column and the 100 cap applies to it.
			tableETP.getColumnModel().getColumn(tableETP.getColumnCount() - 2).setMaxWidth(100);
			tableETP.getColumnModel().getColumn(tableETP.getColumnCount() - 1).setMaxWidth(100);
			tableETP.setRowSelectionAllowed(false);
			tableETP.setRowHeight(20);
			tableETP.setGridColor(ps.gridLineColor);
			tableETP.setShowGrid(true);
		panTabETP.add(new JScrollPane(tableETP));
		panTabETP.add(palButtonTab0, BorderLayout.SOUTH);

		sliCell.setOpaque(false);
		pop.setBackground(Color.WHITE);
		pop.setBorder(new EmptyBorder(0, 0, 0, 0));
		pop.add(sliCell);

		popTime.setBorder(new EmptyBorder(0, 0, 0, 0));

		Date dt=null;
		try {
			// timeFormat must accept "0:00:00". If parsing fails, dt stays null and
			// SpinnerDateModel.setValue(null) throws IllegalArgumentException.
			dt=timeFormat.parse("0:00:00");
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		sdmHMS.setValue(dt);
		spnHMS = new JSpinner(sdmHMS);
		// "H" gives hours 0-23 without a leading zero, matching the "0:00:00" start value.
		sjde = new JSpinner.DateEditor(spnHMS, "H:mm:ss");
		spnHMS.setEditor(sjde);
		spnHMS.setPreferredSize(new Dimension(75,22));
		popTime.add(spnHMS);

 		// Three fixed rows. Column 0 holds the rbtSetM radio buttons themselves and is drawn by
 		// ColumnRendererIPM. The other cells start as formatted strings, not numbers.
 		tableIPM_dtm = new DefaultTableModel(
	        new Object[][] { {cpts.rbtSetM1, app.numberFormat1.format(0.0), app.numberFormat1.format(0.0)}, 
									 {cpts.rbtSetM2, app.numberFormat1.format(0.0), app.numberFormat1.format(0.0)}, 
									 {cpts.rbtSetM3, app.numberFormat1.format(0.0), app.numberFormat1.format(0.0)}, },
									 	tableIPM_FieldName);
 		
		tableIPM = new JTable(tableIPM_dtm){
			private static final long serialVersionUID = -2672658770112927253L;
			
			 // JTable asks this on every edit attempt, so setBut_SetEnabled_butMSet() runs on each
			 // check, not only when a cell is actually edited. Column 0 holds the radio buttons
			 // and stays read-only.
			 public boolean isCellEditable(int row, int column) {//the first column is not editable
				setBut_SetEnabled_butMSet();
				   if(column>0)
					   return true;
				   else
					   return false;}
		};
		tableIPM.getColumnModel().getColumn(0).setPreferredWidth(30);
		tableIPM.setPreferredScrollableViewportSize(new Dimension(20, 240));
		// getColumn looks columns up by header identifier. tableIPM_FieldName needs three distinct
		// names matching the model's headers, or IllegalArgumentException is thrown.
		tableIPM.getColumn(tableIPM_FieldName[0]).setCellRenderer(new ColumnRendererIPM());
		tableIPM.getColumn(tableIPM_FieldName[1]).setCellRenderer(new ColumnRendererIPM());
		tableIPM.getColumn(tableIPM_FieldName[2]).setCellRenderer(new ColumnRendererIPM());
		
		tableIPM.setRowHeight(20);
		tableIPM.setGridColor(ps.gridLineColor);
		tableIPM.setShowGrid(true);
		tableIPM.setRowSelectionAllowed(false);
		ipm.add(new JScrollPane(tableIPM));
		ipm.add(palButtonTab1, BorderLayout.SOUTH);

		panLog = new Panel_LOG();
		panTabLOG.add(panLog);
		panTabLOG.add(palButtonTab2, BorderLayout.SOUTH);
		
		
	//Connection_Settins
		JPanel panTabSettings=new JPanel();
			panTabSettings.setLayout(new BoxLayout(panTabSettings, BoxLayout.Y_AXIS));
			panTabSET.add(panTabSettings,BorderLayout.NORTH);
		JPanel palSetConnectionLanguage = new JPanel(new GridLayout(1, 2));
		JPanel palSetSVC = new JPanel(new BorderLayout());
			JPanel palSetSVCflo = new JPanel(new BorderLayout());
	    	palSetSVCflo.setPreferredSize(new Dimension(500, 200));
    		palSetSVC.add(palSetSVCflo, BorderLayout.NORTH);
		JPanel palSetGridSVC = new JPanel(new GridLayout(4, 2,0,0));
			palSetSVCflo.add(palSetGridSVC);
	
			palSetGridSVC.setBorder(BorderFactory.createEtchedBorder());
	
			panTabSettings.add(palSetConnectionLanguage);
			panTabSettings.add(panConnectTableEdit);
			panTabSettings.add(palSetSVCflo);

			panUpdateFirmware=new PanUpdateFirmware(this,null);
			panUpdateFirmware.setVisible(false);
			panTabSettings.add(panUpdateFirmware);
			
		JPanel palSetRowSimpL = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JPanel palSetRowSimpR = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		JPanel palSetRowUVLL = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JPanel palSetRowUVLR = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
   	 	JPanel palSetRowUCLL = new JPanel(new FlowLayout(FlowLayout.RIGHT));
   	 	JPanel palSetRowUCLR = new JPanel(new FlowLayout(FlowLayout.LEFT));
   	 
   	 	JPanel palSetRowDeOKR = new JPanel(new FlowLayout(FlowLayout.LEFT,35,0));
   	 	
   	 	palSetRowSimpL.setBorder(new EmptyBorder(8, 0, 0, 0));
   	 	palSetRowSimpR.setBorder(new EmptyBorder(8, 0, 0, 0));
   	 	palSetRowUVLL .setBorder(new EmptyBorder(7, 0, 0, 0));
		palSetRowUVLR .setBorder(new EmptyBorder(0, 0, 0, 0));
		palSetRowUCLL .setBorder(new EmptyBorder(7, 0, 0, 0));
		palSetRowUCLR .setBorder(new EmptyBorder(0, 0, 0, 0));
		palSetRowDeOKR.setBorder(new EmptyBorder(0, 0, 8, 0));
		
		panModel.setBorder(BorderFactory.createEtchedBorder());	
		panConnectTableEdit.setVisible(false);

		
		if(clientNumber.equals("327")){
			panConnect.add(cpts.labCommPort);
			panConnect.add(cmbCommPort);
		}else{
			panConnect.add(cpts.labSetConnect);
			panConnect.add(cmbConnectName);
			panConnect.add(butEditConnect);
		}
		cpts.labRsAddress.setEnabled(false);
		cpts.butRs485Apply .setEnabled(false);	
		
		panLanguage.setBorder(BorderFactory.createEtchedBorder());	
		panLanguage.add(cpts.labSetLang);
		panLanguage.add(cmbLanguage);
		
		cmbConnectName.setPreferredSize(new Dimension(130,(int)cmbConnectName.getPreferredSize().getHeight()));
		panConnect.setBorder(BorderFactory.createEtchedBorder());	
		palSetConnectionLanguage.add(panLanguage);
		palSetConnectionLanguage.add(panConnect);
//SVC
			cpts.txtSampling =new JTextField(app.getSampling()+"S");
				cpts.txtSampling.setPreferredSize(new Dimension(60, app.cptsHieght));
				cpts.txtSampling.setEditable(false);
				cpts.txtSampling.setHorizontalAlignment(SwingConstants.RIGHT);
			cpts.txtUVL =new JTextField(ps.getUwl().getVolt()+"V");
				cpts.txtUVL.setPreferredSize(new Dimension(60, app.cptsHieght));
				cpts.txtUVL.setEditable(false);
				cpts.txtUVL.setHorizontalAlignment(SwingConstants.RIGHT);
			cpts.txtUCL =new JTextField(ps.getDecimalFormat(ps.getCurrFormatDisplay()).format(ps.getUwl().getCurr())+"A");
				cpts.txtUCL.setPreferredSize(new Dimension(60, app.cptsHieght));
				cpts.txtUCL.setEditable(false);
				cpts.txtUCL.setHorizontalAlignment(SwingConstants.RIGHT);

			// The sampling value from app must be within 1..300, or JSlider throws
			// IllegalArgumentException.
			cpts.sliSampling = new JSlider(JSlider.HORIZONTAL, 1, 300, app.getSampling());
				cpts.sliSampling.setPreferredSize(new Dimension(160, app.cptsHieght));
			try {
				// UVL and UCL sliders use the same scaling as the output sliders, with the device
				// maximum as the upper bound. The UVL must not exceed getMax().getVolt(), and the
				// scaled UCL must not exceed the scaled maximum current, or the constructor
				// throws.
				cpts.sliUVL = new JSlider(JSlider.HORIZONTAL, 0, (int)(ps.getMax().getVolt()* 10), (int)(ps.getUwl().getVolt()* 10));
					cpts.sliUVL.setPreferredSize(new Dimension(160, 34));
					cpts.sliUVL.setPaintLabels(true);
	
				cpts.sliUCL = new JSlider(JSlider.HORIZONTAL, 0, (int)(ps.getMax().getCurr() * ps.getCurrFormatDisplay()), (int)(ps.getUwl().getCurr() * ps.getCurrFormatDisplay()));
					cpts.sliUCL.setPreferredSize(new Dimension(160, 34));
					 cpts.sliUCL.setPaintLabels(true);
			} catch (NullPointerException e1) {}
			 palSetRowSimpL.add(cpts.labSetSampling);
			 palSetRowSimpR.add(cpts.txtSampling);
			 palSetRowSimpR.add(cpts.sliSampling);
			 
			 palSetRowUVLL.add(cpts.labSetUVL);
			 palSetRowUVLR.add(cpts.txtUVL);
			 palSetRowUVLR.add(cpts.sliUVL);
			 
			 palSetRowUCLL.add(cpts.labSetUCL);
			 palSetRowUCLR.add(cpts.txtUCL);
			 palSetRowUCLR.add(cpts.sliUCL);
			 
			 palSetGridSVC.add(palSetRowSimpL);
			 palSetGridSVC.add(palSetRowSimpR);
			 palSetGridSVC.add(palSetRowUVLL);
			 palSetGridSVC.add(palSetRowUVLR);
			 palSetGridSVC.add(palSetRowUCLL);
			 palSetGridSVC.add(palSetRowUCLR);
			 palSetRowDeOKR.add(cpts.butSetDefault);
			 palSetRowDeOKR.add(cpts.butSetOK);
			 palSetRowDeOKR.setBorder(new EmptyBorder(10, 0, 0, 0));
			 // The 4x2 grid takes its eight cells in add order. This empty label fills the left
			 // cell so the Default and OK buttons land in the right column of the last row.
			 palSetGridSVC.add(new JLabel());
			 palSetGridSVC.add(palSetRowDeOKR);

			palTab.add(panTab);

	//Button short
	//E			
			runButEnable.setRunTable(false);

			palButtonTab0.add(cpts.butERun,      BorderLayout.WEST);
			palButtonTab0.add(cpts.butEClear , BorderLayout.EAST);

			JPanel palButtonTabc= new JPanel(new FlowLayout(FlowLayout.CENTER,10,0));
				palButtonTabc.setBorder(new EmptyBorder(0,0,0,0));
				palButtonTabc.add(cpts.butRowCopy);
				palButtonTabc.add(cpts.butRowPaste);
	//M
			JPanel palButtonTab1R_W = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
			JPanel palButtonTab1R_C = new JPanel(new FlowLayout(FlowLayout.LEFT,20,0));
			JPanel palButtonTab1R_E = new JPanel(new FlowLayout(FlowLayout.RIGHT,0,0));
			palButtonTab1.add(palButtonTab1R_W,BorderLayout.WEST);
			palButtonTab1.add(palButtonTab1R_C);
			palButtonTab1.add(palButtonTab1R_E,BorderLayout.EAST);
			
			palButtonTab1R_W.add(cpts.butMSet);
			palButtonTab1R_C.add(cpts.butMRead);
			// FlowLayout ignores the EAST constraint; the right alignment comes from the panel's
			// FlowLayout.RIGHT.
			palButtonTab1R_E.add(cpts.butMClear, BorderLayout.EAST);
			
	//MonitorSmall_Box
			JPanel palButtonTab2L = new JPanel();
			JPanel palButtonTab2R = new JPanel();

			// Starts with an empty 0..0 range, so the slider cannot move until its maximum is
			// raised.
			cpts.sliMove = new JSlider(JSlider.HORIZONTAL, 0, 0, 0);
			cpts.sliMove.setPreferredSize(new Dimension(100, app.cptsHieght));
	
			// Index 0 of zoom can never be selected. The start value 16 requires zoom.length of at
			// least 17; with 20 entries the range is 1..19.
			cpts.sliZoom = new JSlider(JSlider.HORIZONTAL, 1, zoom.length-1, 16);
			cpts.sliZoom.setPreferredSize(new Dimension(100, app.cptsHieght));

			cpts.sliMove.setToolTipText("Horizontal movement");
			cpts.sliZoom.setToolTipText("Zoom");

			palButtonTab2L.add(cpts.labMove);
			palButtonTab2L.add(butMoveL);palButtonTab2L.add(cpts.sliMove);palButtonTab2L.add(butMoveR);
			palButtonTab2R.add(cpts.labZoom);
			palButtonTab2R.add(butZoomL);palButtonTab2R.add(cpts.sliZoom);palButtonTab2R.add(butZoomR);
			palButtonTab2.add(palButtonTab2L);
			palButtonTab2.add(palButtonTab2R);
	
		palButtonTab2L.setBorder(new EmptyBorder(5, 0, 0, 0));
		palButtonTab2R.setBorder(new EmptyBorder(5, 0, 0, 0));
		
//StatusBar
		JPanel palStatusBarL = new JPanel(new BorderLayout());
			panStatusBar.add(palStatusBarL, BorderLayout.CENTER);
		JPanel palStatusBarR = new JPanel(new BorderLayout());
			panStatusBar.add(palStatusBarR, BorderLayout.EAST);
				JToolBar StatusBarL = new JToolBar();
				JToolBar StatusBarR = new JToolBar();
				
				StatusBarL.setFloatable(false);
				StatusBarR.setFloatable(false);
				StatusBarL.setBorderPainted(false);
				StatusBarR.setBorderPainted(false);
				// BorderLayout lets the description label take all space left of the right-hand
				// labels.
				StatusBarL.setLayout(new BorderLayout());
				
				StatusBarL.setBorder(new EmptyBorder(3, 3, 3, 0));
				StatusBarR.setBorder(new EmptyBorder(0, 0, 0, 0));

				cpts.labStbDesc = new Label_Border(" Description: " + app.getDescription());	
				// A null model shows a blank; otherwise the name comes from clientModelMap.
				cpts.labStbModel = new Label_Border(" Model: " + (ps.getModel() == null ? " " : app.clientModelMap.get(ps.getModel())+" "));	
				cpts.labStbMaxV = new Label_Border(" MaxV: "+df1.format(ps.getMax().getVolt())+"V ");	
				cpts.labStbMaxC = new Label_Border(" MaxC: "+ps.getDecimalFormat(ps.getCurrFormatDisplay()).format(ps.getMax().getCurr())+"A ");	

				// Units and MaxP are created but hidden; MaxV and MaxC are hidden again at the end
				// of initUI.
				cpts.labStbUnits = new Label_Border(" Units: " + ps.getMachines()+" ");	
				cpts.labStbUnits.setVisible(false);
				cpts.labStbMaxP = new Label_Border(" MaxP: "+ps.getMaxPower()+"W ");	
				cpts.labStbMaxP.setVisible(false);

				cpts.labStbSampl = new Label_Border(" Sampling: "+app.getSampling()+"S ");	
				cpts.labStbUVL = new Label_Border(" UVL: "+df1.format(ps.getUwl().getVolt())+"V ");	
				cpts.labStbUCL = new Label_Border(" UCL: "+ps.getDecimalFormat(ps.getCurrFormatDisplay()).format(ps.getUwl().getCurr())+"A ");	
				cpts.labStbVer = new Label_Border(" Ver: " + version+" ");
				StatusBarL.add(cpts.labStbDesc);
				StatusBarR.add(cpts.labStbModel);
				StatusBarR.add(cpts.labStbMaxV);
				StatusBarR.add(cpts.labStbMaxC);
				StatusBarR.add(cpts.labStbUnits);
				StatusBarR.add(cpts.labStbMaxP);
				StatusBarR.add(cpts.labStbSampl);
				StatusBarR.add(cpts.labStbUVL);
				StatusBarR.add(cpts.labStbUCL);
				StatusBarR.add(cpts.labStbVer);
			StatusBarR.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 3));
			palStatusBarL.add(StatusBarL);
			palStatusBarR.add(StatusBarR);

		panCenter.add(palTab, BorderLayout.CENTER);
	add(panCenter, BorderLayout.CENTER);
		// In the WEST slot BorderLayout uses only the preferred width, so the left column is fixed
		// at 288 px and the 0 height is stretched.
		panLeft.setPreferredSize(new Dimension(288, 0));
	add(panLeft, BorderLayout.WEST);
	add(panStatusBar, BorderLayout.SOUTH);
	
	// Tab titles take the look-and-feel's text field font.
	panTab.setFont(new JTextField().getFont());
	listener();
	// Runs off the calling thread. The refresh comes first so the connection list is filled before
	// the name read by rw is selected. autoLoad is cleared just before that selection.
	new Thread(new Runnable() {
		@Override
		public void run() {
			panConnectTableEdit.refreshCmbConnectNameAndTable();
			rw.readPscs0();
			cmbConnectName.autoLoad = false;
			cmbConnectName.setSelectedItem(rw.getCONNECTNAME());
		}
	}).start();
	
	// The model label shows, and the output-off checkbox hides, only when versionDevelog is
	// exactly "V2.1.6".
	cpts.labStbModel.setVisible(versionDevelog.equals("V2.1.6") ? true:false);
	cpts.chkOutputOff.setVisible(versionDevelog.equals("V2.1.6") ? false:true);
	cpts.labStbMaxV.setVisible(false);
	cpts.labStbMaxC.setVisible(false);
	
	}

}
