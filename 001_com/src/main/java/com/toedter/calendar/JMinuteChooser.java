package com.toedter.calendar;

import com.toedter.components.JSpinField;

import java.util.Calendar;

import javax.swing.SwingConstants;

/**
 * A component for choosing the minute.  
 */
public class JMinuteChooser extends JSpinField {

  private int minute;

  /**
   * Creates a JMinuteChooser object.
   */
  public JMinuteChooser() {
    Calendar calendar = Calendar.getInstance();

    textField.setHorizontalAlignment(SwingConstants.RIGHT);
    setMinimum(calendar.getMinimum(Calendar.MINUTE));
    setMaximum(calendar.getMaximum(Calendar.MINUTE));
    setValue(calendar.get(Calendar.MINUTE));
  }

  /**
   * Returns the currently selected minute.
   *
   * @return minute currently selected minute
   */
  public int getMinute() {
    return minute;
  }

  /**
   * Sets the minute to be set in the chooser.
   *
   * @param min minute to set
   */
  public void setMinute(int min) {
    super.setValue(min);
  }

  @Override
  protected void setValue(int newValue, boolean updateTextField, boolean updateScrollbar) {
    int oldMinute = this.minute;
    this.minute = newValue;

    super.setValue(newValue, updateTextField, updateScrollbar);
    firePropertyChange("minute", oldMinute, minute);
  }
}
