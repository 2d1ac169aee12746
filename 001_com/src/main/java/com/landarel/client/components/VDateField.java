/*
 * A text field for dates whose document is filtered by a DateDocumentFilter, which prepare
 * installs from both constructors. getDate parses the text with the fixed yyyy-MM-dd pattern. If
 * parsing fails it logs the error and returns null. setDate writes the text through the
 * application's localized date formatter, or clears it for null. main opens a small demonstration
 * window.
 */
package com.landarel.client.components;

import com.landarel.client.util.Inter;
import com.landarel.client.util.LogUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;

public class VDateField extends JTextField {
	/**
	 * This one SimpleDateFormat is shared by every field and is not thread-safe, so getDate should
	 * be called from one thread at a time.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd");
	
	public static void main(String[] str) {
		JFrame frame = new JFrame("asd");
		VDateField vDateField = new VDateField();
	
		frame.getContentPane().add(vDateField);
		Date date = vDateField.getDate();
		vDateField.setDate(date);
		JLabel lbl = new JLabel();
		Date dat;
		try {
			SimpleDateFormat datFormat = new SimpleDateFormat(
					"yyyy-mm-dd");
			dat =datFormat.parse("01/22/25");
		} catch (ParseException e) {
			dat =new Date();
		}
		lbl.setText(dat.toString());
		frame.getContentPane().add(lbl);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}

	public VDateField() {
		prepare();
	}

	public VDateField(int columns) {
		super(columns);
		prepare();
	}

	public Date getDate() {
		Date date;
		try {
			date = DATE_FORMAT.parse(getText());
		} catch (ParseException e) {
			LogUtils.log(e);
			date = null;
		}

		return date;
	}

	public boolean isValidDate() {
		return getText().indexOf(' ') != -1 ? true : false;
	}

	protected void prepare() {
		((AbstractDocument) getDocument())
				.setDocumentFilter(new DateDocumentFilter(this));
	}

	public void setDate(Date date) {
		if (date == null) {
			super.setText(null);
		} else {
			String str = Inter.getDateFormatter().formatLocalized(date);
			setText(str);
		}
	}

	

}
