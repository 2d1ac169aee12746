/*
 * Describes a paged set of editors: page count, per-page titles and editors.
 */
package com.landarel.view.edit;

public interface ICompositeEditorModel {
  IEditor[] getEditors(int pageIndex);

  int getPageCount();

  String getPageTitle(int pageIndex);

}
