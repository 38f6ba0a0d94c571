package pscs;

import java.awt.Color;
import java.awt.Component;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;

public class FrmPSCS extends JFrame {
	public APP app = new APP( this );
	int[] zoom;
	int[] runTime;
	JTable tableETP;
	JTable tableIPM;
	LOG logN;
	LOG logO;
	public PowerSupply ps;
	Panel_LOG panLog;
	SimpleDateFormat timeFormat;
	public Cpts cpts;
	Box box;
	JSlider sliCell;
	SpinnerDateModel sdmHMS;
	JSpinner spnHMS;

	/**
	 * One listener class serves many controls; the source string given at construction selects
	 * which branch of stateChanged runs.
	 */
	class MyChangeListener implements ChangeListener {
		private String source;
		MyChangeListener( String source ) {
			this.source = source;
		}

		public void stateChanged( ChangeEvent event ) {
			int val = 0;
			float f1 = 0.0f;
			String s = "";
			int arrSize = 0;

			if( source.equals( "sliVolt" ) ) {
				// Skipped while the user is typing in the text field, so the slider does not
				// overwrite a half-typed value.
				if( !app.getFocus().equals( "txtSetV" ) ) {
					// The slider holds an integer scaled by the format setting, e.g. 1234 with a
					// setting of 100 gives 12.34.
					f1 = (float)((JSlider)event.getSource()).getValue() / ps.getVoltFormatSetting();
					s  = ps.getDecimalFormat( ps.getVoltFormatSetting() ).format( f1 );
					cpts.txtSetV.setText( s );
				}
			} else if( source.equals( "sliCurr" ) ) {
				if( !app.getFocus().equals( "txtSetC" ) ) {
					f1 = (float)((JSlider)event.getSource()).getValue() / ps.getCurrFormatSetting();
					s  = ps.getDecimalFormat( ps.getCurrFormatSetting() ).format( f1 );
					cpts.txtSetC.setText( s );
				}
			} else if( source.equals( "txtTableLogDesc" ) ) {
				if( cpts.rbtNow.isSelected() ) {
					// The description goes to whichever log the radio buttons currently show.
					logN.desc = cpts.txtDescL.getText();
				} else {
					logO.desc = cpts.txtDescL.getText();
				}
				panLog.repaint();
			} else if( source.equals( "sliCycle" ) ) {
				if( cpts.txtCycleE.getText().length() > 0 ) {
					val = func.getInt( cpts.txtCycleE.getText() );
				}
				// The text is rewritten only when it differs from the slider, which stops a
				// text-to-slider-to-text loop.
				if( val != ((JSlider)event.getSource()).getValue() ) {
					cpts.txtCycleE.setText( new StringBuilder().append( ((JSlider)event.getSource()).getValue() ).toString() );
				}
			} else if( source.equals( "txtCycle" ) ) {
				// no action
			} else if( source.equals( "tabs" ) ) {
				setLeftTabIndexPageIO();
			} else if( source.equals( "sliSampling" ) ) {
				cpts.txtSampling.setText( new StringBuilder( String.valueOf( ((JSlider)event.getSource()).getValue() ) ).append( "S" ).toString() );
			} else if( source.equals( "sliCell" ) ) {
				// ETP cells can be changed only while the ETP program is not running.
				if( panTab.getSelectedComponent().getName().equals( "ETP" ) && app.isRunETP == false ) {
					int i = tableETP.getSelectedColumn();
					if( i == 1 ) {
						tableETP.setValueAt( (float)sliCell.getValue() / ps.getVoltFormatDisplay(), tableETP.getSelectedRow(), tableETP.getSelectedColumn() );
					} else if( i == 2 ) {
						tableETP.setValueAt( (float)sliCell.getValue() / ps.getCurrFormatDisplay(), tableETP.getSelectedRow(), tableETP.getSelectedColumn() );
					} else if( i == 3 ) {
						if( sliCell.getValue() > (runTime.length - 1) ) {
							val = (runTime.length - 1);
						} else {
							val = runTime[sliCell.getValue()];
						}
						// split seconds into h:mm:ss
						int h = (val / 3600);
						int m = (val - h * 3600) / 60;
						int s2 = (val - h * 3600) - m * 60;
						tableETP.setValueAt( new StringBuilder().append( h ).append( ":" ).append( String.format( "%02d", m ) ).append( ":" ).append( String.format( "%02d", s2 ) ).toString(), tableETP.getSelectedRow(), tableETP.getSelectedColumn() );
					}
				} else if( panTab.getSelectedComponent().getName().equals( "IPM" ) ) {
					int i = tableIPM.getSelectedColumn();
					if( i == 1 ) {
						tableIPM.setValueAt( (float)sliCell.getValue() / ps.getVoltFormatDisplay(), tableIPM.getSelectedRow(), tableIPM.getSelectedColumn() );
					} else if( i == 2 ) {
						tableIPM.setValueAt( (float)sliCell.getValue() / ps.getCurrFormatDisplay(), tableIPM.getSelectedRow(), tableIPM.getSelectedColumn() );
					} else {
						tableIPM.setValueAt( (float)sliCell.getValue(), tableIPM.getSelectedRow(), tableIPM.getSelectedColumn() );
					}

				}
			} else if( source.equals( "sliUVL" ) ) {
				f1 = (float)((JSlider)event.getSource()).getValue() / ps.getVoltFormatSetting();
				cpts.txtUVL.setText( new StringBuilder( String.valueOf( ps.getDecimalFormat( ps.getVoltFormatSetting() ).format( f1 ) ) ).append( "V" ).toString() );
			} else if( source.equals( "sliUCL" ) ) {
				cpts.txtUCL.setText( ps.getDecimalFormat( ps.getCurrFormatSetting() ).format( (float)((JSlider)event.getSource()).getValue() / ps.getCurrFormatSetting() ) + "A" );
			} else if( source.equals( "sliMove" ) ) {
				if( app.isZooming == false ) {
					// shift the visible log window, keeping its length
					int ts = box.RowStart;
					int te = box.RowEnd;
					int tl = (te - ts);
					// The move step is a tenth of the window length, with a minimum of 1 row.
					int td = (te - ts) / 10;
					if( td < 1 ) {
						td = 1;
					}
					// At the slider maximum the window starts at row 0. For example, with a 50-row
					// window, td 5, maximum 20 and value 17, the window covers rows 15 to 65.
					ts = (cpts.sliMove.getMaximum() - cpts.sliMove.getValue()) * td;
					te = ts + tl;
					box.RowStart = ts;
					box.RowEnd = te;
					panLog.repaint();
				}
			} else if( source.equals( "sliZoom" ) ) {
				// widen or narrow the visible log window around its middle
				int toLen = zoom[cpts.sliZoom.getValue()];
				int ts = box.RowStart;
				int te = box.RowEnd;
				// Half the length change is added to each side. For example, a window of 100..200
				// zoomed to 200 rows becomes 50..250. An odd difference loses one row to integer
				// division.
				int pad = (toLen - (te - ts)) / 2;
				arrSize = cpts.rbtNow.isSelected() ? logN.arr.size() : logO.arr.size();
				ts = ts - pad;
				te = te + pad;
				// A window that would start before row 0 is shifted right, keeping its length.
				if( ts < 0 ) {
					te = te - ts;
					ts = 0;
				}
				// When the log is shorter than the window, the window starts at 0.
				if( arrSize < (te - ts) ) {
					te = te - ts;
					ts = 0;
				}

				box.RowStart = ts;
				box.RowEnd = te;
				// Set before setSliMove so the sliMove branch does not move the window again.
				app.isZooming = true;
				setSliMove();
			} else if( source.equals( "spnHMS" ) ) {
				int r = tableETP.getSelectedRow();
				int c = tableETP.getSelectedColumn();
				// An edit applies only to the cell that was double-clicked.
				if( Double_click_row == r && Double_click_col == c ) {
					String timeText = "";
					Date spinnerDate = (Date)spnHMS.getValue();
					int h = spinnerDate.getHours();
					// Hours above 9 are clamped. Coming from hour 0 gives 0:00:00; otherwise the
					// value becomes 9:59:59.
					if( h > 9 ) {
						timeText = hourLast == 0 ? "0:00:00" : "9:59:59";
					} else {
						timeText = timeFormat.format( spinnerDate );
						if( timeText.equals( "12:00:00" ) ) {
							timeText = "0:00:00";
						}
					}
					tableETP.setValueAt( timeText, r, c );
					Date parsedDate = null;
					try {
						parsedDate = timeFormat.parse( timeText );
					} catch( ParseException ex ) {
						// ignored
					}
					sdmHMS.setValue( parsedDate );
					spnHMS = new JSpinner( sdmHMS );
					// Reads only the first character, so this relies on the hour being a single
					// digit.
					hourLast = func.getInt( timeText.substring( 0, 1 ) );
				}
			}
		}
	}

