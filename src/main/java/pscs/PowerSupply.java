/*
 * Holds the state of one power supply (model, display limits, current setting, protection values
 * and number formats) and mirrors each change onto the Swing sliders and status-bar labels reached
 * through the FrmPSCS window. Voltages and currents are stored as floats in volts and amps.
 * Sliders count in integer steps equal to the value times VoltFormatSetting or CurrFormatSetting,
 * and labels are printed with the display factors through getDecimalFormat. setModel fixes the
 * voltage minimum that setUwl uses for slider ranges, and setSetting clamps against whatever uwl
 * holds at the time of the call. setMax, setSetting and setUwl swallow a NullPointerException from
 * a UI component that is not yet built, ending that update early.
 */
package pscs;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.Hashtable;

import javax.swing.JLabel;

import pscs.enums.EnmSerial;

/**
 * 电源供应类
 */
public class PowerSupply {

	private EnmSerial Serial;// 电源串口
	private String Model;// 电源型号
	/**
	 * Lower bound for the setting sliders; setModel writes only its voltage part.
	 */
	private PairVC min = new PairVC();// 显示界面最小值
	private PairVC max = new PairVC();// 显示界面最大值
	/**
	 * Upper limits: setSetting clamps the setting to them, and setUwl rebuilds the slider ranges
	 * from them.
	 */
	private PairVC uwl = new PairVC();// 上下限值

	private float MaxPower = 10000;// 电源最大功率
	/**
	 * Static, so every PowerSupply instance shares one setting object; setSetting replaces it and
	 * may also modify the object passed in.
	 */
	private static PairVC setting = new PairVC();// 电源设置宿表,
	/**
	 * Display factors pick the decimal places through getDecimalFormat: 10 gives one place, 100
	 * gives two, and any other value gives three.
	 */
	private int VoltFormatDisplay = 10, // 电压显示的格式，为乘以该因子.如果为10，就表示“0.0”，为100就表示“0.00”
			CurrFormatDisplay = 100;
	/**
	 * Setting factors convert between volts or amps and integer slider steps; with factor 10, 12.3
	 * V is slider step 123.
	 */
	private int VoltFormatSetting = 10, CurrFormatSetting = 10; // 电压、电流设置格式，转换用

	private int ABCSelected = 0; // A,B,C 三组的当前
	private int Channel = 0;// 1路，或多路
	private boolean Output = true;

	public Color gridLineColor = new Color(216, 221, 231); // 线性控件刻度颜色
	private FrmPSCS pscs; // 窗口对象
	private int Machines = 1;// 双机机种的数量

	public PowerSupply(FrmPSCS PSCS) {
		pscs = PSCS;
	}

	public int getABCSelected() {
		return ABCSelected;
	}

	/**
	 * Stores the index and selects the matching radio button: 0, 1 and 2 select A, B and C, and
	 * any other value selects D.
	 */
	public void setABCSelected(int aBCSelected) {
		ABCSelected = aBCSelected;
		if (aBCSelected == 0) {
			pscs.panWFG.rbutA.setSelected(true);
		} else if (aBCSelected == 1) {
			pscs.panWFG.rbutB.setSelected(true);
		} else if (aBCSelected == 2) {
			pscs.panWFG.rbutC.setSelected(true);
		} else {
			pscs.panWFG.rbutD.setSelected(true);
		}
	}

	/**
	 * 获取DecimalFormat，用来对显示的数字进行打印
	 * 
	 * @param digitFormat
	 *            小数位数，目前常用的有“0.0”，“0.00”，“0.000”
	 *            
	 * @return DecimalFormat
	 */
	public DecimalFormat getDecimalFormat(int digitFormat) {
		// For example, factor 10 formats 3.14159 as 3.1, and factor 1000 formats it as 3.142.
		if (digitFormat == 10) {// 因子10，保留一位小数
			return new DecimalFormat("0.0");
		} else if (digitFormat == 100) {// 因子100，保留两位小数
			return new DecimalFormat("0.00");
		} else {// 其它保留三位小数
			return new DecimalFormat("0.000");
		}
	}

	/**
	 * 获取串口
	 * 
	 * @return 串口
	 */
	public EnmSerial getSerial() {
		return Serial;
	}

	/**
	 * 设置串口
	 * 
	 * @param serial
	 *            串口
	 */
	public void setSerial(EnmSerial serial) {
		Serial = serial;
	}

