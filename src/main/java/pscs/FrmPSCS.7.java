package pscs;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

public class FrmPSCS extends JFrame {

    public APP app = new APP(this);
    Font fontPrint;
    String[] tableETP_FieldName;
    String[] tableIPM_FieldName;
    JTable tableETP;
    JTable tableIPM;
    DateFormat dateFormat;
    LOG logN;
    LOG logO;
    public ResourceBundle lang;
    public PowerSupply ps;
    JTabbedPane panTab;
    public PanInternalTimedProgram panITP;

    public Cpts cpts;
    Box box;

    /**
     * One recorded log. The plot reads the last element of arr as the newest sample, so samples
     * are kept oldest first.
     */
    class LOG {

        int sampling = 1;
        long startTime = 0;
        Date startDateTime;
        String desc = "";
        int index = 0;
        ArrayList<PairVC> arr = new ArrayList<>();
    }

    void print_ItpEtpIpm(Graphics g, int pw, int ph) {
        String str = "";
        int row = 0, col = 1, x = 20, y = 90, a = 10, b = pw - x * 2, c = a, d = 20;

        g.setColor(Color.black);
        g.setFont(fontPrint);

        // Count the leading rows whose time column (index 3), with colons removed, parses to a
        // positive number. The first row that does not ends the count, so filled rows after it are
        // not printed.
        if (panTab.getSelectedComponent().getName().equals("ITP")) {
            for (int i = 0; i < panITP.table.getRowCount(); i++) {
                str = panITP.table.getValueAt(i, 3).toString();
                str = str.replace(":", "");
                if (func.getInt(str) > 0) {
                    row = i + 1;
                } else {
                    break;
                }
            }
            // ITP prints four columns and ETP five. IPM always prints three preset rows of three
            // columns.
            col = 4;
        } else if (panTab.getSelectedComponent().getName().equals("ETP")) {
            for (int i = 0; i < tableETP.getRowCount(); i++) {
                str = tableETP.getValueAt(i, 3).toString();
                str = str.replace(":", "");
                if (func.getInt(str) > 0) {
                    row = i + 1;
                } else {
                    break;
                }
            }
            col = 5;
        } else {
            row = 3;
            col = 3;
        }
        // Columns share the width between the 20-pixel margins evenly. With pw = 600 and five ETP
        // columns, b = 560 and c = 112.
        c = b / col;

        if (panTab.getSelectedComponent().getName().equals("ITP")) {
            str = lang.getString("Lang_Internal_Timed_Program");
            g.drawString(str, (pw - g.getFontMetrics().stringWidth(str)) / 2, 47);
            str = lang.getString("Lang_Description") + ": " + cpts.txtDescI.getText();
            g.drawString(str, x, 77);

            for (int i = 0; i < col; i++) {
                str = panITP.table.getColumnName(i);
                g.drawString(str, x + c * i + (c - g.getFontMetrics().stringWidth(str)) / 2, y + a);
            }

            for (int j = 0; j < row; j++) {
                for (int i = 0; i < col; i++) {
                    // Columns 1 and 2 both use the voltage display format here.
                    if (i == 1 || i == 2) {
                        str = ps.getDecimalFormat(ps.getVoltFormatDisplay()).format(panITP.table.getValueAt(j, i));
                    } else {
                        str = panITP.table.getValueAt(j, i).toString();
                    }
                    g.drawString(str, x + c * i + (c - g.getFontMetrics().stringWidth(str)) / 2, y + (j + 1) * d + a);
                }
            }
        } else if (panTab.getSelectedComponent().getName().equals("ETP")) {
            str = lang.getString("Lang_External_Timed_Program");
            g.drawString(str, (pw - g.getFontMetrics().stringWidth(str)) / 2, 47);
            str = lang.getString("Lang_Description") + ": " + cpts.txtDescE.getText();
            g.drawString(str, x, 77);

            for (int i = 0; i < col; i++) {
                str = tableETP_FieldName[i];
                g.drawString(str, x + c * i + (c - g.getFontMetrics().stringWidth(str)) / 2, y + a);
            }

            // This is the left edge of a 10-pixel checkbox centred in the fifth column. The col -
            // 1 loop below skips that column's text, and a box is drawn there instead.
            int x2 = x + c * 4 + c / 2 - 5;
            for (int j = 0; j < row; j++) {
                for (int i = 0; i < col - 1; i++) {
                    if (i == 1) {
                        str = ps.getDecimalFormat(ps.getVoltFormatDisplay()).format(tableETP.getValueAt(j, i));
                    } else if (i == 2) {
                        str = ps.getDecimalFormat(ps.getCurrFormatDisplay()).format(tableETP.getValueAt(j, i));
                    } else {
                        str = tableETP.getValueAt(j, i).toString();
                    }
                    g.drawString(str, x + c * i + (c - g.getFontMetrics().stringWidth(str)) / 2, y + (j + 1) * d + a);
                }
                g.drawRect(x2, y + (j + 1) * d + 1, a, a);
                // When column 4 reads "true", two strokes draw a tick inside the box.
                if (Boolean.parseBoolean(tableETP.getValueAt(j, 4).toString())) {
                    g.drawLine(x2 + 3, y + (j + 1) * d + 1 + 4, x2 + 3, y + (j + 1) * d + 1 + 7);
                    g.drawLine(x2 + 3, y + (j + 1) * d + 1 + 7, x2 + 8, y + (j + 1) * d + 1 + 2);
                }
            }

        } else {
            // IPM table
            str = lang.getString("Lang_Internal_Preset_Memory");
            g.drawString(str, (pw - g.getFontMetrics().stringWidth(str)) / 2, 47);
            str = lang.getString("Lang_Description") + ": " + cpts.txtDescM.getText();
            g.drawString(str, x, 77);

            // table header
            for (int i = 0; i < col; i++) {
                str = tableIPM_FieldName[i];
                g.drawString(str, x + c * i + (c - g.getFontMetrics().stringWidth(str)) / 2, y + a);
            }

            int x2 = x + (c - g.getFontMetrics().stringWidth(str)) / 2 + 5;
            for (int j = 0; j < row; j++) {

                // OVAL
                if (j == 0) {
                    str = cpts.rbtSetM1.getText();
                } else if (j == 1) {
                    str = cpts.rbtSetM2.getText();
                } else {
                    str = cpts.rbtSetM3.getText();
                }
                // Radio marker for the preset; only the row matching the selected button is
                // filled.
                g.drawOval(x2 - 13, y + (j + 1) * d + 1, a - 2, a - 2);
                if (cpts.rbtSetM1.isSelected() && j == 0) {
                    g.fillOval(x2 - 11, y + (j + 1) * d + 3, a - 6, a - 6);
                }
                if (cpts.rbtSetM2.isSelected() && j == 1) {
                    g.fillOval(x2 - 11, y + (j + 1) * d + 3, a - 6, a - 6);
                }
                if (cpts.rbtSetM3.isSelected() && j == 2) {
                    g.fillOval(x2 - 11, y + (j + 1) * d + 3, a - 6, a - 6);
                }


                // "Preset"
                g.drawString(lang.getString("Lang_Preset"), x2, y + (j + 1) * d + a);
                
                // Column 0 must hold an AbstractButton. Only the last character of its text is
                // printed after the "Preset" label, and empty text would throw here.
                str = ((AbstractButton) tableIPM.getValueAt(j, 0)).getText();
                str = str.substring(str.length() - 1);
                             
                g.drawString(str, x2 + g.getFontMetrics().stringWidth(lang.getString("Lang_Preset")) + 5, y + (j + 1) * d + a);               

                for (int i = 1; i < col; i++) {

                    if (i == 1) {
                        str = ps.getDecimalFormat(ps.getVoltFormatDisplay()).format(tableIPM.getValueAt(j, i));
                    } else if (i == 2) {
                        str = ps.getDecimalFormat(ps.getCurrFormatDisplay()).format(tableIPM.getValueAt(j, i));
                    } else {
                        str = tableIPM.getValueAt(j, i).toString();
                    }
                    g.drawString(str, x + c * i + (c - g.getFontMetrics().stringWidth(str)) / 2, y + (j + 1) * d + a);
                }
            }
        }

        // draw table grids
        row += 1;
        // Lift the grid 4 pixels so the baseline-positioned text sits inside each cell.
        y -= 4;
        // row now includes the header line, so h spans the header plus the data rows.
        int h = d * row;
        // col + 1 vertical and row + 1 horizontal lines close every cell.
        for (int i = 0; i <= col; i++) {
            g.drawLine(x + c * i, y, x + c * i, y + h);
        }
        for (int i = 0; i <= row; i++) {
            g.drawLine(x, y + d * i, x + b, y + d * i);
        }
    }