	int Double_click_row;
	int Double_click_col;
	int hourLast;
	RunButEnable runButEnable;
	/**
	 * Renders ETP cells: it range-colours voltage and current, highlights the row being run, and
	 * updates the run button.
	 */
	class CellRendererETP extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;
		Color colorB1 = new Color( 242, 242, 242 );
		Color colorB2 = new Color( 229, 229, 229 );
		Color colorFore = null;
		Color colorGreen = new Color( 0, 127, 0 );
		public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column ) {
			float flo1 = 0;
			float flo2 = 0;
			boolean isRunRow = false;
			if( app.isRunETP ) {
				// The row being run is the one before currRunRow, wrapping to the last valid row.
				// With rowValid 5: index 7 highlights row 1, and index 10 highlights row 4.
				int currRunRow = runFG1.runAllRowIndex % runFG1.rowValid;
				if( row == (runFG1.rowValid - 1) && currRunRow == 0 && runFG1.runAllRowIndex > 0 ) {
					isRunRow = true;
				} else if( row == (currRunRow - 1) && runFG1.runAllRowIndex > 0 ) {
					isRunRow = true;
				}

			}
			// The last column holds a Boolean and is drawn as a checkbox.
			if( column == table.getColumnCount() - 1 ) {
				JCheckBox cpt = new JCheckBox();
				cpt.setOpaque( true );
				cpt.setHorizontalAlignment( JCheckBox.CENTER );
				cpt.setSelected( ((Boolean)value).booleanValue() );
				if( isRunRow ) {
					cpt.setBackground( app.colorTableSelectBackGround );
				} else {
					cpt.setBackground( row % 2 == 1 ? colorB1 : Color.WHITE );
				}
				return (cpt);
			}
			// the first row with a zero run time ends the active rows
			int inactiveRow = 20;
			for( int r = 0; r < table.getRowCount(); r++ ) {
				if( table.getValueAt( r, 3 ).toString().equals( "0:00:00" ) ) {
					inactiveRow = r;
					break;
				}
			}
			boolean isRun = true;
			boolean all = true;
			float v = 0.0f;
			float c = 0.0f;
			if( ps.getUwl().getVolt() == 0.0f ) {
				isRun = false;
			}
			for( int i = 0; i < inactiveRow; i++ ) {
				v = func.getFloat( table.getValueAt( i, 1 ).toString() );
				c = func.getFloat( table.getValueAt( i, 2 ).toString() );
				if( v >= ps.getMin().getVolt() && v <= ps.getUwl().getVolt() && c >= 0.0f && c <= ps.getUwl().getCurr() && v * c <= ps.getMaxPower() ) {
					// Run is enabled only when at least one row is active and every active row is
					// within the limits. With no active rows, `all` stays true and Run is
					// disabled.
					all = false;
				} else {
					isRun = false;
				}
			}
			runButEnable.setRunTable( (all == true) ? false : isRun );

			colorFore = colorGreen;
			// Rows past the active range are not checked against the limits, but they are still
			// reformatted below.
			if( row >= inactiveRow ) {
				colorFore = Color.BLACK;
				if( column == 1 || column == 2 ) {
					flo1 = func.getFloat( value.toString() );
				}
			} else {
				if( column == 1 ) {
					flo1 = func.getFloat( value.toString() );
					if( flo1 < ps.getMin().getVolt() || flo1 > ps.getUwl().getVolt() ) {
						colorFore = Color.red;
					} else {
						flo2 = func.getFloat( table.getValueAt( row, 2 ).toString() );
						if( flo1 * flo2 > ps.getMaxPower() ) {
							colorFore = Color.red;
						}
					}
				} else if( column == 2 ) {
					flo1 = func.getFloat( value.toString() );
					if( flo1 > ps.getUwl().getCurr() ) {
						colorFore = Color.red;
					} else {
						flo2 = func.getFloat( table.getValueAt( row, 1 ).toString() );
						if( flo1 * flo2 > ps.getMaxPower() ) {
							colorFore = Color.red;
						}
					}
				}
			}

			if( isRunRow ) {
				setBackground( app.colorTableSelectBackGround );
			} else {
				if( column == 0 ) {
					setBackground( row % 2 == 1 ? colorB2 : colorB1 );

				} else {
					setBackground( row % 2 == 1 ? colorB1 : Color.WHITE );
				}
			}

			if( column > 0 ) {
				setForeground( colorFore );
			}

			if( column == 0 ) {
				setHorizontalAlignment( JLabel.CENTER );
			}
			if( column == 1 ) {
				// flo1 is set only for columns 1 and 2, which are the only columns reformatted
				// here.
				value = ps.getDecimalFormat( ps.getVoltFormatSetting() ).format( flo1 );
			} else if( column == 2 ) {
				value = ps.getDecimalFormat( ps.getCurrFormatSetting() ).format( flo1 );
			}
			return (super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column ));

		}
	}

	/**
	 * Renders IPM cells. Column 0 values are components and are returned as they are.
	 */
	class ColumnRendererIPM extends DefaultTableCellRenderer {
		float flo1;
		private static final long serialVersionUID = 1L;
		public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column ) {
			if( column == 0 ) {
				int currRow = table.getSelectedRow();
				if( currRow >= 0 ) {
					// Selecting a cell in column 0 of rows 0 to 2 selects the matching memory
					// radio button.
					if( table.getSelectedColumn() == 0  ) {
						cpts.rbtSetM1.setSelected( currRow == 0 );
						cpts.rbtSetM2.setSelected( currRow == 1 );
						cpts.rbtSetM3.setSelected( currRow == 2 );
						setBut_SetEnabled_butMSet();
					}
				}
				return (Component)value;
			} else {
				float v = func.getFloat( table.getValueAt( row, 1 ).toString() );
				float c = func.getFloat( table.getValueAt( row, 2 ).toString() );
				String valueNew = ps.getDecimalFormat( ps.getVoltFormatDisplay() ).format( column == 1 ? v : c );

				// A row that breaks any limit is shown entirely in red.
				if( v >= ps.getMin().getVolt() && v <= ps.getUwl().getVolt() && c >= 0.0f && c <= ps.getUwl().getCurr() && v * c <= ps.getMaxPower() ) {
					if( column == 1 ) {
						if( v < ps.getMin().getVolt() || v > ps.getUwl().getVolt() ) {
							setForeground( Color.red );
						} else {
							if( v > 0.0f ) {
								setForeground( new Color( 0, 127, 0 ) );
							} else {
								setForeground( Color.BLACK );
							}
						}
					} else if( column == 2 ) {
						if( c > ps.getUwl().getCurr() ) {
							setForeground( Color.red );
						} else {
							if( c > 0.0f ) {
								setForeground( new Color( 0, 127, 0 ) );
							} else {
								setForeground( Color.BLACK );
							}
						}
					}
				} else {
					setForeground( Color.red );
				}
				setHorizontalAlignment( JLabel.LEFT );

				return (super.getTableCellRendererComponent( table, valueNew, isSelected, hasFocus, row, column ));
			}
		}

	}

	JTabbedPane panTab;
	public RunFG1 runFG1;

}
