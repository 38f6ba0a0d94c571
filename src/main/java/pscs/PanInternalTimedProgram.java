/*
 * A Swing panel that edits a 20-step power supply program, where each row holds a step number, a
 * voltage, a current and an H:mm:ss duration. TableModelE serves the table straight from
 * tableITP_data and the tableITP_FieldName header array, so writing through the table changes
 * those arrays. A slider popup and a time spinner write values back into the selected cell through
 * MyChangeListener. CellRendererITP colours values against the supply's limits. The buttons only
 * raise request flags on pscs.app. initUI builds the table before calling refreshLanguage, which
 * sets header values on the table's columns.
 */
package pscs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.ParseException;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerDateModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class PanInternalTimedProgram extends JPanel {
	private static final long serialVersionUID = 1L;
	
	/**
	 * The popup slider works in integers, so its value is the cell value multiplied by a format
	 * factor and divided back out in MyChangeListener.
	 */
	JSlider sliCell = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);
	JPopupMenu pop   = new JPopupMenu();
	JPopupMenu popTime = new JPopupMenu();
	/**
	 * Date model shared by the time spinner; the listeners set its value to show or clamp the
	 * cell's time.
	 */
	SpinnerDateModel sdmHMS = new SpinnerDateModel();
	JSpinner spnHMS = null;
	JSpinner.DateEditor sjde = null;
	
	FrmPSCS pscs = null;
	
	/**
	 * Backing rows for TableModelE: step label, voltage, current and time text.
	 */
	Object[][] tableITP_data = null;
	String[]   tableITP_FieldName = {"Step", "Voltage(V)", "Current(A)", "Time"};
	public JTable table = null;
	
	public MyButton butRun = new MyButton("Run"); 
	public MyButton butClear = new MyButton("Clear Table");
	public MyButton butRead = new MyButton("Read From PS");
	public MyButton butSave = new MyButton("Save To PS");
	
	/**
	 * Leading hour digit of the last time the spinner wrote. It decides whether a spin beyond a
	 * single-digit hour wraps to 0:00:00 or stops at 9:59:59.
	 */
	int hourLast = 0;
	
	public PanInternalTimedProgram(FrmPSCS frm) {
		this.setName("ITP");
		pscs = frm;
		
		// The row count set here, 20, is what getRowCount returns, and clearTable assumes the same
		// count.
		tableITP_data = new Object[][] {
				{"1",  frm.app.numberFormat1.format(0.0D), frm.app.numberFormat1.format(0.0D), "0:00:00"},
				{"2",  frm.app.numberFormat1.format(0.0D), frm.app.numberFormat1.format(0.0D), "0:00:00"},
				{"3",  frm.app.numberFormat1.format(0.0D), frm.app.numberFormat1.format(0.0D), "0:00:00"},
				{"4",  frm.app.numberFormat1.format(0.0D), frm.app.numberFormat1.format(0.0D), "0:00:00"},
				{"5",  frm.app.numberFormat1.format(0.0D), frm.app.numberFormat1.format(0.0D), "0:00:00"},
				{"6",  frm.app.numberFormat1.format(0.0D), frm.app.numberFormat1.format(0.0D), "0:00:00"},
				{"7",  frm.app.numberFormat1.format(0.0D), frm.app.numberFormat1.format(0.0D), "0:00:00"},
				{"8",  frm.app.numberFormat1.format(0.0D), frm.app.numberFormat1.format(0.0D), "0:00:00"},
				{"9",  frm.app.numberFormat1.format(0.0D), frm.app.numberFormat1.format(0.0D), "0:00:00"},
				{"10", frm.app.numberFormat1.format(0.0D), frm.app.numberFormat1.format(0.0D), "0:00:00"},
				{"11", frm.app.numberFormat1.format(0.0D), frm.app.numberFormat1.format(0.0D), "0:00:00"},
				{"12", frm.app.numberFormat1.format(0.0D), frm.app.numberFormat1.format(0.0D), "0:00:00"},
				{"13", frm.app.numberFormat1.format(0.0D), frm.app.numberFormat1.format(0.0D), "0:00:00"},
				{"14", frm.app.numberFormat1.format(0.0D), frm.app.numberFormat1.format(0.0D), "0:00:00"},
				{"15", frm.app.numberFormat1.format(0.0D), frm.app.numberFormat1.format(0.0D), "0:00:00"},
				{"16", frm.app.numberFormat1.format(0.0D), frm.app.numberFormat1.format(0.0D), "0:00:00"},
				{"17", frm.app.numberFormat1.format(0.0D), frm.app.numberFormat1.format(0.0D), "0:00:00"},
				{"18", frm.app.numberFormat1.format(0.0D), frm.app.numberFormat1.format(0.0D), "0:00:00"},
				{"19", frm.app.numberFormat1.format(0.0D), frm.app.numberFormat1.format(0.0D), "0:00:00"},
				{"20", frm.app.numberFormat1.format(0.0D), frm.app.numberFormat1.format(0.0D), "0:00:00"}  
			};
		
		setLayout(new BorderLayout());
		setBorder(new EmptyBorder(10, 10, 10, 10));

		initUI();
	}
	
	protected void initUI() {
		sliCell.setOpaque(false);
		pop.setBackground(Color.WHITE);
		pop.setBorder(new EmptyBorder(0, 0, 0, 0));
		pop.add(sliCell);
		
		popTime.setBorder(new EmptyBorder(0, 0, 0, 0));
		Date dt = null;
		try {
			// If parsing fails, dt stays null and that null is passed on to the model.
			dt = pscs.timeFormat.parse("0:00:00");
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		sdmHMS.setValue(dt);
		spnHMS = new JSpinner(sdmHMS);
		sjde = new JSpinner.DateEditor(spnHMS, "H:mm:ss");
		spnHMS.setEditor(sjde);
		spnHMS.setPreferredSize(new Dimension(75, 22));
		popTime.add(spnHMS);
		
		// The model reads and writes tableITP_data in place rather than copying it.
		TableModelE tableITP_dtm = new TableModelE();
		table = new JTable(tableITP_dtm);		
		// Voltage and current share one editor class, and the time column gets its own H:mm:ss
		// editor.
		table.getColumnModel().getColumn(1).setCellEditor(new TableCellEditor_TxtSli(pscs));
		table.getColumnModel().getColumn(2).setCellEditor(new TableCellEditor_TxtSli(pscs));
		table.getColumnModel().getColumn(3).setCellEditor(new TableCellEditor_HMS(pscs));
		
		table.getColumnModel().getColumn(0).setMaxWidth(60);
		table.getColumnModel().getColumn(3).setMaxWidth(80);
		
		// With row selection off, getSelectedRow and getSelectedColumn together name a single
		// cell, which the listeners use as the edit target.
		table.setRowSelectionAllowed(false);
		table.setRowHeight(20); 
		table.setGridColor(pscs.ps.gridLineColor);
		table.setShowGrid(true);
		
		//设置各列的渲染器（字体颜色）
		for (int i = 0; i < table.getColumnCount(); i++) {
			// Each column gets its own renderer instance, and the renderer branches on the column
			// index.
			table.getColumn(table.getColumnName(i)).setCellRenderer(new CellRendererITP());
		}
		
		JPanel palButtonTab = new JPanel(new BorderLayout());
		palButtonTab.setBorder(new EmptyBorder(10, 30, 0, 30));
		
		JPanel palButtonTab1R_W = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		JPanel palButtonTab1R_C = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 0));
		JPanel palButtonTab1R_E = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		
		palButtonTab1R_W.add(butRun);
		palButtonTab1R_C.add(butRead);
		palButtonTab1R_C.add(butSave);
		palButtonTab1R_E.add(butClear, BorderLayout.EAST);
		
		palButtonTab.add(palButtonTab1R_W, BorderLayout.WEST);
		palButtonTab.add(palButtonTab1R_C);
		palButtonTab.add(palButtonTab1R_E, BorderLayout.EAST);	
	
		// This must run after the table exists, because refreshLanguage sets header values on its
		// column model.
		refreshLanguage();
		
		this.add(new JScrollPane(table));
		this.add(palButtonTab, BorderLayout.SOUTH);		
		
		// Listeners are attached last, after spnHMS and the buttons have been created.
		listener();
	}
	
	protected void listener() {
		sliCell.addChangeListener(new MyChangeListener());
		spnHMS.addChangeListener(new MyChangeListener());
		
		butRun.addActionListener(new MyActionListener());
		butRead.addActionListener(new MyActionListener());
		butSave.addActionListener(new MyActionListener());
		butClear.addActionListener(new MyActionListener());
		
		table.getModel().addTableModelListener(new TableModelListener(){
			public void tableChanged(TableModelEvent e) {
			}
		});
	}
	
	/**
	 * Writing the translated names into tableITP_FieldName also changes what
	 * TableModelE.getColumnName returns.
	 */
	public void refreshLanguage() {
		tableITP_FieldName[0] = pscs.lang.getString("Lang_Step");
		tableITP_FieldName[1] = pscs.lang.getString("Lang_Voltage") + "(V)";
		tableITP_FieldName[2] = pscs.lang.getString("Lang_Current") + "(A)";
		tableITP_FieldName[3] = pscs.lang.getString("Lang_Time");
		
		table.getColumnModel().getColumn(0).setHeaderValue(tableITP_FieldName[0]);
		table.getColumnModel().getColumn(1).setHeaderValue(tableITP_FieldName[1]);
		table.getColumnModel().getColumn(2).setHeaderValue(tableITP_FieldName[2]);
		table.getColumnModel().getColumn(3).setHeaderValue(tableITP_FieldName[3]);
		
		// The run button's label reflects the internal program's state: it reads Stop while it runs
		// and Run otherwise.
		if (pscs.isITP_Runing() == false) {
			butRun.setText(pscs.lang.getString("Lang_Run"));
		} else {
			butRun.setText(pscs.lang.getString("Lang_Stop"));
		}
		butRead.setText(pscs.lang.getString("Lang_Read_From_PS"));
		butSave.setText(pscs.lang.getString("Lang_Save_To_PS"));
		butClear.setText(pscs.lang.getString("Lang_Clear_Table"));
	}
	
	class MyChangeListener implements ChangeListener {
		public void stateChanged(ChangeEvent event) {
			if (event.getSource().equals(sliCell)) {
				if (table.getSelectedColumn() == 1) {
					// The slider integer is divided by the setting factor and then formatted. For
					// example, a factor of 100 with a slider value of 1234 gives 12.34.
					float f1 = (float)((JSlider)event.getSource()).getValue() / pscs.ps.getVoltFormatSetting();
					String s = pscs.ps.getDecimalFormat(pscs.ps.getVoltFormatSetting()).format(f1);
					table.setValueAt(s, table.getSelectedRow(), table.getSelectedColumn());
				} else if (table.getSelectedColumn() == 2) {
					float f1 = (float)((JSlider)event.getSource()).getValue() / pscs.ps.getCurrFormatSetting();
					String s = pscs.ps.getDecimalFormat(pscs.ps.getCurrFormatSetting()).format(f1);
					table.setValueAt(s, table.getSelectedRow(), table.getSelectedColumn());
				}
			} else {
				// The spinner branch keeps the time column within 0:00:00 to 9:59:59 so that the
				// hour is always a single digit.
				int r = table.getSelectedRow(), c = table.getSelectedColumn();
				
				String str1 = "";
				Date date1 = (Date)spnHMS.getValue();
				int h = date1.getHours();
				// An hour above 9 comes from spinning past the range. If the last hour was 0, it
				// was a downward wrap, so the value stays at 0:00:00. If the last hour was 9, for
				// example spinning up from 9:59:59 to 10:00:00, it is clamped at 9:59:59.
				if (h > 9) {
					if (hourLast == 0) {
						str1 = "0:00:00";
					} else {
						str1 = "9:59:59";
					}	
				} else {
					str1 = pscs.timeFormat.format(date1);
					// A formatted result of 12:00:00 is stored as 0:00:00.
					if (str1.equals("12:00:00")) {
						str1 = "0:00:00";
					} 
				}
				
				table.setValueAt(str1, r, c);
				
				Date date2 = null;
				try {
					date2 = pscs.timeFormat.parse(str1);
				} catch (ParseException e) {}
				// The model is reset to the clamped value so the spinner stops at the same time as
				// the cell.
				sdmHMS.setValue(date2);
				spnHMS = new JSpinner(sdmHMS);
				
				// str1 is always H:mm:ss with one hour digit, so its first character is the hour
				// from 0 to 9.
				hourLast = func.getInt(str1.substring(0, 1));
			}
		}
	}
	
	class MyActionListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			// Each button only sets a flag on pscs.app; no data is exchanged with the supply in
			// this listener.
			if (event.getSource().equals(butRun)) {
				pscs.app.isRunITP = true;
			} else if (event.getSource().equals(butRead)) {
				// The table is zeroed before the read flag is raised.
				clearTable();
				pscs.app.isReadProgram = true;
			} else if (event.getSource().equals(butSave)) {
				pscs.app.isSaveProgram = true;
			} else if (event.getSource().equals(butClear)) {
				clearTable(); 
				pscs.cpts.txtDescI.setText("");
			}
		}
		
		/**
		 * Assumes exactly 20 rows, matching tableITP_data. Columns 1 and 2 get Float values here,
		 * while the constructor fills them with Strings.
		 */
		void clearTable() {
			for (int i = 0; i < 20; i++) {
				table.setValueAt(0.0f, i, 1);
				table.setValueAt(0.0f, i, 2);
				table.setValueAt("0:00:00", i, 3);	
			}
			table.repaint();
		}
	}
	
	class CellRendererITP extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// The step column is drawn with a fresh centred label, in alternating greys for odd
			// and even rows.
			if (column == 0) { 
				JLabel cpt = new JLabel((String)value);
				cpt.setOpaque(true);
				cpt.setHorizontalAlignment(JLabel.CENTER);
				cpt.setBackground(row % 2 == 1 ? new Color(229,229,229) : new Color(242,242,242));
				return cpt;
			} else if (column != 1 && column != 2 && column != 3) {
				return null;
			}
			
			//判断时间归零真实行数
			int inactiveRow = 20;
			for (int r = 0; r < table.getRowCount(); r++) {
				if (table.getValueAt(r, 3).toString().equals("0:00:00")) {
					inactiveRow = r;
					break;
				}
			}
			
			//默认绿字
			Color color = new Color(0,127,0);
			float flo1 = 0.0f, flo2 = 0.0f;
			
			//真实时间归零行及其下面的行以黑色显示
			if (row >= inactiveRow) {
				color = Color.BLACK;
				flo1 = func.getFloat(value.toString());
			} else if (column == 1) {//真实时间归零行上面的电压列超限时以红色显示，否则绿色
				flo1 = func.getFloat(value.toString());
				// A voltage is red if it exceeds the upper limit, or if voltage times the row's
				// current exceeds the maximum power. For example, 20 V with 6 A gives 120, which
				// is red against a maximum of 100.
				if (flo1 > pscs.ps.getUwl().getVolt()) {
					color = Color.red;
				} else {
					flo2 = func.getFloat(table.getValueAt(row, 2).toString());
					if ((flo1 * flo2) > pscs.ps.getMaxPower()) {
						color = Color.red;
					}
				}
			} else if (column == 2) {//真实时间归零行上面的电流列超限时以红色显示，否则绿色
				flo1 = func.getFloat(value.toString());
				// The current check mirrors the voltage check, using the current limit and the
				// product with the row's voltage.
				if (flo1 > pscs.ps.getUwl().getCurr()) {
					color = Color.red;
				} else {
					flo2 = func.getFloat(table.getValueAt(row, 1).toString());
					if ((flo1 * flo2) > pscs.ps.getMaxPower()) {
						color = Color.red;
					}
				}
			}
			
			// The foreground is set on every call because DefaultTableCellRenderer returns itself
			// for every cell.
			this.setForeground(color);
			if (column == 1 || column == 2) {
				// Voltage and current are reformatted at display precision from flo1, which every
				// branch parses for these columns. The time column keeps its original text.
				value = pscs.ps.getDecimalFormat(column == 1 ? pscs.ps.getVoltFormatDisplay() : pscs.ps.getCurrFormatDisplay()).format(flo1);
			}
			
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
					row, column);
		}
	}
	
	/**
	 * Handles a double-click by opening the slider popup over voltage or current cells, or the
	 * spinner popup over time cells.
	 */
	class fgMouseListener implements MouseListener {

		@Override
		public void mouseClicked(MouseEvent event) {
			//double click
			if (event.getClickCount() == 2) {
				int i = table.getSelectedColumn();
				
				// getSelectedColumn returns -1 when nothing is selected, so this also skips the
				// case with no selection. It skips the read-only step column as well.
				if (i <= 0 || i >= table.getColumnCount()) {
					return;
				}
				
				if(i == 1 || i == 2) {
					float val = func.getFloat(table.getValueAt(table.getSelectedRow(), table.getSelectedColumn()).toString());
					
					if (i == 1) {
						// The slider's maximum is the limit multiplied by the display factor, so
						// that the full slider range covers 0 up to the limit.
						sliCell.setMaximum(Math.round(pscs.ps.getUwl().getVolt() * pscs.ps.getVoltFormatDisplay()));
						sliCell.setValue(Math.round(val * pscs.ps.getVoltFormatDisplay()));
					} else {
						sliCell.setMaximum(Math.round(pscs.ps.getUwl().getCurr() * pscs.ps.getCurrFormatDisplay()));
						sliCell.setValue(Math.round(val * pscs.ps.getCurrFormatDisplay()));
					}
					
					int r = table.getSelectedRow(), c = table.getSelectedColumn();
					// The slider is 41 pixels narrower than the cell, and the popup is shifted 40
					// pixels right, so the left part of the cell stays visible.
					sliCell.setPreferredSize(new Dimension((int)table.getCellRect(r, c, true).getWidth()-41, 16));
					pop.show(table, (int)table.getCellRect(r, c, true).getX() + 40, 
									(int)table.getCellRect(r, c, true).getY()+1);
				} else if (i == 3) {
					Date dt = null;
					int r = table.getSelectedRow(), c = table.getSelectedColumn();
					try {
						// If the cell text does not parse, the popup is not shown and the
						// exception is only printed.
						dt = pscs.timeFormat.parse(table.getValueAt(r, c).toString());
						sdmHMS.setValue(dt);
						spnHMS = new JSpinner(sdmHMS);
						spnHMS.setEditor(new JSpinner.DateEditor(spnHMS, "H:mm:ss"));
						
						popTime.show(table, (int)table.getCellRect(r, c, true).getX() + 50, 
								(int)table.getCellRect(r, c, true).getY());
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void mouseEntered(MouseEvent event) {}

		@Override
		public void mouseExited(MouseEvent event) {}
		
		public void mousePressed(MouseEvent event) {}
		
		public void mouseReleased(MouseEvent event) {}
	}
	
	//表格数据模型
	class TableModelE extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		
		public int getColumnCount() {
			return tableITP_FieldName.length;
		}
	  
		public int getRowCount() {
			return tableITP_data.length;
		}
	  
		public String getColumnName(int col) {
			return tableITP_FieldName[col];
		}
	  
		public Object getValueAt(int row, int col) {
			return tableITP_data[row][col];
		}
	  
		/**
		 * The column class comes from row 0, so voltage and current report String until clearTable
		 * stores Float values there.
		 */
		public Class getColumnClass(int c) {
			return getValueAt(0, c).getClass();
		}
	  
		/**
		 * The step numbers in column 0 are fixed, and every other column can be edited.
		 */
		public boolean isCellEditable(int row, int col) {
			if (col > 0) {
				return true;
			} else {
				return false;
			}
		}
	  
		public void setValueAt(Object value, int row, int col) {
			tableITP_data[row][col] = value;
			// The event repaints the changed cell through the table's model listener.
			fireTableCellUpdated(row, col);
		}
	}


}
