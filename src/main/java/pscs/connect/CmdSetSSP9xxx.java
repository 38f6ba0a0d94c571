/*
 * Drives a power supply over frm.conn by sending short text commands and parsing the
 * semicolon-separated replies. Values read back are divided by the display format factors from
 * frm.ps. Values written are multiplied by the setting format factors and zero-padded to four
 * digits. Currents are scaled by the machine count, so callers see totals across paralleled units
 * while the unit receives per-unit values. GDAT polling also updates shared state: the
 * waveform-run flag on frm.app, the run button caption and the machine count on frm.ps.
 */
package pscs.connect;

import pscs.CCCV;
import pscs.FrmPSCS;
import pscs.PairVC;
import pscs.PairVCS;
import pscs.func;

public class CmdSetSSP9xxx implements CmdIntf {
    /**
     * Shared form that supplies the connection (conn), device parameters (ps), application state
     * (app) and UI widgets used by every method.
     */
    FrmPSCS frm;

    public CmdSetSSP9xxx(FrmPSCS pscs) {
        frm = pscs;
    }

    /**
     * 获取当前ABC选择模式,即 GABC命令
     *
     * @return 返回首字符对应的模式编号, 无返回时为0
     */
    @Override
    public int getABCSelected() {
        // Only the first character of the reply is parsed; an empty reply yields 0.
        String readStr = frm.conn.send("GABC");
        if (readStr.length() > 0) {
            return func.getInt(readStr.substring(0, 1));
        }
        return 0;
    }

    @Override
    public String getAll() {
        return frm.conn.send("GALL");
    }

    /**
     * 只有 SSP-9081 机型设定固定的最大电压、电流与功率
     */
    @Override
    public PairVC getMax() {
        PairVC vc = new PairVC();
        // For other models the returned pair keeps its default values and the max power is left
        // untouched; with 2 machines the SSP-9081 gets 10.2 A and a max power of 160.
        if (frm.ps.getModel().equals("SSP-9081")) {
            vc.setVolt(36.4F);
            vc.setCurr(5.1F * frm.ps.getMachines());
            frm.ps.setMaxPower(80 * frm.ps.getMachines());
        }

        return vc;
    }

    @Override
    public String getModel() {
        return frm.app.currConnect.getModel();
    }

