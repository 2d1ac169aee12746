/*
 * An editor is initialized with an object, shown through its component, committed by apply, and
 * reports changes to one listener.
 */
package com.landarel.view.edit;

import java.awt.Component;
import java.beans.PropertyChangeListener;

public interface IEditor {
  boolean apply() throws Exception;

  Component getEditorComponent();

  void initialize(Object entity);

  boolean isEdited();

  void setChangeListener(PropertyChangeListener listener);

  void setDescriptionKey(String descriptionKey);

}
