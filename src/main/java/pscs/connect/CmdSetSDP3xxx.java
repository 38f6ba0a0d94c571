/*
 * Drives one family of bench power supplies through text commands sent with frm.conn.send, and
 * turns the replies into the shared PairVC, PairVCS and preset-array types used by the CmdIntf
 * caller. Replies carry an "OK" marker, which is stripped or used as a separator before the
 * numbers are parsed. Status polling reads a decimal status word and unpacks it into a bit string.
 * It then feeds the running flag and the output state back into frm and frm.ps, and reads the
 * measured voltage and current 20 ms later. The program methods copy 20 rows between the device
 * and frm.panITP.table, and lock the related buttons while the transfer runs.
 */
package pscs.connect;

import javax.swing.JTable;

import pscs.CCCV;
import pscs.FrmPSCS;
import pscs.PairVC;
import pscs.PairVCS;
import pscs.func;

public class CmdSetSDP3xxx implements CmdIntf {

    /**
     * Gives access to the connection (conn), the power-supply state (ps), the parse helpers (app)
     * and the UI panels; every method reads from it.
     */
    private FrmPSCS frm;

    public CmdSetSDP3xxx(FrmPSCS frm) {
        this.frm = frm;
    }

    public String getAll() {
        return "";
    }

    /**
     * Chooses the limits by model-name prefix, so any suffix after "SDP-3618", "SDP-3636" or
     * "SDP-3660" still matches; any other model returns null.
     */
    public PairVC getMax() {
        PairVC vc = null;
        //SDP-3618
        if (frm.ps.getModel().startsWith("SDP-3618")) {
            vc = new PairVC(18.2f, 21.5f);
        } else if (frm.ps.getModel().startsWith("SDP-3636")) {
            vc = new PairVC(36.2f, 11.5f);
        } else if (frm.ps.getModel().startsWith("SDP-3660")) {
            vc = new PairVC(60.5f, 6.5f);
        }
        return vc;
    }

    public String getModel() {
        return null;
    }

    public boolean getOutputIsOn() {
        try {
            // Any exception, including a null reply, falls through to the catch block and reports
            // the output as on.
            String str = frm.conn.send("OUTP?");
            return str.startsWith("1");
        } catch (Exception e) {
            return true;
        }
    }

    public float[][] getPresetMemory() {
        float[][] arr = new float[3][2];
        String readStr = frm.conn.send("GETM");
        // An 18-character payload holds three voltage/current pairs as 3-digit fields; the reply
        // is accepted only when it is longer than that and "OK" follows at least one character.
        if (readStr.length() > 18) {
            if (readStr.indexOf("OK") > 0) {
                // Voltages use a fixed divisor of 10, while currents use the display format from
                // frm.ps.
                arr[0][0] = frm.app.futFloat(readStr.substring(0, 3), 10);
                arr[0][1] = frm.app.futFloat(readStr.substring(3, 6), frm.ps.getCurrFormatDisplay());
                arr[1][0] = frm.app.futFloat(readStr.substring(6, 9), 10);
                arr[1][1] = frm.app.futFloat(readStr.substring(9, 12), frm.ps.getCurrFormatDisplay());
                arr[2][0] = frm.app.futFloat(readStr.substring(12, 15), 10);
                arr[2][1] = frm.app.futFloat(readStr.substring(15, 18), frm.ps.getCurrFormatDisplay());
            } else {
                arr = null;
            }
        } else {
            arr = null;
        }
        return arr;
    }

    public PairVCS getVoltageAndCurrentAndStatus() {
        PairVCS vcs = new PairVCS();
        float v = 0;
        float c = 0;
        CCCV cccv = CCCV.CV;
        String str = frm.conn.send("SYST:STAT?");
        // A missing "OK", or one at position 0, makes the whole result null; index 0 counts as
        // failure because it leaves no payload before the marker.
        int i = str.indexOf("OK");
        if (i > 0) {
            try {
                str = str.replace("OK", "");
                // Integer.valueOf throws NumberFormatException on a non-numeric payload, so the
                // catch below still returns zero readings in CV mode rather than null.
                int val = Integer.valueOf(str, 10);
                String sysInfo = Integer.toBinaryString(val);
                boolean isRun = getBit(sysInfo, 9, 1).equals("1");
                // The running flag is written back only when it differs, so repeated polls don't
                // call frm.setITP_Runing again with the same value.
                if (frm.isITP_Runing() != isRun) {
                    frm.setITP_Runing(isRun);
                }
                // A 0 in bit 0 means CV and a 1 means CC. For example, a status of 517 gives the
                // bits "1000000101", with bit 9 = 1 (running), bit 0 = 1 (CC) and bit 2 = 1
                // (output on).
                cccv = getBit(sysInfo, 0, 1).equals("0") ? CCCV.CV : CCCV.CC;
                boolean output = getBit(sysInfo, 2, 1).equals("1");
                frm.ps.setOutput(output);

                // 中间延迟20毫秒
                try {
                    Thread.sleep(20); //毫秒
                } catch (InterruptedException e) {
                }

                // One query returns both values separated by ";". Any other number of parts leaves
                // both at 0.
                String line = frm.conn.send("MEAS:VOLT?;CURR?");
                line = line.replace("OK", "");

                String[] vc = line.split(";");
                if (vc.length == 2) {
                    v = func.getFloat(vc[0].replace("V", ""));
                    c = func.getFloat(vc[1].replace("A", ""));
                }
            } catch (NumberFormatException pp) {
            }
            vcs.setVolt(v);
            vcs.setCurr(c);
            vcs.setCccv(cccv);

        } else {
            vcs = null;
        }

        return vcs;
    }

