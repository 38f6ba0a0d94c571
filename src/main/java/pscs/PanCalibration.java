/*
 * Builds a password-gated panel that steps the connected supply through voltage calibration and
 * then current calibration. Two tables show each step's set point and the measured value the user
 * types in. A CardLayout at the bottom moves from password entry to the settings page, then to
 * Cancel/Finish during calibration, and last to a reboot countdown. One listener class drives
 * every step: it sends commands through frm.conn, writes the replies into the table models, and
 * marks the row awaiting input with "?" in the output column, which ColumnRenderer paints red and
 * the Next handler searches for. Models whose name starts with "SDP" use one command set and all
 * others use another.
 */
package pscs;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import pscs.enums.EnmDataType;

/**
 * <p>面板</p>
 * <p>功能：系统校准面板</p>
 * <p>流程：输入密码验证→点开始校准→点下一步→输入电压→点下一步→...→点完成→点重启</p>
 */
public class PanCalibration extends JPanel{
	private static final long serialVersionUID = 1L;
	/**
	 * Main frame that supplies the language strings, the command connection (frm.conn), the device
	 * model and formats (frm.ps), the LCD view and the shared app flags.
	 */
	private FrmPSCS frm;
	
	JTabbedPane panTab = null;
	
	/**
	 * Column 0 holds the step number, column 1 the set point and column 2 the measured value; a
	 * "?" in column 2 marks the row the next entry belongs to.
	 */
	public JTable tableV = null,tableC = null;// 电压与电流校准表
    public DefaultTableModel dtmV = null,dtmC = null;	// table数据
    JLabel labRebootPress = new JLabel("");
    JTextField txtInput = new JTextField(10);
    JLabel labInput;
    MyButton butNext;
    MyButton butStartCalibration;
    MyButton butStartCancel;
    MyButton butCancel;
    MyButton butFinish;
    public MyButton butPasswdEnter,butPasswdChange,butRecovery;
    
    int column = 2;	// 实测值所在列
    /**
     * Cards: page0 holds the password button, page1 change-password/recovery/start/return, page2
     * Cancel and Finish, page3 the reboot countdown label.
     */
    CardLayout layoutCard = new CardLayout();
    JPanel panCards = new JPanel(layoutCard);
    JPanel panCardPage0EnterPasswd = new JPanel();
    JPanel panCardPage1Setting_CSR = new JPanel();
    JPanel panCardPage2Calibration = new JPanel();
    JPanel panCardPage3RebootPress = new JPanel();
    
	/**
	 * Labels and buttons are built here because their text comes from frm.lang, and initUI needs
	 * them to exist before it lays them out.
	 */
	public PanCalibration(FrmPSCS frm,JTabbedPane panTab) {
		this.frm = frm;
		this.setName("CAL");
		this.panTab = panTab;
		
		labInput = new JLabel(frm.lang.getString("Lang_Input_actual_Voltage(V)"));//输入实测值 电压
		butNext = new MyButton(frm.lang.getString("Lang_Next"));	// 下一步
		butStartCalibration = new MyButton(frm.lang.getString("Lang_Start_calibration"));// 开始校准
		butStartCancel = new MyButton(frm.lang.getString("Lang_Cancel"));// 返回
		butCancel = new MyButton(frm.lang.getString("Lang_Cancel"));// 返回
		butFinish = new MyButton(frm.lang.getString("Lang_Finish"));	// 完成
		butPasswdEnter = new MyButton(frm.lang.getString("Lang_Enter_Password"));
		butPasswdChange = new MyButton(frm.lang.getString("Lang_Change_Password"));
		butRecovery = new MyButton(frm.lang.getString("Lang_Recovery_Default")); 
		
		initUI();
	}
	
