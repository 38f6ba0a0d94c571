package pscs;
import java.awt.Font;
import java.awt.Graphics;
import java.util.ResourceBundle;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;
import pscs.connect.CmdIntf;
import pscs.wfg.PanWaveFormGenerator;

public class FrmPSCS extends JFrame {

    CmdIntf cmdSet;
    public ResourceBundle lang;
    public PowerSupply ps;
    JTabbedPane panTab;
    public PanWaveFormGenerator panWFG;
    public Cpts cpts;
    Font fontPrint;

    // Prints the waveform generator page; SSP-9 models use a wider table and their own canvas layout.
    void print_WFG(Graphics g, int pWidth, int pHeight) {
        if (ps.getModel().startsWith("SSP-9")) {
            int x = 80, y = 47 + 33;
            g.setFont(fontPrint);
            String s = panTab.getTitleAt(panTab.getSelectedIndex());
            g.drawString(s, (pWidth - g.getFontMetrics().stringWidth(s)) / 2, 47);
            g.drawString(lang.getString("Lang_Description") + ": " + cpts.txtDescW.getText(), x, y);            
            y += 25;            
            s = ((TitledBorder) panWFG.panTopFuncABC.getBorder()).getTitle();
            g.drawString(s, x, y);
            y += 10;
            int cw = 50, ch = 22;
            // Draws one band more than the row count, so a header band sits above the data rows.
            // Each band is 11*50+20 = 570 wide.
            for (int i = 0; i <= panWFG.tableABC.getRowCount(); i++) {
                g.drawRect(x, y + ch * i, cw * 11 + 20, ch);
            }
            for (int j = 0; j < panWFG.tableABC.getColumnCount(); j++) {
                // Column 0 starts at offset 10 and column j at j*50+20, so column 1 sits at 70 and
                // column 2 at 120.
                int xx = (j > 0) ? j * 50 + 20 : 10;
                if (j > 0) {
                    g.drawLine(x + xx, y, x + xx, y + ch * (panWFG.tableABC.getRowCount() + 1));
                    // Headers here are the column index numbers, not the table's column names.
                    g.drawString("" + j, x + xx + cw / 2 - g.getFontMetrics().stringWidth("A") / 2, y + 15);
                }
                for (int i = 0; i < panWFG.tableABC.getRowCount(); i++) {
                    if (j == 0) {
                        s = panWFG.tableABC.getValueAt(i, j).toString();
                        g.drawString(s, x + xx + cw / 2 - g.getFontMetrics().stringWidth(s) / 2, y + 15 + (i + 1) * ch);
                    } else {
                        s = panWFG.tableABC.getValueAt(i, j).toString();
                        // Values are right-aligned against the cell's right edge minus 5, that is,
                        // xx+45.
                        g.drawString(s, x + xx + (cw - 5) - g.getFontMetrics().stringWidth(s), y + 15 + (i + 1) * ch);
                    }
                }
            }                        
            y += 25;
            // 80+11*50+40 = 670 puts this text just right of the table, which ends at 650.
            g.drawString(panWFG.labRunCycle.getText() + " " + panWFG.txtRunCycle.getText(), x + 11 * cw + 40, y);
            y += 42;             
            g.drawString(((TitledBorder) panWFG.panTopRun.getBorder()).getTitle() + ": " + panWFG.cmbRunWfg.getSelectedItem(), x + 11 * cw + 40, y);
            // The fixed baseline does not move with the table height, so a taller table would
            // overlap the waveform title.
            y = 235;
            s = ((TitledBorder) panWFG.panWFPS.getBorder()).getTitle();
            g.drawString(s, (pWidth - g.getFontMetrics().stringWidth(s)) / 2, y);
            panWFG.panCanvas.printSSP9(g, pWidth, pHeight, true);
            // This return keeps the default layout below from drawing over the SSP-9 page.
            return;
        }
        int x = 80, y = 47 + 33;
        g.setFont(fontPrint);
        String s = panTab.getTitleAt(panTab.getSelectedIndex());
        g.drawString(s, (pWidth - g.getFontMetrics().stringWidth(s)) / 2, 47);
        g.drawString(lang.getString("Lang_Description") + ": " + cpts.txtDescW.getText(), x, y);
        y += 25;
        s = ((TitledBorder) panWFG.panTopFuncABC.getBorder()).getTitle();
        g.drawString(s, x, y);
        y += 10;
        int cw = 50, ch = 22;
        for (int i = 0; i <= panWFG.tableABC.getRowCount(); i++) {
            // This band is only 20*10+20 = 220 wide, much narrower than the SSP-9 band.
            g.drawRect(x, y + ch * i, 20 * 10 + 20, ch);
        }
        for (int j = 0; j < panWFG.tableABC.getColumnCount(); j++) {
            int xx = (j > 0) ? j * 50 + 20 : 10;
            if (j > 0) {
                g.drawLine(x + xx, y, x + xx, y + ch * (panWFG.tableABC.getRowCount() + 1));
                g.drawString(panWFG.tableABC.getColumnName(j), x + xx + cw / 2 - g.getFontMetrics().stringWidth("A") / 2, y + 15);
            }
            for (int i = 0; i < panWFG.tableABC.getRowCount(); i++) {
                if (j == 0) {
                    s = panWFG.tableABC.getValueAt(i, j).toString();
                    g.drawString(s, x + xx + cw / 2 - g.getFontMetrics().stringWidth(s) / 2, y + 15 + (i + 1) * ch);
                } else {
                    s = panWFG.tableABC.getValueAt(i, j).toString();
                    g.drawString(s, x + xx + (cw - 5) - g.getFontMetrics().stringWidth(s), y + 15 + (i + 1) * ch);
                }
            }
        }
        // The transit-time table is 6 columns of 50 (300 wide) and two bands of 22 (44 high), a
        // header band plus one value band.
        x = 320;
        cw = 50 * 6;
        ch = 22 * 2;
        g.drawString(((TitledBorder) panWFG.panTopTransitTime.getBorder()).getTitle(), x, y - 10);
        g.drawRect(x, y, cw, ch);
        g.drawLine(x, y + ch / 2, x + cw, y + ch / 2);
        for (int i = 0; i < panWFG.tableTime.getColumnCount(); i++) {
            if (i > 0) {
                g.drawLine(x + i * 50, y, x + i * 50, y + ch);
            }
            g.drawString(panWFG.tableTime.getColumnName(i), x + i * 50 + 25 - g.getFontMetrics().stringWidth("A-A") / 2, y + 15);
            // Only row 0 is printed, matching the single value band.
            s = panWFG.tableTime.getValueAt(0, i).toString();
            g.drawString(s, x + i * 50 + 25 - g.getFontMetrics().stringWidth(s) / 2, y + ch / 2 + 15);
        }
        g.drawString(((TitledBorder) panWFG.panTopRun.getBorder()).getTitle() + ": " + panWFG.cmbRunWfg.getSelectedItem(), x + 320, y - 10);
        y = 230;
        s = ((TitledBorder) panWFG.panWFPS.getBorder()).getTitle();
        g.drawString(s, (pWidth - g.getFontMetrics().stringWidth(s)) / 2, y);
        panWFG.panCanvas.print(g, pWidth, pHeight, true);
    }

    private void refreshUWC()
    {
        // The voltage and current upper limits are stored together as one pair on the power
        // supply.
        PairVC p = new PairVC(cmdSet.getVoltageUppeLimit(), cmdSet.getCurrentUppeLimit());
        ps.setUwl(p);
    }

}
