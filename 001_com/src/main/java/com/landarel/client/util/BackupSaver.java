/*
 * Writes zipped backup copies of editor tabs into the backup folder and prunes old ones. The
 * singleton is created on first use, and at that point .zip files in the backup folder older than
 * the configured number of days are deleted. Each save writes one zip holding a single entry, with
 * writer mode 0 during the write. The entry name is the document's server folder path followed by
 * its file name; local files and queries have no folder path.
 */
package com.landarel.client.util;

import com.landarel.client.editor.EditorTab;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.services.FileService;
import com.landarel.client.util.persist.LocalSavePerformer;
import com.landarel.entity.IFileEntity;
import com.landarel.view.file.FilePresentationUtils;
import com.landarel.view.file.IFilePresentation;
import com.landarel.view.file.LocalFilePresentation;
import com.landarel.view.file.QueryPresentation;
import com.landarel.view.file.TagPresentation;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jdom.Element;

public class BackupSaver extends AbstractSaver {
   private static BackupSaver Instance;
   private static final String BACKUP_PREFIX = "backup";
   private static final long REMOVE_BACKUP_INTERVAL_MILLISEC;

   static {
      int backupInterval = Config.getIntProperty("backup.remove.interval", 0);
      if (backupInterval <= 0) {
         backupInterval = 100;
      }
      // long arithmetic: the interval in days overflows int milliseconds
      REMOVE_BACKUP_INTERVAL_MILLISEC = 1000l * 24 * 60 * 60 * backupInterval;
   }

   public static BackupSaver getInstance() {
      if (Instance == null) {
         Instance = new BackupSaver();
         Instance.checkRemoveFile();
      }
      return Instance;
   }

   private BackupSaver() {
      prefix = BACKUP_PREFIX;
      saveFolder = Resources.BACKUP_FOLDER;
   }

   /**
    * Only names ending in ".zip" pass the filter: for "a.zip.txt" the index 1 is below 9 - 4, so
    * it is skipped. Age is taken from the last-modified time, and a missing folder lists nothing.
    */
   private void checkRemoveFile() {


      File folder = new File(Resources.getFileName(this.saveFolder) + File.separator);
      File subDirs[] = folder.listFiles();
      int length = subDirs != null ? subDirs.length : 0;
      long lastModified;
      for (int i = 0; i < length; i++) {
           if(subDirs[i].getName().lastIndexOf(".zip") < subDirs[i].getName().length()-4){
              continue;
           }
           lastModified = subDirs[i].lastModified();
           if (System.currentTimeMillis() - lastModified >= REMOVE_BACKUP_INTERVAL_MILLISEC) {
             subDirs[i].delete();
           }

      }
   }

    /**
     * Replaces everything after the last dot: "doc.html" becomes "doc.zip".
     */
    private String generateZipFileName(String fileName) {
      int pos = fileName.lastIndexOf(".");
      StringBuffer zipfile = new StringBuffer().append(fileName.substring(0, pos+1)).append("zip");
      return zipfile.toString();
   }


   /**
    * Builds a fresh entry with a name generated from the tab for this single backup.
    */
   public void saveTab(EditorTab tab) {
      saveTab(new FileEntry(generateFileName(tab), tab));
   }

   /**
    * Missing parent folders are created before the zip is opened. Closing the stream in finally
    * completes the zip even when the write throws, and the outer finally restores the writer mode.
    * Errors are logged, not thrown.
    */
   protected void saveTab(FileEntry fileEntry) {
      try {
         String fileName = fileEntry.getFileName();
         int mode = fileEntry.getTab().getIPEditorKit().getWriterMode();
         fileEntry.getTab().getIPEditorKit().setWriterMode(0);
         try {
         File fileZip = new File(generateZipFileName(fileName));
         File dirFile = fileZip.getParentFile();
         if (!dirFile.exists()) {
            dirFile.mkdirs();
         }
         OutputStream outStream = new BufferedOutputStream(new FileOutputStream(fileZip));
         ZipOutputStream out = new ZipOutputStream(outStream);
         try {
            String path = generatePath(fileEntry);
         out.putNextEntry(new ZipEntry(path + new File(fileName).getName()));
         LocalSavePerformer.save(fileName, fileEntry.getTab(), out);
         } finally {
            out.close();
         }

         } finally {
            fileEntry.getTab().getIPEditorKit().setWriterMode(mode);
         }
      } catch (Exception e) {
         LogUtils.getLogger().error("Can`t save tab: " + fileEntry.getFileName(), e);
      }
   }

   /**
    * Joins every element of the server path except the last, each followed by a backslash:
    * ["Root", "Projects", "doc"] gives "Root\Projects\". Tag presentations are looked up by
    * element id, and others by their entity class and id. A ServerSideException is printed and
    * leaves the path empty.
    */
   protected String generatePath(FileEntry fileEntry) {
      IFilePresentation present = fileEntry.getTab().getFilePresentation();
      if (present instanceof LocalFilePresentation || present instanceof QueryPresentation) {
         return "";
      }
      String path = "";
      if (present instanceof TagPresentation) {
         try {
            StringBuffer buf = new StringBuffer("");
            Object[] paths = FileService.getEntityPath(com.landarel.entity.Element.class,  Utilities.getElementId((Element) present.getSourceFile()));
            for (int i = 0; i < paths.length - 1; i++) {
               buf.append(FilePresentationUtils.getName(paths[i]));
               buf.append("\\");
            }
            path = buf.toString();
         } catch (ServerSideException e) {
            e.printStackTrace();
         }
      } else {
         try {
            StringBuffer buf = new StringBuffer("");
            Object[] paths = FileService.getEntityPath(present.getSourceFile().getClass(),  ((IFileEntity)present.getSourceFile()).getId());
            for (int i = 0; i < paths.length - 1; i++) {
               buf.append(FilePresentationUtils.getName(paths[i]));
               buf.append("\\");
            }
            path = buf.toString();
         } catch (ServerSideException e) {
            e.printStackTrace();
         }

      }


      Object source = present.getSourceFile();
      return path;
   }
}
