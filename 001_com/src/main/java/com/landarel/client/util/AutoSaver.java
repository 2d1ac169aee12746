/*
 * Periodically writes editor tabs with unsaved changes into the autosave folder. Creating the
 * singleton starts a Swing timer. On each tick, every registered tab that changed and was last
 * saved at least the autosave interval ago has its old file and "~" backup deleted, gets a name
 * regenerated from the tab, and is saved. Saving moves any existing file to its backup name and
 * writes with the editor kit's writer mode at 0, restoring it afterwards. Removing a tab deletes
 * its files.
 */
package com.landarel.client.util;

import com.landarel.client.editor.EditorTab;
import com.landarel.client.util.persist.LocalSavePerformer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Timer;

public class AutoSaver extends AbstractSaver implements PropertyChangeListener {
   /**
    * Config values are in seconds; a missing or non-positive value falls back to 50 s for checks
    * and 100 s for saves. Because saves happen only on ticks, a save can come up to one check
    * interval after the save interval has passed.
    */
   private static final int CHECK_INTERVAL_MILLISEC;
   private static final int AUTOSAVE_INTERVAL_MILLISEC;

   static {
      int checkInterval = Config.getIntProperty("autosave.checking.interval", 0);
      if (checkInterval <= 0) {
         checkInterval = 50;
      }
      CHECK_INTERVAL_MILLISEC = 1000 * checkInterval;
      int autosaveInterval = Config.getIntProperty("autosave.interval", 0);
      if (autosaveInterval <= 0) {
         autosaveInterval = 100;
      }
      AUTOSAVE_INTERVAL_MILLISEC = 1000 * autosaveInterval;
   }

   private String AUTOSAVE_PREFIX = "autosave";

   private static AutoSaver Instance;

   public void propertyChange(PropertyChangeEvent evt) {
   }

   /**
    * The timestamp starts at registration, so a new tab is not saved until one full interval has
    * passed.
    */
   private static class AutoSaveFileEntry extends FileEntry {
      public AutoSaveFileEntry(String fileName, EditorTab tab) {
         super(fileName, tab);
         resetLastSaveTime();
      }

      private long lastSaveTime;

      public long getLastSaveTime() {
         return lastSaveTime;
      }

      public void resetLastSaveTime() {
         lastSaveTime = System.currentTimeMillis();
      }
   }

   /**
    * Renames an existing file to its "~" name, deleting any older backup first: "a.html" becomes
    * "a.html~".
    */
   public static void backupFile(String fileName) {
      File file = new File(fileName);
      if (file.exists()) {
         File backupFile = new File(getBackupFileName(fileName));
         if (backupFile.exists()) {
            backupFile.delete();
         }
         file.renameTo(backupFile);
      }
   }

   private static String getBackupFileName(String fileName) {
      return fileName + "~";
   }

   /**
    * The first call creates the instance and starts its timer.
    */
   public static AutoSaver getInstance() {
      if (Instance == null) {
         Instance = new AutoSaver();
      }
      return Instance;
   }

   private class TimerAction implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         checkTabs();
      }
   }

   private Map tabMap = new HashMap();

   private Timer timer;


   private AutoSaver() {
      prefix = AUTOSAVE_PREFIX;
      saveFolder = Resources.AUTOSAVE_FOLDER;
      timer = new Timer(CHECK_INTERVAL_MILLISEC, new TimerAction());
      timer.start();
   }

   /**
    * A tab already registered keeps its entry and file name.
    */
   public void addEditorTab(EditorTab tab) {
      if (!tabMap.containsKey(tab)) {
         AutoSaveFileEntry fileEntry = new AutoSaveFileEntry(generateFileName(tab), tab);
         tabMap.put(tab, fileEntry);
      }
   }

   private void checkTabs() {
      for (Iterator i = tabMap.values().iterator(); i.hasNext();) {
         AutoSaveFileEntry entry = (AutoSaveFileEntry) i.next();
         if (entry.getTab().isContentChanged()
             && (System.currentTimeMillis() - entry.getLastSaveTime()) >= AUTOSAVE_INTERVAL_MILLISEC) {
            removeFile(entry.fileName);
            entry.fileName = generateFileName(entry.getTab());
            saveTab(entry);
         }
      }
   }

   /**
    * Deletes the tab's current autosave file and backup, then stops tracking it; an unknown tab
    * only loses the listener.
    */
   public void removeEditorTab(EditorTab tab) {
        tab.removePropertyChangeListener(this);
    	AutoSaveFileEntry entry = (AutoSaveFileEntry)tabMap.get(tab);
        if (entry != null){
        	removeFile(entry.fileName);
        }
    	tabMap.remove(tab);
    }

    private void removeFile(String fileName){
        File file = new File(fileName);
        file.delete();
        file = new File(getBackupFileName(fileName));
        file.delete();
    }

    /**
     * The finally block restores the writer mode even when the write fails. The timestamp is reset
     * only after a successful save, so a failed tab is tried again on the next tick.
     */
    protected void saveTab(FileEntry fileEntry) {
      try {
         String fileName = fileEntry.getFileName();
         backupFile(fileName);
         int mode = fileEntry.getTab().getIPEditorKit().getWriterMode();
         fileEntry.getTab().getIPEditorKit().setWriterMode(0);
         try {
            LocalSavePerformer.save(fileName, fileEntry.getTab());
         } finally {
            fileEntry.getTab().getIPEditorKit().setWriterMode(mode);
         }
         ((AutoSaveFileEntry) fileEntry).resetLastSaveTime();
      } catch (Exception e) {
         LogUtils.getLogger().error("Can`t save tab: " + fileEntry.getFileName(), e);
      }
   }

}
