/*
 * Picks the presentation class for an object by its runtime type, and names unsaved files and
 * unnamed searches from two static counters that grow for the life of the class and are never
 * reset.
 */
package com.landarel.view.file;

import com.landarel.client.util.Inter;
import com.landarel.entity.Dir;
import com.landarel.entity.Document;
import com.landarel.entity.Query;
import com.landarel.entity.Shortcut;
import com.landarel.search.SearchRequest;

import java.io.File;

import org.jdom.Element;

public class FilePresentationFactory {

  private static final String NEW_FILE_NAME = Inter.get("unnamed");
  private static int filePresenationCounter = 0;
  private static final String SEARCH_NAME = Inter.get("searchResults");
  private static int searchPresenationCounter = 0;

  public static LocalFilePresentation createNewFilePresentation(String typeUri) {
    // The first name is the translated "unnamed" text alone; later ones add the counter, giving
    // unnamed, unnamed 1, unnamed 2 over three calls.
    String name = filePresenationCounter == 0 ? NEW_FILE_NAME : NEW_FILE_NAME + " " + filePresenationCounter;
    filePresenationCounter++;
    return new LocalFilePresentation(new File(name), typeUri, true);
  }

  public static IFilePresentation getPresentation(File file, String typeUri, boolean isNew) {
    return new LocalFilePresentation(file, typeUri, isNew);
  }

  public static IFilePresentation getPresentation(Object file) {
    if (file instanceof File) {
      File f = (File) file;
      // A plain file counts as new when it does not exist on disk, and its type URI is left null.
      return new LocalFilePresentation(f, null, !f.exists());
    } else if (file instanceof Document) {
      return new DocumentPresentation((Document) file);
    } else if (file instanceof SearchRequest) {
      SearchRequest r = (SearchRequest) file;
      if (r.getName() == null || r.getName().length() == 0) {
        String name = searchPresenationCounter == 0 ? SEARCH_NAME : SEARCH_NAME + " " + searchPresenationCounter;
        searchPresenationCounter++;
        // Names the request in place, so the caller's SearchRequest keeps this name afterwards.
        r.setName(name);
      }
      return new SearchPresentation(r);
    } else if (file instanceof Dir) {
      return new DirPresentation((Dir) file);
    } else if (file instanceof Query) {
      return new QueryPresentation((Query) file);
    } else if (file instanceof Element) {
      return new TagPresentation((Element) file);
    } else if (file instanceof Shortcut) {
      return new ShortcutPresentation((Shortcut) file);
    }
    // Reached for null and for any type not listed above.
    throw new IllegalArgumentException("No presentation for " + file);
  }

  private FilePresentationFactory() {
  }
}
