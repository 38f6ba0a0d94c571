package pscs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import pscs.connect.Connect;
import pscs.wfg.PanWaveFormGenerator;

public class FrmPSCS extends JFrame {

	public APP app = new APP(this);
	int[] runTime;
	String[] tableETP_FieldName;
	JTable tableETP;
	public Connect conn;
	public ResourceBundle lang;
	public PowerSupply ps;
	SimpleDateFormat timeFormat;
	public PanWaveFormGenerator panWFG;
	boolean isITP_Runing;
	public Cpts cpts;

	class Runner implements Runnable {

		@Override
		public void run() {
		}

		/**
		 * 保存自定义波形
		 * 
		 * @return 保存自定义波形时通讯的结果
		 */
		private String saveSetFuncABC() {
			String strRe = "";
			String cmd = "";
			if (app.currConnect.getModel().equals("SSP-8080")) {
				for (int col = 1; col <= 3; col++) {
					float v = func.getFloat(panWFG.tableABC.getValueAt(0, col).toString());
					float c = func.getFloat(panWFG.tableABC.getValueAt(1, col).toString());
					// The last table row holds the step time.
					int s = func.getInt(panWFG.tableABC.getValueAt(panWFG.tableABC.getRowCount() - 1, col).toString());
					conn.send("VOLT" + (col - 1) + String.format("%04d",
							(int) (v * ps.getVoltFormatDisplay())));
					conn.send("CURR" + (col - 1) + String.format("%04d",
							(int) (c * ps.getCurrFormatDisplay())));
					// Only the reply to the last SSWT command is returned.
					strRe = conn.send("SSWT" + (col - 1) + String.format("%03d", s));
				}
				return strRe;
			} else if (app.currConnect.getModel().startsWith("SSP-9")) {
				for (int col = 1; col < panWFG.tableABC.getColumnCount(); col++) {
					float v = func.getFloat(panWFG.tableABC.getValueAt(0, col).toString());
					float c = func.getFloat(panWFG.tableABC.getValueAt(1, col).toString()) / ps.getMachines();
					int s = func.getInt(panWFG.tableABC.getValueAt(panWFG.tableABC.getRowCount() - 1, col));
					cmd = "SWFP";
					cmd = cmd + String.format("%02d", col);
					cmd = cmd + String.format("%04d", (int) (v * ps.getVoltFormatSetting()));
					cmd = cmd + String.format("%04d", (int) s);
					// One SWFP per column; the replies are concatenated.
					strRe += conn.send(cmd);
				}
				return strRe;
			} else {
				for (int col = 1; col <= 3; col++) {
					float v = func.getFloat(panWFG.tableABC.getValueAt(0, col).toString());
					float c = func.getFloat(panWFG.tableABC.getValueAt(1, col).toString());
					int s = func.getInt(panWFG.tableABC.getValueAt(panWFG.tableABC.getRowCount() - 1, col).toString());
					cmd += String.format("%04d", (int) (v * ps.getVoltFormatDisplay()));
					cmd += String.format("%04d", (int) (c * ps.getCurrFormatDisplay()));
					cmd += String.format("%03d", s);
				}
				// All three columns go in one SETM command, 11 digits each (4 volt, 4 current, 3
				// time).
				return conn.send("SETM" + cmd);
			}
		}

		private String SaveSetTime() {
			String reStr = "";
			for (int col = 0; col <= 5; col++) {
				int s = func.getInt(panWFG.tableTime.getValueAt(0, col).toString());
				reStr += conn.send("SDLT" + col + String.format("%02d", s));
			}
			return reStr;
		}
	}

	class RunButEnable {
		private boolean cycle = true;
		private boolean runTable = false;

		public boolean isCycle() {
			return cycle;
		}

		public void setCycle(boolean cycle) {
			this.cycle = cycle;
			setRunEnable();
		}

		public boolean isRunTable() {
			return runTable;
		}

		public void setRunTable(boolean runTable) {
			this.runTable = runTable;
			setRunEnable();
		}

		private void setRunEnable() {
			// Run is enabled only while no ITP or waveform run is active and both flags are set.
			cpts.butERun.setEnabled(!(isITP_Runing) && cycle && runTable && !app.isRunWFGing);
		}
	}

