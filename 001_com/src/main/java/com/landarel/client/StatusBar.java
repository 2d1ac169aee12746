/*
 * Bottom strip of the main window showing a status message, a date and a user name, each in a
 * bordered label. clear resets them to the standard message and empty texts, and the constructor
 * calls it. setDate parses its input with the fixed pattern and re-formats it, so the label shows
 * only text the pattern accepts.
 */
package com.landarel.client;

import com.landarel.client.util.Inter;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

/**
 * Status bar is located in the low part of the application main frame and
 * contains loging information and datetime.
 * 
 */
public class StatusBar extends JPanel {
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd, HH:mmz");
	public static final String EMPTY_DATE = "";
	private static final Color STD_COLOR = new Color(0x808080);
	public static final String STD_MESSAGE = Inter.get("statusBar.ok");
	public static String EMPTY_USER = "";

	private JLabel dateLabel;
	private JLabel messageLabel;
	private JLabel userLabel;

	/**
	 * Constructor.
	 */
	public StatusBar() {
		Border lineBorder = BorderFactory.createLineBorder(STD_COLOR);
		Border emptyBorder = BorderFactory.createEmptyBorder(1, 4, 1, 4);
		CompoundBorder border = BorderFactory.createCompoundBorder(lineBorder, emptyBorder);

		messageLabel = new JLabel();
		messageLabel.setBorder(border);

		dateLabel = new JLabel(EMPTY_DATE, SwingConstants.CENTER);
		dateLabel.setBorder(border);

		userLabel = new JLabel(EMPTY_DATE, SwingConstants.CENTER);
		userLabel.setBorder(border);

		double spaceWidth = 2.0;
		double columnWidth = TableLayout.PREFERRED;
		double rowHeight = TableLayout.PREFERRED;
		double extraSpaceWidth = 1.0;

		// The initial columns are 1 px, fill, 1 px and preferred width. The rows are 2 px,
		// preferred, 1 px and preferred. The message label fills column 1 of row 1.
		double[][] size = new double[][] {
				{ extraSpaceWidth, TableLayout.FILL, extraSpaceWidth, columnWidth },
				{ spaceWidth, rowHeight, extraSpaceWidth, rowHeight } };
		TableLayout l = new TableLayout(size);

		setLayout(l);

		int col = 1;

		add(messageLabel, col + "," + 1 +
				"," + "F" + "," + "F");

		// col becomes 2. Inserting a preferred column at 2 and then a 4 px column at 2 turns the
		// columns into [1, FILL, 4, PREF, 1, PREF]. "row" is really a column index, so the date
		// goes in column 3 and the user in column 5, both preferred width.
		int insertedRow = ++col;
		l.insertColumn(insertedRow, columnWidth);
		l.insertColumn(insertedRow, 4.0);
		int row = insertedRow + 1;
		add(dateLabel, row + "," + 1);

		row += 2;
		add(userLabel, row + "," + 1);
		
		clear();
	}

	public void clear() {
		setDate(EMPTY_DATE);
		setMessage(STD_MESSAGE);
		setUser(EMPTY_USER);
	}
	
	public void setUser(String user) {
		userLabel.setText(user);
	}

	public void setDate(String date) {
		String text = null;
		// Empty, null or unparseable input leaves text null and blanks the label. Valid input is
		// shown re-formatted with the same pattern.
		if (date != null && date.length() > 0) {
			try {
				Date d = DATE_FORMAT.parse(date);
				text = DATE_FORMAT.format(d);
			} catch (ParseException e) {
			}
		}
		dateLabel.setText(text);
	}

	public void setMessage(String text) {
		messageLabel.setText(text);
	}
}