	/**
	 * Each table starts with four rows numbered 1 to 4. The SDP start path replaces them with as
	 * many rows as the device reports, while the other path fills the four rows already there.
	 */
	protected void initUI() {
		setLayout(new BorderLayout());
		JPanel panCenter = new JPanel(new BorderLayout());
		JPanel panCenterVC = new JPanel(new GridLayout(1,2));
		JPanel panTxtBut = new JPanel();
		JPanel panSartFinish = new JPanel();
		// Each row gives only the step number; DefaultTableModel pads the set and output cells
		// with null to match the three headers.
		Object[][] dataV = {{ 1 },{ 2 },{ 3 },{ 4 }};	// table数据
		Object[][] dataC = {{ 1 },{ 2 },{ 3 },{ 4 }};	// table数据
		String[] fieldsV = {frm.lang.getString("Lang_Step"),frm.lang.getString("Lang_Setting")+"(V)",frm.lang.getString("Lang_Output")};		// table表头
		String[] fieldsC = {frm.lang.getString("Lang_Step"),frm.lang.getString("Lang_Setting")+"(A)",frm.lang.getString("Lang_Output")};		// table表头
		
		panCardPage0EnterPasswd.add(butPasswdEnter);
		panCardPage1Setting_CSR.add(butPasswdChange); 	// 修改密码
		panCardPage1Setting_CSR.add(butRecovery); 		// 恢复默认
		panCardPage1Setting_CSR.add(butStartCalibration);	// 开始校准
		panCardPage1Setting_CSR.add(butStartCancel);		// 返回
		panCardPage2Calibration.add(panSartFinish);
		panCardPage3RebootPress.add(labRebootPress);
		panCards.add(panCardPage0EnterPasswd, "page0");
		panCards.add(panCardPage1Setting_CSR, "page1");
		panCards.add(panCardPage2Calibration, "page2");
		panCards.add(panCardPage3RebootPress, "page3");
		// The panel opens on the password card, so the settings and calibration buttons stay out
		// of reach until the password matches.
		layoutCard.show(panCards, "page0");
		
		dtmV = new DefaultTableModel(dataV, fieldsV);
		dtmC = new DefaultTableModel(dataC, fieldsC);
		tableV = new JTable(dtmV);
		tableC = new JTable(dtmC);
		
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        // This shared renderer centres every cell; listener later gives the output column its own
        // ColumnRenderer.
        tableV.setDefaultRenderer(Object.class, renderer);
        tableC.setDefaultRenderer(Object.class, renderer);
        tableV.setGridColor(frm.ps.gridLineColor);
        tableV.setShowGrid(true);
        tableC.setGridColor(frm.ps.gridLineColor);
        tableC.setShowGrid(true);
        panTxtBut.setPreferredSize(new Dimension(40, 40));
        
        // The input row stays hidden, and Next stays disabled, until a calibration starts; Cancel
        // and Finish appear only on the calibration card's steps.
        labInput.setVisible(false);
        txtInput.setVisible(false);
        butNext.setVisible(false);
        butNext.setEnabled(false);
        butCancel.setVisible(false);
        butFinish.setVisible(false);
        
        panCenterVC.add(new JScrollPane(tableV));
        panCenterVC.add(new JScrollPane(tableC));
        panTxtBut.add(labInput);
        panTxtBut.add(txtInput);
        panTxtBut.add(butNext);
    	
        panCenter.add(panCenterVC);
        panCenter.add(panTxtBut,BorderLayout.SOUTH);
        
        panSartFinish.add(butCancel);	// 取消
        panSartFinish.add(butFinish);	// 完成
        
    	this.add(panCenter);
    	// panCenter goes to the BorderLayout centre by default, and the card area sits below it.
    	this.add(panCards,BorderLayout.SOUTH);
    	listener();
	}
	
	/**
	 * Must run after the tables exist, because it looks up their output columns; initUI calls it
	 * as its last step.
	 */
	protected void listener() {
		butNext.addActionListener(new MyActionListener());
        butStartCalibration.addActionListener(new MyActionListener());
        butStartCancel.addActionListener(new MyActionListener());
        butCancel.addActionListener(new MyActionListener());
        butFinish.addActionListener(new MyActionListener());
        butPasswdEnter.addActionListener(new MyActionListener());
        butPasswdChange.addActionListener(new MyActionListener());
        butRecovery.addActionListener(new MyActionListener());

        // 输入框有内容时才能点下一步
        txtInput.getDocument().addDocumentListener(new DocumentListener() {
             // All three callbacks apply the same rule: Next is enabled only when the trimmed text
             // is not empty, so an entry of only spaces keeps it disabled.
             public void removeUpdate(DocumentEvent e) {
                  butNext.setEnabled(txtInput.getText().trim().length() > 0);
             }

             public void insertUpdate(DocumentEvent e) {
            	 butNext.setEnabled(txtInput.getText().trim().length() > 0);
             }

             public void changedUpdate(DocumentEvent e) {
            	 butNext.setEnabled(txtInput.getText().trim().length() > 0);
             }
        });
        
        // The column is found by its header text, the Output heading at index 2.
        tableV.getColumn(tableV.getColumnName(column)).setCellRenderer(new ColumnRenderer());
        tableC.getColumn(tableC.getColumnName(column)).setCellRenderer(new ColumnRenderer());
	}
	
