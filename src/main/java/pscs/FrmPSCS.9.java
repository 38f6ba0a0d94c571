package pscs;
import java.awt.Dimension;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import pscs.connect.editConnectName.PanConnectTableEdit;
import pscs.publics.ComboBox_String;
import pscs.wfg.PanWaveFormGenerator;

/**
 * 电源控制软件的主窗口。
 */
public class FrmPSCS extends JFrame {

	/** 程序主类的实例。 */
	public APP app = new APP(this);
	/** 软件版本 */
	String version = "";
	// 开发者版本
	String versionDevelog = "V0.0.1";
	/** 外部定时程序表格的字段名。 */
	String[] tableETP_FieldName;
	/** 内置存储读取表格的字段名。 */
	String[] tableIPM_FieldName;

	/** 外部定时程序表格的 UI */
	JTable tableETP;
	/** 内置存储读取表格的 UI */
	JTable tableIPM;
	/** 编辑连接按钮 */
	MyButton butEditConnect;

	/** 校准面板实例 */
	public PanCalibration panCalibration;

	/** 语言包下拉框 */
	ComboBox_String cmbLanguage;

	JPanel ipm;

	/** 曲线显示的本次采样数据 */
	LOG logN;
	/** 曲线显示的历史采样数据 */
	LOG logO;

	/** 语言包的ResourceBundle */
	public ResourceBundle lang;

	/** 电源供应器的实例 */
	public PowerSupply ps;
	
	/** 选项卡UI */
	JTabbedPane panTab;
	/** 数据记录曲线的展示UI */
	Panel_LOG panLog;

	/** 连接端口表格的 UI */
	PanConnectTableEdit panConnectTableEdit;
	/** 波形发生器的 UI */
	public PanWaveFormGenerator panWFG;
	/** 内置定时程序的 UI */
	public PanInternalTimedProgram panITP;
	/** 固件更新的 UI */
	public PanUpdateFirmware panUpdateFirmware;
	/** 界面组件集合 */
	public Cpts cpts;
	
	/** 外部定时程序的运行实现类 */
	public RunFG1 runFG1;
	
	Box box;
	
	/** 保存语言配置文件中的信息 */
	Map<String, String> mapLang;
	

