/*
 * Table cell editor built on one text field that limits typing to integer or float input and
 * clears text that does not parse. The constructor picks the mode from the row selected at that
 * moment, then attaches a key filter and an ancestor listener. The ancestor listener reruns the
 * parse check whenever the field is added, moved or removed, and getCellEditorValue calls it
 * directly before returning the text. Losing focus asks the table's editor to stop editing, which
 * commits the value.
 */
package pscs.wfg;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.table.TableCellEditor;

import pscs.DigitKeyAdapter;
import pscs.enums.EnmDataType;

public class CellEditorTxtDataType extends AbstractCellEditor implements TableCellEditor {
	private static final long serialVersionUID = 1L;
	JTextField tf = new JTextField();
	JTable table;
	
	/**
	 * The mode is fixed once here from the table's current selection. With 5 rows and row 4
	 * selected, the field takes integers, while rows 0 to 3 get floats.
	 */
	public CellEditorTxtDataType(JTable table) {
		this.table = table;
		tf.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		
		// The last row takes integers, all other rows take floats; invalid text is cleared.
		if (table.getSelectedRow() == table.getRowCount() - 1) {
			tf.addKeyListener(new DigitKeyAdapter(EnmDataType.INTEGER));
			tf.addAncestorListener(new AncestorListener() {
				@Override
				public void ancestorAdded(AncestorEvent event) { clearIfInvalid(); }
				@Override
				public void ancestorMoved(AncestorEvent event) { clearIfInvalid(); }
				@Override
				public void ancestorRemoved(AncestorEvent event) { clearIfInvalid(); }
				
				// Runs on every ancestor change and before the value is read; text that fails
				// to parse as an integer is cleared.
				void clearIfInvalid() {
					try {
						Integer.parseInt(tf.getText());
					} catch (Exception ex) {
						tf.setText(null);
					}
				}
			});
		} else {
			tf.addKeyListener(new DigitKeyAdapter(EnmDataType.FLOAT));
			tf.addAncestorListener(new AncestorListener() {
				@Override
				public void ancestorAdded(AncestorEvent event) { clearIfInvalid(); }
				@Override
				public void ancestorMoved(AncestorEvent event) { clearIfInvalid(); }
				@Override
				public void ancestorRemoved(AncestorEvent event) { clearIfInvalid(); }
				
				void clearIfInvalid() {
					try {
						// The comma counts as a decimal point only for this check, so "2,5" passes
						// as 2.5, but the returned text still reads "2,5".
						Float.parseFloat(tf.getText().replace(",","."));
					} catch (Exception ex) {
						tf.setText(null);
					}
				}
			});
		}
		
		tf.addFocusListener(new FocusListener() {			
			@Override
			public void focusGained(FocusEvent event) { }			
			@Override
			public void focusLost(FocusEvent event) { try { table.getCellEditor().stopCellEditing(); } catch(Exception ex) { } }
		});
	}

	/**
	 * A mouse event starts editing only on a double click, while keyboard and other events always
	 * start it.
	 */
	@Override
	public boolean isCellEditable(EventObject anEvent) {
		if (anEvent instanceof MouseEvent) {
			if (((MouseEvent) anEvent).getClickCount() >= 2) {
				return true;
			} else {
				return false;				
			}
		}		
		return true;
	}

	@Override
	public Object getCellEditorValue() {
		// The format check runs first, so invalid text is not stored.
		for (AncestorListener l : tf.getAncestorListeners()) l.ancestorMoved(null);
		return tf.getText();
	}
	
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		// A null cell value opens as empty text.
		tf.setText((value == null) ? "" : value.toString());
		return tf;
	}

}