	/**
	 * 获取型号
	 * 
	 * @return 型号
	 */
	public String getModel() {
		return Model;
	}

	/**
	 * 设置电源型号，不同型号的一些控件的参数不同
	 * 
	 * @param model
	 *            电源型号
	 */
	public void setModel(String model) {
		// Only the voltage minimum depends on the model prefix: HCS-3 models start at 1 V, SDP-3
		// models at 0.8 V and all others at 0 V. A null model throws at startsWith.
		Model = model;
		float f = 0; // 最小值
		if (model.startsWith("HCS-3")) {
			f = 1;
		} else if (model.startsWith("SDP-3")) {
			f = 0.8f;
		}

		min.setVolt(f);
	}

	/**
	 * 获取最大值
	 * 
	 * @return
	 */
	public PairVC getMax() {
		return max;
	}

	/**
	 * 设置最大电压或最大电流值，分别为两个参数，such as 10V，5A
	 * 
	 * @param max
	 *            最大值
	 */
	public void setMax(PairVC max) {

		// The new max is stored before any UI work, so it is kept even when a null component ends
		// the method through the empty catch.
		try {
			this.max = max;
			pscs.cpts.labStbMaxV.setText(" " + pscs.lang.getString("Lang_MaxV") + ": "
					+ getDecimalFormat(getVoltFormatDisplay()).format(max.getVolt()) + "V ");
			pscs.cpts.labStbMaxC.setText(" " + pscs.lang.getString("Lang_MaxC") + ": "
					+ getDecimalFormat(getCurrFormatDisplay()).format(max.getCurr()) + "A ");

			// Example: 30 V at VoltFormatSetting 10 gives a protection-slider ceiling of 300
			// steps, and a value above that is pulled down to it.
			int maxVal = Math.round(max.getVolt() * VoltFormatSetting);
			pscs.cpts.sliUVL.setMaximum(maxVal);
			if (pscs.cpts.sliUVL.getValue() > maxVal) {
				pscs.cpts.sliUVL.setValue(maxVal);
			}

			// For current, the value is lowered first and the maximum is set after it; either way
			// the slider ends inside the new range.
			maxVal = Math.round(max.getCurr() * CurrFormatSetting);
			if (pscs.cpts.sliUCL.getValue() > maxVal) {
				pscs.cpts.sliUCL.setValue(maxVal);
			}
			pscs.cpts.sliUCL.setMaximum(maxVal);

		} catch (NullPointerException e) {
		}
	}

	/**
	 * 获取电源设置值
	 * 
	 * @return
	 */
	public PairVC getSetting() {
		return setting;
	}

	/**
	 * 电源设置宿表，一般电源电压或电流发生变化后，在这里都需要更新到电源的变量中,并更新相应的控件
	 * 
	 * @param set
	 */
	public void setSetting(PairVC set) {
		// The reference is stored before the null check, so a null argument leaves setting null
		// and skips the rest. Clamping writes into the same object the caller passed.
		setting = set;

		if (set == null) {
			return;
		}
		if (setting.getVolt() > uwl.getVolt()) {
			setting.setVolt(uwl.getVolt());
		}
		if (setting.getCurr() > uwl.getCurr()) {
			setting.setCurr(uwl.getCurr());
		}

		// The sliders are moved only while the run button shows the localized Run text; otherwise
		// only the stored setting changes.
		if (pscs.cpts.butERun.getText().equals(pscs.lang.getString("Lang_Run"))) {
			try {
				// A setting above the slider's current maximum raises the maximum first so that
				// setValue is not clipped; for example, 12.34 V at factor 10 rounds to step 123.
				int val = Math.round(setting.getVolt() * VoltFormatSetting);
				if (val > pscs.cpts.sliVolt.getMaximum()) {
					pscs.cpts.sliVolt.setMaximum(val);
				}
				pscs.cpts.sliVolt.setValue(val);

				val = Math.round(setting.getCurr() * CurrFormatSetting);
				if (val > pscs.cpts.sliCurr.getMaximum()) {
					pscs.cpts.sliCurr.setMaximum(val);
				}
				pscs.cpts.sliCurr.setValue(val);
			} catch (ClassCastException | NullPointerException e) {
			}
		}
	}

	/**
	 * 获取保护值
	 * 
	 * @return
	 */
	public PairVC getUwl() {
		return uwl;
	}

