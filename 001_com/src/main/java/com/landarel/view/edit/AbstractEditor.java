/*
 * Gives editors one optional change listener: subclasses call fireUpdated to send it an "update"
 * event with null old and new values, and every editor reports itself edited unless overridden.
 */
package com.landarel.view.edit;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Base class for IEditor implementations
 *
 */
public abstract class AbstractEditor implements IEditor {

  private PropertyChangeListener listener;

  protected void fireUpdated() {
    if (listener != null) {
      PropertyChangeEvent e = new PropertyChangeEvent(this, "update", null, null);
      listener.propertyChange(e);
    }
  }

  @Override
  public boolean isEdited() {
    return true;
  }

  @Override
  public void setChangeListener(PropertyChangeListener listener) {
    this.listener = listener;
  }

}