    /**
     * Reads len bits counted from the least significant end, with idx 0 as the rightmost
     * character. For example, getBit("101", 2, 1) reads position 0 and returns "1".
     */
    String getBit(String line, int idx, int len) {
        // toBinaryString drops leading zeros, so pad up to the requested bit
        while (line.length() < idx + len) {
            line = "0" + line;
        }
        return line.substring(line.length() - idx - 1, line.length() - idx - 1 + len);
    }

    public String setCurrent(float val) {
        // The value is sent in Java float form, for example 1.5 becomes "CURR 1.5A", and the raw
        // reply is returned.
        return frm.conn.send("CURR " + val + "A");
    }

    public String setMemoryIndex(int index) {
        return frm.conn.send("RUNM" + index);
    }

    public String setKeyBoard(boolean lock) {
        if (lock) {
            return frm.conn.send("SYST:REM");
        } else {
            return frm.conn.send("SYST:LOC");
        }
    }

    public String setOutput(boolean outputOn) {
        frm.conn.send(outputOn ? "OUTP ON" : "OUTP OFF");
        // Success is judged only by a nonempty reply to the follow-up OUTP? query, not by its
        // value.
        return frm.conn.send("OUTP?").length() > 0 ? "OK" : "";
    }

    /**
     * Voltages are multiplied by 10, currents by the current display format, then rounded and
     * zero-padded to three digits. For example, 5.0 V becomes "050". Every value must scale below
     * 1000, or the field grows past three characters and shifts the fields after it.
     */
    public String setPresetMemory(float[][] arr) {
        String writeStr = "";
        writeStr += String.format("%03d", Math.round(arr[0][0] * 10));
        writeStr += String.format("%03d", Math.round(arr[0][1] * frm.ps.getCurrFormatDisplay()));
        writeStr += String.format("%03d", Math.round(arr[1][0] * 10));
        writeStr += String.format("%03d", Math.round(arr[1][1] * frm.ps.getCurrFormatDisplay()));
        writeStr += String.format("%03d", Math.round(arr[2][0] * 10));
        writeStr += String.format("%03d", Math.round(arr[2][1] * frm.ps.getCurrFormatDisplay()));
        return frm.conn.send("PROM" + writeStr);
    }

    public String setVoltage(float val) {
        // Returns the reply to VOLT? rather than to the set command, so the caller sees the
        // voltage the device reports back.
        frm.conn.send("VOLT " + val + "V");
        return frm.conn.send("VOLT?");
    }

    /**
     * Sends the three commands in order and returns "OK" whatever the replies are.
     */
    public String setVoltageCurrentOutput(float volt, float curr, boolean output) {
        frm.conn.send("VOLT " + volt + "V");
        frm.conn.send("CURR " + curr + "A");
        frm.conn.send(output ? "OUTP ON" : "OUTP OFF");
        return "OK";
    }

    /**
     * Waits 20 ms before querying, then removes the literal "VOK" from the reply before parsing
     * it.
     */
    public float getCurrentUppeLimit() {
        // 中间延迟20毫秒
        try {
            Thread.sleep(20); //毫秒
        } catch (InterruptedException e) {
        }

        String val = frm.conn.send("CURRent:LIMit?");
        return func.getFloat(val.replace("VOK", ""));
    }

    public float getVoltageUppeLimit() {
        // 中间延迟20毫秒
        try {
            Thread.sleep(20); //毫秒
        } catch (InterruptedException e) {
        }

        // The "OK" marker is removed first, then the "V" unit, leaving the number for
        // func.getFloat.
        String val = frm.conn.send("VOLTage:LIMit?").replace("OK", "");
        return func.getFloat(val.replace("V", ""));
    }

