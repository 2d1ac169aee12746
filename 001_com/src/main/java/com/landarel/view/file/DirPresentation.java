/*
 * Presents a directory with a fixed folder icon, an empty description and the display title
 * FilePresentationUtils.getName gives it; directories have no type URI, so getTypeUri throws
 * IllegalStateException.
 */
package com.landarel.view.file;

import com.landarel.client.images.Images;
import com.landarel.entity.Dir;

import javax.swing.Icon;

public class DirPresentation implements IFilePresentation {

  private Dir dir;

  public DirPresentation(Dir dir) {
    this.dir = dir;
  }

  @Override
  public String getCodeName() {
    return "dir";
  }

  @Override
  public String getDescription() {
    return "";
  }

  @Override
  public Icon getIcon() {
    return Images.getIcon("folder");
  }

  @Override
  public Object getSourceFile() {
    return dir;
  }

  @Override
  public String getTitle() {
    return FilePresentationUtils.getName(dir);
  }

  @Override
  public String getTypeUri() {
    throw new IllegalStateException();
  }

}