	/**
	 * 设置保护值
	 * 
	 * @param uwl
	 */
	public void setUwl(PairVC uwl) {

		try {
			// Each half is rebuilt only when its limit changes, compared by exact float
			// inequality, so passing equal limits leaves the sliders untouched.
			PairVC oldUwl = this.uwl;
			this.uwl = uwl;
			if (oldUwl.getVolt() != this.uwl.getVolt()) {
				// The voltage slider range runs from the model minimum to the new limit in setting
				// steps, and the value is lowered first when it exceeds the new limit.
				int minVolt = Math.round(min.getVolt() * getVoltFormatSetting());
				int maxVolt = Math.round(this.uwl.getVolt() * getVoltFormatSetting());
				if (pscs.cpts.sliVolt.getValue() > maxVolt) {
					pscs.cpts.sliVolt.setValue(maxVolt);
				}
				pscs.cpts.sliVolt.setMinimum(minVolt);
				pscs.cpts.sliVolt.setMaximum(maxVolt);
				refreshSliVolt_UI();// 更新

				// Example: at factor 10 the SSP-9 floor is 10 steps. Other models share the
				// setting slider's minimum. The protection maximum is only raised here, never
				// lowered.
				pscs.cpts.sliUVL.setMinimum(getModel().startsWith("SSP-9") ? 1 * getVoltFormatSetting() : minVolt);// SSP-9下限最小为1V
				if (pscs.cpts.sliUVL.getMaximum() < maxVolt) {
					pscs.cpts.sliUVL.setMaximum(maxVolt);
				}
				// The voltage protection slider is reset to the full new limit every time the
				// voltage limit changes, after the maximum is raised so it is not clipped.
				pscs.cpts.sliUVL.setValue(maxVolt);
				refreshSliUVL_UI();// 更新
			}

			if (oldUwl.getCurr() != this.uwl.getCurr()) {
				int minCurr = Math.round(min.getCurr() * getCurrFormatSetting());
				int maxCurr = Math.round(this.uwl.getCurr() * CurrFormatSetting);
				if (pscs.cpts.sliCurr.getValue() > maxCurr) {
					pscs.cpts.sliCurr.setValue(maxCurr);
				}

				pscs.cpts.sliCurr.setMinimum(minCurr);
				pscs.cpts.sliCurr.setMaximum(maxCurr);
				// With a minimum of 0, a tick spacing equal to the maximum puts major ticks only
				// at the two ends.
				pscs.cpts.sliCurr.setMajorTickSpacing(pscs.cpts.sliCurr.getMaximum());
				refreshSliCurr_UI();

				// The SSP-9 floor of 250 is in raw slider steps and is not scaled by
				// CurrFormatSetting; at factor 100 it is 2.5 A.
				pscs.cpts.sliUCL.setMinimum(getModel().startsWith("SSP-9") ? 250 : 0); // SSP-9过流保护最小值250
				if (pscs.cpts.sliUCL.getMaximum() < maxCurr) {
					pscs.cpts.sliUCL.setMaximum(maxCurr);
				}
				// As with voltage, the protection value is reset to the full new current limit.
				pscs.cpts.sliUCL.setValue(maxCurr);
				refreshSliUCL_UI();
			}
		} catch (NullPointerException e) {
		}
	}

	/**
	 * 更新电压设置滑块的刻度标签
	 */
	private void refreshSliVolt_UI() {
		// The minimum label multiplies and divides by the same factor, so it shows the model's
		// minimum voltage in display precision. The maximum label converts the slider's top step
		// back to volts.
		pscs.cpts.labLetSetVoltVal_Min
				.setText(getDecimalFormat(getVoltFormatDisplay()).format(min.getVolt() * getVoltFormatSetting() / VoltFormatSetting));
		pscs.cpts.labLetSetVoltVal_Max
				.setText(getDecimalFormat(getVoltFormatDisplay()).format((float) pscs.cpts.sliVolt.getMaximum() / VoltFormatSetting));
		// Labels are keyed by slider step, and a tick spacing equal to the range puts major ticks
		// only at the two ends.
		Hashtable<Integer, JLabel> labelTableSetVolt = new Hashtable<Integer, JLabel>();
		labelTableSetVolt.put(pscs.cpts.sliVolt.getMinimum(), pscs.cpts.labLetSetVoltVal_Min);
		labelTableSetVolt.put(pscs.cpts.sliVolt.getMaximum(), pscs.cpts.labLetSetVoltVal_Max);
		pscs.cpts.sliVolt.setMajorTickSpacing(pscs.cpts.sliVolt.getMaximum() - pscs.cpts.sliVolt.getMinimum());

		pscs.cpts.sliVolt.setLabelTable(labelTableSetVolt);
	}