    public String setCurrentUppeLimit(float val) {
        // 中间延迟20毫秒
        try {
            Thread.sleep(20); //毫秒
        } catch (InterruptedException e) {
        }

        return frm.conn.send("CURRent:LIMit " + val + "A");
    }

    public String setVoltageUppeLimit(float val) {
        // 中间延迟20毫秒
        try {
            Thread.sleep(20); //毫秒
        } catch (InterruptedException e) {
        }

        return frm.conn.send("VOLTage:LIMit " + val + "V");
    }

    @Override
    public PairVC getSetting() {
        float v = 0;
        float c = 0;

        String line = frm.conn.send("VOLT?;CURR?");
        line = line.replace("OK", "");

        String[] vc = line.split(";");
        if (vc.length == 2) {
            v = func.getFloat(vc[0].replace("V", ""));
            c = func.getFloat(vc[1].replace("A", ""));
        }

        return new PairVC(v, c);

    }

    @Override
    public PairVC getSetting(int abcSelectIndex) {
        float v = 0;
        float c = 0;

        String strV = frm.conn.send("VOLT?");
        if (!strV.equals("")) {
            v = func.getFloat(strV);
        }

        String strC = frm.conn.send("CURR?");
        if (!strC.equals("")) {
            c = func.getFloat(strC);
        }

        return new PairVC(v, c);

    }

    @Override
    public int getABCSelected() {
        // Always 0, because this family has no selectable groups here.
        return 0;
    }
@Override
    public String setProgram() {
        // Disables the run, read, save, clear and set buttons, plus the firmware and calibration
        // buttons when those panels exist, so no other command can go out during the upload. The
        // same block at the end enables them again.
        boolean isITP_Runing = true;
        frm.cpts.butSetVCO.setEnabled(!isITP_Runing);
        frm.cpts.butERun.setEnabled(!isITP_Runing);
        frm.panITP.butRun.setEnabled(!isITP_Runing);
        frm.panITP.butRead.setEnabled(!isITP_Runing);
        frm.panITP.butSave.setEnabled(!isITP_Runing);
        frm.panITP.butClear.setEnabled(!isITP_Runing);

        if (frm.panUpdateFirmware != null) {
            frm.panUpdateFirmware.setButUpdateFirmwareEnabled(!isITP_Runing);
        }
        if (frm.panCalibration != null) {
            frm.panCalibration.butPasswdEnter.setEnabled(!isITP_Runing);
        }

        String volt;
        String curr;
        String time;
        String timeSecond;
        String[] timeParts;

        // off mem seq
        frm.conn.send("PROG:SEC OFF");

        // Uploads exactly 20 rows, waiting 50 ms and then 200 ms before each write to pace the
        // device.
        for (int row = 0; row < 20; row++) {

            // 中间延迟 50毫秒
            try {
                Thread.sleep(50); //毫秒
            } catch (InterruptedException e) {
            }

            volt = frm.panITP.table.getValueAt(row, 1).toString();
            curr = frm.panITP.table.getValueAt(row, 2).toString();

            time = frm.panITP.table.getValueAt(row, 3).toString();

            // Converts an "h:mm:ss" time to seconds, so "1:02:03" becomes 3600 + 120 + 3 = 3723.
            // Any text without exactly three parts is sent as 5 seconds.
            timeParts = time.split(":");
            timeSecond = "5";
            if (timeParts.length == 3) {
                timeSecond = (func.getInt(timeParts[0]) * 3600 + func.getInt(timeParts[1]) * 60 + func.getInt(timeParts[2])) + "";
            }

            // 中间延迟200毫秒
            try {
                Thread.sleep(200); //毫秒
            } catch (InterruptedException e) {
            }
            // Rows are numbered from 1, so table row 0 becomes, for example, "PROG:DATA1
            // 12.0V,1.5A,3723S".
            frm.conn.send("PROG:DATA" + (row + 1) + " " + volt + "V," + curr + "A," + timeSecond + "S");

        }

        // 中间延迟500毫秒
        try {
            // Waits 500 ms before saving and 800 ms after, so the device finishes storing the
            // program before it is turned back on.
            Thread.sleep(500); //毫秒
        } catch (InterruptedException e) {
        }

        // save
        frm.conn.send("PROG:SAV");

        try {
            Thread.sleep(800); //毫秒
        } catch (InterruptedException e) {
        }

        // on mem seq
        frm.conn.send("PROG:SEC ON");

        isITP_Runing = false;
        frm.cpts.butSetVCO.setEnabled(!isITP_Runing);
        frm.cpts.butERun.setEnabled(!isITP_Runing);
        frm.panITP.butRun.setEnabled(!isITP_Runing);
        frm.panITP.butRead.setEnabled(!isITP_Runing);
        frm.panITP.butSave.setEnabled(!isITP_Runing);
        frm.panITP.butClear.setEnabled(!isITP_Runing);

        if (frm.panUpdateFirmware != null) {
            frm.panUpdateFirmware.setButUpdateFirmwareEnabled(!isITP_Runing);
        }
        if (frm.panCalibration != null) {
            frm.panCalibration.butPasswdEnter.setEnabled(!isITP_Runing);
        }

        // Returns "OK" whatever the device replied.
        return "OK";
    }

