/*
 * Drives another family of power supplies through short fixed-width commands such as GETD, GETS,
 * SOCP and VOLT, through frm.conn.send. Replies are read by character position: four digits of
 * voltage, four of current and one status digit, scaled by the format factors stored in frm.ps.
 * Commands that use a group index read the selected group from frm.ps. setVoltageCurrentOutput
 * therefore switches to group 3 first on models other than 8080, and that index is then embedded
 * by setVoltage and setCurrent. Features this family lacks here return null.
 */
package pscs.connect;

import pscs.CCCV;
import pscs.FrmPSCS;
import pscs.PairVC;
import pscs.PairVCS;
import pscs.func;

public class CmdSetSSP8xxx implements CmdIntf {

    FrmPSCS frm;

    public CmdSetSSP8xxx(FrmPSCS frm) {
        this.frm = frm;
    }

    public int getABCSelected() {
        // The group index is the first character of the reply; an empty reply gives 0.
        String readStr = frm.conn.send("GABC");
        if (readStr.length() > 0) {
            return func.getInt(readStr.substring(0, 1));
        } else {
            return 0;
        }
    }

    public String getAll() {
        return frm.conn.send("GALL");
    }

    /**
     * Also stores the model's maximum power in frm.ps as a side effect. An unknown model gets a
     * default PairVC and leaves the power unchanged.
     */
    public PairVC getMax() {
        PairVC vc = new PairVC();
        if (frm.ps.getModel().equals("SSP-8160")) {
            vc.setVolt(42.7f);
            vc.setCurr(10.2f);
            frm.ps.setMaxPower(160);
        } else if (frm.ps.getModel().equals("SSP-8162")) {
            vc.setVolt(84.7f);
            vc.setCurr(5.1f);
            frm.ps.setMaxPower(160);
        } else if (frm.ps.getModel().equals("SSP-8320")) {
            vc.setVolt(42.7f);
            vc.setCurr(20.4f);
            frm.ps.setMaxPower(320);
        } else if (frm.ps.getModel().equals("SSP-8322")) {
            vc.setVolt(84.7f);
            vc.setCurr(10.2f);
            frm.ps.setMaxPower(320);
        }
        return vc;
    }

    public String getModel() {
        return frm.app.currConnect.getModel();
    }

    public boolean getOutputIsOn() {
        try {
            String str = frm.conn.send("GOUT");
            // A reply shorter than one character throws, and the catch reports the output as on.
            return str.substring(0, 1).equals("1");
        } catch (Exception e) {
            return true;
        }
    }

    public float[][] getPresetMemory() {
        return null;
    }

    public PairVC getSetting() {
        PairVC vc = new PairVC();
        String readStr = frm.conn.send("GETS");
        if (readStr.indexOf("OK") > 0) {
            // Characters 0–3 hold the voltage and 4–7 the current, each divided by its display
            // factor. With a factor of 100, for example, "1250" becomes 12.5.
            vc.setVolt(func.getFloat(readStr.substring(0, 4)) / frm.ps.getVoltFormatDisplay());
            vc.setCurr(func.getFloat(readStr.substring(4, 8)) / frm.ps.getCurrFormatDisplay());
        }
        return vc;
    }

    public PairVC getSetting(int abcSelectIndex) {
        PairVC vc = new PairVC();
        String readStr = frm.conn.send("GETS" + abcSelectIndex);
        if (readStr.indexOf("OK") > 0) {
            vc.setVolt(func.getFloat(readStr.substring(0, 4)) / frm.ps.getVoltFormatDisplay());
            vc.setCurr(func.getFloat(readStr.substring(4, 8)) / frm.ps.getCurrFormatDisplay());
        }
        return vc;
    }

    public PairVCS getVoltageAndCurrentAndStatus() {
        PairVCS vcs = new PairVCS();
        String readStr = frm.conn.send("GETD");
        // Retries GETD once when the first reply lacks "OK". The second reply is parsed whether or
        // not it has the marker.
        if (readStr.indexOf("OK") < 0) {
            readStr = frm.conn.send("GETD");
        }
        try {
            vcs.setVolt(func.getFloat(readStr.substring(0, 4)) / frm.ps.getVoltFormatDisplay());
            vcs.setCurr(func.getFloat(readStr.substring(4, 8)) / frm.ps.getCurrFormatDisplay());
            CCCV cccv = null;
            // Only a "0" status digit maps to CV; any other digit leaves cccv null. A reply too
            // short to slice makes the whole result null.
            if (readStr.substring(8, 9).equals("0")) {
                cccv = CCCV.CV;
            }
            vcs.setCccv(cccv);
        } catch (Exception e) {
            vcs = null;
        }
        return vcs;
    }