    @Override
    public boolean getOutputIsOn() {
        try {
            String str = frm.conn.send("GOUT");

            // Any exception, such as substring on an empty reply, falls through to return true, so
            // a failed read reports the output as on.
            return str.substring(0, 1).equals("1");
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * 获取内存预设的电压与电流值, 共三组, 每组电压与电流各一个
     */
    @Override
    public float[][] getPresetMemory() {
        // Entries default to 0, so a group whose reply has fewer than two fields stays 0, and an
        // exception leaves that group and all later groups at 0. Currents here are not multiplied
        // by the machine count.
        float[][] arrFloat = new float[3][2];
        try {
            String readStr = frm.conn.send("GETS1");
            String[] arr = readStr.split(";");
            if (arr.length > 1) {
                arrFloat[0][0] = func.getFloat(arr[0]) / frm.ps.getVoltFormatDisplay();
                arrFloat[0][1] = func.getFloat(arr[1]) / frm.ps.getCurrFormatDisplay();
            }
            //-----------------------------------------------------------------------------------
            readStr = frm.conn.send("GETS2");
            arr = readStr.split(";");
            if (arr.length > 1) {
                arrFloat[1][0] = func.getFloat(arr[0]) / frm.ps.getVoltFormatDisplay();
                arrFloat[1][1] = func.getFloat(arr[1]) / frm.ps.getCurrFormatDisplay();
            }
            //-----------------------------------------------------------------------------------
            readStr = frm.conn.send("GETS3");
            arr = readStr.split(";");
            if (arr.length > 1) {
                arrFloat[2][0] = func.getFloat(arr[0]) / frm.ps.getVoltFormatDisplay();
                arrFloat[2][1] = func.getFloat(arr[1]) / frm.ps.getCurrFormatDisplay();
            }
        } catch (Exception e) {

        }
        return arrFloat;
    }

    /**
     * GETS 命令, 读取设定的电压与电流
     */
    @Override
    public PairVC getSetting() {
        PairVC vc = new PairVC();
        String readStr = frm.conn.send("GETS");
        // indexOf > 0 means "OK" must appear after the first character; otherwise the default pair
        // is returned.
        if (readStr.indexOf("OK") > 0) {
            String[] arr = readStr.split(";");
            vc.setVolt(func.getFloat(arr[0]) / frm.ps.getVoltFormatDisplay());
            // The per-unit current is multiplied by the machine count; a parsed 250 with a factor
            // of 100 on 2 machines gives 5.0.
            vc.setCurr(func.getFloat(arr[1]) / frm.ps.getCurrFormatDisplay() * frm.ps.getMachines());
        }
        return vc;
    }

    @Override
    public PairVC getSetting(int abcSelectIndex) {
        PairVC vc = new PairVC();
        String readStr = frm.conn.send("GETS" + abcSelectIndex);
        if (readStr.indexOf("OK") > 0) {
            String[] arr = readStr.split(";");
            vc.setVolt(func.getFloat(arr[0]) / frm.ps.getVoltFormatDisplay());
            // Unlike getSetting(), the current for a single slot is left per-unit.
            vc.setCurr(func.getFloat(arr[1]) / frm.ps.getCurrFormatDisplay());
        }
        return vc;
    }

    /**
     * 返回实时电压和电流与状态 GDAT命令
     *
     * @return 含CCCV状态
     */
    @Override
    public PairVCS getVoltageAndCurrentAndStatus() {
        PairVCS vcs = new PairVCS();
        String readStr = frm.conn.send("GDAT");
        // A reply without "OK" is retried once, and the second reply is used whatever it contains.
        if (readStr.indexOf("OK") < 0) {
            readStr = frm.conn.send("GDAT");
        }

        try {
            String[] arr = readStr.split(";");
            // Seven fields are needed because index 6 is read below; shorter replies yield null.
            if (arr.length <= 6)
                return null;

            // While a waveform run is active, the live values come from fields 5 and 6 instead of
            // 0 and 1.
            vcs.setVolt(func.getFloat(arr[frm.app.isRunWFGing ? 5 : 0]) / frm.ps.getVoltFormatDisplay());
            vcs.setCurr(func.getFloat(arr[frm.app.isRunWFGing ? 6 : 1]) / frm.ps.getCurrFormatDisplay() * frm.ps.getMachines());

            // Field 2 equal to "0" means CV; any other value means CC.
            CCCV cccv = arr[2].equals("0") ? CCCV.CV : CCCV.CC;
            vcs.setCccv(cccv);
            // Field 3 is the unit's run state; when it disagrees with isRunWFGing, the UI follows
            // the unit. For example, flag false and field 3 "1" enables buttons with
            // setButsEnable(true, false), sets the Stop caption and flips the flag to true.
            if ((frm.app.isRunWFGing && arr[3].equals("0")) || (!frm.app.isRunWFGing && arr[3].equals("1"))) {
                frm.setButsEnable(!frm.app.isRunWFGing, false);
                frm.panWFG.butRunWfg.setText(arr[3].equals("1") ? frm.lang.getString("Lang_Stop") : frm.lang.getString("Lang_Run"));
                frm.app.isRunWFGing = !frm.app.isRunWFGing;
            }

            // Field 4 counts extra units, so "1" means 2 machines.
            int machines = func.getInt(arr[4]) + 1;
            if (frm.ps.getMachines() != machines) {
                frm.ps.setMachines(machines);
            }

        } catch (Exception e) {
            // Parse failures return null just like short replies, so callers must handle null.
            return null;
        }

        return vcs;
    }

    @Override
    public float getCurrentUppeLimit() {
        String str = frm.conn.send("GOCP");
        if (str.indexOf("OK") > 0) {
            // "OK" is stripped before parsing, and the value is scaled by the setting factor
            // rather than the display factor, then multiplied by the machine count.
            return func.getFloat(str.replace("OK", "")) / frm.ps.getCurrFormatSetting() * frm.ps.getMachines();
        } else {
            return 0F;
        }
    }

    @Override
    public float getVoltageUppeLimit() {
        String str = frm.conn.send("GOVP");
        if (str.indexOf("OK") > 0) {
            // Only the first four characters are parsed as the voltage.
            return func.getFloat(str.substring(0, 4)) / frm.ps.getVoltFormatSetting();
        } else {
            return 0F;
        }

    }

    @Override
    public String setCurrentUppeLimit(float val) {
        // A machine count of 0 is treated as 1. For example, 10 A over 2 machines with a setting
        // factor of 100 sends SOCP0500.
        float valPerUnit = val / (frm.ps.getMachines() == 0 ? 1 : frm.ps.getMachines());
        return frm.conn.send("SOCP" + String.format("%04d", Math.round(valPerUnit * frm.ps.getCurrFormatSetting())));

    }

    @Override
    public String setVoltageUppeLimit(float val) {
        return frm.conn.send("SOVP" + String.format("%04d", Math.round(val * frm.ps.getVoltFormatSetting())));
    }

    @Override
    public String setMemoryIndex(int index) {
        // No command is sent; null is returned.
        return null;
    }

    @Override
    public String setKeyBoard(boolean lock) {
        if (lock) {
            // Locking sends SESS and unlocking sends ENDS.
            return frm.conn.send("SESS");
        } else {
            return frm.conn.send("ENDS");
        }
    }

    @Override
    public String setOutput(boolean outputOn) {
        if (outputOn) {
            return frm.conn.send("SOUT1");
        } else {
            return frm.conn.send("SOUT0");
        }

    }

    @Override
    public String setPresetMemory(float[][] arr) {
        // The three replies are concatenated with no separator; each command carries a four-digit
        // voltage followed by a four-digit current.
        String rs = "";
        rs += frm.conn.send("SETD1" +
                String.format("%04d", Math.round(arr[0][0] * frm.ps.getVoltFormatSetting())) +
                String.format("%04d", Math.round(arr[0][1] * frm.ps.getCurrFormatSetting())));

        rs += frm.conn.send("SETD2" +
                String.format("%04d", Math.round(arr[1][0] * frm.ps.getVoltFormatSetting())) +
                String.format("%04d", Math.round(arr[1][1] * frm.ps.getCurrFormatSetting())));

        rs += frm.conn.send("SETD3" +
                String.format("%04d", Math.round(arr[2][0] * frm.ps.getVoltFormatSetting())) +
                String.format("%04d", Math.round(arr[2][1] * frm.ps.getCurrFormatSetting())));

        return rs;
    }

    @Override
    public String setCurrent(float val) {
        // The total current is split per unit before scaling.
        float valPerUnit = val / frm.ps.getMachines();
        // The unit numbers the direct slot 0 and A..C 1..3; ps keeps A..C as 0..2 and the direct
        // slot as 3 (or -1 before any selection).
        return frm.conn.send("CURR" + ((frm.ps.getABCSelected() + 1) % 4) + String.format("%04d", Math.round(valPerUnit * frm.ps.getCurrFormatSetting())));
    }

    @Override
    public String setVoltage(float val) {
        // The slot is numbered as in setCurrent.
        String cmd = "VOLT" + ((frm.ps.getABCSelected() + 1) % 4) + String.format("%04d", Math.round(val * frm.ps.getVoltFormatSetting()));
        return frm.conn.send(cmd);
    }

    /**
     * 合并电压、电流与输出指令
     */
    @Override
    public String setVoltageCurrentOutput(float volt, float curr, boolean output) {
        // The current is split per unit, as in setCurrent.
        float currPerUnit = curr / frm.ps.getMachines();
        // SABC0 is sent only while runAllRowIndex is 0 or 1, followed by a 20 ms pause before
        // SVCO.
        if (frm.runETP.runAllRowIndex <= 1)
            frm.conn.send("SABC0");
        try {
            Thread.sleep(20);
        } catch (InterruptedException ex) {
        }

        int intOutput = output ? 1 : 0;
        // Fixed scales of 100 and 1000 are used here instead of the ps format factors; for example
        // 12.5 V, 2.5 A per unit and output on give SVCO0125025001.
        String line = frm.conn.send("SVCO0" + String.format("%04d", Math.round(volt * 100))
                + String.format("%04d", Math.round(currPerUnit * 1000)) + intOutput);
        if (line.indexOf("OK") < 0)// 失败时重发一次
        {
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
            }
            line = frm.conn.send("SVCO0" + String.format("%04d", Math.round(volt * 100))
                    + String.format("%04d", Math.round(currPerUnit * 1000)) + intOutput);
        }

        // Here "OK" counts anywhere in the reply, including the first position.
        if (line.indexOf("OK") >= 0)
        {
            // On success, selection 3 is recorded and the stored current is the total, as given.
            frm.ps.setABCSelected(3);
            frm.ps.setSetting(new PairVC(volt, curr));
            return "OK";
        } else {
            // On failure an empty string is returned and ps is left unchanged.
            return "";
        }
    }

    @Override
    public String setProgram() {
        // No command is sent; null is returned.
        return null;
    }

    @Override
    public String getProgram() {
        // No command is sent; null is returned.
        return null;
    }

}
