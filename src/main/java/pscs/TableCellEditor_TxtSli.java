package pscs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;

/**
 * 表格，类文本的编辑器，类型编辑器是JSlider
 */
public class TableCellEditor_TxtSli extends AbstractCellEditor implements TableCellEditor {

    private static final long serialVersionUID = 1L;
    JSlider sliCell = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);// 数据滑块
    JPanel panel = new JPanel(new BorderLayout(0, 0)); // panel
    JLabel lab = new JLabel(); // label
    JTable table = null;
    FrmPSCS pscs = null;

    public TableCellEditor_TxtSli(FrmPSCS PSCS) {
	pscs = PSCS;
	init();
    }

    void init() {
	lab.setBorder(new EmptyBorder(0, 5, 0, 0));

	panel.add(lab, "West");
	panel.setOpaque(false);
	
	sliCell.setOpaque(false);
	panel.add(sliCell);

	// 滑块失去焦点时结束编辑
	sliCell.addFocusListener(new FocusListener() {
	    @Override
	    public void focusLost(FocusEvent e) {
		stopCellEditing();
	    }

	    @Override
	    public void focusGained(FocusEvent e) {
	    }
	});

	sliCell.addChangeListener(new ChangeListener() {
	    @Override
	    public void stateChanged(ChangeEvent e) {

		// The scale factor is chosen by the table's selected column, not by the column passed to
		// the editor; the label shows the value at that column's setting precision.
		int factor = table.getSelectedColumn() == 1 ? pscs.ps.getVoltFormatSetting() : pscs.ps.getCurrFormatSetting();
		float value = ((JSlider) e.getSource()).getValue() / (float) factor;
		lab.setText(pscs.ps.getDecimalFormat(factor).format(value));
	    }
	});
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
	// Only a mouse double-click starts editing; keyboard events never do.
	if (anEvent instanceof MouseEvent && ((MouseEvent) anEvent).getClickCount() >= 2) {
	    return true;
	}
	return false;
    }

    @Override
    public Object getCellEditorValue() {
	// The edited value is read back from the label text, so it carries only the precision the
	// label shows.
	return func.getFloat(lab.getText());
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
	this.table = table;
	// The value must not be null. Text that is not numeric gives 0.
	float val = func.getFloat(value.toString().trim());
	lab.setText("" + val);
	if (column == 1) {
	    float f = 0;
	    // These are the same voltage minimums that setModel applies.
	    if (pscs.ps.getModel().startsWith("HCS-3")) {
		f = 1;
	    } else if (pscs.ps.getModel().startsWith("SDP-3")) {
		f = 0.8f;
	    }
	    // The slider counts in setting steps, as its listener reads it; the range is set before the
	    // value so the value is clamped against this cell's limits.
	    sliCell.setMinimum(Math.round(f * pscs.ps.getVoltFormatSetting()));
	    sliCell.setMaximum(Math.round(pscs.ps.getUwl().getVolt() * pscs.ps.getVoltFormatSetting()));
	    sliCell.setValue(Math.round(val * pscs.ps.getVoltFormatSetting()));
	} else if (column == 2) {
	    // The current minimum here is always 0.
	    sliCell.setMinimum(0);
	    sliCell.setMaximum(Math.round(pscs.ps.getUwl().getCurr() * pscs.ps.getCurrFormatSetting()));
	    sliCell.setValue(Math.round(val * pscs.ps.getCurrFormatSetting()));
	}
	return panel;
    }
}
