/*
 * Lets the user build a date search operand, either a single date or a from/to range, and returns
 * it through getDateOperand. The constructor stores the incoming operand, or a Today operand when
 * it is null. initGui then builds two identical panels of date-type choices, one for the from side
 * and one for the to side, and registers their buttons, period fields and date panels in per-side
 * maps. On OK, updateDateOperand reads the selected choice of each side from those maps into fresh
 * operands. It validates them with check and only then replaces the stored operand.
 */
package com.landarel.client.components.search;

import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.DatePanel;
import com.landarel.client.components.OKCancelDialog;
import com.landarel.client.util.Inter;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.client.util.view.OperandPresenter;
import com.landarel.search.DateOperand;
import com.landarel.search.RangeDateOperand;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class DateOperandDialog extends OKCancelDialog {

	/**
	 * Initial text of every days, weeks and months field; it is also the count updateDate falls
	 * back to when a field can't be parsed.
	 */
	private static final String DEFAULT_PERIOD_VALUE = "1";

	// runs the dialog standalone
	public static void main(String args[]) {
		GuiUtils.setLookAndFeel();

		DateOperand dateOperand = new DateOperand(DateOperand.TODAY);
		// create a frame as the parent of the dialog
		JFrame frame = new JFrame("DateOperandDialog");
		frame.show();

		// The constructor needs a JDialog owner, so a dialog owned by the frame, never shown
		// itself, is created to serve as one.
		DateOperandDialog dateDialog = new DateOperandDialog(new JDialog(frame), dateOperand);
		dateDialog.show();
	}

	/**
	 * Mouse listener that lets a click on a period field, its label or the date panel pick the
	 * radio button it belongs to.
	 */
	private static class RadioButtonSelector extends MouseAdapter

{
	private final JTextField fieldPeriodValue;
	private final JRadioButton radioDateType;

	public RadioButtonSelector (JRadioButton radioDateType, JTextField fieldPeriodValue) {
		this.fieldPeriodValue = fieldPeriodValue;
		this.radioDateType = radioDateType;

	}

	/**
	 * Selecting through the button keeps the ButtonGroup rule of one choice per side. The field
	 * then gets focus so the number can be typed at once; a null field, as passed for the date
	 * panel, skips that step.
	 */
	public void mouseClicked(MouseEvent e) {
		radioDateType.setSelected(true);
		if (fieldPeriodValue != null)
			fieldPeriodValue.requestFocus();
	}
}
	private static final String TITLE =
		Inter.get("dialog.title.dateOperand");
	/**
	 * Either a DateOperand or a RangeDateOperand; initGui treats anything that is not a
	 * DateOperand as a RangeDateOperand. After a successful OK it holds the freshly built result.
	 */
	private Object dateOperand;
	/**
	 * The DatePanel of each side, set inside createDateTypesPanel; the local JPanel variables of
	 * the same names in initGui shadow these fields.
	 */
	private DatePanel fromDatePanel, toDatePanel;

	/**
	 * Per side, maps a date type Integer to its radio button, and maps a date type to its period
	 * text field (days, weeks and months only); setToDateEnabled and updateDate walk these maps.
	 */
	private Map fromDateBtMap = new HashMap();
	private Map fromFieldPeriodMap = new HashMap();
	private JRadioButton rangeDateBt;
	private JRadioButton singleDateBt;
	private Map toDateBtMap = new HashMap();
	private Map toFieldPeriodMap = new HashMap();
	/**
	 * Labels beside the to-side period fields, kept so they can be greyed out with the rest of the
	 * to side; null until the to panel is built.
	 */
	private List toLabelPeriodList;

	public DateOperandDialog(JDialog owner, Object dateOperand) {
		super(owner, TITLE, true);
		// Must run before initGui, which reads dateOperand to choose single or range mode and to
		// fill both panels.
		setDateOperand(dateOperand);

		initGui();

		pack();
		setLocationRelativeTo(owner);
	}

	// date types: 0 exact date, 1 today, 2 days ago, 3 weeks ago, 4 months ago
	private JPanel createDateTypesPanel(
			DateOperand date,
			boolean isFrom) {
		// Only the Today button gets its own text; the other buttons are captioned by the field,
		// label or date panel placed beside them.
		JRadioButton todayBt = createRadioButton(
			date,
			DateOperand.TODAY);
		JRadioButton daysAgoBt = createRadioButton(
			date,
			DateOperand.DAYS_AGO);
		JRadioButton weeksAgoBt = createRadioButton(
			date,
			DateOperand.WEEKS_AGO);
		JRadioButton monthAgoBt = createRadioButton(
			date,
			DateOperand.MONTHS_AGO);
		JRadioButton exactDateBt = createRadioButton(
			date,
			DateOperand.EXACT_DATE);

		ButtonGroup btGroup = new ButtonGroup();
		btGroup.add(todayBt);
		btGroup.add(daysAgoBt);
		btGroup.add(weeksAgoBt);
		btGroup.add(monthAgoBt);
		btGroup.add(exactDateBt);

		JTextField fieldDaysAgo = new JTextField(DEFAULT_PERIOD_VALUE, 5);
		JTextField fieldWeeksAgo = new JTextField(DEFAULT_PERIOD_VALUE, 5);
		JTextField fieldMonthsAgo = new JTextField(DEFAULT_PERIOD_VALUE, 5);
		JLabel labelDaysAgo =
			new JLabel(
				OperandPresenter.getDateTypeTitle(2));
		JLabel labelWeeksAgo =
			new JLabel(
				OperandPresenter.getDateTypeTitle(3));
		JLabel labelMonthAgo =
			new JLabel(
				OperandPresenter.getDateTypeTitle(4));
		RadioButtonSelector radioSelectorDaysAgo =
			new RadioButtonSelector(daysAgoBt, fieldDaysAgo);
		RadioButtonSelector radioSelectorWeeksAgo =
			new RadioButtonSelector(weeksAgoBt, fieldWeeksAgo);
		RadioButtonSelector radioSelectorMonthsAgo =
			new RadioButtonSelector(monthAgoBt, fieldMonthsAgo);

		fieldDaysAgo.addMouseListener(radioSelectorDaysAgo);
		labelDaysAgo.addMouseListener(radioSelectorDaysAgo);

		fieldWeeksAgo.addMouseListener(radioSelectorWeeksAgo);
		labelWeeksAgo.addMouseListener(radioSelectorWeeksAgo);

		fieldMonthsAgo.addMouseListener(radioSelectorMonthsAgo);
		labelMonthAgo.addMouseListener(radioSelectorMonthsAgo);

		// With no date for this side, as for the to side of a single-date operand, Today is the
		// default choice.
		if (date == null) {
			todayBt.setSelected(true);
		}

		if (!isFrom) {
			// choosing a "to" date switches the dialog to range mode
			ActionListener listener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					rangeDateBt.setSelected(true);
				}
			};
			todayBt.addActionListener(listener);
			daysAgoBt.addActionListener(listener);
			weeksAgoBt.addActionListener(listener);
			monthAgoBt.addActionListener(listener);
			exactDateBt.addActionListener(listener);
		}

		DatePanel datePanel = new DatePanel(this, false);

		datePanel.addMouseListener(
			new RadioButtonSelector(exactDateBt, null));

		// Picking a date in the panel, reported as a value property change, also selects the
		// exact-date button.
		datePanel.addPropertyChangeListener(
			"value",
			new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				exactDateBt.setSelected(true);
			}
		});

		double preferred = TableLayout.PREFERRED;
		double fill = TableLayout.FILL;
		double cellMargin = 5.0;
		double cellSeparator = 1.0;

		// Columns are margin, radio button, separator, stretching field, margin, label and margin,
		// so buttons sit in column 1, fields in column 3 and labels in column 5. The five odd rows
		// hold the choices and row 10 absorbs any extra height.
		double sizes[][] = {
			{cellMargin, preferred,
				cellSeparator, fill,
				cellMargin, preferred, cellMargin
			},
			{
				cellMargin,
				preferred,
				cellMargin,
				preferred,
				cellMargin,
				preferred,
				cellMargin,
				preferred,
				cellMargin,
				preferred,
				fill,
				cellMargin
			}
		};

		JPanel panel = new JPanel(new TableLayout(sizes));
		// Today spans columns 1 to 5 since it has no field or label; the date panel in row 9
		// likewise spans columns 3 to 5.
		panel.add(todayBt, "1,1,5,1");

		panel.add(daysAgoBt, "1,3,L,C");
		panel.add(fieldDaysAgo, "3,3,F,C");
		panel.add(labelDaysAgo, "5,3,L,C");

		panel.add(weeksAgoBt, "1,5,L,C");
		panel.add(fieldWeeksAgo, "3,5,F,C");
		panel.add(labelWeeksAgo, "5,5,L,C");

		panel.add(monthAgoBt, "1,7,L,C");
		panel.add(fieldMonthsAgo, "3,7,F,C");
		panel.add(labelMonthAgo, "5,7,L,C");

		panel.add(exactDateBt, "1,9,L,C");
		panel.add(datePanel, "3,9,5,9");

		// Keys are the DateOperand type constants, so updateDate can turn the selected button
		// straight back into its type.
		Map dateBtMap = (isFrom ? fromDateBtMap : toDateBtMap);
		dateBtMap.put(new Integer(DateOperand.TODAY), todayBt);
		dateBtMap.put(new Integer(DateOperand.DAYS_AGO), daysAgoBt);
		dateBtMap.put(new Integer(DateOperand.WEEKS_AGO), weeksAgoBt);
		dateBtMap.put(new Integer(DateOperand.MONTHS_AGO), monthAgoBt);
		dateBtMap.put(new Integer(DateOperand.EXACT_DATE), exactDateBt);

		Map fieldPeriodNumberMap =
			(isFrom ? fromFieldPeriodMap : toFieldPeriodMap);
		fieldPeriodNumberMap.put(
			new Integer(DateOperand.DAYS_AGO),
			fieldDaysAgo);
		fieldPeriodNumberMap.put(
			new Integer(DateOperand.WEEKS_AGO),
			fieldWeeksAgo);
		fieldPeriodNumberMap.put(
			new Integer(DateOperand.MONTHS_AGO),
			fieldMonthsAgo);

		if (date != null) {
			int dateType = date.getDateType();

			// Restores the saved values. An exact date goes into the date panel, and a period type
			// writes its count into the matching field; for example, weeks ago with 3 periods puts
			// 3 in the weeks field. Today has nothing to restore.
			if (dateType == DateOperand.EXACT_DATE) {
				datePanel.setDate(date.getDate());
			} else if (dateType != DateOperand.TODAY) {
				JTextField fieldPeriodValue =
					(JTextField) fieldPeriodNumberMap.get(
						new Integer(dateType));
				fieldPeriodValue.setText(
					String.valueOf(date.getPeriodsNumber()));
			}
		}

		if (isFrom) {
			fromDatePanel = datePanel;
		} else {
			toDatePanel = datePanel;
			toLabelPeriodList = new ArrayList();
			toLabelPeriodList.add(labelDaysAgo);
			toLabelPeriodList.add(labelWeeksAgo);
			toLabelPeriodList.add(labelMonthAgo);
		}

		return panel;
	}

	/**
	 * Selects the button only when the side's date has exactly this type, so a null date leaves it
	 * unselected.
	 */
	private JRadioButton createRadioButton(DateOperand date, int dateType) {
		String title =
			dateType == DateOperand.TODAY
				? OperandPresenter.getDateTypeTitle(dateType)
				: null;
		boolean isSelected = (date != null && date.getDateType() == dateType);

		JRadioButton radioButton = new JRadioButton(title, isSelected);

		return radioButton;
	}

	public Object getDateOperand() {
		return dateOperand;
	}

	private void initGui() {
		singleDateBt =
			ComponentFactory.createJRadioButton("dialog.dateOperand.button.exact");
		rangeDateBt =
			ComponentFactory.createJRadioButton("dialog.dateOperand.button.range");

		ButtonGroup btGroup = new ButtonGroup();
		btGroup.add(singleDateBt);
		btGroup.add(rangeDateBt);

		DateOperand fromDate;
		DateOperand toDate;
		// A plain DateOperand fills only the from side and selects single mode. Otherwise the
		// value must be a RangeDateOperand, whose two dates fill the two sides.
		if (dateOperand instanceof DateOperand) {
			fromDate = (DateOperand) dateOperand;
			toDate = null;
			singleDateBt.setSelected(true);
		} else {
			RangeDateOperand rangeDateOperand = (RangeDateOperand) dateOperand;
			fromDate = rangeDateOperand.getFromDate();
			toDate = rangeDateOperand.getToDate();
			rangeDateBt.setSelected(true);
		}

		JPanel fromDatePanel = createDateTypesPanel(fromDate, true);
		fromDatePanel.setBorder(
			ComponentFactory.createTitledBorder("dialog.dateOperand.border.from"));

		// Built second, so the to-side maps and toLabelPeriodList are filled before
		// setToDateEnabled runs at the end.
		JPanel toDatePanel = createDateTypesPanel(toDate, false);
		toDatePanel.setBorder(
			ComponentFactory.createTitledBorder("dialog.dateOperand.border.to"));

		double margin = 5.0;
		// Two equal stretching columns, with the mode buttons in the top row and the from and to
		// panels below.
		double sizes[][] = {
			{margin, TableLayout.FILL, margin, TableLayout.FILL, margin},
			{
				margin,
				TableLayout.PREFERRED,
				margin,
				TableLayout.FILL,
				margin
			}
		};

		mainPanel.setLayout(new TableLayout(sizes));
		mainPanel.add(singleDateBt, "1,1,L,C");
		mainPanel.add(rangeDateBt, "3,1,L,C");
		mainPanel.add(fromDatePanel, "1,3,F,F");
		mainPanel.add(toDatePanel, "3,3,F,F");

		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean selected = rangeDateBt.isSelected();
				setToDateEnabled(selected);
			}
		};
		singleDateBt.addActionListener(listener);
		rangeDateBt.addActionListener(listener);

		// Sets the starting state, since the listener above reacts only to later clicks: in single
		// mode the whole to side starts disabled.
		setToDateEnabled(rangeDateBt.isSelected());
	}

	/**
	 * Any exception from building or checking the operand shows an invalid-input warning with its
	 * message. The base OK handling is then skipped, and the stored operand stays as it was.
	 */
	protected void okPressed() {
		try {
			updateDateOperand();

			super.okPressed();
		} catch (Exception ex) {
			GuiUtils.showWarning(this, "error.invalidInput", 
				new String[] {ex.getMessage()});
		}
	}

	/**
	 * A null operand becomes Today, so initGui always has a value to display.
	 */
	private void setDateOperand(Object dateOperand) {
		this.dateOperand =
			(dateOperand != null
				? dateOperand
				: new DateOperand(DateOperand.TODAY));
	}

	/**
	 * Enables or greys out every to-side control: its radio buttons, date panel, period fields and
	 * their labels.
	 */
	private void setToDateEnabled(boolean enabled) {
		Iterator buttonIterator = toDateBtMap.values().iterator();
		while (buttonIterator.hasNext()) {
			JRadioButton bt = (JRadioButton) buttonIterator.next();
			bt.setEnabled(enabled);
		}

		toDatePanel.setEnabled(enabled);

		Iterator fieldIterator = toFieldPeriodMap.values().iterator();
		while (fieldIterator.hasNext()) {
			JTextField field = (JTextField) fieldIterator.next();
			field.setEnabled(enabled);
		}

		for (int labelIndex = 0; labelIndex < toLabelPeriodList.size();
			labelIndex++) {
			JLabel label = (JLabel) toLabelPeriodList.get(labelIndex);
			label.setEnabled(enabled);
		}
	}

	/**
	 * Copies one side's choice into dateOperand: first the type of the selected button, then the
	 * date for an exact date or the parsed count for a period type. If no button is selected, no
	 * setter is called.
	 */
	private void updateDate(
		DateOperand dateOperand,
		Map dateBtMap,
		Map fieldPeriodsValueMap,
		DatePanel datePanel) {
		int dateType = DateOperand.TODAY;
		int periodsValue = 0;
		Date date = null;

		// HashMap order is unspecified, but the ButtonGroup lets only one button be selected, and
		// the loop stops at it.
		Iterator keyIterator = dateBtMap.keySet().iterator();
		while (keyIterator.hasNext()) {
			Integer type = (Integer) keyIterator.next();
			JRadioButton radioButton = (JRadioButton) dateBtMap.get(type);

			if (!radioButton.isSelected()) {
				continue;
			}

			dateType = type.intValue();
			dateOperand.setDateType(dateType);

			if (dateType == DateOperand.EXACT_DATE) {
				date = datePanel.getDate();
				dateOperand.setDate(date);
			} else if (dateType != DateOperand.TODAY) {
				JTextField fieldPeriodsValue =
					(JTextField) fieldPeriodsValueMap.get(
						new Integer(dateType));

				// Text that is not an integer falls back to one period; for example, abc gives 1.
				try {
					periodsValue =
						Integer.parseInt(fieldPeriodsValue.getText());
				} catch (NumberFormatException e) {
					periodsValue = 1;
				}

				dateOperand.setPeriodsNumber(periodsValue);
			}

			break;
		}
	}

	/**
	 * Builds a new operand rather than editing the stored one, and assigns it only after check
	 * succeeds. Single mode reads just the from side; range mode reads both sides into a new
	 * RangeDateOperand.
	 */
	private void updateDateOperand() throws Exception {
		if (singleDateBt.isSelected()) {
			DateOperand op = new DateOperand();

			updateDate(op, fromDateBtMap, fromFieldPeriodMap, fromDatePanel);
			op.check();

			dateOperand = op;
		} else {
			RangeDateOperand op =
				new RangeDateOperand(new DateOperand(), new DateOperand());

			updateDate(
				op.getFromDate(),
				fromDateBtMap,
				fromFieldPeriodMap,
				fromDatePanel);

			updateDate(
				op.getToDate(),
				toDateBtMap,
				toFieldPeriodMap,
				toDatePanel);
			// check may throw, and okPressed catches and reports it.
			op.check();

			dateOperand = op;
		}
	}
}
