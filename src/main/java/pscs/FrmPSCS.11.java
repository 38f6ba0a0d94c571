package pscs;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import pscs.connect.Connect;
import pscs.connect.editConnectName.PanConnectTableEdit;
import pscs.publics.CmbConnect;
import pscs.publics.ComboBox_String;

public class FrmPSCS extends JFrame {

	public APP app = new APP(this);// 联络各部件的中心
	DefaultTableModel tableIPM_dtm;
	JTable tableETP;
	ComboBox_String cmbLanguage;
	ComboBox_String cmbCommPort;
	public CmbConnect cmbConnectName;
	public Connect conn;
	public PanLCD lcd;
	LOG logN;
	LOG logO;
	public ResourceBundle lang;
	public PowerSupply ps;
	JTabbedPane panTab;
	Panel_LOG panLog;
	PanConnectTableEdit panConnectTableEdit;
	public Cpts cpts;
	public RunFG1 runFG1;

	Box box;
	RunButEnable runButEnable;
	/**
	 * 多展示语言，记录hash表
	 */
	Map<String, String> mapLang;
	/**
	 * 波形(最底部的波形竖线和label)打印内容
	 */
	class PrintContent_WFG implements Printable {
		@Override
		public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
				throws PrinterException {
			// Only one page is ever printed: page 0 is drawn and every later index ends the job.
			if (pageIndex > 0) {
				return 1;// 1是无,0是有
			}
			print_WFG(graphics, app.PrintPageWidth, app.PrintPageHeight);
			return 0;
		}
	}
	/**
	 * ETP,ITP,IPM打印内容
	 */
	class PrintContent_EI implements Printable {
		@Override
		public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
				throws PrinterException {
			if (pageIndex > 0) {
				return 1;
			}
			print_ItpEtpIpm(graphics, app.PrintPageWidth, app.PrintPageHeight);
			return 0;
		}
	}
	/**
	 * Log打印内容
	 */
	class PrintContent_LOG implements Printable {

		@Override
		public int print(Graphics g, PageFormat pageFormat, int pageIndex)
				throws PrinterException {

	        if (pageIndex > 0) {
	            return 1;
	        }
	        if (cpts.rbtNow.isSelected()) {
	        	print_LOG(g, logN, app.PrintPageWidth, app.PrintPageHeight, true);
	        }
	        else {
	        	print_LOG(g, logO, app.PrintPageWidth, app.PrintPageHeight, true);
			}

			return 0;
		}
	}
	/**
	 * 所有按键在此listen
	 */
	class ButActionListener implements ActionListener {

		/**
		 * Each button or combo gets its own listener built with a fixed key, and actionPerformed
		 * picks its branch by comparing that key to the literals below.
		 */
		private String source;

		ButActionListener(String source) {
			this.source = source;
		}

