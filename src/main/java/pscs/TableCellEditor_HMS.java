/*
 * Edits a table cell that holds a time of day as H:mm:ss text, using a JSpinner over a
 * SpinnerDateModel placed in a transparent panel. getTableCellEditorComponent parses the cell text
 * into the spinner, and a change listener wraps the hour so that it stays between 0 and 9.
 * getCellEditorValue formats the spinner date back into the same H:mm:ss text. Losing focus on the
 * spinner's text field ends editing.
 */
package pscs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerDateModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;

/**
 * 表格，时分秒选择器
 */
public class TableCellEditor_HMS extends AbstractCellEditor implements TableCellEditor {

    private static final long serialVersionUID = 1L;
    JPanel panel = new JPanel(new BorderLayout(0, 0)); // panel
    JTable table = null;
    FrmPSCS pscs = null;
    SpinnerDateModel sdmHMS = new SpinnerDateModel();
    /**
     * The same pattern serves the spinner editor, the parsing and the output, so cell text and
     * spinner agree.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm:ss");
    Date dt = null;
    JSpinner spnHMS = null;

    public TableCellEditor_HMS(FrmPSCS PSCS) {
	pscs = PSCS;
	init();
    }

    void init() {
	spnHMS = new JSpinner(sdmHMS);
	spnHMS.setEditor(new JSpinner.DateEditor(spnHMS, "H:mm:ss"));
	spnHMS.setBorder(new EmptyBorder(0, 0, 0, 0));
	((JComponent) spnHMS.getEditor().getComponent(0))
		.setBorder(BorderFactory.createCompoundBorder(new EmptyBorder(0, 5, 0, 0), new EmptyBorder(0, 0, 0, 0)));
	panel.add(spnHMS);
	panel.setOpaque(false);
	spnHMS.setOpaque(false);

	spnHMS.addChangeListener(new ChangeListener() {
	    @Override
	    public void stateChanged(ChangeEvent e) {
		String time = "";
		// Example: spinning down from 0:10:00 gives 23:10:00, which becomes 9:10:00; spinning up
		// from 9:10:00 gives 10:10:00, which becomes 0:10:00.
		Date current = (Date) spnHMS.getValue();
		time = timeFormat.format(current);

		String[] hms = time.split(":");
		if (func.getInt(hms[0]) > 11) {// 小时限制在0~9，向下越界时回到9
		    time = "9:" + hms[1] + ":" + hms[2];
		} else if (func.getInt(hms[0]) > 9) {// 向上越界时回到0
		    time = "0:" + hms[1] + ":" + hms[2];
		}

		Date dt = null;
		try {
		    dt = timeFormat.parse(time);
		} catch (ParseException ex) {
		}
		// Setting the value inside the listener raises another change event; that pass finds the
		// hour already in range and keeps it.
		sdmHMS.setValue(dt);
	    }
	});

	spnHMS.getEditor().getComponent(0).addFocusListener(new FocusListener() {
	    @Override
	    public void focusLost(FocusEvent e) {
		stopCellEditing();
	    }

	    @Override
	    public void focusGained(FocusEvent e) {
	    }
	});

    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
	// Mouse events start editing only on a double click; keyboard and programmatic starts are
	// always allowed.
	if (anEvent instanceof MouseEvent) {
	    if (((MouseEvent) anEvent).getClickCount() >= 2) {
		return true;
	    } else {
		return false;
	    }
	} else {
	    return true;
	}
    }

    @Override
    public Object getCellEditorValue() {
	return (timeFormat.format((Date) spnHMS.getValue()));
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
	this.table = table;
	// 设置时间
	try {
	    // Text that fails to parse is only logged, and dt keeps the value from the previous edit.
	    dt = timeFormat.parse((String) value);
	} catch (ParseException e) {
	    e.printStackTrace();
	}
	sdmHMS.setValue(dt);
	return panel;
    }

}
