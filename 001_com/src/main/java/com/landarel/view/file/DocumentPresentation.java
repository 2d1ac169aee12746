/*
 * Presents a server document: title and type URI come from the document, and the description is an
 * HTML tooltip listing its schema name, when known, and its path. The path is fetched from
 * FileService and kept in a field once getDescription has built it, so later getPath calls reuse
 * it.
 */
package com.landarel.view.file;

import com.landarel.client.images.Images;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.services.FileService;
import com.landarel.client.util.Inter;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.Utilities;
import com.landarel.editor.model.LocalSchemasRegistry;
import com.landarel.entity.Document;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class DocumentPresentation implements IFilePresentation {

  private Document document;
  private String path;

  public DocumentPresentation(Document document) {
    this.document = document;
  }

  private String generatePath() {
    if (path != null && path != "") {
      return path;
    }
    try {
      // Asks the server for the chain of entities leading to this document and joins them into one
      // path string; a server failure is logged and yields an empty path.
      Object[] paths = FileService.getEntityPath(document.getClass(), document.getId());
      return Utilities.generatePath(paths);
    } catch (ServerSideException e) {
      LogUtils.log(e);
    }
    return "";

  }

  @Override
  public String getCodeName() {
    return "doc";
  }

  @Override
  public String getDescription() {
    List headers = new ArrayList();
    List lines = new ArrayList();

    // The type row appears only when the document has a type URI that the local schema registry
    // knows.
    if ((getTypeUri() != null) && (LocalSchemasRegistry.getInstance().getSchemaInfo(getTypeUri()) != null)) {
      headers.add(Inter.get("file.description.type"));
      lines.add(LocalSchemasRegistry.getInstance().getSchemaInfo(getTypeUri()).getName());
    }
    headers.add(Inter.get("file.description.path"));
    path = generatePath();
    lines.add(path);

    return FilePresentationUtils.generateToolTipText((String[]) headers.toArray(new String[headers.size()]),
        (String[]) lines.toArray(new String[lines.size()]));
  }

  public Document getDocument() {
    return document;
  }

  @Override
  public Icon getIcon() {
    return Images.getIcon("document");
  }

  public String getPath() {
    return generatePath();
  }

  @Override
  public Object getSourceFile() {
    return document;
  }

  @Override
  public String getTitle() {
    return document.getName();
  }

  @Override
  public String getTypeUri() {
    return document.getTypeUri();
  }

}