    public float getCurrentUppeLimit() {
        String str = frm.conn.send("GOCP");
        if (str.indexOf("OK") > 0) {
            // The limit is divided by the current setting factor, not the display factor, matching
            // the factor used by setCurrentUppeLimit.
            return func.getFloat(str.replace("OK", "")) / frm.ps.getCurrFormatSetting();
        } else {
            return 0;
        }
    }

    public float getVoltageUppeLimit() {
        String str = frm.conn.send("GOVP");
        if (str.indexOf("OK") > 0) {
            return func.getFloat(str.substring(0, 4)) / frm.ps.getVoltFormatDisplay();
        } else {
            return 0;
        }
    }

    public String setCurrentUppeLimit(float val) {
        // Scales by the setting factor, rounds, and pads to four digits, so 1.5 with a factor of
        // 100 is sent as "SOCP0150".
        return frm.conn.send("SOCP" + String.format("%04d", Math.round(val * frm.ps.getCurrFormatSetting())));
    }

    public String setMemoryIndex(int index) {
        return null;
    }

    public String setKeyBoard(boolean lock) {
        return null;
    }

    public String setOutput(boolean outputOn) {
        if (outputOn) {
            return frm.conn.send("SOUT1");
        } else {
            return frm.conn.send("SOUT0");
        }
    }

    public String setPresetMemory(float[][] arr) {
        return null;
    }

    public String setCurrent(float val) {
        // The command is CURR, then the selected group index, then the scaled value rounded and
        // padded to four digits.
        return frm.conn.send("CURR" + frm.ps.getABCSelected() + String.format("%04d", Math.round(val * frm.ps.getCurrFormatSetting())));
    }

    public String setVoltage(float val) {
        String cmd = "VOLT" + frm.ps.getABCSelected() + String.format("%04d", Math.round(val * frm.ps.getVoltFormatSetting()));
        // For the SSP-8080 with group 0–2, the value is also written into tableABC at column group
        // + 1.
        if (frm.ps.getModel().endsWith("8080")) {
            if (frm.ps.getABCSelected() >= 0 && frm.ps.getABCSelected() <= 2) {
                // The value goes in row 0, and the column is shifted by one, so group 0 lands in
                // column 1.
                frm.panWFG.tableABC.setValueAt(val + "", 0, frm.ps.getABCSelected() + 1);
            }
        }
        return frm.conn.send(cmd);
    }

    public String setVoltageCurrentOutput(float volt, float curr, boolean output) {
        if (frm.ps.getModel().endsWith("8080")) {
            String line = "";
            line = setVoltage(volt);
            line += setCurrent(curr);
            line += setOutput(output);
            // The three replies are joined together, and at least 6 characters in total count as
            // success; only then is the new setting recorded in frm.ps.
            if (line.length() >= 6) {
                frm.ps.setSetting(new PairVC(volt, curr));
                return "OK";
            } else {
                return "";
            }
        } else {
            String line = "";
            // Group 3 is selected on the device and in frm.ps before setVoltage and setCurrent
            // run, because both read the group index from frm.ps.
            frm.conn.send("SABC3");
            frm.ps.setABCSelected(3);
            line = setVoltage(volt);
            line += setCurrent(curr);
            line += setOutput(output);
            if (line.length() >= 6) {
                frm.ps.setSetting(new PairVC(volt, curr));
                return "OK";
            } else {
                return "";
            }
        }
    }

    public String setVoltageUppeLimit(float val) {
        return frm.conn.send("SOVP" + String.format("%04d", Math.round(val * frm.ps.getVoltFormatSetting())));
    }

    @Override
    public String setProgram() {
        return null;
    }

    @Override
    public String getProgram() {
        return null;
    }

}