	/*
	 * 刷新语言
	 */
	private void refreshLanguage() {
		// Each text is re-read from lang. ResourceBundle.getString throws MissingResourceException
		// if a key is absent from the language pack.
		cpts.labSetVolt.setText(lang.getString("Lang_Voltage") + ":");
		cpts.labSetCurr.setText(lang.getString("Lang_Current") + ":");
		cpts.labSetOutput.setText(lang.getString("Lang_Output") + ":");
		cpts.rbtOn.setText(lang.getString("Lang_On"));
		cpts.rbtOff.setText(lang.getString("Lang_Off"));
		cpts.butSetVCO.setText(lang.getString("Lang_Set"));
		cpts.butSetVCO.setToolTipText(lang.getString("Lang_Set"));
		cpts.butSave.setToolTipText(lang.getString("Lang_Save"));
		cpts.butOpen.setToolTipText(lang.getString("Lang_Open"));
		cpts.butPrint.setToolTipText(lang.getString("Lang_Print"));
		cpts.labDescW.setText(lang.getString("Lang_Wave_Form_Generator_Description") + ":");
		cpts.labDescI.setText(lang.getString("Lang_Internal_Timed_Program_Description") + ":");
		cpts.labDescE.setText(lang.getString("Lang_External_Timed_Program_Description") + ":");
		cpts.labDescM.setText(lang.getString("Lang_Internal_Preset_Memory_Description") + ":");
		cpts.labDescL.setText(lang.getString("Lang_Data_Log_Description") + ":");

		cpts.labRunFrom.setText(lang.getString("Lang_Run_From") + ":");
		cpts.labRunTo.setText(lang.getString("Lang_To") + ":");
		cpts.labCycle.setText(lang.getString("Lang_Cycle") + ":");
		cpts.labRunCycleE.setText(lang.getString("Lang_Running_Cycle") + ":");
		cpts.chkOutputOff.setText(lang.getString("Lang_Output_off_when_end_of_cycle"));
		cpts.rbtNow.setText(lang.getString("Lang_Now"));
		cpts.rbtLog.setText(lang.getString("Lang_Import"));
		{
			// Width is the text width plus 38 pixels. It is measured after setText because
			// translated labels differ in length.
			cpts.rbtNow.setPreferredSize(new Dimension(cpts.rbtNow.getFontMetrics(cpts.rbtNow.getFont())
					.stringWidth(cpts.rbtNow.getText()) + 38, 15));
			cpts.rbtLog.setPreferredSize(new Dimension(cpts.rbtLog.getFontMetrics(cpts.rbtLog.getFont())
					.stringWidth(cpts.rbtLog.getText()) + 38, 15));
		}

		cpts.labSetConnect.setText(lang.getString("Lang_Connect_Connection") + ":");
		butEditConnect.setText(lang.getString("Lang_Connect_Edit"));

		// 刷新Tab标签语言包
		{
			// Tabs are matched by component name, not by index, because tabs are inserted and
			// removed at run time. Every tab component needs a non-null name.
			for (int i = 0; i < panTab.getTabCount(); i++) {
				String name = panTab.getComponentAt(i).getName();
				if (name.equals("WFG"))
					panTab.setTitleAt(i, lang.getString("Lang_Wave_Form_Generator"));
				else if (name.equals("ITP"))
					panTab.setTitleAt(i, lang.getString("Lang_Internal_Timed_Program"));
				else if (name.equals("ETP"))
					panTab.setTitleAt(i, lang.getString("Lang_External_Timed_Program"));
				else if (name.equals("IPM")) {
					panTab.setTitleAt(i, lang.getString("Lang_Internal_Preset_Memory"));
					panTab.setAutoscrolls(false);
				} else if (name.equals("LOG"))
					panTab.setTitleAt(i, lang.getString("Lang_Data_Log"));
				else if (name.equals("SET"))
					panTab.setTitleAt(i, lang.getString("Lang_Setting"));
				else if (name.equals("CAL"))
					panTab.setTitleAt(i, lang.getString("Lang_Calibration"));
			}
		}

		// 刷新表格字段语言包
		{
			tableETP_FieldName[0] = lang.getString("Lang_Step");
			tableETP_FieldName[1] = lang.getString("Lang_Voltage") + "(V)";
			tableETP_FieldName[2] = lang.getString("Lang_Current") + "(A)";
			tableETP_FieldName[3] = lang.getString("Lang_Time");
			tableETP_FieldName[4] = lang.getString("Lang_Output");

			tableETP.getColumnModel().getColumn(0).setHeaderValue(tableETP_FieldName[0]);
			tableETP.getColumnModel().getColumn(1).setHeaderValue(tableETP_FieldName[1]);
			tableETP.getColumnModel().getColumn(2).setHeaderValue(tableETP_FieldName[2]);
			tableETP.getColumnModel().getColumn(3).setHeaderValue(tableETP_FieldName[3]);
			tableETP.getColumnModel().getColumn(4).setHeaderValue(tableETP_FieldName[4]);

			// The run button label follows the current ETP run state, so a refresh while running
			// keeps showing Stop.
			if (!app.isRunETP)
				cpts.butERun.setText(lang.getString("Lang_Run"));
			else
				cpts.butERun.setText(lang.getString("Lang_Stop"));

			cpts.butEClear.setText(lang.getString("Lang_Clear_Table"));

			tableIPM_FieldName[0] = lang.getString("Lang_Select");
			tableIPM_FieldName[1] = lang.getString("Lang_Voltage") + "(V)";
			tableIPM_FieldName[2] = lang.getString("Lang_Current") + "(A)";

			tableIPM.getColumnModel().getColumn(0).setHeaderValue(tableIPM_FieldName[0]);
			tableIPM.getColumnModel().getColumn(1).setHeaderValue(tableIPM_FieldName[1]);
			tableIPM.getColumnModel().getColumn(2).setHeaderValue(tableIPM_FieldName[2]);

			// Models whose name starts with "SSP-9" label presets A/B/C. Other models, or no model
			// yet, use 1/2/3.
			cpts.rbtSetM1.setText(lang.getString("Lang_Preset") + ((ps.getModel() != null && ps.getModel().startsWith("SSP-9")) ? " A" : " 1"));
			cpts.rbtSetM2.setText(lang.getString("Lang_Preset") + ((ps.getModel() != null && ps.getModel().startsWith("SSP-9")) ? " B" : " 2"));
			cpts.rbtSetM3.setText(lang.getString("Lang_Preset") + ((ps.getModel() != null && ps.getModel().startsWith("SSP-9")) ? " C" : " 3"));
			cpts.butMSet.setText(lang.getString("Lang_Set"));
			cpts.butMRead.setText(lang.getString("Lang_Read_From_PS"));
			cpts.butMClear.setText(lang.getString("Lang_Clear_Table"));

			cpts.labModel.setText(lang.getString("Lang_Model") + ":");
			cpts.labCommPort.setText(lang.getString("Lang_COM_Port") + ":");
			cpts.labSetLang.setText(lang.getString("Lang_Language") + ":");
			cpts.labRsAddress.setText(lang.getString("Lang_RS485_Address"));
			cpts.butRs485Apply.setText(lang.getString("Lang_Apply"));
			cpts.labSetSampling.setText(lang.getString("Lang_Data_Log_Sampling_Time") + ":");
			cpts.labSetUVL.setText(lang.getString("Lang_Voltage_Upper_Limit_UVL_Setting") + ":");
			cpts.labSetUCL.setText(lang.getString("Lang_Current_Upper_Limit_UCL_Setting") + ":");
			cpts.butSetDefault.setText(lang.getString("Lang_Default"));
			cpts.butSetOK.setText(lang.getString("Lang_OK"));

			// With runCycleCount 0 the cycle is derived from the row position. For example,
			// runAllRowIndex=7 and rowValid=3 give cycle 3. Integer division requires rowValid to
			// be nonzero here.
			if (!app.isRunETP)
				cpts.labStbDesc.setText("");
			else if (runFG1.runCycleCount == 0)
				cpts.labStbDesc.setText(" " + lang.getString("Lang_Running_Cycle") + ": "
						+ ((runFG1.runAllRowIndex / runFG1.rowValid) + 1));
			else {
				// The remaining time is left out only when versionDevelog is "V2.1.6".
				if (versionDevelog.equals("V2.1.6"))
					cpts.labStbDesc.setText(" " + lang.getString("Lang_Running_Cycle") + ": " + runFG1.currRunCycleIndex + " / " + runFG1.runCycleCount);
				else
					cpts.labStbDesc.setText(" " + lang.getString("Lang_Running_Cycle") + ": " + runFG1.currRunCycleIndex + " / "
							+ runFG1.runCycleCount + " (" + lang.getString("Lang_Remain") + ": " + runFG1.getRemainTime() + ")");
			}
			// Shows a blank while no model is known. Otherwise it shows the display name mapped
			// from the model string.
			cpts.labStbModel.setText(" " + lang.getString("Lang_Model") + ": "
					+ (ps.getModel() == null ? " " : app.clientModelMap.get(ps.getModel()) + " "));
			// Voltage is shown with one decimal. Current uses the power supply's own display
			// format.
			cpts.labStbMaxV.setText(" " + lang.getString("Lang_MaxV") + ": " + new DecimalFormat("0.0").format(ps.getMax().getVolt()) + "V ");
			cpts.labStbMaxC.setText(" " + lang.getString("Lang_MaxC") + ": "
					+ ps.getDecimalFormat(ps.getCurrFormatDisplay()).format(ps.getMax().getCurr()) + "A ");
			cpts.labStbUnits.setText(" " + lang.getString("Lang_Units") + ": " + ps.getMachines() + " ");
			// Maximum power is truncated to whole watts.
			cpts.labStbMaxP.setText(" " + lang.getString("Lang_MaxP") + ": " + (int) ps.getMaxPower() + "W ");
			cpts.labStbSampl.setText(" " + lang.getString("Lang_Sampling") + ": " + app.getSampling() + "S ");
			cpts.labStbUVL.setText(" " + lang.getString("Lang_UVL") + ": " + new DecimalFormat("0.0").format(ps.getUwl().getVolt()) + "V ");
			cpts.labStbUCL.setText(" " + lang.getString("Lang_UCL") + ": "
					+ ps.getDecimalFormat(ps.getCurrFormatDisplay()).format(ps.getUwl().getCurr()) + "A ");
			cpts.labStbVer.setText(" " + lang.getString("Lang_Ver") + ": " + version + " ");

			cpts.labMove.setText(" " + lang.getString("Lang_Move") + ": ");
			cpts.labZoom.setText(" " + lang.getString("Lang_Zoom") + ":");

			// 刷新更新页面
			{
				panUpdateFirmware.butUpdateFirmware.setText(lang.getString("Lang_Update_Firmware"));

				/* 刷新左侧更新步骤提示的 JLabel */
				panUpdateFirmware.labLeft[0].setText(lang.getString("Lang_Load_file"));
				panUpdateFirmware.labLeft[1].setText(lang.getString("Lang_Update_process"));
				panUpdateFirmware.labLeft[2].setText(lang.getString("Lang_Update_result"));

				/* 刷新更新页面的按钮 */
				panUpdateFirmware.butLoadFile.setText(lang.getString("Lang_Load_firmware_file"));
				panUpdateFirmware.butStart.setText(lang.getString("Lang_Start_update"));
				panUpdateFirmware.butCancel0.setText(lang.getString("Lang_Cancel"));
				panUpdateFirmware.butCancel1.setText(lang.getString("Lang_Cancel"));

				panUpdateFirmware.panProcess.setBorder(BorderFactory.createEtchedBorder());
				panUpdateFirmware.panResult.setBorder(BorderFactory.createEtchedBorder());

				panUpdateFirmware.labReturn.setText(lang.getString("Lang_OK"));
				panUpdateFirmware.butFinish.setText(lang.getString("Lang_Finish"));

				panUpdateFirmware.chkIsFactoryMode.setText(lang.getString("Lang_Factory_mode"));
			}

			// 刷新波形发生器语言包
			{
				Border bd = BorderFactory.createEtchedBorder();
				// SSP-9 models get the plain Setting title instead of the Func ABC one.
				if (ps.getModel() != null && ps.getModel().startsWith("SSP-9"))
					panWFG.panTopFuncABC.setBorder(BorderFactory.createTitledBorder(bd, lang.getString("Lang_Setting"),
							TitledBorder.LEFT, TitledBorder.TOP, app.font));
				else
					panWFG.panTopFuncABC.setBorder(BorderFactory.createTitledBorder(bd,
							lang.getString("Lang_Setting_Func_ABC"), TitledBorder.LEFT,
							TitledBorder.TOP, app.font));
				panWFG.panTopRange.setBorder(BorderFactory.createTitledBorder(bd, lang.getString("Lang_Range"),
						TitledBorder.LEFT, TitledBorder.TOP, app.font));
				panWFG.panTopABCSelect.setBorder(BorderFactory.createTitledBorder(bd,
						lang.getString("Lang_ABC_Recalls"), TitledBorder.LEFT,
						TitledBorder.TOP, app.font));
				panWFG.panTopTransitTime.setBorder(BorderFactory.createTitledBorder(bd,
						lang.getString("Lang_Setting_Transit_Time") + " (S)", TitledBorder.LEFT,
						TitledBorder.TOP, app.font));
				panWFG.panTopRun.setBorder(BorderFactory.createTitledBorder(bd, lang.getString("Lang_Run"),
						TitledBorder.LEFT, TitledBorder.TOP, app.font));
				panWFG.panWFPS.setBorder(BorderFactory.createTitledBorder(bd, lang.getString("Lang_Wave_form_preview_set"),
						TitledBorder.LEFT, TitledBorder.TOP, app.font));

				panWFG.tableABC.setValueAt(lang.getString("Lang_Voltage") + "(V)", 0, 0);
				// The time row is always the last row. A current row exists only in the 3-row
				// layout, at index 1.
				panWFG.tableABC.setValueAt(lang.getString("Lang_Time") + "(S)", panWFG.tableABC.getRowCount() - 1, 0);
				if (panWFG.tableABC.getRowCount() == 3)
					panWFG.tableABC.setValueAt(lang.getString("Lang_Current") + "(A)", 1, 0);

				panWFG.labRunCycle.setText(lang.getString("Lang_Running_Cycle") + ":");
				panWFG.butRunWfg.setText(app.isRunWFGing ? lang.getString("Lang_Stop") : lang.getString("Lang_Run"));
				panWFG.butSetABCSelect.setText(lang.getString("Lang_Apply"));
				panWFG.butSetFuncABC.setText(lang.getString("Lang_Apply"));
				panWFG.butSetRange.setText(lang.getString("Lang_Apply"));
				panWFG.butSetTransitTime.setText(lang.getString("Lang_Apply"));
			}

			//刷新校准的语言包
			{
				panCalibration.tableV.getColumnModel().getColumn(0).setHeaderValue(lang.getString("Lang_Step"));
				panCalibration.tableV.getColumnModel().getColumn(1)
						.setHeaderValue(lang.getString("Lang_Setting") + "(V)");
				panCalibration.tableV.getColumnModel().getColumn(2).setHeaderValue(lang.getString("Lang_Output"));

				panCalibration.tableC.getColumnModel().getColumn(0).setHeaderValue(lang.getString("Lang_Step"));
				panCalibration.tableC.getColumnModel().getColumn(1)
						.setHeaderValue(lang.getString("Lang_Setting") + "(A)");
				panCalibration.tableC.getColumnModel().getColumn(2).setHeaderValue(lang.getString("Lang_Output"));

				panCalibration.butNext.setText(lang.getString("Lang_Next"));
				panCalibration.butStartCalibration.setText(lang.getString("Lang_Start_calibration"));
				panCalibration.butStartCancel.setText(lang.getString("Lang_Cancel"));
				panCalibration.butCancel.setText(lang.getString("Lang_Cancel"));
				panCalibration.butFinish.setText(lang.getString("Lang_Finish"));
				panCalibration.butPasswdEnter.setText(lang.getString("Lang_Enter_Password"));
				panCalibration.butPasswdChange.setText(lang.getString("Lang_Change_Password"));
				panCalibration.butRecovery.setText(lang.getString("Lang_Recovery_Default"));

			}
		}

		// These panels keep their own texts, so they refresh themselves from the same language.
		panITP.refreshLanguage();
		panConnectTableEdit.refreshLanguage();


	}