	public class RunFG1 {
		long startTime;
		int rowValid; // 有效行数
		int runCycleCount;
		int currRunCycleIndex; // 当前运行循环次数
		long[] runTime; // 执行这一行后的时间点（单位毫秒）
		private long runTotalTime;
		private long oneCycleTime = 0; // 存储一次循环的总时间
		long[] interval = new long[20]; // 时间间隔
		public int runAllRowIndex; // 当总循环运行时用来标记当前执行到第几行

		void runStop(boolean isRun) {
			setButsEnable(isRun, true);
			if (!isRun)
				cpts.labStbDesc.setText("");
			app.isRunETP = isRun;
			cpts.butERun.setText(isRun ? lang.getString("Lang_Stop") : lang.getString("Lang_Run"));
			tableETP.setEnabled(!isRun);
			runAllRowIndex = 0;
			for (int row = 0; row < tableETP.getRowCount(); row++) {
				// Column 0 shows the 1-based row number again.
				tableETP.setValueAt("" + (row + 1), row, 0);
			}
		}

		void runStart() {
			app.oldOutput = ps.getOutput();
			app.oldSettingVC = ps.getSetting();

			int cycle = func.getInt(cpts.txtCycleE.getText());
			runCycleCount = func.getInt(cpts.txtCycleE.getText());

			oneCycleTime = 0;
			rowValid = 0;
			for (int i = 0; i < tableETP.getRowCount(); ++i) {
				long time = 0;
				try {
					Date dt = timeFormat.parse(tableETP.getValueAt(i, 3).toString());
					// Duration in seconds, e.g. 1 h 2 min 5 s gives 3725.
					time = (dt.getHours() * 3600) + (dt.getMinutes() * 60) + dt.getSeconds();
				} catch (ParseException e) {
				}
				// Only the leading rows with a positive duration count; the first empty,
				// unparseable or zero row ends the list and later rows are ignored.
				if (time <= 0) {
					break;
				}
				interval[i] = time;
				oneCycleTime += time;
				rowValid = i + 1;
			}
			// In seconds; it is 0 when the cycle count is 0.
			runTotalTime = oneCycleTime * runCycleCount;

			long[] ts = new long[rowValid]; // 时间间隔
			for (int i = 0; i < rowValid; i++) {
				ts[i] = interval[i];
			}

			int runRowCount = rowValid * cycle;
			// A cycle count of 0 gets a schedule for 1000 cycles.
			if (cycle == 0)
				runTime = new long[rowValid * 1000 + 1];
			else
				runTime = new long[runRowCount + 1];
			runTime[0] = new Date().getTime(); // 最初运行时间
			for (int i = 1; i < runTime.length; i++) {
				// runTime[i] is the wall-clock millisecond at which step i ends; with intervals 10
				// s and 20 s starting at T it holds T, T+10000, T+30000, T+40000, cycling through
				// the rows.
				runTime[i] = runTime[i - 1] + (ts[(i - 1) % rowValid] * 1000);
			}
			runStop(true);
		}

		// 剩余时间的计算
		String getRemainTime() {
			long l = 0;
			int idx = runAllRowIndex % rowValid;
			for (int i = 0; i < idx; ++i) {
				l += interval[i];
			}

			// Subtracts the cycles already finished and the rows already done in this cycle; with
			// a 30 s cycle run 3 times, cycle 2 and the first 10 s row done, 90 - 30 - 10 = 50
			// gives "0:00:50".
			long rt = runTotalTime - (oneCycleTime * (currRunCycleIndex - 1)) - l;
			long h = rt / 3600;
			long m = (rt - h * 3600) / 60;
			long s = rt % 60;
			return "" + h + ":" + String.format("%02d", m) + ":" + String.format("%02d", s);
		}
	}

	class TableModelE extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		@Override
		public int getColumnCount() {
			return tableETP_FieldName.length;
		}

		@Override
		public int getRowCount() {
			return tableETP_data.length;
		}

		public String getColumnName(int col) {
			return tableETP_FieldName[col];
		}

		@Override
		public Object getValueAt(int row, int col) {
			return tableETP_data[row][col];
		}

		public Class getColumnClass(int c) {
			// Needs at least one row with a non-null value.
			return getValueAt(0, c).getClass();
		}

		public boolean isCellEditable(int row, int col) {
			if (col > 0)
				return true;
			else
				return false;
		}

		public void setValueAt(Object value, int row, int col) {
			tableETP_data[row][col] = value;
			fireTableCellUpdated(row, col);
		}
	}
}