	/**
	 * Each button has its own instance, and actionPerformed picks a branch by comparing
	 * e.getSource() with the button fields.
	 */
	class MyActionListener implements ActionListener {
		String line = null;
		public void actionPerformed(ActionEvent e) {
			if(butStartCalibration.equals(e.getSource())){
				 // The second argument is 3 for SDP models and 2 otherwise; the adapter of a model
				 // calibrated before is removed first.
				 for (KeyListener k : txtInput.getKeyListeners()) if (k instanceof DigitKeyAdapter) txtInput.removeKeyListener(k);
				 txtInput.addKeyListener(new DigitKeyAdapter(EnmDataType.FLOAT,frm.ps.getModel().startsWith("SDP")?3:2));	// 强制保持数字输入框
				// With no rows there is nothing to calibrate, so start stops before the
				// confirmation dialog and before any flag or card changes.
				if(tableV.getRowCount() == 0) return;
				int re = JOptionPane.showConfirmDialog(null, frm.lang.getString("Lang_Confirm_Calibration"), null, JOptionPane.YES_NO_OPTION);	// 确定要开始校准
				// Only Yes goes on; No and closing the dialog do not.
				if(re != JOptionPane.YES_OPTION) return;	// 用户选择了取消则不执行下面操作
				layoutCard.show(panCards, "page2");
				// These two flags are always changed together. They are restored on a failed
				// start, in the Finish/Cancel branch and at the end of the reboot countdown.
				frm.app.isRunerAutoAccess = false;
				frm.app.isCalibration = true; // 设置为校准状态
			    // The LCD is repainted and the handler pauses half a second before the first
			    // command is sent.
			    frm.lcd.repaint();
			    try {Thread.sleep(500);} catch (InterruptedException e1) {}
				String line = null;
				if(frm.ps.getModel().startsWith("SDP")) 
				{
					try {Thread.sleep(50);} catch (InterruptedException e1) {}
					dtmV.setRowCount(0);
					// The voltage table is rebuilt with one row per level the device reports,
					// numbered from 1; func.getInt parses the count from the reply.
					int rowCountV = func.getInt(frm.conn.send("CAL:VOLT:NUMS?"));
					for (int row = 0; row < rowCountV; row++) {
				        Object[] obj = { row + 1 };
				        dtmV.addRow(obj);
				    }
					try {Thread.sleep(50);} catch (InterruptedException e1) {}
					dtmC.setRowCount(0);
					int rowCountC = func.getInt(frm.conn.send("CAL:CURR:NUMS?"));
					for (int row = 0; row < rowCountC; row++) {
				        Object[] obj = { row + 1 };
				        dtmC.addRow(obj);
				    }
					// Output is switched on and recorded in frm.ps, then the safety limits are
					// turned off and level P1 is selected before the first data query.
					frm.conn.send("OUTP ON");
					frm.ps.setOutput(true);
					frm.conn.send("CAL:SEC OFF");	// 关闭所有安全限制
					frm.conn.send("CAL:VOLT:LEV P1");	// 设置当前校准的电压电平P1
					
					// The reply is split on commas. The first field divided by 1000 becomes row
					// 0's set point (12000 shows as 12 V). The second field divided by 1000
					// prefills the input box.
					line = frm.conn.send("CAL:VOLT:DATA? 1");//CAL:VOLT:DATA? x x:1,2,3,4
					String arr[] = line.split(",");
					tableV.setValueAt(frm.ps.getDecimalFormat(1000).format(func.getFloat(arr[0])/1000),0, 1);
					// The voltage sent is parsed back from the formatted cell, so the device gets
					// the value shown in the table.
					frm.conn.send("VOLT "+func.getFloat(tableV.getValueAt(0, 1).toString())+"V");
					
					butStartCalibration.setVisible(false);
					labInput.setVisible(true);
					txtInput.setVisible(true);
	                butNext.setVisible(true);
	                butCancel.setVisible(true);
	                tableV.setValueAt("?",0,column);
					txtInput.setText(frm.ps.getDecimalFormat(1000).format(func.getFloat(arr[1])/1000));
					labInput.setText(frm.lang.getString("Lang_Step")+1+": "+frm.lang.getString("Lang_Input_actual_Voltage(V)"));
					txtInput.requestFocus();
				}
				else {
					// Each command in this chain must answer with the expected text before the
					// next is sent; any mismatch ends the chain with Start still visible, and the
					// check below then restores page1.
					if(frm.conn.send("ENCC").indexOf("OK")>=0){
						frm.conn.send("RVCP");
						try {Thread.sleep(600);} catch (InterruptedException e1) {}
						line = frm.conn.send("GEVP");
						// The reply must have at least 16 characters before "OK", enough for four
						// 4-character fields. Row n reads characters n*4 to n*4+4 and divides by
						// 100, so "1250" becomes 12.5, formatted with frm.df2.
						if(line.indexOf("OK")>=16) {
							for (int row = 0; row < tableV.getRowCount(); row++) {
								float f = func.getFloat(line.substring(row*4,row*4+4))/100;
								tableV.setValueAt(frm.df2.format(f), row, 1);
								// Old measured values are cleared so no stale "?" or entry is left
								// from an earlier run.
								tableV.setValueAt(null, row, column);
							}
							
							line = frm.conn.send("GECP");
							if(line.indexOf("OK")>=16) {
								for (int row = 0; row < tableC.getRowCount(); row++) {
									float f = func.getFloat(line.substring(row*4,row*4+4))/100;
									tableC.setValueAt(frm.df2.format(f), row, 1);
									tableC.setValueAt(null, row, column);
								}
								
								// Step 1 only begins when the reply contains "VOL".
								line = frm.conn.send("SCAL");
								if(line.indexOf("VOL")>=0) {
									butStartCalibration.setVisible(false);
									labInput.setVisible(true);
									txtInput.setVisible(true);
					                butNext.setVisible(true);
					                butCancel.setVisible(true);
									tableV.setValueAt("?",0,column);
									txtInput.setText(tableV.getValueAt(0, 1).toString());
									labInput.setText(frm.lang.getString("Lang_Step")+1+": "+frm.lang.getString("Lang_Input_actual_Voltage(V)"));
									txtInput.requestFocus();
								}
							}
						}
					}
					// A failure above leaves the Start button visible: go back to it and restore the flags.
					if(butStartCalibration.isVisible()) {
						layoutCard.show(panCards, "page1");
						frm.app.isRunerAutoAccess = true;
						frm.app.isCalibration = false;
					}
				}
			}
			else if(butStartCancel.equals(e.getSource())){
				// Return leaves the settings card for the password card, so the password must be
				// entered again to reach it.
				layoutCard.show(panCards, "page0");
			}
			else if(butNext.equals(e.getSource())){
				// Only the first "?" row is handled per click: the voltage table is searched
				// first, and the current table only when no voltage row is waiting. If neither
				// table has a "?", the click does nothing.
				float f = func.getFloat(txtInput.getText());	// 等待输入的校准值
				// Example: an entry of 12.34 becomes 1234 and is sent as "1234". An entry of 5
				// becomes 500 and is sent as "0500". Only the non-SDP CALV/CALC commands use it.
				String strf = String.format("%04d",Math.round(f*100));	// 乘100后补足4位
				for (int row = 0; row < tableV.getRowCount(); row++) {
					if(tableV.getValueAt(row,column)!=null && tableV.getValueAt(row,column).equals("?")) {
						// 本行需要输入校准值
						if(frm.ps.getModel().startsWith("SDP")) 
						{
							// The entry is in volts and is sent in whole millivolts, rounded:
							// 12.345 gives "12345mV".
							frm.conn.send("CAL:VOLT "+Math.round(func.getFloat(txtInput.getText())*1000)+"mV");
							// The entry is reformatted through frm.ps before it is shown in the
							// output column.
							tableV.setValueAt(frm.ps.getDecimalFormat(1000).format(func.getFloat(txtInput.getText())),row,column);// 把输入框的数值显示到table
							if(row < tableV.getRowCount()-1) 
							{
								// 更新为下一个电压
								tableV.setValueAt("?",row+1,column);
								// Device levels count from P1 while rows count from 0, so row 0's
								// successor is level P2.
								frm.conn.send("CAL:VOLT:LEV P"+(row+2));// 设置下一个校准的电压电平
								line = frm.conn.send("CAL:VOLT:DATA? "+(row+2));//CAL:VOLT:DATA? x x:1,2,3,4
								String arr[] = line.split(",");
								tableV.setValueAt(frm.ps.getDecimalFormat(1000).format(func.getFloat(arr[0])/1000),row+1, 1);
								labInput.setText(frm.lang.getString("Lang_Step")+(row+2)+": "+frm.lang.getString("Lang_Input_actual_Voltage(V)"));
								txtInput.setText(frm.ps.getDecimalFormat(1000).format(func.getFloat(arr[1])/1000));
								frm.conn.send("VOLT "+func.getFloat(tableV.getValueAt(row+1, 1).toString())+"V");
							}
							else {
								// 此时是做完了所有的电压验证,开始做电流验证
								tableC.setValueAt("?",0,column);
								
								// The output is set to 5 V before current level P1 is selected and
								// its set point is read.
								frm.conn.send("VOLT 5V");
								frm.conn.send("CAL:CURR:LEV P1");
								line = frm.conn.send("CAL:CURR:DATA? 1");//CAL:CURR:DATA? x x:1,2,3,4
								String arr[] = line.split(",");
								tableC.setValueAt(frm.ps.getDecimalFormat(1000).format(func.getFloat(arr[0])/1000),0, 1);
								
								labInput.setText(frm.lang.getString("Lang_Step")+(1)+": "+frm.lang.getString("Lang_Input_actual_Current(A)"));
								txtInput.setText(frm.ps.getDecimalFormat(1000).format(func.getFloat(arr[1])/1000));
								frm.conn.send("CURR "+func.getFloat(tableC.getValueAt(0, 1).toString())+"A");
							}
						}
						else {
							line = frm.conn.send("CALV" + strf);		// Calibrates voltage(actual)
							// The row advances only when the reply contains "VOL?" or "CUR?";
							// otherwise its "?" stays and the next click retries the same step.
							if(line.indexOf("VOL?")>=0 || line.indexOf("CUR?")>=0) {
								// This branch stores the text exactly as typed, while the SDP
								// branch stores a formatted value.
								tableV.setValueAt(txtInput.getText(),row,column);
								if(row < tableV.getRowCount()-1) {
									tableV.setValueAt("?",row+1,column);
									labInput.setText(frm.lang.getString("Lang_Step")+(row+2)+": "+frm.lang.getString("Lang_Input_actual_Voltage(V)"));
									// The next entry is prefilled with that row's set point from
									// column 1.
									txtInput.setText(tableV.getValueAt(row+1, 1).toString());
									
								}else {
									tableC.setValueAt("?",0,column);
									labInput.setText(frm.lang.getString("Lang_Step")+(1)+": "+frm.lang.getString("Lang_Input_actual_Current(A)"));
									txtInput.setText(tableC.getValueAt(0, 1).toString());
								}
							}
						}
						
						txtInput.requestFocus();
						return;
					}
				}
				
				// Reached only when no voltage row holds "?", so current steps always come after
				// every voltage step.
				for (int row = 0; row < tableC.getRowCount(); row++) {
					if(tableC.getValueAt(row,column)!=null && tableC.getValueAt(row,column).equals("?")) {
						if(frm.ps.getModel().startsWith("SDP")) 
						{
							// The current entry is in amperes and is sent in whole milliamperes,
							// rounded.
							frm.conn.send("CAL:CURR "+Math.round(func.getFloat(txtInput.getText())*1000)+"mA");
							// For every row except the last, the next level is selected and its
							// set point read and sent before the current entry is written into the
							// table.
							if(row < tableC.getRowCount()-1) {
								
								frm.conn.send("CAL:CURR:LEV P"+(row+2));// 设置下一个校准的电流电平
								line = frm.conn.send("CAL:CURR:DATA? "+(row+2));//CAL:CURR:DATA? x x:1,2,3,4
								String arr[] = line.split(",");
								tableC.setValueAt(frm.ps.getDecimalFormat(1000).format(func.getFloat(arr[0])/1000),row+1, 1);
								frm.conn.send("CURR "+func.getFloat(tableC.getValueAt(row+1, 1).toString())+"A");
								
								tableC.setValueAt(frm.ps.getDecimalFormat(1000).format(func.getFloat(txtInput.getText())), row, column);
								tableC.setValueAt("?",row+1,column);
								txtInput.setText(frm.ps.getDecimalFormat(1000).format(func.getFloat(arr[1])/1000));
								labInput.setText(frm.lang.getString("Lang_Step")+(row+2)+": "+frm.lang.getString("Lang_Input_actual_Current(A)"));
								txtInput.requestFocus();
							}else {
								// On the last current row the input controls and Cancel are
								// hidden, leaving Finish as the only way on.
								tableC.setValueAt(frm.ps.getDecimalFormat(1000).format(func.getFloat(txtInput.getText())), row, column);
								labInput.setVisible(false);
								txtInput.setText(null);
								txtInput.setVisible(false);
				                butNext.setVisible(false);
				                butCancel.setVisible(false);
				                butFinish.setVisible(true);
							}
						}
						else {
							line = frm.conn.send("CALC" + strf);	// 校准电流
							// Current steps accept either "CUR?" or "DONE" in the reply; any other
							// reply keeps the row waiting.
							if(line.indexOf("CUR?")>=0 || line.indexOf("DONE")>=0) {
								tableC.setValueAt(frm.ps.getDecimalFormat(1000).format(func.getFloat(txtInput.getText())), row, column);
								if(row < tableC.getRowCount()-1) {
									tableC.setValueAt("?",row+1,column);
									txtInput.setText(tableC.getValueAt(row+1, 1).toString());
									labInput.setText(frm.lang.getString("Lang_Step")+(row+2)+": "+frm.lang.getString("Lang_Input_actual_Current(A)"));
									txtInput.requestFocus();
								} else {
									labInput.setVisible(false);
									txtInput.setText(null);
									txtInput.setVisible(false);
					                butNext.setVisible(false);
					                butCancel.setVisible(false);
					                butFinish.setVisible(true);
								}
							}
						}
						
						return;
					}
				}
			}
			else if(butPasswdEnter.equals(e.getSource())) {	// 输入密码
				// The typed text is compared with rw.getPasswd(); a match shows page1, a mismatch
				// shows an error, and Cancel or closing the dialog does nothing.
				JPasswordField txtPasswd = new JPasswordField();
				Object[] message = {frm.lang.getString("Lang_Enter_Password"), txtPasswd};// 输入密码
				int option = JOptionPane.showConfirmDialog(null, message, frm.lang.getString("Lang_Enter_Password"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
				if (option == JOptionPane.OK_OPTION) {// 点了确定按钮
					String strPasswd = String.valueOf(txtPasswd.getPassword());
					String dbPasswd = rw.getPasswd();
					if(strPasswd.equals(dbPasswd)) {	// 密码正确
						layoutCard.show(panCards, "page1");
					}
					else {	// 密码错误
						JOptionPane.showMessageDialog(null, frm.lang.getString("Lang_Password_error"), frm.lang.getString("Lang_Enter_Password"), JOptionPane.ERROR_MESSAGE);
					}
				}
			}
			else if(butPasswdChange.equals(e.getSource())) {	// 修改密码
				JPasswordField txtNewPasswd = new JPasswordField();
				JPasswordField txtReNewPasswd = new JPasswordField();
				Object[] message = {frm.lang.getString("Lang_Enter_new_password"), txtNewPasswd,// 输入新密码
									frm.lang.getString("Lang_Re-enter_new_password"), txtReNewPasswd};// 再次输入新密码
				int option = JOptionPane.showConfirmDialog(null, message, frm.lang.getString("Lang_Change_Password"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
				if (option == JOptionPane.OK_OPTION) {// 点了确定按钮
					String strNewPasswd = String.valueOf(txtNewPasswd.getPassword());
					String strReNewPasswd = String.valueOf(txtReNewPasswd.getPassword());
					// An empty new password or two entries that differ show the error and leave
					// the stored password unchanged.
					if(strNewPasswd!=null && strNewPasswd.length()>0 && strNewPasswd.equals(strReNewPasswd)) {
						rw.setPasswd(strNewPasswd);
					}
					else {
						JOptionPane.showMessageDialog(null, frm.lang.getString("Lang_Password_error"),frm.lang.getString("Lang_Change_Password"), JOptionPane.ERROR_MESSAGE);
					}
				}
				
			}
			else if(butRecovery.equals(e.getSource())) {	// 恢复默认出厂设置
				// Recovery asks for no confirmation; it goes straight to the countdown thread,
				// which sends the reset commands.
				page3RebootStart("recoveryAndReboot");		// 恢复默认并重启
			}
			else if(butFinish.equals(e.getSource()) || butCancel.equals(e.getSource())){	// 完成,重启,保存
				// On SDP models Finish saves with CAL:SAV and Cancel sends nothing; other models
				// send RSET for both buttons.
				if(frm.ps.getModel().startsWith("SDP")) {
					if(butFinish.equals(e.getSource())) {
						frm.conn.send("CAL:SAV");
					}
				}else {
					line = frm.conn.send("RSET");	// 完成校准
				}
				
				labInput.setVisible(false);
				txtInput.setText(null);
				txtInput.setVisible(false);
                butNext.setVisible(false);
                // Start is made visible again, ready for the next run; the start branch also
                // relies on its visibility to detect a failed start.
                butStartCalibration.setVisible(true);
                butCancel.setVisible(false);
                butFinish.setVisible(false);
                frm.app.isRunerAutoAccess = true;
                frm.app.isCalibration = false; // 设置为非校准状态
                
                // The countdown thread sets both flags back to the calibration state right away
                // and only clears them when the wait ends.
                page3RebootStart("reboot");
			}
		}
	}
	
	/**
	 * Runs on a new thread, so its sleeps and the countdown loop do not hold up the Swing event
	 * thread while the device restarts.
	 */
	private void page3RebootStart(final String mode) {
		new Thread(new Runnable() { 
			public void run() {
				layoutCard.show(panCards, "page3");
				frm.app.isRunerAutoAccess = false;
                frm.app.isCalibration = true; // 设置为校准状态
                
                // Only "recoveryAndReboot" sends reset commands; "reboot" goes straight to the
                // countdown.
                if(mode.equals("recoveryAndReboot")) {
                	labRebootPress.setText(frm.lang.getString("Lang_Recovery")+"...");
                	frm.lcd.repaint();
                	try {Thread.sleep(500);} catch (InterruptedException e) {}
                	if(frm.ps.getModel().startsWith("SDP")) 
    				{
                		frm.conn.send("CAL:INIT SYSTEM");	// 恢复默认出厂设置
    				}else {
    					frm.conn.send("ENCC");
    					try {Thread.sleep(20);} catch (InterruptedException e) {}
    					frm.conn.send("RVCP");
    					try {Thread.sleep(20);} catch (InterruptedException e) {}
    					frm.conn.send("RSET");
    					try {Thread.sleep(20);} catch (InterruptedException e) {}
    				}
                }
                // The label shows whole seconds left, truncated: with rebootTimeMS of 10000 it
                // reads 10s first, then 9s after the first 200 ms sleep (9800/1000). The loop ends
                // once elapsed time reaches the total, and a total of zero or less skips it
                // entirely.
                long startTime = new Date().getTime();	// 开始点
                long elapsed = 0L; 						// 经过时间
                long total = frm.app.rebootTimeMS;					// 规定等待时间 单位:ms
                int remain = 0;							// 剩余时间 单位:s
                while((total-elapsed)>0) {
                    remain = (int)(total-elapsed)/1000;
                    labRebootPress.setText(frm.lang.getString("Lang_The_machine_is_rebooting")+" ("+remain+"s)");
                    elapsed=new Date().getTime()-startTime;
                    try {TimeUnit.MILLISECONDS.sleep(200);} catch (Exception e) {}	// 单位:ms 
                }
                
                // After the wait the label is cleared, both flags are restored and the panel
                // returns to the password card.
                labRebootPress.setText("");
                frm.app.isRunerAutoAccess = true;
                frm.app.isCalibration = false; // 设置为非校准状态
                layoutCard.show(panCards, "page0");
			}
		}).start(); 
	}
	
	/**
	 * Paints the output column: a "?" cell in red and any other non-null value in black. The
	 * colour is set before the super call because DefaultTableCellRenderer applies it there as the
	 * unselected foreground; selected cells use the table's selection colour.
	 */
	class ColumnRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;
		@Override
        public Component getTableCellRendererComponent(JTable table, Object value, 
                boolean isSelected, boolean hasFocus, int row, int column) {
			this.setHorizontalAlignment(SwingConstants.CENTER);
			if(value!=null) {
				// 待输入的单元格用红字显示
				String strVal = value.toString();
				if(strVal.equals("?"))	// 手动校准
		            setForeground(Color.RED);
				else
		            setForeground(Color.BLACK);
			}
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }
	
	
}