	/*
	 * 保存当前的语言更改
	 */
	void saveLangChoose() {
		// doesn't save if same as before
		String key = "DefaultLanguage";
		// Nothing is written when the selection equals the language recorded in mapLang.
		if (cmbLanguage.getSelectedItem().toString().equals(mapLang.get(key)))
			return;

		// The path is relative to the working directory the program was started from.
		String filePath = "./src/languageConfig.properties";
		Properties prop = new Properties();
		try {
			// load file
			InputStream fis = new FileInputStream(filePath);
			prop.load(fis);

			// write to file
			OutputStream fos = new FileOutputStream(filePath);
			prop.setProperty(key, cmbLanguage.getSelectedItem().toString());

			prop.store(fos, "Update '" + key + "' value");
		} catch (IOException e) {
		}

	}

	/*
	 * 
	 * 设置 设置按钮 是否可用
	 */
	private void setBut_SetEnabled_butMSet() {
		// 10 marks the case where no preset is selected; any row of 3 or more disables the Set
		// button.
		int row = 10;
		if (cpts.rbtSetM1.isSelected())
			row = 0;
		else if (cpts.rbtSetM2.isSelected())
			row = 1;
		else if (cpts.rbtSetM3.isSelected())
			row = 2;

		if (row < 3) {
			float v = func.getFloat(tableIPM.getValueAt(row, 1).toString()), c = func.getFloat(tableIPM.getValueAt(row,
					2).toString());
			// Set is enabled only when the voltage is above the minimum and within UVL, the
			// current is above 0 and within UCL, and v*c does not exceed the maximum power. For
			// example, 30 V at 5 A needs a maximum power of at least 150 W.
			boolean bl = v > ps.getMin().getVolt() && v <= ps.getUwl().getVolt() && c > 0 && c <= ps.getUwl()
					.getCurr() && v
					* c <= ps.getMaxPower();
			cpts.butMSet.setEnabled(bl);
		} else
			cpts.butMSet.setEnabled(false);
	}

