package com.toedter.calendar;

import com.toedter.components.JSpinField;

import java.util.Calendar;

import javax.swing.SwingConstants;

/**
 * A component for choosing the hour.  
 */
public class JHourChooser extends JSpinField {
  private int hour;

  /**
   * Creates a JHourChooser object.
   */
  public JHourChooser() {
    Calendar calendar = Calendar.getInstance();

    textField.setHorizontalAlignment(SwingConstants.RIGHT);
    setMinimum(calendar.getMinimum(Calendar.HOUR_OF_DAY));
    setMaximum(calendar.getMaximum(Calendar.HOUR_OF_DAY));
    setValue(calendar.get(Calendar.HOUR_OF_DAY));
  }

  /**
   * Returns the currently selected hour.
   * 
   * @return hour  currently selected hour
   */
  public int getHour() {
    return hour;
  }

  /**
   * Sets the hour to be set in the chooser.
   *
   * @param hour hour to set
   */
  public void setHour(int hour) {
    super.setValue(hour);
  }

  @Override
  protected void setValue(int newValue, boolean updateTextField, boolean updateScrollbar) {
    int oldHour = this.hour;
    this.hour = newValue;
    super.setValue(newValue, updateTextField, updateScrollbar);
    firePropertyChange("hour", oldHour, hour);
  }
}
