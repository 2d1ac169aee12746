/*
 * Keeps pages as two parallel lists, titles and editor arrays, which registerPage appends to
 * together, so index i in each list describes the same page; the getters throw on an out-of-range
 * index.
 */
package com.landarel.view.edit;

import java.util.ArrayList;
import java.util.List;

public class DefaultCompositeEditorModel implements ICompositeEditorModel {

  protected List editorList = new ArrayList();
  protected List pageList = new ArrayList();

  public IEditor[] getEditors(int pageIndex) {
    return (IEditor[]) editorList.get(pageIndex);
  }

  public int getPageCount() {
    return pageList.size();
  }

  public String getPageTitle(int pageIndex) {
    return (String) pageList.get(pageIndex);
  }

  protected void registerPage(String pageTitle, IEditor[] editors) {
    pageList.add(pageTitle);
    editorList.add(editors);
  }

}