	/*
	 * 设置状态栏消息
	 */
	public void setStatusBarMessage(String msg) {
		cpts.labStbDesc.setText(msg);
	}

	/*
	 * 设置移动条的范围和位置
	 */
	private void setSliMove() {
		int ts = box.RowStart;
		int te = box.RowEnd;
		int arrSize;
		if(cpts.rbtNow.isSelected())
			arrSize = logN.arr.size();
		else
			arrSize = logO.arr.size();
		// Half the visible window is subtracted so the last half window of samples still fits on
		// screen. For example, 1000 samples with ts=0 and te=100 give max=950.
		int max = arrSize - (te - ts) / 2;
		if (max <= 0) {
			cpts.sliMove.setMaximum(0);
			cpts.sliMove.setValue(0);
		} else {
			// A window that starts at row 0 and already covers every sample has nothing to scroll,
			// so the slider collapses to 0.
			if (ts != 0 || arrSize > te) {
				int td = (te - ts) / 10;
				// A window narrower than 10 rows gives td=0, which would make the modulo and
				// division below throw, so one row per step is the floor.
				td = td == 0 ? 1 : td;
				// Rounds max up to a multiple of td so the slider works in whole steps of td rows.
				// For example, 953 with td=10 becomes 960, which gives a maximum of 97.
				while (max % td != 0)
					max++;
				max = max / td + 1;
				// The slider value runs opposite to ts: ts=0 puts the knob at the maximum, and
				// each td rows further in moves it down one step.
				int val = max - ts / td;
				cpts.sliMove.setMaximum(max);
				cpts.sliMove.setValue(val);
			} else {
				cpts.sliMove.setMaximum(0);
				cpts.sliMove.setValue(0);
			}
		}

		// Moving the window ends any zoom in progress before the log panel is redrawn.
		app.isZooming = false;
		panLog.repaint();
	}

