/*
 * Builds the waveform-generator panel: tables of per-point voltage, current and time and of A/B/C
 * transit times, range and point-selection radio buttons, a run-cycle field and a run-sequence
 * combo, all above a canvas that plots the selected waveform. Each canvas paint calls
 * ABC.refreshABC to rebuild point coordinates from the tables and combo, creates a BOX for the
 * plot area, then draws either a five-point A/B/C cycle or an SSP-9 chain of points plus a closing
 * point, with a pointer overlay. Moving the mouse marks the nearest point; a left click picks it,
 * a second left click writes the chosen time and voltage back into the tables, and a right click
 * drops the pick. setCpts switches columns, combo items and visible sections between the SSP9XXX
 * serial and the A/B/C layout. The Apply and Run buttons only set flags on frmPSCS.app.
 */
package pscs.wfg;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import pscs.FrmPSCS;
import pscs.MyButton;
import pscs.enums.EnmSerial;
import pscs.func;

/**
 * WaveFormGenerator function panel
 */
public class PanWaveFormGenerator extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Bottom area holding the plot: panCanvas sits inside panWFPS2, whose only job is the padded
	 * border.
	 */
	public JPanel panWFPS = new JPanel(new BorderLayout()); // preset bottom
	private JPanel panWFPS2 = new JPanel(new BorderLayout()); // preset bottom2
	public PanCanvas panCanvas = new PanCanvas();

	public JPanel panTopFuncABC = new JPanel();
	public JPanel panTopABCSelect = new JPanel(new BorderLayout());
	public JPanel panTopRange = new JPanel(new BorderLayout());
	public JPanel panTopTransitTime = new JPanel();
	public JPanel panTopRunCycle = new JPanel();
	public JPanel panTopRunCmbBut = new JPanel();
	public JPanel panTopRun = new JPanel(new BorderLayout());

	public JScrollPane scpanABC = null;
	/**
	 * Column names of tableABC, index i naming table column i. setCpts swaps in a new array for
	 * the SSP9XXX or A/B/C layout, and isCellEditable and refreshABC always read the current one.
	 */
	private String[] fieldNameABC = { "", "A", "B", "C" };
	/**
	 * Column order of tableTime and the initial items of cmbRunWfg; refreshABC finds a transit
	 * time by matching a combo item to one of these names and reading tableTime at that index.
	 */
	private String[] fieldNameTime = { "A-B", "B-A", "A-C", "C-A", "B-C", "C-B" };
	/**
	 * Row 0 holds voltages, row 1 currents and the last row times; the code finds the time row as
	 * getRowCount() - 1, by position from the end.
	 */
	public DefaultTableModel dtmABC = new DefaultTableModel(new Object[][] { { "Voltage(V)", 0f, 0f, 0f },
			{ "Current(A)", 0f, 0f, 0f }, { "Time(S)", 0f, 0f, 0f } }, fieldNameABC) {
		private static final long serialVersionUID = 1L;

		// The class follows the object currently in row 0: Float for the initial numbers, String
		// once a formatted value is written back, and String for added columns, whose cells start
		// as null.
		public Class getColumnClass(int columnIndex) {
			Object obj = getValueAt(0, columnIndex);
			return obj == null ? String.class : obj.getClass();
		}

		// Column 0 holds the row labels and is named "" in the initial header array (" " after a
		// layout switch), so it refuses edits.
		public boolean isCellEditable(int row, int column) {
			if (!fieldNameABC[column].isBlank())
				return true;
			else
				return false;
		}
	};
	public JTable tableABC = new JTable(dtmABC);
	/**
	 * A single row of six transit times, in the order of fieldNameTime, stored as strings.
	 */
	public JTable tableTime = new JTable(new DefaultTableModel(new String[][] { { "0", "0", "0", "0", "0", "0" } },
			fieldNameTime));

	ButtonGroup buttonGroupRange = new ButtonGroup();
	public JRadioButton rbut16 = new JRadioButton("16V/5A");
	public JRadioButton rbut27 = new JRadioButton("27V/3A");
	public JRadioButton rbut36 = new JRadioButton("36V/2.2A");

	/**
	 * Point-selection group; rbutD joins it but is hidden in the constructor, so only A, B and C
	 * can be chosen.
	 */
	ButtonGroup buttonGroupABC = new ButtonGroup();
	public JRadioButton rbutA = new JRadioButton("A");
	public JRadioButton rbutB = new JRadioButton("B");
	public JRadioButton rbutC = new JRadioButton("C");
	public JRadioButton rbutD = new JRadioButton("D");

	public MyButton butSetFuncABC = new MyButton("Apply");
	public MyButton butSetRange = new MyButton("Apply");
	public MyButton butSetABCSelect = new MyButton("Apply");
	public MyButton butSetTransitTime = new MyButton("Apply");

	public JLabel labRunCycle = new JLabel("Running Cycle:");
	public JTextField txtRunCycle = new JTextField("0", 3);

	public MyButton butRunWfg = new MyButton("Run");
	/**
	 * Item text is parsed by position: refreshABC takes the first and last characters of an A/B/C
	 * item as start and end points, and the first two characters of an SSP-9 item such as "10
	 * Port" as the port count.
	 */
	public JComboBox<String> cmbRunWfg = new JComboBox<String>(fieldNameTime);

	/**
	 * Point and pick state shared by the renderer, the canvas paint code and the click handler.
	 */
	private ABC abc = new ABC();
	private Font fontB = new Font(getFont().getFontName(), Font.BOLD, 12);
	/**
	 * Formatter for the time labels under the plot, set up in the constructor.
	 */
	NumberFormat secondsFormat = NumberFormat.getInstance();
	
	/**
	 * Source of the device settings (ps), the connection, flags and font (app) and the language
	 * strings (lang).
	 */
	private FrmPSCS frmPSCS;
	public JPanel panWFG_Top = new JPanel(new BorderLayout());
	
	/**
	 * Builds the A/B/C layout with its initial column names; setCpts switches it to the SSP9XXX
	 * layout when needed. Listeners are registered last, after every component they touch exists.
	 */
	public PanWaveFormGenerator(FrmPSCS frm) {
		this.frmPSCS = frm;
		setName("WFG");
		setLayout(new BorderLayout());
		setBorder(new EmptyBorder(3, 3, 3, 3));

		// for abc gen
		secondsFormat.setMaximumFractionDigits(1);
		secondsFormat.setMinimumFractionDigits(0);

		// The four initial columns get MyCellRenderer so voltage and current cells are formatted
		// and the picked point is coloured; columns added by setCpts get it there.
		tableABC.getColumn(tableABC.getColumnName(0)).setCellRenderer(new MyCellRenderer());
		tableABC.getColumn(tableABC.getColumnName(1)).setCellRenderer(new MyCellRenderer());
		tableABC.getColumn(tableABC.getColumnName(2)).setCellRenderer(new MyCellRenderer());
		tableABC.getColumn(tableABC.getColumnName(3)).setCellRenderer(new MyCellRenderer());

		tableABC.setShowGrid(true);
		tableABC.setGridColor(frm.ps.gridLineColor);
		// Fallback centred renderer for cells with no column renderer of their own, which covers
		// every tableTime column.
		DefaultTableCellRenderer r = new DefaultTableCellRenderer();
		r.setHorizontalAlignment(SwingConstants.CENTER);
		tableABC.setDefaultRenderer(Object.class, r);
		tableTime.setDefaultRenderer(Object.class, r);

		tableABC.setRowSelectionAllowed(false);
		tableTime.setRowSelectionAllowed(false);

		tableTime.setShowGrid(true);
		tableTime.setGridColor(frm.ps.gridLineColor);

		tableABC.setRowHeight(19);
		tableTime.setRowHeight(19);

		tableABC.getTableHeader().setPreferredSize(new Dimension(1, 19));
		tableTime.getTableHeader().setPreferredSize(new Dimension(1, 19));

		tableABC.getColumnModel().getColumn(1).setPreferredWidth(40);
		tableABC.getColumnModel().getColumn(2).setPreferredWidth(40);
		tableABC.getColumnModel().getColumn(3).setPreferredWidth(40);

		buttonGroupRange.add(rbut16);
		buttonGroupRange.add(rbut27);
		buttonGroupRange.add(rbut36);

		JPanel panTopRangeCenter = new JPanel(new GridLayout(1, 3));
		JPanel panTopRangeButton = new JPanel();
		panTopRangeCenter.add(rbut16);
		panTopRangeCenter.add(rbut27);
		panTopRangeCenter.add(rbut36);
		panTopRangeButton.add(butSetRange);

		panTopRange.add(panTopRangeCenter);
		panTopRange.add(panTopRangeButton, BorderLayout.EAST);

		buttonGroupABC.add(rbutA);
		buttonGroupABC.add(rbutB);
		buttonGroupABC.add(rbutC);
		buttonGroupABC.add(rbutD);
		rbutD.setVisible(false);

		scpanABC = new JScrollPane(tableABC);
		JScrollPane scpanTime = new JScrollPane(tableTime);
		scpanABC.setPreferredSize(new Dimension(240, 82));
		scpanTime.setPreferredSize(new Dimension(240, 44));

		panTopFuncABC.setBorder(BorderFactory.createCompoundBorder(new TitledBorder(""), new EmptyBorder(3, 3, 3, 3)));
		panTopFuncABC.add(scpanABC);
		panTopFuncABC.add(butSetFuncABC);

		JPanel panTopABCSelectCenter = new JPanel();
		JPanel panTopABCSelectButton = new JPanel();

		panTopABCSelectCenter.setBorder(new EmptyBorder(7, 0, 0, 0));
		panTopABCSelectCenter.add(rbutA);
		panTopABCSelectCenter.add(rbutB);
		panTopABCSelectCenter.add(rbutC);
		panTopABCSelectButton.add(butSetABCSelect);

		panTopABCSelect.add(panTopABCSelectCenter);
		panTopABCSelect.add(panTopABCSelectButton, BorderLayout.EAST);

		panTopTransitTime.add(scpanTime);
		panTopTransitTime.add(butSetTransitTime);

		panTopRun.add(panTopRunCycle, BorderLayout.NORTH);
		panTopRun.add(panTopRunCmbBut, BorderLayout.SOUTH);
		panTopRunCycle.add(labRunCycle);
		panTopRunCycle.add(txtRunCycle);
		panTopRunCmbBut.add(cmbRunWfg);
		panTopRunCmbBut.add(butRunWfg);

		// Two stacked columns of sections side by side, then an empty panel.
		panWFG_Top.setLayout(new BoxLayout(panWFG_Top, BoxLayout.X_AXIS));
		JPanel panWFG_TopL1 = new JPanel(null);
		JPanel panWFG_TopL2 = new JPanel(null);
		panWFG_TopL1.setLayout(new BoxLayout(panWFG_TopL1, BoxLayout.Y_AXIS));
		panWFG_TopL2.setLayout(new BoxLayout(panWFG_TopL2, BoxLayout.Y_AXIS));
		panWFG_Top.add(panWFG_TopL1);
		panWFG_Top.add(panWFG_TopL2);
		panWFG_Top.add(new JPanel());
		panWFG_TopL1.add(panTopFuncABC);
		panWFG_TopL1.add(panTopTransitTime);
		panWFG_TopL2.add(panTopRange);
		panWFG_TopL2.add(panTopABCSelect);
		panWFG_TopL2.add(panTopRun);

		panWFPS2.setBorder(new EmptyBorder(5, 6, 6, 6));
		panWFPS.add(panWFPS2);
		panWFPS2.add(panCanvas);
		panCanvas.repaint();

		add(panWFG_Top, BorderLayout.NORTH);
		add(panWFPS);

		Listeners();
	}

	/**
	 * Reconfigures the panel for the connected serial: SSP9XXX gets ten numbered point columns and
	 * port-count items, anything else gets the A/B/C columns, the transit-time table and the
	 * transition items. Calling it again in the same mode adds or removes no further columns,
	 * since columns are only added up to index 10 or cut to four.
	 */
	public void setCpts() {
		// The layout follows the connection's serial, while the canvas and renderer choose by
		// ps.getModel() starting with "SSP-9".
		if (frmPSCS.app.currConnect.getSerial() == EnmSerial.SSP9XXX) {
			fieldNameABC = new String[] { " ", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" };
			panTopTransitTime.setVisible(false);
			// Emptying and refilling the combo fires its action listener, but repaint only queues
			// a paint, so refreshABC later sees the refilled list rather than an empty one.
			cmbRunWfg.removeAllItems();
			for (int idx = 2; idx <= 10; idx++)
				cmbRunWfg.addItem((idx + " Port"));
			// Adds columns only up to index 10, eleven in all, named from the new fieldNameABC.
			if (tableABC.getColumnCount() < 11) {
				for (int col = tableABC.getColumnCount(); col <= 10; col++)
					dtmABC.addColumn(fieldNameABC[col]);
			}
			// Every column gets a fresh MyCellRenderer, because columns added just above start
			// with the default renderer.
			for (int col = 0; col < tableABC.getColumnCount(); col++) {
				tableABC.getColumnModel().getColumn(col).setCellRenderer(new MyCellRenderer());
			}
			// Only the header text changes here; the model names come from addColumn or the
			// initial array.
			for (int column = 0; column < tableABC.getColumnCount(); column++) {
				tableABC.getColumnModel().getColumn(column).setHeaderValue(fieldNameABC[column]);
			}
			panTopABCSelect.setVisible(false);
			scpanABC.setPreferredSize(new Dimension(460, 82));
			panWFG_Top.setPreferredSize(new Dimension(200, 150));
			panTopFuncABC.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), frmPSCS.lang.getString("Lang_Setting"), TitledBorder.LEFT,
					TitledBorder.TOP, frmPSCS.app.font));
		} else {
			fieldNameABC = new String[] { " ", "A", "B", "C" };
			panTopTransitTime.setVisible(true);
			cmbRunWfg.removeAllItems();
			for (int idx = 0; idx < fieldNameTime.length; idx++) {
				cmbRunWfg.addItem(fieldNameTime[idx]);
			}
			// Truncates to the label column plus A, B and C, discarding the SSP-9 columns and
			// their values.
			dtmABC.setColumnCount(4);
			for (int col = 0; col < tableABC.getColumnCount(); col++) {
				tableABC.getColumnModel().getColumn(col).setCellRenderer(new MyCellRenderer());
			}
			for (int column = 0; column < tableABC.getColumnCount(); column++) {
				tableABC.getColumnModel().getColumn(column).setHeaderValue(fieldNameABC[column]);
			}
			panTopABCSelect.setVisible(true);
			scpanABC.setPreferredSize(new Dimension(240, 82));
			panWFG_Top.setPreferredSize(new Dimension(200, 200));
			panTopFuncABC.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), frmPSCS.lang.getString("Lang_Setting_Func_ABC"), TitledBorder.LEFT,
					TitledBorder.TOP, frmPSCS.app.font));
			// With only two rows, the current row is restored at index 1, since MouseMove and the
			// renderer read row 1 as current and the last row as time.
			if (tableABC.getRowCount() == 2) {
				dtmABC.insertRow(1, new String[] { frmPSCS.lang.getString("Lang_Current") + "(A)", "0", "0", "0" });
				scpanABC.setPreferredSize(new Dimension(240, 82));
			}

		}
		// Reapplied after every switch, giving the label column at least 80 pixels.
		tableABC.getColumnModel().getColumn(0).setMinWidth(80);
	}

	/**
	 * Registers all listeners; called once from the constructor.
	 */
	void Listeners() {
		butSetFuncABC.addActionListener(new ButActionListener("butSetFuncABC"));
		butSetRange.addActionListener(new ButActionListener("butSetRange"));
		butSetABCSelect.addActionListener(new ButActionListener("butSetABC_Select"));
		butSetTransitTime.addActionListener(new ButActionListener("butSetTransitTime"));
		butRunWfg.addActionListener(new ButActionListener("butRun"));

		// A new sequence changes the start and end points, so the plot is redrawn.
		cmbRunWfg.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				panCanvas.repaint();
			}
		});
		txtRunCycle.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
				// Only an upper bound is applied, when focus leaves the field: 1500 becomes 999.
				if (func.getInt(txtRunCycle.getText()) > 999) {
					txtRunCycle.setText("999");
				}
			}

			public void focusGained(FocusEvent e) {
			}

		});
		// Typing into a cell that is not being edited starts editing it, and the editor then
		// receives focus with its old text cleared.
		tableABC.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				Component editorComp = tableABC.getEditorComponent();
				if (editorComp == null) {
					tableABC.editCellAt(tableABC.getSelectedRow(), tableABC.getSelectedColumn());
				}
			}

			public void keyReleased(KeyEvent e) {
			}

			public void keyTyped(KeyEvent e) {
				Component editorComp = tableABC.getEditorComponent();
				if (editorComp != null) {
					if (editorComp instanceof JTextField) {
						// Enter is not cleared, so it can commit the edit with the current text.
						if (e.getKeyChar() != '\n') {
							((JTextField) editorComp).setText(null);
						}
					}
					editorComp.requestFocus();
				}

			}
		});
		// Clamps each edited transit time to at most 20 and redraws the plot.
		tableTime.getModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				int row = e.getLastRow();
				int column = e.getColumn();
				int val = 0;
				try {
					val = func.getInt(tableTime.getValueAt(row, column).toString());
					// Writing 20 fires this listener again; that pass reads 20 and writes nothing,
					// so the loop ends. The same 20-second bound is used by MouseMove when a
					// transition is dragged.
					if (val > 20) {
						tableTime.setValueAt(20, row, column);
					}
				} catch (Exception ex) {
					// Any exception while reading or parsing the cell resets it to 0.
					tableTime.setValueAt(0, row, column);
				}
				panCanvas.repaint();
			}
		});

		tableTime.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
			public void columnAdded(TableColumnModelEvent e) {
			}

			public void columnMarginChanged(ChangeEvent e) {
			}

			public void columnMoved(TableColumnModelEvent e) {
			}

			public void columnRemoved(TableColumnModelEvent e) {
			}

			// A fresh CellEditorTxtDataType is installed on the selected column each time the
			// column selection changes.
			public void columnSelectionChanged(ListSelectionEvent e) {
				tableTime.getColumn(tableTime.getColumnName(tableTime.getSelectedColumn())).setCellEditor(new CellEditorTxtDataType(tableTime));
			}
		});
		// Same start-editing and clear-on-type behaviour as on tableABC.
		tableTime.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				Component editorComp = tableTime.getEditorComponent();
				if (editorComp == null) {
					tableTime.editCellAt(tableTime.getSelectedRow(), tableTime.getSelectedColumn());
				}
			}

			public void keyReleased(KeyEvent e) {
			}

			public void keyTyped(KeyEvent e) {
				Component editorComp = tableTime.getEditorComponent();
				if (editorComp != null) {
					if (editorComp instanceof JTextField) {
						if (e.getKeyChar() != '\n') {
							((JTextField) editorComp).setText(null);
						}
					}
					editorComp.requestFocus();
				}

			}
		});
	}

	/**
	 * Maps each button to a boolean on frmPSCS.app by the tag given in Listeners; a tag that
	 * matches none of the branches does nothing. Nothing here sends data or resets the flags.
	 */
	class ButActionListener implements ActionListener {
		private String name;

		public ButActionListener(String name) {
			this.name = name;
		}

		public void actionPerformed(ActionEvent e) {
			if (name.equals("butSetFuncABC")) {
				frmPSCS.app.isSaveFuncABC = true;
			} else if (name.equals("butSetRange")) {
				frmPSCS.app.isSetRangeChannel = true;
			} else if (name.equals("butSetABC_Select")) {
				frmPSCS.app.isSetABC_Select = true;
			} else if (name.equals("butSetTransitTime")) {
				frmPSCS.app.isSaveTransitTime = true;
			} else if (name.equals("butRun")) {
				frmPSCS.app.isRunWFG = true;
			}
		}
	}

	/**
	 * Renderer for tableABC cells: shades columns by whether they belong to the current point set,
	 * formats the voltage and current rows with the device's formats, and colours the picked
	 * point's cells red while a pick is active.
	 */
	class MyCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// Line Color
			if (table.getColumnName(column).equals("") || column > abc.validPoint) {
				// The label column and columns past abc.validPoint get the darker shade pair; with
				// 3 ports, for example, columns 4 to 10 look inactive.
				setBackground(row % 2 == 1 ? new Color(229, 229, 229) : new Color(242, 242, 242));
			} else {
				setBackground(row % 2 == 1 ? new Color(242, 242, 242) : Color.WHITE);
			}

			// Align & column Color
			float f = func.getFloat(value);
			if (column == 0) {
				setHorizontalAlignment(SwingConstants.CENTER);
			} else {
				// The last row is the time row and keeps its raw text; row 0 uses the voltage
				// format and any other row the current format.
				if (row < table.getRowCount() - 1) {
					if (row == 0)
						value = frmPSCS.ps.getDecimalFormat(frmPSCS.ps.getVoltFormatSetting()).format(f);
					else
						value = frmPSCS.ps.getDecimalFormat(frmPSCS.ps.getCurrFormatSetting()).format(f);
				}
				setHorizontalAlignment(SwingConstants.RIGHT);

				// Font Color
				if (abc.isClickDown == true) {
					// In the A/B/C layout the picked point's name gives its column, as a click sets it.
					String picked = frmPSCS.ps.getModel().startsWith("SSP-9") ? null : abc.Point5Name[abc.Click_Index];
					if (row == 0) {
						// SSP-9: point i's voltage is in column i + 1. The closing point (index
						// validPoint) repeats the first, so it lights column 1.
						setForeground((picked != null ? picked.endsWith(table.getColumnName(column)) : column == abc.Click_Index + 1 || (abc.Click_Index == abc.validPoint && column == 1)) ? Color.RED : Color.BLACK);
					} else if (row == tableABC.getRowCount() - 1) {
						// SSP-9: on the time row the picked index is the column itself, since
						// column k holds the time from point k - 1 to point k.
						setForeground((picked != null ? picked.equals(table.getColumnName(column)) : column == abc.Click_Index) ? Color.RED : Color.BLACK);
					} else
						setForeground(Color.BLACK);
				} else
					setForeground(Color.BLACK);
			}
			// Border
			setBorder(hasFocus ? BorderFactory.createLineBorder(Color.GRAY) : new EmptyBorder(0, 2, 0, 2));
			return this;
		}
	}

	/**
	 * Derived plot state: refreshABC rebuilds point coordinates and names from the tables and
	 * combo on every paint, and the canvas code adds the pick state in isClickDown, Click_Index,
	 * presetX and presetY.
	 */
	class ABC {
		public boolean MouseInBoxSide = false;
		int[] ABC_Defer = new int[3];
		/**
		 * Copy of the six transit times, refreshed by refreshABC.
		 */
		int[] A_B_Defer = new int[6];
		/**
		 * Entry [i][0] holds the voltage of A, B or C (i = 0..2), copied from row 0 of tableABC.
		 */
		float[][] ABC_Set = new float[4][2];
		String ABC_Select = "";

		/**
		 * The five A/B/C plot points as {seconds, volts}: start, end of the ramp to the end point,
		 * end of the dwell, end of the ramp back, and the close.
		 */
		float[][] Point5_XY = new float[5][2];
		/**
		 * SSP-9 points as {seconds, volts}: up to ten ports plus a closing point that repeats the
		 * first voltage.
		 */
		float[][] Point_XY = new float[11][2];
		/**
		 * Names shown for the five points, for example A, A-C, C, C-A, A.
		 */
		String[] Point5Name = new String[5];
		/**
		 * Point labels for SSP-9; refreshABC overwrites the first validPoint + 1 entries with "1"
		 * to "n" and a closing "1".
		 */
		String[] PointName = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "A" };

		/**
		 * Index of the closing point: 5 in A/B/C mode and the port count in SSP-9 mode.
		 */
		public int validPoint = 5;
		/**
		 * Total seconds spanned by the x axis; cx and xc scale by it.
		 */
		int xTotal;
		/**
		 * Len1 and Len2 are the time-row values of the start and end columns; Len12 and Len21 are
		 * the start-to-end and end-to-start transit times.
		 */
		int Len1;
		int Len12;
		int Len21;
		int Len2;
		String StrPointStart = "";
		String StrPointEnd = "";

		float ValueStart;
		float ValueEnd;
		/**
		 * Top of the y axis in volts, used by cy and yc.
		 */
		float ValueBoxMax;

		/**
		 * True between the first and second left click on the canvas; while false, MouseMove only
		 * tracks the nearest point in Click_Index.
		 */
		boolean isClickDown;
		int Click_Index;
		int Circle_R = 6;
		/**
		 * Candidate time and voltage of the picked point, set while it is moved and written to the
		 * tables on the second click.
		 */
		int presetX = 0;
		float presetY = 0;

		/**
		 * Recomputes the plot from the tables and combo. It runs at the start of each paint, so
		 * every draw and the mouse helpers use fresh coordinates.
		 */
		void refreshABC() {
			boolean foundLen12 = false, foundLen21 = false;
			// For an item such as "A-C" the start is "A" and the end "C"; for "3 Port" they are
			// "3" and "t", which match no A/B/C column.
			StrPointStart = cmbRunWfg.getSelectedItem().toString().trim().substring(0, 1);
			StrPointEnd = cmbRunWfg.getSelectedItem().toString().substring(cmbRunWfg.getSelectedItem().toString().length() - 1);
			// reference
			if (ValueStart > ValueEnd)
				ValueBoxMax = ValueStart;
			else
				ValueBoxMax = ValueEnd;
			// The axis top is the larger of ValueStart and ValueEnd as left by the previous
			// refresh, since they are reloaded only below; the UWL voltage raises it further when
			// it is higher.
			if (frmPSCS.ps.getUwl().getVolt() > ValueBoxMax)
				ValueBoxMax = frmPSCS.ps.getUwl().getVolt();
			// Start and end voltages first come from ABC_Set as cached by the previous call; the
			// value loop further down overwrites them from row 0.
			if (StrPointStart.equals("A"))
				ValueStart = ABC_Set[0][0];
			else if (StrPointStart.equals("B"))
				ValueStart = ABC_Set[1][0];
			else
				ValueStart = ABC_Set[2][0];
			if (StrPointEnd.equals("A"))
				ValueEnd = ABC_Set[0][0];
			else if (StrPointEnd.equals("B"))
				ValueEnd = ABC_Set[1][0];
			else
				ValueEnd = ABC_Set[2][0];

			// Max X
			for (int i = 1; i <= 3; i++) {
				// Len1 and Len2 come from the time row of the start and end columns, checking only
				// columns 1 to 3. With "A-C" and times A = 6 and C = 4, Len1 = 6 and Len2 = 4.
				if (StrPointStart.equals(fieldNameABC[i]))
					Len1 = (int) func.getFloat(tableABC.getValueAt(tableABC.getRowCount() - 1, i).toString());
				else if (StrPointEnd.equals(fieldNameABC[i]))
					Len2 = (int) func.getFloat(tableABC.getValueAt(tableABC.getRowCount() - 1, i).toString());
			}

			// Len12 is set only if the reverse item (end-start) exists in the combo, and it is
			// read from the tableTime column named by the selected item; for "A-C" it is the A-C
			// time.
			for (int i = 0; i < cmbRunWfg.getItemCount(); i++) {
				if (StrPointEnd.equals(cmbRunWfg.getItemAt(i).trim().subSequence(0, 1)) && StrPointStart.equals(cmbRunWfg.getItemAt(i).substring(cmbRunWfg.getItemAt(i).length() - 1))) {
					String strRunABC = cmbRunWfg.getItemAt(cmbRunWfg.getSelectedIndex()).trim();
					for (int j = 0; j < 6; j++) {
						if (fieldNameTime[j].equals(strRunABC)) {
							Len12 = func.getInt(tableTime.getValueAt(0, j).toString());
							foundLen12 = true;
							break;
						}
					}
					if (foundLen12)
						break;
				}
			}

			// Len21 is the tableTime value of the reverse item itself; for "A-C" it is the C-A
			// time.
			for (int i = 0; i < cmbRunWfg.getItemCount(); i++) {
				if (StrPointEnd.equals(cmbRunWfg.getItemAt(i).trim().subSequence(0, 1)) && StrPointStart.equals(cmbRunWfg.getItemAt(i).substring(cmbRunWfg.getItemAt(i).length() - 1))) {
					for (int j = 0; j < 6; j++) {
						if (fieldNameTime[j].equals(cmbRunWfg.getItemAt(i).trim())) {
							Len21 = func.getInt(tableTime.getValueAt(0, j).toString());
							foundLen21 = true;
							break;
						}
					}
					if (foundLen21)
						break;
				}
			}

			// SSP-9: the port count comes from the first two characters of the item, so "10 Port"
			// gives 10 and "3 Port" gives 3.
			if (frmPSCS.ps.getModel().startsWith("SSP-9")) {
				String val = cmbRunWfg.getSelectedItem().toString().substring(0, 2).trim();
				validPoint = func.getInt(val);
				for (int i = 1; i <= validPoint; i++)
					PointName[i - 1] = "" + i;
				// The closing point is labelled like the first one.
				PointName[validPoint] = PointName[0];
				// The renderer shades columns by validPoint, so tableABC is redrawn.
				tableABC.repaint();
			} else {
				// A/B/C: capping Len12 at Len2 and Len21 at Len1 keeps point 1 no later than point
				// 2 and point 3 no later than point 4; the cycle lasts Len1 + Len2.
				validPoint = 5;
				if (Len12 > Len2)
					Len12 = Len2;
				if (Len21 > Len1)
					Len21 = Len1;
				xTotal = Len1 + Len2;
			}

			// Value & Defer
			for (int i = 0; i < 6; i++) {
				// The first three passes load the A, B and C voltages and pick out the start and
				// end values; all six passes copy transit times into A_B_Defer.
				if (i < 3) {
					ABC_Set[i][0] = func.getFloat(tableABC.getValueAt(0, i + 1).toString());
					if (StrPointStart.equals(fieldNameABC[i + 1]))
						ValueStart = ABC_Set[i][0];
					else if (StrPointEnd.equals(fieldNameABC[i + 1]))
						ValueEnd = ABC_Set[i][0];
				}
				A_B_Defer[i] = func.getInt(tableTime.getValueAt(0, i).toString());
			}

			// SSP-9 x values are running sums of the time row, with point k at the sum of columns
			// 1..k. With 3 ports and times 2, 3 and 4, the points sit at 0, 2 and 5 and the
			// closing point at 9, which becomes xTotal.
			if (frmPSCS.ps.getModel().startsWith("SSP-9")) {
				int s = 0;
				for (int column = 1; column <= validPoint; column++) {
					Point_XY[column - 1][0] = s;
					Point_XY[column - 1][1] = func.getFloat(tableABC.getValueAt(0, column));
					s += func.getInt(tableABC.getValueAt(tableABC.getRowCount() - 1, column));
				}
				Point_XY[validPoint][0] = s;
				Point_XY[validPoint][1] = Point_XY[0][1];
				xTotal = s;
			} else {
				// X
				Point5_XY[0][0] = 0;
				// Example with Len1 = 6, Len2 = 4, Len12 = 2 and Len21 = 3: x = 0, 2, 4, 7, 10, so
				// the end voltage holds from 2 s to 4 s and the start voltage from 7 s to 10 s.
				Point5_XY[1][0] = Len12;
				Point5_XY[2][0] = Len2;
				Point5_XY[3][0] = Len2 + Len21;
				Point5_XY[4][0] = xTotal;
			}

			// Y
			Point5_XY[0][1] = ValueStart;
			// Point 0 and points 3 and 4 sit at the start voltage, points 1 and 2 at the end
			// voltage.
			Point5_XY[1][1] = ValueEnd;
			Point5_XY[2][1] = ValueEnd;
			Point5_XY[3][1] = ValueStart;
			Point5_XY[4][1] = ValueStart;

			// Name
			Point5Name[0] = abc.StrPointStart;
			// Single-letter names mark dwell points and hyphenated names mark ramps; the click
			// handler and MouseMove tell them apart by length.
			Point5Name[1] = abc.StrPointStart + "-" + abc.StrPointEnd;
			Point5Name[2] = abc.StrPointEnd;
			Point5Name[3] = abc.StrPointEnd + "-" + abc.StrPointStart;
			Point5Name[4] = abc.StrPointStart;
		}
	}

	/**
	 * Plot surface: tracks the pointer, paints through print or printSSP9, and turns two left
	 * clicks into a table edit.
	 */
	public class PanCanvas extends JPanel {
		private static final long serialVersionUID = 1L;
		/**
		 * Plot geometry from the latest paint; cx, cy, xc, yc and the click handler all use it.
		 */
		private BOX box;
		private int mouseX, mouseY;

		public PanCanvas() {
			// Every pointer move stores the position and repaints, which reruns refreshABC and the
			// pointer overlay.
			addMouseMotionListener(new MouseMotionListener() {
				public void mouseDragged(MouseEvent e) {
				}

				public void mouseMoved(MouseEvent e) {
					mouseX = e.getX();
					mouseY = e.getY();
					repaint();
				}
			});
			addMouseListener(new MouseListener() {
				public void mouseClicked(MouseEvent e) {
					// Click.
					try {
						// Ends any open cell edit first; getCellEditor() returns null when no edit
						// is active, so that exception is ignored.
						tableABC.getCellEditor().stopCellEditing();
					} catch (NullPointerException ex) {
					}
					try {
						tableTime.getCellEditor().stopCellEditing();
					} catch (NullPointerException ex) {
					}
					// Canvas edits are refused while the ABC select button is disabled.
					if (butSetABCSelect.isEnabled() == false)
						return;
					// The modifiers are compared with ==, so a click with Shift, Ctrl or Alt held
					// matches neither branch.
					if (e.getModifiers() == MouseEvent.BUTTON1_MASK) {

						// Second click: writes presetX and presetY into the tables before the pick
						// is released.
						if (abc.isClickDown) {
							// model
							if (frmPSCS.ps.getModel().startsWith("SSP-9") == false) {
								// The last character of the point name gives the column whose
								// voltage changes: "A-C" edits C and "A" edits A.
								String pointName = abc.Point5Name[abc.Click_Index].substring(abc.Point5Name[abc.Click_Index].length() - 1);
								for (int i = 1; i <= abc.validPoint; i++) {
									if (pointName.equals(tableABC.getColumnName(i))) {
										tableABC.setValueAt(frmPSCS.app.numberFormat.format(abc.presetY), 0, i);
										// Dwell times are written only while the pointer is inside
										// the box. Point 0's presetX is always 0, so it adds
										// nothing; point 2's x is the end column's time directly;
										// point 4's time is its x minus point 2's x, for example 9
										// - 4 = 5.
										if (mouseX <= box.x2) {
											if (abc.Point5Name[abc.Click_Index].length() == 1) {
												if (abc.Click_Index <= 2) {
													if (abc.Click_Index == 0)
														tableABC.setValueAt(func.getInt(tableABC.getValueAt(tableABC.getRowCount() - 1, i).toString()) + abc.presetX,
																tableABC.getRowCount() - 1, i);
													else
														tableABC.setValueAt(abc.presetX, tableABC.getRowCount() - 1, i);
												} else
													tableABC.setValueAt(abc.presetX - (int) abc.Point5_XY[2][0], tableABC.getRowCount() - 1, i);
											}
										}
										break;
									}
								}
								// Ramps store their duration in tableTime: point 1 as its x, since
								// point 0 is at 0, and point 3 as its x minus point 2's x.
								if (abc.Point5Name[abc.Click_Index].length() > 1) {
									for (int i = 0; i < tableTime.getColumnCount(); i++) {
										if (abc.Point5Name[abc.Click_Index].equals(tableTime.getColumnName(i))) {
											if (abc.Click_Index <= 2)
												tableTime.setValueAt(abc.presetX, 0, i);
											else
												tableTime.setValueAt(abc.presetX - (int) abc.Point5_XY[2][0], 0, i);
											break;
										}
									}
								}
							} else {
								// SSP-9: the voltage goes to column Click_Index + 1, or to column
								// 1 for the closing point; the time goes to column Click_Index as
								// the distance from the previous point, so x 7 after a point at 5
								// stores 2.
								tableABC.setValueAt(frmPSCS.app.numberFormat.format(abc.presetY), 0, abc.Click_Index == abc.validPoint ? 1 : (abc.Click_Index + 1));
								if (abc.Click_Index > 0) {
									tableABC.setValueAt(abc.presetX - (int) abc.Point_XY[abc.Click_Index - 1][0], tableABC.getRowCount() - 1, abc.Click_Index);
								}
							}
						}
						// The first click picks and the second drops.
						abc.isClickDown = !abc.isClickDown;
					} else if (e.getModifiers() == MouseEvent.BUTTON3_MASK) { // Reset
						// A right click cancels the pick without writing.
						abc.isClickDown = false;
					}
					repaint();
				}

				public void mouseEntered(MouseEvent arg0) {
				}

				public void mouseExited(MouseEvent arg0) {
				}

				public void mousePressed(MouseEvent arg0) {
				}

				public void mouseReleased(MouseEvent arg0) {
				}

			});
		}

		/**
		 * Draws the frame and grey background, refreshes the derived data, then hands off to print
		 * or printSSP9 by model name.
		 */
		public void paint(Graphics g) {
			// Out Border
			g.setColor(Color.white);
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
			// Edge
			g.setColor(new Color(150, 150, 150));
			g.drawLine(0, 0, 0, getHeight() - 1);
			g.drawLine(0, 0, getWidth() - 1, 0);
			// Background
			g.setColor(new Color(200, 200, 200));
			g.fillRect(1, 1, getWidth() - 2, getHeight() - 2);
			// Refresh data
			abc.refreshABC();
			if (frmPSCS.ps.getModel().startsWith("SSP-9"))
				printSSP9(g, getWidth(), getHeight(), false);
			else
				print(g, getWidth(), getHeight(), false);
		}

		/**
		 * Seconds to pixels: x1 + round(boxWidth * x / xTotal). With boxWidth 380 and xTotal 10, 4
		 * s lands 152 px right of x1; an xTotal of 0 puts every x at x1.
		 */
		int cx(int x) {
			int offset = 0;
			if (abc.xTotal > 0)
				offset = Math.round((float) box.boxWidth * x / abc.xTotal);
			return offset + box.x1;
		}

		/**
		 * Float version with the same scaling.
		 */
		int cx(float x) {
			int offset = 0;
			if (abc.xTotal > 0)
				offset = Math.round((float) box.boxWidth * x / abc.xTotal);
			return offset + box.x1;
		}

		/**
		 * Volts to pixels, measured up from y2. With boxHeight 220 and ValueBoxMax 11, 5.5 V sits
		 * 110 px above y2; a non-positive ValueBoxMax puts every value on y2.
		 */
		int cy(int y) {
			int offset = 0;
			if (abc.ValueBoxMax > 0)
				offset = Math.round((float) box.boxHeight * y / abc.ValueBoxMax);
			return (box.y2 - offset);
		}

		int cy(float y) {
			int offset = 0;
			if (abc.ValueBoxMax > 0)
				offset = Math.round((float) box.boxHeight * y / abc.ValueBoxMax);
			return (box.y2 - offset);
		}

		/**
		 * Inverse of cx, rounded to whole seconds.
		 */
		int xc(int x) {
			int offset = x - box.x1;
			return Math.round((float) abc.xTotal * offset / box.boxWidth);
		}

		/**
		 * Inverse of cy, rounded to 0.1 V: 110 px above y2 with boxHeight 220 and ValueBoxMax 11
		 * gives 5.5.
		 */
		float yc(int y) {
			int offset = y - box.y2;
			float f = -offset * abc.ValueBoxMax / box.boxHeight;
			f = (float) Math.round(f * 10) / 10;
			return f;
		}

		/**
		 * Pointer overlay for A/B/C. Without a pick it marks the point nearest the pointer; with a
		 * pick it computes presetX and presetY from the pointer under the timing, voltage and
		 * power limits and labels the candidate.
		 */
		void MouseMove(Graphics g) {
			float dist[] = new float[5];
			int x1 = 0, y1 = 0;
			int r = abc.Circle_R; // Circle Radius
			if (!abc.isClickDown) {
				g.setColor(Color.RED);
				abc.Click_Index = 0;
				for (int i = 0; i <= 4; i++) {
					// Distance is |dx| + |dy| in pixels; with <=, a tie goes to the later index.
					dist[i] = Math.abs(mouseX - cx(abc.Point5_XY[i][0])) + Math.abs(mouseY - cy(abc.Point5_XY[i][1]));
					if (dist[i] <= dist[abc.Click_Index])
						abc.Click_Index = i;
				}
				g.drawOval(cx(abc.Point5_XY[abc.Click_Index][0]) - r / 2, cy(abc.Point5_XY[abc.Click_Index][1]) - r / 2, r, r);
				return;
			}

			// Mouse beyond the right side of the box: lengthen the selected point's time
			if (mouseX > box.x2 + 10 && (abc.Click_Index == 2 || abc.Click_Index == 4)) {
				try {
					// The 50 ms pause slows the growth per repaint; it runs inside paint.
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
				Graphics2D g2 = (Graphics2D) g;
				Stroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, new float[] { 1f, 2f }, 1.0f);
				g2.setStroke(stroke);

				g.setColor(new Color(210, 100, 100));
				for (int column = 1; column < tableABC.getColumnCount(); column++) {
					if (abc.Point5Name[abc.Click_Index].equals(tableABC.getColumnName(column))) {
						int row = tableABC.getRowCount() - 1;
						int s = func.getInt(tableABC.getValueAt(row, column).toString());
						if (s < 600)
							tableABC.setValueAt(s + 1, row, column);
						break;
					}
				}
				g.drawLine(box.x2 + 10, 0, box.x2 + 10, getHeight());
				g2.setStroke(new BasicStroke(1.0f));
			}

			// Change Point
			g.setColor(new Color(210, 100, 100));
			g.drawOval(cx(abc.Point5_XY[abc.Click_Index][0]) - r / 2, cy(abc.Point5_XY[abc.Click_Index][1]) - r / 2, r, r); // Point
			g.setColor(Color.RED);

			// presetX starts as the pointer's time, then is clamped by the kind of point.
			abc.presetX = xc(mouseX);
			// insure Point don't move Start or End
			if (abc.Click_Index == 0)
				abc.presetX = 0;
			else if (abc.Click_Index == 1 || abc.Click_Index == 3) {
				// Move Range
				if (mouseX >= box.x2)
					abc.presetX = Math.round(abc.Point5_XY[abc.Click_Index + 1][0]);
				else if (abc.presetX < abc.Point5_XY[abc.Click_Index - 1][0]) // Start
					abc.presetX = Math.round(abc.Point5_XY[abc.Click_Index - 1][0]);
				else if (abc.presetX > abc.Point5_XY[abc.Click_Index + 1][0]) // End
					abc.presetX = Math.round(abc.Point5_XY[abc.Click_Index + 1][0]);
				// Max
				if (abc.presetX - abc.Point5_XY[abc.Click_Index - 1][0] > 20) {
					abc.presetX = (int) (20 + abc.Point5_XY[abc.Click_Index - 1][0]);
				}
			} else if (abc.Click_Index == 2 || abc.Click_Index == 4) {
				// Dwell points past the right edge keep their own x; otherwise they cannot move
				// before the previous point.
				if (mouseX >= box.x2) {
					abc.presetX = Math.round(abc.Point5_XY[abc.Click_Index][0]);
				} else if (abc.presetX < abc.Point5_XY[abc.Click_Index - 1][0]) // Start
					abc.presetX = Math.round(abc.Point5_XY[abc.Click_Index - 1][0]);
			}
			// presetY is the pointer voltage, then clamped to the range from 0 to the UWL voltage.
			abc.presetY = yc(mouseY);
			// buttom zero
			if (abc.presetY < 0)
				abc.presetY = 0;
			// top UWL
			if (abc.presetY > frmPSCS.ps.getUwl().getVolt()) {
				abc.presetY = frmPSCS.ps.getUwl().getVolt();
			}
			// check max power
			String point = abc.StrPointStart;
			if (abc.Click_Index == 1 || abc.Click_Index == 2)
				point = abc.StrPointEnd;
			// The current comes from row 1 of the column whose voltage is edited (the end point
			// for points 1 and 2, the start otherwise), and the voltage is cut to maxPower /
			// current: 100 W at 5 A limits it to 20 V. A current of 0 imposes no limit, since the
			// product is 0.
			float c = func.getFloat(tableABC.getValueAt(1, tableABC.getColumn(point).getModelIndex()).toString());
			if (abc.presetY * c > frmPSCS.ps.getMaxPower()) {
				abc.presetY = frmPSCS.ps.getMaxPower() / c;
			}
			// Draw Strings
			String str = "";
			// Labels show the segment time, measured from the previous point for ramps and from
			// two points back for dwells; point 4 at 10 s with point 2 at 4 s shows 6s.
			if (abc.Click_Index == 0)
				str = abc.Point5Name[abc.Click_Index] + " (" + "0s, " + abc.presetY + "v)";
			else if (abc.Point5Name[abc.Click_Index].length() > 1) {
				str = abc.Point5Name[abc.Click_Index] + " (" + (abc.presetX - (int) abc.Point5_XY[abc.Click_Index - 1][0]) + "s, " + abc.presetY + "v)";
			} else {
				str = abc.Point5Name[abc.Click_Index] + " (" + (abc.presetX - (int) abc.Point5_XY[abc.Click_Index - 2][0]) + "s, " + abc.presetY + "v)";
			}
			x1 = cx(abc.presetX);
			y1 = cy(abc.presetY);

			g.drawOval(x1 - r / 2, y1 - r / 2, r, r); // Point
			g.drawString(str, x1 - g.getFontMetrics().stringWidth(str) / 2, y1 - 8);
		}

		/**
		 * SSP-9 overlay: the same nearest-point and pick logic as MouseMove over validPoint + 1
		 * points, with only the previous-point, right-edge, zero and UWL clamps; no power limit is
		 * checked.
		 */
		void MouseMoveSSP9(Graphics g) {
			float dist[] = new float[11];
			int x1 = 0, y1 = 0;
			int r = abc.Circle_R; // Circle Radius
			if (!abc.isClickDown) {
				g.setColor(Color.RED);
				abc.Click_Index = 0;
				for (int i = 0; i <= abc.validPoint; i++) {
					dist[i] = Math.abs(mouseX - cx(abc.Point_XY[i][0])) + Math.abs(mouseY - cy(abc.Point_XY[i][1]));
					if (dist[i] <= dist[abc.Click_Index])
						abc.Click_Index = i;
				}
				g.drawOval(cx(abc.Point_XY[abc.Click_Index][0]) - r / 2, cy(abc.Point_XY[abc.Click_Index][1]) - r / 2, r, r);
				return;
			}

			// Mouse beyond the right side of the box: lengthen the selected point's time
			if (mouseX > box.x2 + 10 && abc.Click_Index > 0) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
				Graphics2D g2 = (Graphics2D) g;
				Stroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, new float[] { 1f, 2f }, 1.0f);
				g2.setStroke(stroke);

				g.setColor(new Color(210, 100, 100));

				int row = tableABC.getRowCount() - 1;
				int s = func.getInt(tableABC.getValueAt(row, abc.Click_Index).toString());
				if (s < 600)
					tableABC.setValueAt(s + 1, row, abc.Click_Index);

				g.drawLine(box.x2 + 10, 0, box.x2 + 10, getHeight());
				g2.setStroke(new BasicStroke(1.0f));
			}

			// Change Point
			g.setColor(new Color(210, 100, 100));
			g.drawOval(cx(abc.Point_XY[abc.Click_Index][0]) - r / 2, cy(abc.Point_XY[abc.Click_Index][1]) - r / 2, r, r); // Point
			g.setColor(Color.RED);

			// Point 0 stays at 0; other points may not move before the previous point and, past
			// the right edge, snap to the closing point's time.
			abc.presetX = xc(mouseX);
			// insure Point don't move Start or End
			if (abc.Click_Index == 0)
				abc.presetX = 0;
			else if (abc.presetX < abc.Point_XY[abc.Click_Index - 1][0]) // Start
				abc.presetX = Math.round(abc.Point_XY[abc.Click_Index - 1][0]);
			else if (mouseX >= box.x2)
				abc.presetX = Math.round(abc.Point_XY[abc.validPoint][0]);

			abc.presetY = yc(mouseY);
			// buttom zero
			if (abc.presetY < 0)
				abc.presetY = 0;
			// top UWL
			if (abc.presetY > frmPSCS.ps.getUwl().getVolt()) {
				abc.presetY = frmPSCS.ps.getUwl().getVolt();
			}
			// Draw Strings
			String str = "";
			if (abc.Click_Index == 0)
				str = abc.PointName[abc.Click_Index] + " (" + "0s, " + abc.presetY + "v)";
			else {
				str = abc.PointName[abc.Click_Index] + " (" + (abc.presetX - (int) abc.Point_XY[abc.Click_Index - 1][0]) + "s, " + abc.presetY + "v)";
			}
			x1 = cx(abc.presetX);
			y1 = cy(abc.presetY);

			g.drawOval(x1 - r / 2, y1 - r / 2, r, r); // Point
			g.drawString(str, x1 - g.getFontMetrics().stringWidth(str) / 2, y1 - 8);
		}

		/**
		 * Draws the A/B/C plot into a w by h area; isPage picks the page margins of BOX and leaves
		 * out the pointer overlay.
		 */
		public void print(Graphics g, int w, int h, boolean isPage) {
			Graphics2D g2 = (Graphics2D) g;
			box = new BOX(w, h, isPage);

			g.setColor(Color.GRAY);
			// One vertical grid line per second and one horizontal line per whole volt.
			for (int i = 0; i <= abc.xTotal; i++)
				g.drawLine(cx(i), cy(0), cx(i), cy(abc.ValueBoxMax));

			for (int i = 0; i <= abc.ValueBoxMax; i++)
				g.drawLine(cx(0), cy(i), cx(abc.xTotal), cy(i));

			// Box Line
			g.drawRect(box.x1, box.y1, box.boxWidth, box.boxHeight);

			// Draw Y Axis
			g.drawLine(box.x1, box.y2, box.x1, box.y1 - 20);
			g.drawLine(box.x1, box.y1 - 20, box.x1 + 3, box.y1 - 10);
			g.drawLine(box.x1 + 3, box.y1 - 10, box.x1, box.y1 - 10);
			// Draw X Axis
			g.drawLine(box.x1, box.y2, box.x2 + 20, box.y2);
			g.drawLine(box.x2 + 20, box.y2, box.x2 + 10, box.y2 - 3);
			g.drawLine(box.x2 + 10, box.y2 - 3, box.x2 + 10, box.y2);

			// X time
			for (int i = 0; i <= 4; i++) {
				// Time labels use secondsFormat with 0 to 1 decimals: 6 gives "6S" and 2.5 gives
				// "2.5S".
				g.drawString(secondsFormat.format(abc.Point5_XY[i][0]) + "S", cx(abc.Point5_XY[i][0]) - Math.round(g.getFontMetrics().stringWidth(secondsFormat.format(abc.Point5_XY[i][0]) + "S") / 2),
						cy(0) + 18);
			}

			// Y Volt
			DecimalFormat df1 = new DecimalFormat("0.0");
			// Volt labels use the local one-decimal format df1, so they always show one decimal: 5
			// gives "5.0V".
			g.drawString(df1.format(0) + "V", cx(0) - g.getFontMetrics().stringWidth(df1.format(0) + "V") - 10, box.y2 + 5);
			g.drawString(df1.format(abc.ValueStart) + "V", cx(0) - g.getFontMetrics().stringWidth(df1.format(abc.ValueStart) + "V") - 10, cy(abc.ValueStart) + 5);
			g.drawString(df1.format(abc.ValueEnd) + "V", cx(0) - g.getFontMetrics().stringWidth(df1.format(abc.ValueEnd) + "V") - 10, cy(abc.ValueEnd) + 5);
			g.drawString(df1.format(abc.ValueBoxMax) + "V", cx(0) - g.getFontMetrics().stringWidth(df1.format(abc.ValueBoxMax) + "V") - 10, cy(abc.ValueBoxMax) + 5);

			// Draw a,b,c
			g.setColor(Color.BLACK);
			// Points 0 to 3 are drawn in black and point 4 in grey, since it repeats the start
			// point.
			g.drawOval(cx(abc.Point5_XY[0][0]) - 3, cy(abc.Point5_XY[0][1]) - 3, 6, 6); // Point
			g.drawOval(cx(abc.Point5_XY[1][0]) - 3, cy(abc.Point5_XY[1][1]) - 3, 6, 6); // Point
			g.drawOval(cx(abc.Point5_XY[2][0]) - 3, cy(abc.Point5_XY[2][1]) - 3, 6, 6); // Point
			g.drawOval(cx(abc.Point5_XY[3][0]) - 3, cy(abc.Point5_XY[3][1]) - 3, 6, 6); // Point

			g.setColor(Color.GRAY);
			g.drawOval(cx(abc.Point5_XY[4][0]) - 3, cy(abc.Point5_XY[4][1]) - 3, 6, 6); // Point
			g2.setStroke(new BasicStroke(2.0f));
			g.setColor(Color.BLACK);
			g.drawLine(cx(abc.Point5_XY[0][0]), cy(abc.Point5_XY[0][1]),
					cx(abc.Point5_XY[1][0]), cy(abc.Point5_XY[1][1]));
			g.drawLine(cx(abc.Point5_XY[1][0]), cy(abc.Point5_XY[1][1]),
					cx(abc.Point5_XY[2][0]), cy(abc.Point5_XY[2][1]));
			g.drawLine(cx(abc.Point5_XY[2][0]), cy(abc.Point5_XY[2][1]),
					cx(abc.Point5_XY[3][0]), cy(abc.Point5_XY[3][1]));
			g.drawLine(cx(abc.Point5_XY[3][0]), cy(abc.Point5_XY[3][1]),
					cx(abc.Point5_XY[4][0]), cy(abc.Point5_XY[4][1]));

			g.setFont(fontB);
			g.setColor(Color.BLACK);
			// Label offsets use the widths of "A" and "A-A" as fixed references rather than the
			// actual names.
			g.drawString(abc.StrPointStart, cx(abc.Point5_XY[0][0]) - g.getFontMetrics().stringWidth("A") - 1, cy(abc.Point5_XY[0][1]) - 5);
			g.drawString(abc.StrPointStart + "-" + abc.StrPointEnd, cx(abc.Point5_XY[1][0]) - g.getFontMetrics().stringWidth("A-A") / 2 + 13, cy(abc.Point5_XY[1][1]) + 15);
			g.drawString(abc.StrPointEnd, cx(abc.Point5_XY[2][0]) - g.getFontMetrics().stringWidth("A") - 1, cy(abc.Point5_XY[2][1]) - 5);
			g.drawString(abc.StrPointEnd + "-" + abc.StrPointStart, cx(abc.Point5_XY[3][0]) - g.getFontMetrics().stringWidth("A-A") / 2 + 13, cy(abc.Point5_XY[3][1]) + 15);

			g.setColor(Color.GRAY);
			g.drawString(abc.StrPointStart, cx(abc.Point5_XY[4][0]) + 2, cy(abc.Point5_XY[4][1]) - 5);
			g2.setStroke(new BasicStroke(1.0f));

			if (!isPage)
				MouseMove(g);
		}

		/**
		 * SSP-9 version of print: grid, axes and labels as there, then validPoint + 1 points
		 * joined in order, with the closing point greyed.
		 */
		public void printSSP9(Graphics g, int w, int h, boolean isPage) {
			Graphics2D g2 = (Graphics2D) g;
			box = new BOX(w, h, isPage);

			g.setColor(Color.GRAY);
			for (int i = 0; i <= abc.xTotal; i++)
				g.drawLine(cx(i), cy(0), cx(i), cy(abc.ValueBoxMax));

			for (int i = 0; i <= abc.ValueBoxMax; i++)
				g.drawLine(cx(0), cy(i), cx(abc.xTotal), cy(i));

			// Box Line
			g.drawRect(box.x1, box.y1, box.boxWidth, box.boxHeight);

			// Draw Y Axis
			g.drawLine(box.x1, box.y2, box.x1, box.y1 - 20);
			g.drawLine(box.x1, box.y1 - 20, box.x1 + 3, box.y1 - 10);
			g.drawLine(box.x1 + 3, box.y1 - 10, box.x1, box.y1 - 10);
			// Draw X Axis
			g.drawLine(box.x1, box.y2, box.x2 + 20, box.y2);
			g.drawLine(box.x2 + 20, box.y2, box.x2 + 10, box.y2 - 3);
			g.drawLine(box.x2 + 10, box.y2 - 3, box.x2 + 10, box.y2);

			// X time
			for (int i = 0; i <= abc.validPoint; i++) {
				g.drawString(secondsFormat.format(abc.Point_XY[i][0]) + "S", cx(abc.Point_XY[i][0]) - Math.round(g.getFontMetrics().stringWidth(secondsFormat.format(abc.Point_XY[i][0]) + "S") / 2),
						cy(0) + 18);
			}

			// Y Volt
			DecimalFormat df1 = new DecimalFormat("0.0");
			g.drawString(df1.format(0) + "V", cx(0) - g.getFontMetrics().stringWidth(df1.format(0) + "V") - 10, box.y2 + 5);
			g.drawString(df1.format(abc.ValueStart) + "V", cx(0) - g.getFontMetrics().stringWidth(df1.format(abc.ValueStart) + "V") - 10, cy(abc.ValueStart) + 5);
			g.drawString(df1.format(abc.ValueEnd) + "V", cx(0) - g.getFontMetrics().stringWidth(df1.format(abc.ValueEnd) + "V") - 10, cy(abc.ValueEnd) + 5);
			g.drawString(df1.format(abc.ValueBoxMax) + "V", cx(0) - g.getFontMetrics().stringWidth(df1.format(abc.ValueBoxMax) + "V") - 10, cy(abc.ValueBoxMax) + 5);

			// Draw points
			int pointValid = func.getInt(cmbRunWfg.getSelectedItem().toString().substring(0, 2).trim()) - 1;
			for (int i = 0; i <= abc.validPoint; i++) {
				g.setColor(i <= pointValid ? Color.BLACK : Color.GRAY);
				g.drawOval(cx(abc.Point_XY[i][0]) - 3, cy(abc.Point_XY[i][1]) - 3, 6, 6); // Point
			}

			g2.setStroke(new BasicStroke(2.0f));
			for (int i = 0; i < abc.validPoint; i++) {
				g.setColor(i <= pointValid ? Color.BLACK : Color.GRAY);
				g.drawLine(cx(abc.Point_XY[i][0]), cy(abc.Point_XY[i][1]), cx(abc.Point_XY[i + 1][0]), cy(abc.Point_XY[i + 1][1]));
			}

			g.setFont(fontB);
			String pn;
			for (int i = 0; i <= abc.validPoint; i++) {
				pn = abc.PointName[i];
				
				// Real points are labelled to the left, lower ones below; the closing point is
				// labelled in grey to the right.
				if (i <= abc.validPoint - 1) {
					g.setColor(Color.BLACK);
					int y = cy(abc.Point_XY[i][1]) - 5;
					if (i > 0) {
						// label below the point when it is lower than the previous one
						y = abc.Point_XY[i][1] < abc.Point_XY[i - 1][1] ? cy(abc.Point_XY[i][1]) + 15 : cy(abc.Point_XY[i][1]) - 5;
					}
					g.drawString(pn, cx(abc.Point_XY[i][0]) - g.getFontMetrics().stringWidth(pn) - 2, y);
				} else {
					g.setColor(Color.GRAY);
					g.drawString(pn, cx(abc.Point_XY[i][0]) + 4, cy(abc.Point_XY[i][1]) - 5);
				}

			}
			g2.setStroke(new BasicStroke(1.0f));
			if (!isPage)
				MouseMoveSSP9(g);
		}

	}

	/**
	 * Plot rectangle inside a w by h area. Screen margins are 60 px left and right and 40 px top
	 * and bottom, so 500 by 300 gives x 60..440 and y 40..260; page margins are 80 left, 70 right,
	 * 250 top and 60 bottom.
	 */
	class BOX {
		private int pageWidth;
		private int pageHeight;

		private int x1, y1, x2, y2;
		private int boxWidth;
		private int boxHeight;

		public BOX(int width, int height, boolean isPage) {
			this.pageWidth = width;
			this.pageHeight = height;
			if (isPage) {
				x1 = 80;
				x2 = width - 70;
				y1 = 250;
				y2 = height - 60;
			} else {
				x1 = 60;
				x2 = width - 60;
				y1 = 40;
				y2 = height - 40;
			}
			this.boxWidth = x2 - x1;
			this.boxHeight = y2 - y1;
		}

		public int getPageWidth() {
			return pageWidth;
		}

		public void setPageWidth(int pageWidth) {
			this.pageWidth = pageWidth;
		}

		public int getPageHeight() {
			return pageHeight;
		}

		public void setPageHeight(int pageHeight) {
			this.pageHeight = pageHeight;
		}

		/**
		 * Returns the box width, not the area width kept in pageWidth.
		 */
		public int getWidth() {
			return boxWidth;
		}

		public void setWidth(int width) {
			this.boxWidth = width;
		}

		public int getHeight() {
			return boxHeight;
		}

		public void setHeight(int h) {
			this.boxHeight = h;
		}

		public int getX1() {
			return x1;
		}

		public void setX1(int x1) {
			this.x1 = x1;
		}

		public int getY1() {
			return y1;
		}

		public void setY1(int y1) {
			this.y1 = y1;
		}

		public int getY2() {
			return y2;
		}

		public void setY2(int y2) {
			this.y2 = y2;
		}

		public int getX2() {
			return x2;
		}

		public void setX2(int x2) {
			this.x2 = x2;
		}

	}

}
