/*
 * Shows the connections saved in the pscs1 file in an editable table and keeps the main window's
 * connection-name combo box in step with it. refreshCmbConnectNameAndTable reads pipe-separated
 * lines through rw and builds BeanConnectInfo objects into cmbConnectName.connInfos. It then fills
 * the combo box and finally the table, which ends with one blank row. Saving commits any open cell
 * editor and writes only the rows that pass checkRow, on a background thread, then schedules a
 * reload on the event thread. The combo box's autoLoad flag is true while its list is rebuilt.
 * ColumnRenderer paints each row green when it passes checkRow.
 */
package pscs.connect.editConnectName;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import pscs.FrmPSCS;
import pscs.bean.BeanConnectInfo;
import pscs.enums.EnmBeanConnectType;
import pscs.func;
import pscs.rw;

/**
 * Editable grid of saved connections. Column indexes are fixed: 0 name, 1 description, 2
 * connection type, 3 remote IP, 4 remote port, 5 COMM port, 6 RS485 ID, 7 model. checkRow, save
 * and reload all rely on this order.
 */
public class PanConnectTableEdit extends JPanel implements ActionListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts with no rows; cells hold whatever the editors or refreshCmbConnectNameAndTable put
	 * in, so later code converts them with toString or func helpers.
	 */
	DefaultTableModel dtm = new DefaultTableModel(new Object [][] {},
			new String [] {
					"Name", "Description", "Connection", "Remote IP", "Remote Port", "COMM Port", "RS485 ID", "Model"
			}
			);
	public JTable table = new JTable(dtm);
	JButton butSave = new JButton("Save");
	JButton butExitEdit = new JButton("Exit Edit");
	public JComboBox<String> cmbCellEditor_Model = new JComboBox<String>();
	/**
	 * Its items are the exact strings that checkRow and refreshCmbConnectNameAndTable compare
	 * against.
	 */
	JComboBox<String> cmbCellEditor_ConnectType = new JComboBox<String>();
	public JComboBox<String> cmbCellEditor_CommPort = new JComboBox<String>();
	
	private FrmPSCS pscs;
	
	/**
	 * pscs must be assigned before initUI, which reads pscs.ps.gridLineColor.
	 */
	public PanConnectTableEdit(FrmPSCS pscs) {
		this.pscs = pscs;
		initUI();
		listener();
	}

	protected void initUI() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEtchedBorder());
		setPreferredSize(new Dimension(180,180));

		table.setSelectionBackground(new Color(255,170,100));
		table.setGridColor(pscs.ps.gridLineColor);
		table.setShowGrid(true);
		table.setRowSelectionAllowed(true);
		table.setColumnSelectionAllowed(false);
		table.getColumn(table.getColumnName(0)).setPreferredWidth(110);
		table.getColumn(table.getColumnName(1)).setPreferredWidth(75);
		table.getColumn(table.getColumnName(2)).setPreferredWidth(105);
		table.getColumn(table.getColumnName(3)).setPreferredWidth(95);
		table.getColumn(table.getColumnName(4)).setPreferredWidth(80);
		table.getColumn(table.getColumnName(5)).setPreferredWidth(75);
		table.getColumn(table.getColumnName(6)).setPreferredWidth(70);
		table.getColumn(table.getColumnName(7)).setPreferredWidth(90);
		table.setRowHeight(22);
		
		// The type, COMM port and model columns edit through a combo box. The other columns take
		// free text.
		table.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(cmbCellEditor_ConnectType));
		table.getColumnModel().getColumn(5).setCellEditor(new DefaultCellEditor(cmbCellEditor_CommPort));
		table.getColumnModel().getColumn(7).setCellEditor(new DefaultCellEditor(cmbCellEditor_Model));
		for (int i = 0; i < table.getColumnCount(); i++) {
			// Every column gets the renderer, so all cells of a row share the colour from that
			// row's checkRow result.
			table.getColumn(table.getColumnName(i)).setCellRenderer(new ColumnRenderer());
		}
		// The empty first item lets a type be cleared, and a row with an empty type fails
		// checkRow.
		cmbCellEditor_ConnectType.addItem("");
		cmbCellEditor_ConnectType.addItem("USB");
		cmbCellEditor_ConnectType.addItem("Ethernet");
		cmbCellEditor_ConnectType.addItem("RS485");
		cmbCellEditor_ConnectType.setBackground(new Color(255,170,100));
		cmbCellEditor_ConnectType.setOpaque(true);
		cmbCellEditor_CommPort.setBackground(new Color(255,170,100));
		cmbCellEditor_CommPort.setOpaque(true);
		// With auto-resize off, the preferred widths above are kept and the scroll pane scrolls
		// sideways instead.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		JPanel panButs = new JPanel();
		panButs.add(butSave);
		panButs.add(butExitEdit);
		
		add(new JScrollPane(table));
		add(panButs, BorderLayout.SOUTH);
	}

	protected void listener() {
		butSave.addActionListener(this);
		butExitEdit.addActionListener(this);

		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
            	// 자동 로드 중이 아닐 때, 최종 행이 선택되면 빈 행을 한줄 추가한다.
            	if (table.getSelectedRow() == (table.getRowCount() - 1) && (pscs.cmbConnectName.autoLoad == false)) {
                    // The added row's cells are all null. Selecting the last row therefore always
                    // leaves one more blank row below it for new input.
                    dtm.addRow(new Object[]{});
            	}
            }
        });
	}
	
	public void refreshLanguage() {
		butSave.setText(pscs.lang.getString("Lang_Save"));
		butExitEdit.setText(pscs.lang.getString("Lang_Connect_Exit_Edit"));
    	table.getColumnModel().getColumn(0).setHeaderValue(pscs.lang.getString("Lang_Connect_Name"));
    	table.getColumnModel().getColumn(1).setHeaderValue(pscs.lang.getString("Lang_Description"));
    	table.getColumnModel().getColumn(2).setHeaderValue(pscs.lang.getString("Lang_Connect_Type"));
    	table.getColumnModel().getColumn(3).setHeaderValue(pscs.lang.getString("Lang_Connect_Remote_IP"));
    	table.getColumnModel().getColumn(4).setHeaderValue(pscs.lang.getString("Lang_Connect_Remote_Port"));
    	table.getColumnModel().getColumn(5).setHeaderValue(pscs.lang.getString("Lang_Connect_COMM_Port"));
    	table.getColumnModel().getColumn(6).setHeaderValue(pscs.lang.getString("Lang_Connect_RS485ID"));
    	table.getColumnModel().getColumn(7).setHeaderValue(pscs.lang.getString("Lang_Model"));
	}
	
	class ColumnRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			// This colour replaces the one super chose for selected cells too. The table-wide
			// selection foreground is reset to it on every cell painted.
			Color fc = checkRow(row)? new Color(0,128,0) : Color.BLACK;
			setForeground(fc);
			table.setSelectionForeground(fc);
			return this;
		}
	}
	
	/**
	 * A row passes only with a name and a type. Ethernet also needs an IP and a port that
	 * func.getInt reads as non-zero. USB needs a COMM port. RS485 needs a COMM port and a non-zero
	 * RS485 ID. A type matching none of these passes on name alone. A row index out of range fails
	 * through the caught exception.
	 */
	public boolean checkRow(int row) {
		boolean pass = true;
		
		try {
			if (isNull(table.getValueAt(row, 0)) == false && isNull(table.getValueAt(row, 2)) == false) {
				String connType = table.getValueAt(row, 2).toString();
				
				if (connType.equals("Ethernet")) {
					if (isNull(table.getValueAt(row, 3)) == true || func.getInt(table.getValueAt(row, 4)) == 0) {
						pass = false;
					}
				} else if (connType.equals("USB")) {
					if (isNull(table.getValueAt(row, 5)) == true) {
						pass = false;
					}
				} else if (connType.equals("RS485")) {
					if (isNull(table.getValueAt(row, 5)) == true || func.getInt(table.getValueAt(row, 6)) == 0) {
						pass = false;
					}
				}
			} else {
				pass = false;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			pass = false;
		}
		return pass;
	}
	
	/**
	 * Whitespace-only values count as empty, so " " written by save reads back as missing.
	 */
	private boolean isNull(Object obj) {
		if (obj == null || obj.toString().trim().length() == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Rebuilds the connection list, the combo box and the table, in that order, from the pscs1
	 * file. The table rows come from connInfos, not from the raw lines.
	 */
	public void refreshCmbConnectNameAndTable() {
		// 1. set cmbConnectName
		pscs.cmbConnectName.autoLoad = true;
		pscs.cmbConnectName.connInfos.clear();
		// 2. set table
		dtm.setRowCount(0);
		
		// read pscs1 file
		ArrayList<String>arr = rw.readPscs1();
		for (int i = 0; i < arr.size(); i++) {
			String line = arr.get(i);
			String[] fields = line.split("\\|");
			
			// Lines with fewer than seven fields are skipped, and an eighth field is the optional
			// model key. For example, "A| |USB| | |COM3| | " gives eight fields. Its IP " "
			// becomes null, and its port and ID are whatever func.getInt makes of " ".
			if (fields.length >= 7) {
				// 1. set cmbConnectName
				EnmBeanConnectType ebct = null;
				String beanConnectType = fields[2];
				// Any other type string leaves ebct null, which shows as an empty type cell.
				if (beanConnectType.equals("Ethernet")) ebct = EnmBeanConnectType.Ethernet;
				else if (beanConnectType.equals("USB")) ebct = EnmBeanConnectType.USB;
				else if (beanConnectType.equals("RS485")) ebct = EnmBeanConnectType.RS485;
				
				BeanConnectInfo bci = new BeanConnectInfo();
				bci.setName(fields[0]);
				bci.setDescription(fields[1]);
				bci.setBeanConnectType(ebct);
				bci.setRemoteIp(fields[3].trim().equals("") ? null : fields[3]);
				bci.setRemotePort(func.getInt(fields[4]));
				bci.setCommPort(fields[5]);
				bci.setRs485id(func.getInt(fields[6]));
				if (fields.length > 7) {
					bci.setModel(fields[7]);
				}
				
				pscs.cmbConnectName.connInfos.add(bci);
			}
		}
		
		// The selection is captured by name before removeAllItems, then restored; with nothing
		// selected yet, the saved name is. If the name is gone, the first entry is selected.
		String sourceConnName = rw.getCONNECTNAME();
		if (pscs.cmbConnectName.getSelectedItem() != null) {
			sourceConnName = pscs.cmbConnectName.getSelectedItem().toString();
		}
		pscs.cmbConnectName.removeAllItems();
		for (int i = 0; i < pscs.cmbConnectName.connInfos.size(); i++) {
			pscs.cmbConnectName.addItem(pscs.cmbConnectName.connInfos.get(i).getName());
		}
		pscs.cmbConnectName.autoLoad = false;
		boolean finded = false;
		if (sourceConnName != null) {
			for (int i = 0; i < pscs.cmbConnectName.getItemCount(); i++) {
				Object item = pscs.cmbConnectName.getItemAt(i);
				if (item == null) continue;
				if (sourceConnName.equals(item.toString())) {
					pscs.cmbConnectName.setSelectedIndex(i);
					finded = true;
					break;
				}
			}
		}
		// If no name matched, or none was known, the first connection is chosen whenever the list
		// is not empty.
		if (finded == false && pscs.cmbConnectName.getItemCount() > 0) pscs.cmbConnectName.setSelectedIndex(0);
		
		// 2. set table
		for (int i = 0; i < pscs.cmbConnectName.connInfos.size(); i++) {
			BeanConnectInfo bci = pscs.cmbConnectName.connInfos.get(i);
			
			// Zero port and ID values appear as blank cells. The stored model key is shown as its
			// display name through clientModelMap, and save maps it back with getKey.
			dtm.addRow(new Object[] {
					bci.getName(),
					bci.getDescription(),
					bci.getBeanConnectType() == null ? null : bci.getBeanConnectType().toString(),
					bci.getRemoteIp(),
					bci.getRemotePort() == 0 ? null : bci.getRemotePort(),
					bci.getCommPort() == null ? null : bci.getCommPort(),
					bci.getRs485id() == 0 ? null : bci.getRs485id(),
					pscs.app.clientModelMap.get(bci.getModel()),
				});
		}
		// The trailing blank row is where a new connection is typed.
		dtm.addRow(new Object[0]);
		
		// Selects the table row whose name equals the name chosen for the combo box; if none
		// matches, no row is selected here.
		for (int row = 0; row < table.getRowCount(); row++) {
			String currName = func.getString(table.getValueAt(row, 0));
			if (currName == null) continue;
			if (currName.equals(sourceConnName)) {
				table.setRowSelectionInterval(row, row);
				break;
			}
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == butExitEdit) {
			// Only hides the panel. Unsaved edits stay in the table until the next reload.
			this.setVisible(false);
		} else if (event.getSource() == butSave) {
			// The cell being edited is committed first, so that it is saved too.
			if (table.getCellEditor() != null) table.getCellEditor().stopCellEditing();
			// The rows are read and written off the event thread, and the table is read there
			// while the user may still interact with it.
			new Thread(new Runnable() {
				@Override
				public void run() {
					ArrayList<String>arr = new ArrayList<String>();
					for (int row = 0; row < table.getRowCount(); row++) {
						String line = "";
						if (checkRow(row)) {
							for (int column = 0; column < table.getColumnCount(); column++) {
								Object obj = table.getValueAt(row, column);
								String val = null;
								// Column 7 is written as the model key, reversing the load
								// mapping. Null cells become " " so every saved line keeps all
								// eight fields. For example, a USB row named A on COM3 is saved as
								// "A| |USB| | |COM3| | ".
								if (obj != null) val = column == 7 ? pscs.app.clientModelMap.getKey(obj.toString()) : obj.toString();
								if (val == null) val = " ";
								line += ((column == 0 ? "" : "|") + val);
							}
							arr.add(line);
						}
					}
					rw.writePscs1(arr);
					try {
						// The reload follows the write by about one second; an interruption just
						// shortens the wait.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						;
					}
					// The table and the combo box are reloaded on the event thread.
					SwingUtilities.invokeLater(() -> refreshCmbConnectNameAndTable());
				}
			}).start();
		}
	}

}