	/**
	 * Adds the named tab only if no tab of that name exists. WFG and ITP go to the front, and CAL
	 * goes to the end.
	 */
	void tabInsertTabComponentAs(String name) {
		for (int i = 0; i < panTab.getTabCount(); i++)
			if (panTab.getComponent(i).getName().equals(name))
				return;

		if (name.equals("WFG"))
			panTab.insertTab(lang.getString("Lang_Wave_Form_Generator"), null, panWFG, null, 0);
		else if (name.equals("ITP"))
			panTab.insertTab(lang.getString("Lang_Internal_Timed_Program"), null, panITP, null, 0);
		else if (name.equals("IPM")) {
			// IPM is placed just before the LOG tab. It is not added at all when no LOG tab is
			// present.
			for (int i = 0; i < panTab.getTabCount(); i++)
				if (panTab.getComponent(i).getName().equals("LOG")) {
					panTab.insertTab(lang.getString("Lang_Internal_Preset_Memory"), null, ipm, null, i);
					break;
				}
		} else if (name.equals("CAL")) {
			for (int i = 0; i < panTab.getTabCount(); i++)
				if (panTab.getComponent(i).getName().equals("CAL"))
					return;

			panTab.insertTab(lang.getString("Lang_Calibration"), null, panCalibration, null, panTab.getTabCount());
		}
	}

	/**
	 * Only the first tab with the given name is removed. An unknown name changes nothing.
	 */
	void tabRemoveTabComponentAs(String name) {
		for (int i = 0; i < panTab.getTabCount(); i++)
			if (panTab.getComponent(i).getName().equals(name)) {
				panTab.remove(panTab.getComponent(i));
				break;
			}
	}

	void initLogN() {
		// The sampling interval is taken from the slider when a new log starts.
		app.setSampling(cpts.sliSampling.getValue());

		logN.arr.clear();
		// The start time in epoch milliseconds and the index are reset together with the data, so
		// new samples begin at index 0.
		logN.startTime = new Date().getTime();
		logN.startDateTime = new Date();
		logN.index = 0;
	}

}