		@Override
		public void actionPerformed(ActionEvent arg0) {

			if (source.equals("butSetVCO")) {
				app.runCmdSetVCO = true;
				// Models whose name ends in "8080" skip setABCSelected(3). The same test is
				// repeated in butERun.
				if (ps.getModel().endsWith("8080"))
					;
				else
					ps.setABCSelected(3);

			} else if (source.equals("butSave")) {
				String fileName;
				// The default name is the tab name, a dash, an English month abbreviation with
				// day, year and 12-hour time, then ".csv". The English locale keeps the month text
				// the same whatever the system language is.
				fileName = panTab.getSelectedComponent().getName() + "-"
						+ new SimpleDateFormat(
								"MMM.dd.yyyy-hh.mm.ss", Locale.ENGLISH)
								.format(new Date()) + ".csv";
				FileDialog dia = new FileDialog(new Frame());
				dia.setFile(fileName);
				dia.setMode(FileDialog.SAVE);
				dia.setVisible(true);
				if (dia.getFile() != null) {
					fileName = dia.getFile();
					fileName = fileName.trim();
					// A trailing dot is dropped before the extension is added, so "data." becomes
					// "data" and then "data.csv". A name that already ends in ".csv" is kept as it
					// is.
					if (fileName.substring(fileName.length() - 1).equals(".")) {
						fileName = fileName.substring(0, fileName.length() - 1);
					}
					if (!fileName.endsWith(".csv")) {
						fileName = fileName + ".csv";
					}
					dia.setFile(fileName);
					// The LOG tab saves whichever log the rbtNow radio button is showing. The
					// other tabs pass null.
					if (panTab.getSelectedComponent().getName().equals("LOG")) {
						if (cpts.rbtNow.isSelected()) {
							fileSave(dia.getDirectory() + dia.getFile(), logN);
						} else {
							fileSave(dia.getDirectory() + dia.getFile(), logO);
						}
					} else {
						fileSave(dia.getDirectory() + dia.getFile(), null);
					}
				}
			} else if (source.equals("butOpen")) {
				FileDialog dia = new FileDialog(new Frame(), "Open",
						FileDialog.LOAD);
				dia.setMode(FileDialog.LOAD);
				dia.setVisible(true);
				if (dia.getFile() != null) {
					if (panTab.getSelectedComponent().getName().equals("WFG")
							|| panTab.getSelectedComponent().getName()
									.equals("ITP")
							|| panTab.getSelectedComponent().getName()
									.equals("ETP")
							|| panTab.getSelectedComponent().getName()
									.equals("IPM"))
						fileOpen(dia.getDirectory() + dia.getFile(), null);
					else if (panTab.getSelectedComponent().getName()
							.equals("LOG")) {// butOpen(Log)
						// An opened log always goes into logO. The view is then reset to rows 0 to
						// 30 and zoom 16.
						fileOpen(dia.getDirectory() + dia.getFile(), logO);
						box.initVCP_MaxMin(logO);
						box.RowStart = 0;
						box.RowEnd = 30;
						cpts.sliZoom.setValue(16);
						panLog.repaint();
					}
				}
				panLog.repaint();
			}
			else if (source.equals("butPrint")) {
				if (panTab.getSelectedComponent().getName().equals("ITP")
						|| panTab.getSelectedComponent().getName()
								.equals("ETP")
						|| panTab.getSelectedComponent().getName()
							.equals("IPM")){
					PrintContent_EI p = new PrintContent_EI();
					// 首先获得一个PrinterJob类的一个实例
					PrinterJob printerJob = PrinterJob.getPrinterJob();
					if (printerJob.printDialog()) {
						PrinterJob pj = PrinterJob.getPrinterJob();
						PageFormat pf = pj.defaultPage();
						pf.setOrientation(PageFormat.LANDSCAPE);
						// The Printable classes read these app fields rather than the PageFormat
						// they are given, so the fields must be set before print() runs. The
						// values are landscape points cut down to int.
						app.PrintPageWidth = (int) pf.getWidth();
						app.PrintPageHeight = (int) pf.getHeight();
						printerJob.setPrintable(p, pf);
						try {
							PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
							attributes.add(new MediaPrintableArea(0, 0, app.PrintPageWidth, app.PrintPageHeight, MediaPrintableArea.INCH));
							printerJob.print(attributes);
						} catch (PrinterException pe) {
						}
					}
				}
				else if (panTab.getSelectedComponent().getName().equals("WFG")
						|| panTab.getSelectedComponent().getName()
								.equals("LOG")) {
					Printable p = null;
					// 使p引用上面定义的两个类中的一个,以打印不同的内容
					if (panTab.getSelectedComponent().getName().equals("WFG")) {
						p = new PrintContent_WFG();
					}
					else if (panTab.getSelectedComponent().getName().equals("LOG")) {
						p = new PrintContent_LOG();
					}
					// 首先获得一个PrinterJob类的一个实例
					PrinterJob printerJob = PrinterJob.getPrinterJob();
					if (printerJob.printDialog()) {
						PrinterJob pj = PrinterJob.getPrinterJob();
						PageFormat pf = pj.defaultPage();
						pf.setOrientation(PageFormat.LANDSCAPE);
						app.PrintPageWidth = (int) pf.getWidth();
						app.PrintPageHeight = (int) pf.getHeight();
						printerJob.setPrintable(p, pf);
						try {
							PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
							attributes.add(new MediaPrintableArea(0, 0, app.PrintPageWidth, app.PrintPageHeight, MediaPrintableArea.INCH));
							printerJob.print(attributes);
						} catch (PrinterException pe) {
						}
					}
				}
			} else if (source.equals("rbtNow_rbtLog")) {
				if (cpts.rbtNow.isSelected()) {
					box.initVCP_MaxMin(logN);
					cpts.txtDescL.setText(logN.desc);
				} else {
					box.initVCP_MaxMin(logO);
					cpts.txtDescL.setText(logO.desc);
				}
				panLog.repaint();
			} else if (source.equals("butERun")) {
				// This button toggles the run. When it stops, runCmdSetVC_old is raised. When it
				// starts, the run restarts from cycle 0.
				if (app.isRunETP) {
					runFG1.runStop(false);
					app.runCmdSetVC_old = true;
				} else {
					if (!ps.getModel().endsWith("8080")) {
						ps.setABCSelected(3);
					}
					runFG1.currRunCycleIndex = 0;
					runFG1.runStart();
				}
			} else if (source.equals("butEClear")) {
				// The ETP table is cleared for 20 rows, which this loop assumes is its row count.
				for (int rowE = 0; rowE < 20; rowE++) {
					tableETP.setValueAt(0.0f, rowE, 1);
					tableETP.setValueAt(0.0f, rowE, 2);
					tableETP.setValueAt("0:00:00", rowE, 3);
					tableETP.setValueAt(true, rowE, 4);
				}
				cpts.txtDescE.setText("");
				runButEnable.setRunTable(false);
			} else if (source.equals("butMSet")) {
				app.runCmdSetM = true;
			} else if (source.equals("butMRead")) {
				app.runCmdReadM = true;
			} else if (source.equals("butMClear")) {
				tableIPM_dtm.setValueAt(0.0f, 0, 1);
				tableIPM_dtm.setValueAt(0.0f, 0, 2);
				tableIPM_dtm.setValueAt(0.0f, 1, 1);
				tableIPM_dtm.setValueAt(0.0f, 1, 2);
				tableIPM_dtm.setValueAt(0.0f, 2, 1);
				tableIPM_dtm.setValueAt(0.0f, 2, 2);
				cpts.txtDescM.setText("");
				cpts.butMSet.setEnabled(false);
			} else if (source.equals("cmbLang")) {
				// mapLang turns the displayed language name into a bundle base name. The choice is
				// applied to the screen first and then stored.
				lang = ResourceBundle.getBundle(mapLang.get(cmbLanguage.getSelectedItem().toString()));
				refreshLanguage();
				saveLangChoose();
			} else if (source.equals("cmbCommPort")) {
				// The link is marked down before the port changes, and setRunNewPort(true) asks
				// for a reconnect on the new port.
				app.ConnectOK = false;
				conn.setCommPort(cmbCommPort.getSelectedItem().toString());
				app.setRunNewPort(true);
			} else if (source.equals("butSetDefault")) {
				cpts.sliSampling.setValue(3);
				try {
					cpts.sliUVL.setValue(cpts.sliUVL.getMaximum());
					cpts.sliUCL.setValue(cpts.sliUCL.getMaximum());
				} catch (NullPointerException e) {
				}
			} else if (source.equals("butSetOK")) {
				app.runCmdUWL = true;
				// runCmdUWL is raised either way. A changed sampling time also rebuilds logN, but
				// only if the user confirms.
				if (app.getSampling() != cpts.sliSampling.getValue()) {
					String ms = lang.getString("Lang_To_change_sampling_time_NOW") + "\n"
							+ lang.getString("Lang_Will_erase_existing_sampled_data") + "\n\n"
							+ lang.getString("Lang_Are_you_sure_you_want_to_do_it") + "\n\n";
					int cont = JOptionPane.showConfirmDialog(null, ms, "", JOptionPane.YES_NO_OPTION);
					if (cont == JOptionPane.YES_OPTION) {
						initLogN();
					}
				}
			} else if (source.equals("rbtSetM")) {
				setBut_SetEnabled_butMSet();
			} else if (source.equals("butMoveL")) {
				// The bounds check keeps the slider in range, and setSliMove() still runs at the
				// edge.
				if (cpts.sliMove.getValue() > cpts.sliMove.getMinimum()) {
					cpts.sliMove.setValue(cpts.sliMove.getValue() - 1);
				}
				setSliMove();
			} else if (source.equals("butMoveR")) {
				if (cpts.sliMove.getValue() < cpts.sliMove.getMaximum()) {
					cpts.sliMove.setValue(cpts.sliMove.getValue() + 1);
				}
				setSliMove();
			} else if (source.equals("butZoomL")) {
				if (cpts.sliZoom.getValue() > cpts.sliZoom.getMinimum()) {
					cpts.sliZoom.setValue(cpts.sliZoom.getValue() - 1);
				}
			} else if (source.equals("butZoomR")) {
				if (cpts.sliZoom.getValue() < cpts.sliZoom.getMaximum()) {
					cpts.sliZoom.setValue(cpts.sliZoom.getValue() + 1);
				}
			} else if (source.equals("cmbConnect")) {
				// 自动加载连接列表时不处理
				if (cmbConnectName.autoLoad) {
					return;
				}
				lcd.setData(null);
				// The "SYST:LOC" command goes out while the old link is still marked connected, so
				// it has to come before ConnectOK is cleared and before close().
				if (app.ConnectOK && ps.getModel().startsWith("SDP-3")) {
					conn.send("SYST:LOC");
				}
				app.ConnectOK = false;
				app.currConnect = cmbConnectName.getCurrBeanConnectInfo();
				rw.setCONNECTNAME(cmbConnectName.getSelectedItem().toString());
				if (app.currConnect != null && conn != null) {
					// Auto access stays off while the old connection is closed, with pauses of 500
					// and 200 ms around close(). These pauses block the event thread for about 0.7
					// s.
					app.isRunerAutoAccess = false;
					try {
						Thread.sleep(500L);
					} catch (InterruptedException e) {
					}
					conn.close();
					try {
						Thread.sleep(200L);
					} catch (InterruptedException e) {
					}
					colseConnection();
					conn.setConnectionType(app.currConnect);
					app.isRunerAutoAccess = true;
				}
				app.setRunNewPort(true);
			} else if (source.equals("butEditConnect")) {
				panConnectTableEdit.setVisible(!panConnectTableEdit.isVisible());
				// 打开编辑表时选中当前连接所在的行
				if (panConnectTableEdit.isVisible()
						&& cmbConnectName.getSelectedItem() != null) {
					// Only the first row whose column 0 equals the selected connection name is
					// selected.
					for (int row = 0; row < panConnectTableEdit.table.getRowCount(); row++) {
						String connName = (String) panConnectTableEdit.table.getValueAt(row, 0);
						if (connName != null
								&& connName.equals(cmbConnectName.getSelectedItem().toString())) {
							panConnectTableEdit.table.getSelectionModel()
									.setSelectionInterval(row, row);
							// This changeSelection call also scrolls the matched row into view.
							panConnectTableEdit.table.changeSelection(row, 0, false, true);
							return;
						}
					}
				}
			}
		}
	}
}