    @Override
    public String getProgram() {
        boolean isITP_Runing = true;
        frm.cpts.butSetVCO.setEnabled(!isITP_Runing);
        frm.cpts.butERun.setEnabled(!isITP_Runing);
        frm.panITP.butRun.setEnabled(!isITP_Runing);
        frm.panITP.butRead.setEnabled(!isITP_Runing);
        frm.panITP.butSave.setEnabled(!isITP_Runing);
        frm.panITP.butClear.setEnabled(!isITP_Runing);

        if (frm.panUpdateFirmware != null) {
            frm.panUpdateFirmware.setButUpdateFirmwareEnabled(!isITP_Runing);
        }
        if (frm.panCalibration != null) {
            frm.panCalibration.butPasswdEnter.setEnabled(!isITP_Runing);
        }

        JTable table = frm.panITP.table;
        String lineAll;
        String[] arr;
        String line;
        int s;
        int h;
        int mm;
        int ss;
        float v;
        float c;
        String[] arrLine;
        int intOK = 0;
        // Reads the 20 entries in four batches of five. The "OK" at the end of each of the first
        // three batches becomes ";", so all 20 entries join into one ";"-separated list, and the
        // last "OK" is removed so no empty entry follows.
        lineAll = frm.conn.send("PROGram:DATA1?;DATA2?;DATA3?;DATA4?;DATA5?");
        lineAll = lineAll.replace("OK", ";");
        lineAll += frm.conn.send("PROGram:DATA6?;DATA7?;DATA8?;DATA9?;DATA10?");
        lineAll = lineAll.replace("OK", ";");
        lineAll += frm.conn.send("PROGram:DATA11?;DATA12?;DATA13?;DATA14?;DATA15?");
        lineAll = lineAll.replace("OK", ";");
        lineAll += frm.conn.send("PROGram:DATA16?;DATA17?;DATA18?;DATA19?;DATA20?");
        lineAll = lineAll.replace("OK", "");

        arrLine = lineAll.split(";");
        // The table is changed only when exactly 20 entries come back. Each entry must split into
        // volt, current and seconds, and any other entry leaves its row untouched.
        if (arrLine.length == 20) {
            for (int row = 0; row < 20; row++) {
                line = arrLine[row];
                arr = line.split(",");
                if (arr.length == 3) {
                    intOK += 1;
                    // The device reports thousandths, so "12000" becomes 12.0 V.
                    v = func.getFloat(arr[0]) / 1000;
                    c = func.getFloat(arr[1]) / 1000;
                    s = func.getInt(arr[2]);
                    // Seconds turn back into h:mm:ss, so 3723 gives 1:02:03, and hours are not
                    // zero-padded.
                    h = s / 3600;
                    mm = s % 3600 / 60;
                    ss = s % 3600 % 60;
                    table.setValueAt(v, row, 1);
                    table.setValueAt(c, row, 2);
                    table.setValueAt(h + ":" + String.format("%02d", mm) + ":" + String.format("%02d", ss), row, 3);
                }
            }
        }
        table.repaint();

        isITP_Runing = false;
        frm.cpts.butSetVCO.setEnabled(!isITP_Runing);
        frm.cpts.butERun.setEnabled(!isITP_Runing);
        frm.panITP.butRun.setEnabled(!isITP_Runing);
        frm.panITP.butRead.setEnabled(!isITP_Runing);
        frm.panITP.butSave.setEnabled(!isITP_Runing);
        frm.panITP.butClear.setEnabled(!isITP_Runing);

        if (frm.panUpdateFirmware != null) {
            frm.panUpdateFirmware.setButUpdateFirmwareEnabled(!isITP_Runing);
        }
        if (frm.panCalibration != null) {
            frm.panCalibration.butPasswdEnter.setEnabled(!isITP_Runing);
        }

        // "OK" only when all 20 rows parsed; the buttons are enabled again either way.
        return intOK == 20 ? "OK" : "";

    }

}