	/**
	 * 更新电流设置滑块的刻度标签
	 */
	private void refreshSliCurr_UI() {
		// Both labels are derived from the slider bounds. Tick spacing is left to setUwl, which
		// sets it before calling here.
		Hashtable<Integer, JLabel> labelTableCurr = new Hashtable<Integer, JLabel>();
		pscs.cpts.labLetSetCurrVal_Min
				.setText(getDecimalFormat(getCurrFormatDisplay()).format((float) pscs.cpts.sliCurr.getMinimum() / CurrFormatSetting));
		pscs.cpts.labLetSetCurrVal_Max
				.setText(getDecimalFormat(getCurrFormatDisplay()).format((float) pscs.cpts.sliCurr.getMaximum() / CurrFormatSetting));

		labelTableCurr.put(pscs.cpts.sliCurr.getMinimum(), pscs.cpts.labLetSetCurrVal_Min);
		labelTableCurr.put(pscs.cpts.sliCurr.getMaximum(), pscs.cpts.labLetSetCurrVal_Max);

		pscs.cpts.sliCurr.setLabelTable(labelTableCurr);
	}

	/**
	 * 更新过压保护滑块的刻度标签及状态栏
	 */
	private void refreshSliUVL_UI() {
		// New JLabels are built on each refresh. The status bar shows the stored voltage limit,
		// not the slider's value.
		Hashtable<Integer, JLabel> labelTableUVL = new Hashtable<Integer, JLabel>();
		JLabel lab0 = new JLabel(
				getDecimalFormat(getVoltFormatDisplay()).format((float) pscs.cpts.sliUVL.getMinimum() / VoltFormatSetting));
		JLabel lab1 = new JLabel(
				getDecimalFormat(getVoltFormatDisplay()).format((float) pscs.cpts.sliUVL.getMaximum() / VoltFormatSetting));
		labelTableUVL.put(pscs.cpts.sliUVL.getMinimum(), lab0);
		labelTableUVL.put(pscs.cpts.sliUVL.getMaximum(), lab1);
		pscs.cpts.sliUVL.setMajorTickSpacing(pscs.cpts.sliUVL.getMaximum() - pscs.cpts.sliUVL.getMinimum());
		pscs.cpts.sliUVL.setLabelTable(labelTableUVL);
		pscs.cpts.labStbUVL.setText(
				" " + pscs.lang.getString("Lang_UVL") + ": " + getDecimalFormat(getVoltFormatDisplay()).format(getUwl().getVolt()) + "V ");
	}

	/**
	 * 更新过流保护滑块的刻度标签及状态栏
	 */
	private void refreshSliUCL_UI() {
		// Mirrors the voltage protection refresh but leaves the tick spacing unchanged.
		Hashtable<Integer, JLabel> labelTableUCL = new Hashtable<Integer, JLabel>();
		JLabel lab0 = new JLabel(
				getDecimalFormat(getCurrFormatDisplay()).format((float) pscs.cpts.sliUCL.getMinimum() / CurrFormatSetting));
		JLabel lab1 = new JLabel(
				getDecimalFormat(getCurrFormatDisplay()).format((float) pscs.cpts.sliUCL.getMaximum() / CurrFormatSetting));
		labelTableUCL.put(pscs.cpts.sliUCL.getMinimum(), lab0);
		labelTableUCL.put(pscs.cpts.sliUCL.getMaximum(), lab1);
		pscs.cpts.sliUCL.setLabelTable(labelTableUCL);

		pscs.cpts.labStbUCL.setText(
				" " + pscs.lang.getString("Lang_UCL") + ": " + getDecimalFormat(getCurrFormatDisplay()).format(getUwl().getCurr()) + "A ");
	}

	/**
	 * 获取电源最大功率
	 * 
	 * @return 最大功率
	 */
	public float getMaxPower() {
		return MaxPower;
	}

	/**
	 * 设置电源最大功率
	 * 
	 * @param maxPower
	 *            最大功率
	 */
	public void setMaxPower(float maxPower) {
		MaxPower = maxPower;
	}

