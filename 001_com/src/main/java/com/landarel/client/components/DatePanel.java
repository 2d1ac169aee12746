/*
 * Pairs an editable date text field with a toggle button that opens a calendar dialog, and keeps
 * one stored date, truncated to the day, in step between the field, the dialog and callers of
 * getDate/setDate. The parent constructor runs prepare and prepareListeners before this
 * constructor assigns owner and needTime. That works because the dialog is only built lazily, on
 * first use, after both are set. Typing Enter, leaving the field and closing the dialog without
 * cancelling each go through setDate.
 */
package com.landarel.client.components;

import com.landarel.client.images.Images;
import com.landarel.client.util.Inter;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.components.CalendarDialog;
import com.landarel.components.IActiveKeyHandler;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.lang.time.DateUtils;

public class DatePanel extends EllipsisField {

/**
 * Toggle form of the edit button, so the button's selected state can track whether the calendar is
 * showing.
 */
public static class DateButton extends JToggleButton implements IActiveKeyHandler {
public DateButton() {
    super(Images.getIcon("ellipsis"));
}
public boolean handlesKey (KeyStroke ks) {
    return ENTER.equals (ks);
}
/**
 * Clicks on key release with no modifiers and consumes the event. Any other key event goes to
 * normal toggle handling.
 */
protected void processComponentKeyEvent (KeyEvent e) {
    if (e.getID () == KeyEvent.KEY_RELEASED
        && e.getModifiers () == 0
        && e.getKeyCode () == KeyEvent.VK_ENTER
    ) {
        doClick ();
        e.consume ();
    } else 
        super.processComponentKeyEvent (e);
}
}
	public static final int TEXT_FIELD_COLUMNS = 12;

public static void main(String[] args) {
	GuiUtils.setLookAndFeel ();
	
	JFrame frame = new JFrame ("Date panel");
	Container contentPane = frame.getContentPane ();
	contentPane.setLayout (new FlowLayout ());
	DatePanel date = new DatePanel (frame, true);
	contentPane.add (date);
	frame.pack ();
	frame.setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE);
	frame.show ();
}

/**
 * Copied into the dialog only when the dialog is created, so changing it afterwards has no effect
 * on an existing dialog.
 */
private boolean allowDayUnselection = false;
CalendarDialog calendarDialog;
private Date date;
/**
 * Holds the day-selection state only until the dialog exists; after that the dialog's own value is
 * used.
 */
private boolean daySelected = true;
/**
 * When set, the next selection of the button is undone instead of opening the calendar, and the
 * flag resets.
 */
private boolean ignoreNextActionEvent = false;
private boolean needTime;
private Window owner;

public DatePanel(Window owner, boolean needTime) {
	super ();
	this.owner = owner;
	this.needTime = needTime;
}




	/**
	 * On hide, the dialog's date is copied back unless the dialog reports it was cancelled. The
	 * listener reads the calendarDialog field, which getCalendarDialog assigns before the dialog
	 * can be shown.
	 */
	protected CalendarDialog createCalendarDialog() {
		CalendarDialog c = new CalendarDialog(owner, needTime);
		if (allowDayUnselection) {
			c.setDaySelected (daySelected);
		}
		c.addComponentListener (new ComponentAdapter () {
			public void componentHidden (ComponentEvent e) {
				if (!c.wasCanceled ()) {
					setDate (calendarDialog.getDate ());
				}
			}
		});
		
		return c;
	}
/**
 * Create edit button.
 */

protected AbstractButton createEditButton() {
	AbstractButton button = new DateButton();
	button.setMargin (new Insets (3, 2, 3, 2));
	return button;
}




	/**
	 * The listeners cast textField to VDateField, so an override must still return a VDateField.
	 */
	protected JTextField createTextField() {
		return new VDateField (TEXT_FIELD_COLUMNS);
	}

	private CalendarDialog getCalendarDialog() {
		
		if (calendarDialog == null) {
			calendarDialog = createCalendarDialog ();
		}
		
		return calendarDialog;
	}

public Date getDate() {
	return date;
}

/**
 * The cast holds only while createEditButton returns a JToggleButton.
 */
JToggleButton getDateButton () {
	return (JToggleButton) editButton;
}

	public boolean isDateValid() {
		if (getDate () != null) {
			return true;
		}
		return false;
	}
/**
 * @return boolean
 */
public boolean isDaySelected() {
	return calendarDialog != null 
		? calendarDialog.isDaySelected ()
		: daySelected;
}
/**
 * Reverses the parent's non-editable setting so dates can be typed.
 */
