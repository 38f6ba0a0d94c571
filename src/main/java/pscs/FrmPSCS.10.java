package pscs;
import java.awt.CardLayout;
import java.util.ArrayList;
import java.util.Date;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import pscs.wfg.PanWaveFormGenerator;

public class FrmPSCS extends JFrame {

    public APP app = new APP(this);
    JTable tableETP;
    public PanCalibration panCalibration;
    CardLayout cardLayoutTableLog;
    JPanel panOIToolBar;
    JPanel panTableLog;
    JTabbedPane panTab;
    public PanWaveFormGenerator panWFG;
    public PanInternalTimedProgram panITP;
    public PanUpdateFirmware panUpdateFirmware;
    public Cpts cpts;

    //日志
    class LOG {
        int sampling=1;
        long startTime=0;
        Date startDateTime;
        String desc="";
        int index=0;
        ArrayList<PairVC> arr=new ArrayList<PairVC>();
    }

    // The toolbar and the log table are only shown for the WFG, ITP, ETP, IPM and LOG tabs
    void setLeftTabIndexPageIO() {
        String panName = panTab.getSelectedComponent().getName();
        panOIToolBar.setVisible(panName.equals("WFG") || panName.equals("ITP") || panName.equals("ETP")
                || panName.equals("IPM") || panName.equals("LOG"));
        panTableLog.setVisible(panOIToolBar.isVisible());
        // The card name must match the tab component's name, and the card only switches while
        // connected.
        if(app.ConnectOK) cardLayoutTableLog.show(panTableLog, panName);
    }

    // isRunE: when set, only the waveform run button is toggled instead of the waveform inputs
    public void setButsEnable(boolean isRuning, boolean isRunE) {
        cpts.butSetVCO.setEnabled(!isRuning);
        cpts.butMSet.setEnabled(!isRuning);
        cpts.butMRead.setEnabled(!isRuning);
        cpts.butEClear.setEnabled(!isRuning);
        cpts.butSetOK.setEnabled(!isRuning);
        cpts.txtCycleE.setEditable(!isRuning);
        panITP.butRun.setEnabled(!isRuning);
        panITP.butRead.setEnabled(!isRuning);
        panITP.butSave.setEnabled(!isRuning);
        // Only these two panels are null-checked, so the others must exist before this is called.
        if(panUpdateFirmware != null) panUpdateFirmware.setButUpdateFirmwareEnabled(!isRuning);
        if(panCalibration != null) panCalibration.butPasswdEnter.setEnabled(!isRuning);
        panWFG.butSetFuncABC.setEnabled(!isRuning);
        panWFG.butSetRange.setEnabled(!isRuning);
        panWFG.butSetABCSelect.setEnabled(!isRuning);
        panWFG.butSetTransitTime.setEnabled(!isRuning);
        if(isRunE) {
            panWFG.butRunWfg.setEnabled(!isRuning);
        } else {
            panWFG.tableABC.setEnabled(!isRuning);
            panWFG.tableTime.setEnabled(!isRuning);
            panWFG.rbut16.setEnabled(!isRuning);
            panWFG.rbut27.setEnabled(!isRuning);
            panWFG.rbut36.setEnabled(!isRuning);
            panWFG.rbutA.setEnabled(!isRuning);
            panWFG.rbutB.setEnabled(!isRuning);
            panWFG.rbutC.setEnabled(!isRuning);
            panWFG.cmbRunWfg.setEnabled(!isRuning);
            panWFG.labRunCycle.setEnabled(!isRuning);
            panWFG.txtRunCycle.setEnabled(!isRuning);
            cpts.butERun.setEnabled(!isRuning);
        }
    }

    class Box {
        float ColWidth, RowHeight;
        int x1, x2, y1, y2, LineCols, LineRows, Width, Height;
        int currMax, currMin, voltMax, voltMin, powerMax, powerMin, AhMax, AhMin, RowStart=0, RowEnd=30;

        void initVCP_MaxMin(LOG log) {
            // The minimums start at 100 (1000 for power), so a series whose values all stay above
            // that seed keeps the seed as its minimum.
            float vSinMax=0, vSinMin=100, cSinMax=0, cSinMin=100, wSinMax=0, wSinMin=1000;
            for(int i=0; i<log.arr.size(); i++) {
                if(log.arr.get(i)==null) continue;
                if(log.arr.get(i).getVolt() > vSinMax) vSinMax = log.arr.get(i).getVolt();
                if(log.arr.get(i).getVolt() < vSinMin) vSinMin = log.arr.get(i).getVolt();
                if(log.arr.get(i).getCurr() > cSinMax) cSinMax = log.arr.get(i).getCurr();
                if(log.arr.get(i).getCurr() < cSinMin) cSinMin = log.arr.get(i).getCurr();
                float SinW=log.arr.get(i).getVolt()*log.arr.get(i).getCurr();
                if(SinW > wSinMax) wSinMax = SinW;
                if(SinW < wSinMin) wSinMin = SinW;
            }
            // Fixed ranges are used when no sample is above zero volts, for example when the log
            // is empty or holds only nulls.
            if(vSinMax>0) {
                // Each range is widened by one unit, floored at zero, and given an even span.
                // Volts from 3.2 to 12.7 give 2..13, a span of 11, so the max becomes 14.
                voltMax = (int)vSinMax+1;
                voltMin = (int)vSinMin-1;
                if (voltMin < 0) voltMin = 0;
                if((voltMax-voltMin)%2!=0) voltMax++;
                currMax = (int)cSinMax+1;
                currMin = (int)cSinMin-1;
                if (currMin < 0) currMin = 0;
                if((currMax-currMin)%2!=0) currMax++;
                // Power gets 10% headroom plus 2, so a peak of 50 gives 57.
                powerMax = (int)(wSinMax*1.1)+2;
                powerMin = (int)wSinMin-1;
                if (powerMin < 0) powerMin = 0;
                if((powerMax-powerMin)%2!=0) powerMax++;
            } else {
                voltMax=2;voltMin=0;
                currMax=2;currMin=0;
                powerMax=4;powerMin=0;
            }
        }
        void setBox(int pageWidth, int pageHeight) {
            // With at most one table row, the box geometry is left as it was.
            if(tableETP.getRowCount() <= 1) return;
            x1 = 70;
            // The margins are 70 on the left, 110 on the right, and 80 at the top and bottom.
            x2 = pageWidth - 110;
            y2 = pageHeight - 80;
            Width = x2 - x1;
            y1 = 80;
            Height = y2 - y1;
            LineCols = RowEnd - RowStart + 1;
            // LineCols points span LineCols-1 gaps, so the default 0..30 gives 31 points over 30
            // column widths.
            ColWidth = (float)Width / (LineCols - 1);
            // LineRows must be set before this is called, because this class never assigns it.
            RowHeight = (float)Height / LineRows;
        }
    }

}
