/*
 * Maps each entity class to one editor instance made at registration, so every getEditor call for
 * that class returns the same shared instance; an unregistered class throws
 * IllegalArgumentException.
 */
package com.landarel.view.edit;

import com.landarel.client.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class EditorRegistry {

  private Map permissionClassOnEditorMap = new HashMap();

  public EditorRegistry() {
  }

  public IEditor getEditor(Class entityClass) {
    IEditor result = (IEditor) permissionClassOnEditorMap.get(entityClass);
    if (result == null) {
      throw new IllegalArgumentException("Editor for " + entityClass + " is not registered.");
    }
    return result;
  }

  protected void registerEditor(Class entityClass, Class editorClass) {
    try {
      // Needs an accessible no-argument constructor; on failure the error is only logged and the
      // entity class stays unregistered.
      Object editor = editorClass.newInstance();
      permissionClassOnEditorMap.put(entityClass, editor);
    } catch (InstantiationException ex) {
      LogUtils.log(ex);
    } catch (IllegalAccessException ex) {
      LogUtils.log(ex);
    }
  }

}