protected void prepare() {
	super.prepare ();
	
	setBorder (UIManager.getBorder ("TextField.border"));
	textField.setFocusable (true);
	textField.setEditable (true);
	textField.setEnabled (true);
}
protected void prepareListeners() {
	super.prepareListeners ();
	
	// Before acting, the dialog's calendar is moved to the stored date. Selecting the button opens
	// the calendar; deselecting it cancels the dialog.
	getDateButton ().addActionListener (new ActionListener() {

		public void actionPerformed (ActionEvent e) {
			CalendarDialog calendarDialog = getCalendarDialog ();
			if (date != null) {
				// The calendar is changed and then passed back through setCalendar, so the
				// calendar component receives the change.
				Calendar c = calendarDialog.getJCalendar ().getCalendar ();
				c.setTime (date);
				calendarDialog.getJCalendar ().setCalendar (c);
			}
			if (getDateButton ().isSelected ()) {
				if (!ignoreNextActionEvent) {
					showCalendar (calendarDialog);
				} else {
					ignoreNextActionEvent = false;
					getDateButton ().setSelected (false);
				}
			} else {
				calendarDialog.cancel ();
			}
		}
	});
	
	// When focus returns to the button from inside the dialog, the button is deselected so the
	// next click opens the calendar again instead of cancelling it.
	getDateButton ().addFocusListener (new FocusAdapter () {
		public void focusGained (FocusEvent e) {
			Component oppositeComponent = e.getOppositeComponent ();
			if (oppositeComponent instanceof JComponent) {
				JComponent opposite = (JComponent) oppositeComponent;
				if (opposite.getTopLevelAncestor () == calendarDialog
					&& getDateButton ().isSelected ()
				) {
					getDateButton ().setSelected (false);
				}
			}
		}
	});
	
	textField.addFocusListener (new FocusListener () {
		public void focusGained (FocusEvent e) {
			firePropertyChange ("value", null, textField.getText ());
			// An empty field is prefilled with the current date and the caret is moved to the
			// start.
			if (textField.getText ().equals ("")) {
				((VDateField) textField).setDate (new Date ());
				textField.getCaret ().setDot (0);
			}
		}
		// The typed text is committed. An unparsed (null) date blanks the field; otherwise the
		// dialog is moved to the same date.
		public void focusLost (FocusEvent e) {
			setDate (((VDateField) textField).getDate ());
			if (date == null) {
				textField.setText ("");
			} else {
				getCalendarDialog ().setDate (((VDateField) textField).getDate ());
			}
		}
	});
	
    // Enter commits exactly as focus loss does, then clicks the root pane's default button, so one
    // Enter both stores the date and submits the window.
    textField.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
			setDate (((VDateField) textField).getDate ());
			if (date == null) {
				textField.setText ("");
			} else {
				getCalendarDialog ().setDate (((VDateField) textField).getDate ());
			}
			JButton defaultButton = SwingUtilities.getRootPane (textField).getDefaultButton ();
			if (defaultButton != null) {
				defaultButton.doClick();
			}
        }
    });
}
/**
 * Focus goes to the button, not the text field.
 */
public void requestFocus () {
	editButton.requestFocus ();
}
/**
 * @param value boolean
 */
public void setAllowDayUnselection(boolean value) {
	this.allowDayUnselection = value;
}
/****
 * Stores the date truncated to the day and shows it in the text field.
 */

public void setDate(Date date) {
	if (date != null) {
		this.date = DateUtils.truncate (date, Calendar.DATE);
		textField.setText (Inter.getDateFormatter().formatLocalized(date, isDaySelected ()));
	} else {
		this.date = null;
		textField.setText("");
	}
}

	/**
	 * Before the dialog exists the value is only kept locally, and it reaches a new dialog only if
	 * allowDayUnselection is true at creation.
	 */
	public void setDaySelected(boolean daySelected) {
		if (calendarDialog != null) {
			calendarDialog.setDaySelected (daySelected);
		} else {
			this.daySelected = daySelected;
		}
	}

/**
 * The dialog is placed against this panel's bounds in screen coordinates and is given the stored
 * date. The button is marked selected before showing.
 */
private void showCalendar(CalendarDialog calendarDialog) {
	calendarDialog.setDate (getDate ());
	Rectangle bounds = GuiUtils.convertRectangleToScreen (getBounds (), getParent ());
	GuiUtils.setLocationOnScreen (calendarDialog, getParent (), bounds);
	getDateButton ().setSelected (true);
	calendarDialog.show ();
}
}
