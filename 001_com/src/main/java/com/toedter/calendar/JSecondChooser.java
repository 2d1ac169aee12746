package com.toedter.calendar;

import com.toedter.components.JSpinField;

import java.util.Calendar;

import javax.swing.SwingConstants;

/**
 * A component for choosing the second.  
 */
public class JSecondChooser extends JSpinField {

  private int second;

  /**
   * Creates a JSecondChooser object.
   */
  public JSecondChooser() {
    Calendar calendar = Calendar.getInstance();

    textField.setHorizontalAlignment(SwingConstants.RIGHT);
    setMinimum(calendar.getMinimum(Calendar.SECOND));
    setMaximum(calendar.getMaximum(Calendar.SECOND));
    setValue(calendar.get(Calendar.SECOND));
  }

  /**
   * Returns the currently selected second.
   *
   * @return second currently selected second
   */
  public int getSecond() {
    return second;
  }

  /**
   * Sets the second to be set in the chooser.
   *
   * @param sec second to set
   */
  public void setSecond(int sec) {
    super.setValue(sec);
  }

  @Override
  protected void setValue(int newValue, boolean updateTextField, boolean updateScrollbar) {
    int oldSecond = this.second;
    this.second = newValue;
    super.setValue(newValue, updateTextField, updateScrollbar);
    firePropertyChange("second", oldSecond, second);
  }
}