	/**
	 * 查询电源输出状态
	 * 
	 * @return true:电源输出开启，反之关闭
	 */
	public boolean getOutput() {
		return Output;
	}

	/**
	 * 设置电源输出开启或关闭
	 * 
	 * @param output
	 *            true:电源输出开启，反之关闭
	 */
	public void setOutput(boolean output) {
		Output = output;
	}

	/**
	 * 获得电流显示小数位数
	 * 
	 * @return 电流小数位数
	 */
	public int getCurrFormatDisplay() {
		return CurrFormatDisplay;
	}

	/**
	 * 设置电流显示位数
	 * 
	 * @param currFormatDisplay
	 *            电流小数位数
	 */
	public void setCurrFormatDisplay(int currFormatDisplay) {
		CurrFormatDisplay = currFormatDisplay;
	}

	/**
	 * 获得电压显示小数位数
	 * 
	 * @return 电压小数位数
	 */
	public int getVoltFormatDisplay() {
		return VoltFormatDisplay;
	}

	/**
	 * 设置电压显示位数
	 * 
	 * @param voltFormatDisplay
	 *            电压小数位数
	 */
	public void setVoltFormatDisplay(int voltFormatDisplay) {
		VoltFormatDisplay = voltFormatDisplay;
	}

	/**
	 * 获得电压设置格式，为乘以该因子.如果为10，就表示“0.0”，为100就表示“0.00”
	 * 
	 * @return 电压因子
	 */
	public int getVoltFormatSetting() {
		return VoltFormatSetting;
	}

	/**
	 * 设置电压设置格式，为乘以该因子.如果为10，就表示“0.0”，为100就表示“0.00”
	 * 
	 * @param voltFormatSetting
	 *            电压因子
	 */
	public void setVoltFormatSetting(int voltFormatSetting) {
		VoltFormatSetting = voltFormatSetting;
	}

	/**
	 * 获得电流设置格式，为乘以该因子.如果为10，就表示“0.0”，为100就表示“0.00”
	 * 
	 * @return 电流因子
	 */
	public int getCurrFormatSetting() {
		return CurrFormatSetting;
	}

	/**
	 * 设置电流设置格式，为乘以该因子.如果为10，就表示“0.0”，为100就表示“0.00”
	 * 
	 * @param currFormatSetting
	 *            电流因子
	 */
	public void setCurrFormatSetting(int currFormatSetting) {
		CurrFormatSetting = currFormatSetting;
	}

	public int getChannel() {
		return Channel;
	}

	/**
	 * Channel presets go through setMax: 0 gives 16 V / 5 A, 1 gives 27 V / 3 A and 2 gives 36 V /
	 * 2.2 A. Any other value is stored without touching the UI.
	 */
	public void setChannel(int channel) {
		Channel = channel;

		if (Channel == 0) {
			pscs.panWFG.rbut16.setSelected(true);
			setMax(new PairVC(16f, 5f));
		} else if (Channel == 1) {
			pscs.panWFG.rbut27.setSelected(true);
			setMax(new PairVC(27f, 3f));
		} else if (Channel == 2) {
			pscs.panWFG.rbut36.setSelected(true);
			setMax(new PairVC(36f, 2.2f));
		}
	}

	public PairVC getMin() {
		return min;
	}

	public void setMin(PairVC min) {
		this.min = min;
	}

	/**
	 * 将数字转换为字符串，按电压设置精度来显示
	 * 
	 * @param f
	 *            电压或电流参数
	 * 
	 * @return 根据设置精度转换后的字符串
	 */
	public String getStrFormat(float f) {
		// Uses the voltage setting factor for any number, currents included; at factor 100, 1.5f
		// becomes 1.50.
		return getDecimalFormat(getVoltFormatSetting()).format(f);
	}

	/**
	 * 获取双机机种时的电源数量
	 * 
	 * @return 电源数量
	 */
	public int getMachines() {
		return Machines;
	}

	/**
	 * 设置双机机种的数量
	 * 
	 * @param machines
	 *            电源数量
	 */
	public void setMachines(int machines) {
		this.Machines = machines;
		// Also refreshes the unit count shown in the status bar.
		pscs.cpts.labStbUnits.setText(" " + pscs.lang.getString("Lang_Units") + ": " + getMachines() + " ");
	}

}