    /**
     * Draws the voltage, current and power log into a pw by ph area. isPrintPage selects light
     * print colours; otherwise it uses a dark screen style with a black plot background.
     */
    void print_LOG(Graphics g, LOG log, int pw, int ph, boolean isPrintPage) {
        Graphics2D g2 = (Graphics2D) g;
        g.setFont(fontPrint);

        g.setColor(Color.black);

        // Returns before sizing the box when either dimension is zero.
        if (ph == 0 | pw == 0) {
            return;
        }
        String str = "";
        Color _BL = Color.black;

        Color _L = new Color(200, 200, 200);
        int x, y, a = 12, b = 16, c = 5;
        int yy;
        box.setBox(pw, ph);

        if (isPrintPage == false) {
            g.setColor(new Color(0, 0, 0));
            g.fillRect(box.x1, box.y1, box.Width, box.Height);
        }

        // Nine inner grid lines, one at each tenth. With Height = 300 they fall at y = 30, 60,
        // ..., 270.
        for (int i = 1; i < 10; i++) {
            if (isPrintPage == false) {
                g.setColor(new Color(50, 50, 50));
            } else {
                g.setColor(_L);
            }
            y = Math.round(box.Height / 10F * i);
            g.drawLine(box.x1, box.y1 + y, box.x2, box.y1 + y);
            x = (Math.round(box.Width / 10F * i)) - 1;
            g.drawLine(box.x1 + x, box.y1, box.x1 + x, box.y2);
        }

        // center lines
        {
            // The middle lines are redrawn in a stronger grey over the fifth grid line.
            if (isPrintPage == false) {
                g.setColor(new Color(100, 100, 100));
            } else {
                g.setColor(new Color(160, 160, 160));
            }
            y = Math.round(box.Height / 10F * 5F);
            g.drawLine(box.x1, box.y1 + y, box.x2, box.y1 + y);
            x = (Math.round(box.Width / 10F * 5F)) - 1;
            g.drawLine(box.x1 + x, box.y1, box.x1 + x, box.y2);
        }

        g.setColor(_BL);
        str = lang.getString("Lang_Data_Log");
        g.drawString(str, (pw - g.getFontMetrics().stringWidth(str)) / 2, 27);
                
        // The description comes from logN or logO depending on the radio selection, not from the
        // log argument. A null description prints as empty.
        if (cpts.rbtNow.isSelected()) {
            if (logN.desc == null) {
                str = "";
            } else {
                str = logN.desc;
            }
        } else {
            if (logO.desc == null) {
                str = "";
            } else {
                str = logO.desc;
            }
        }
        g.drawString(lang.getString("Lang_Description") + ": " + str, 36, box.y1 - 23);
       

        // The 2-pixel stroke is for the data traces below. It stays set until the screen frame
        // resets it.
        g2.setStroke(new BasicStroke(2F));
        g.setColor(app.colorVolt);
        str = box.voltMin + "V";
        g.drawString(str, box.x1 - 8 - g.getFontMetrics().stringWidth(str), box.y2 + 4);
        str = box.voltMin + (box.voltMax - box.voltMin) / 2 + "V";
        g.drawString(str, box.x1 - 8 - g.getFontMetrics().stringWidth(str), box.y1 + (box.y2 - box.y1) / 2 + 4);
        str = box.voltMax + "V";
        g.drawString(str, box.x1 - 8 - g.getFontMetrics().stringWidth(str), box.y1 + 4);
        
        g.setColor(app.colorCurr);
        str = box.currMin + "A";
        g.drawString(str, box.x2 + 9, box.y2 + 4);
        str = box.currMin + (box.currMax - box.currMin) / 2 + "A";
        g.drawString(str, box.x2 + 9, box.y1 + (box.y2 - box.y1) / 2 + 4);
        str = box.currMax + "A";
        g.drawString(str, box.x2 + 9, box.y1 + 4);
      
        g.setColor(app.colorPower);
        str = box.powerMin + "W";
        g.drawString(str, box.x2 + 48, box.y2 + 4);
        str = box.powerMin + (box.powerMax - box.powerMin) / 2 + "W";
        g.drawString(str, box.x2 + 48, box.y1 + (box.y2 - box.y1) / 2 + 4);
        str = box.powerMax + "W";
        g.drawString(str, box.x2 + 48, box.y1 + 4);


        g.setColor(_BL);
        // Time runs right to left. The right edge is the newest visible sample (RowStart) and the
        // left edge is RowEnd, both scaled by the sampling interval.
        str = box.RowStart * app.getSampling() + "S";
        g.drawString(str, box.x2 - g.getFontMetrics().stringWidth(str) / 2, box.y2 + 24);
        str = (box.RowStart + (box.RowEnd - box.RowStart) / 2) * app.getSampling() + "S";
        g.drawString(str, box.x1 + box.Width / 2 - g.getFontMetrics().stringWidth(str) / 2, box.y2 + 24);
        str = box.RowEnd * app.getSampling() + "S";
        g.drawString(str, box.x1 - g.getFontMetrics().stringWidth(str) / 2, box.y2 + 24);

        y = box.y2 + 50;

        // The legend text baseline sits 3 pixels below the swatch lines so the two line up.
        yy = y + 3;
        if (log.startDateTime != null) {

            func.getInt(new SimpleDateFormat("MM").format(log.startDateTime));

            str = lang.getString("Lang_Start_Time") + ": " + dateFormat.format(log.startDateTime);
            g.drawString(str, 36, yy);
        }
        
        // The legend is laid out right to left from pw - 36: label, 5-pixel gap, 16-pixel swatch,
        // 12-pixel gap, then the next label.
        x = pw - 36;
        str = lang.getString("Lang_Power");
        x -= g.getFontMetrics().stringWidth(str);
        g.setColor(_BL);
        g.drawString(str, x, yy);
        x -= c;
        g.setColor(app.colorPower);
        g.drawLine(x, y, x - b, y);
        x -= b + a;
        str = lang.getString("Lang_Current");
        x -= g.getFontMetrics().stringWidth(str);
        g.setColor(_BL);
        g.drawString(str, x, yy);
        x -= c;
        g.setColor(app.colorCurr);
        g.drawLine(x, y, x - b, y);
        x -= b + a;
        str = lang.getString("Lang_Voltage");
        x -= g.getFontMetrics().stringWidth(str);
        g.setColor(_BL);
        g.drawString(str, x, yy);
        x -= c;

        g.setColor(app.colorVolt);
        g.drawLine(x, y, x - b, y);        

        // A segment needs two samples, so zero or one sample draws no trace.
        if (log.arr.size() > 1) {
            float tmpY1, tmpY2;
            int k = 0;
            // Walk from the newest sample (the last element) backwards. k counts samples from the
            // newest, and only k in [RowStart, RowEnd) is drawn.
            for (int i = log.arr.size() - 1; i > 0; i--) {
                if (k >= box.RowStart && k < box.RowEnd) {

                    // guard from runtime exception
                    if (log.arr.get(i) == null || log.arr.get(i - 1) == null) {
                        // A null sample is skipped but still counted, so later segments keep their
                        // x positions.
                        k++;
                        continue;
                    }

                    // Volt
                    tmpY1 = (box.y1 * (log.arr.get(i).getVolt() - box.voltMin)
                            + (box.voltMax - log.arr.get(i).getVolt()) * box.y2) / (box.voltMax - box.voltMin);
                    // Linear map from value to pixel: min lands on y2 (bottom) and max on y1
                    // (top). With y1 = 50, y2 = 350, a range of 0 to 30 and 15 V, y = (50*15 +
                    // 15*350)/30 = 200. The range max must differ from min.
                    tmpY2 = (box.y1 * (log.arr.get(i - 1).getVolt() - box.voltMin)
                            + (box.voltMax - log.arr.get(i - 1).getVolt()) * box.y2) / (box.voltMax - box.voltMin);

                    g.setColor(app.colorVolt);
                    // Each segment spans one column, from the sample at k to the older one at k +
                    // 1, measured leftward from x2.
                    g.drawLine(box.x2 - Math.round(box.ColWidth * (k - box.RowStart)),
                            Math.round(tmpY1),
                            box.x2 - Math.round(box.ColWidth * (k - box.RowStart + 1)),
                            Math.round(tmpY2));

                    // Curr
                    tmpY1 = (box.y1 * (log.arr.get(i).getCurr() - box.currMin)
                            + (box.currMax - log.arr.get(i).getCurr()) * box.y2) / (box.currMax - box.currMin);
                    tmpY2 = (box.y1 * (log.arr.get(i - 1).getCurr() - box.currMin)
                            + (box.currMax - log.arr.get(i - 1).getCurr()) * box.y2) / (box.currMax - box.currMin);

                    g.setColor(app.colorCurr);
                    g.drawLine(box.x2 - Math.round(box.ColWidth * (k - box.RowStart)),
                            Math.round(tmpY1),
                            box.x2 - Math.round(box.ColWidth * (k - box.RowStart + 1)),
                            Math.round(tmpY2));

                    // Power
                    tmpY1 = (box.y1 * (log.arr.get(i).getVolt() * log.arr.get(i).getCurr() - box.powerMin)
                            + (box.powerMax - log.arr.get(i).getVolt() * log.arr.get(i).getCurr()) * box.y2) / (box.powerMax - box.powerMin);
                    // Power is derived per sample as voltage times current and mapped like the
                    // other traces.
                    tmpY2 = (box.y1 * (log.arr.get(i - 1).getVolt() * log.arr.get(i - 1).getCurr() - box.powerMin)
                            + (box.powerMax - log.arr.get(i - 1).getVolt() * log.arr.get(i - 1).getCurr()) * box.y2) / (box.powerMax - box.powerMin);

                    g.setColor(app.colorPower);
                    g.drawLine(box.x2 - Math.round(box.ColWidth * (k - box.RowStart)),
                            Math.round(tmpY1),
                            box.x2 - Math.round(box.ColWidth * (k - box.RowStart + 1)),
                            Math.round(tmpY2));
                } else if (k >= box.RowEnd) {
                    // Samples past RowEnd are older still, so the walk can stop.
                    break;
                }
                k++;
            }
        }
        g.setColor(new Color(150, 150, 150));
        if (isPrintPage == true) {
            // Print mode draws a plain grey border one pixel wider than the plot.
            g.drawRect(box.x1, box.y1, box.Width + 1, box.Height);
        }else{
            
            g.setColor(new Color(240, 240, 240));
            g.drawRect(box.x1, box.y1, box.Width, box.Height);
            
            // Back to a 1-pixel stroke for the bevel: two shades of grey drawn along the top and
            // left edges.
            g2.setStroke(new BasicStroke(1F));
            Color b0 = new Color(60, 60, 60);
            Color b1 = new Color(120, 120, 120);
            g.setColor(b0);
            g.drawLine(box.x1 - 1, box.y1 - 1, box.x1 - 1, box.y2);
            g.drawLine(box.x1 - 1, box.y1 - 1, (box.x2), box.y1 - 1);
            g.setColor(b1);
            g.drawLine(box.x1, box.y1, box.x1, box.y2 - 1);
            g.drawLine(box.x1, box.y1, (box.x2) - 1, box.y1);
        }
    }

}
