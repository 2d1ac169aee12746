/*
 * Copies the logged-in user's server content to a local folder and back. Export walks the home
 * directory, writing each subdirectory as a folder, each document as a .xml file with its ipad_id
 * attributes removed, each query as a .ipq file, and each query transformation's text into a
 * Transforms folder. Import reads such a folder into the home directory: it creates directories,
 * saves documents, creates queries, then adds transformations whose names the server lacks. Both
 * run on a background thread behind a waiting dialog. Each document passes through a fresh
 * EditorTab and a save performer, and the caller polls that save thread's volatile ended flag
 * every 100 ms before moving on.
 */
package com.landarel.tools.migration;

import com.landarel.client.Initializer;
import com.landarel.client.components.WaitingDialog;
import com.landarel.client.editor.EditorTab;
import com.landarel.client.event.TabSavedEvent;
import com.landarel.client.event.TabSavedListener;
import com.landarel.client.serverside.IPadRMISocketFactory;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.Session;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.serverside.cache.ServerUserPermissionCache;
import com.landarel.client.serverside.services.DirectoryService;
import com.landarel.client.serverside.services.DocumentService;
import com.landarel.client.serverside.services.FileService;
import com.landarel.client.serverside.services.LoginService;
import com.landarel.client.serverside.services.QueryService;
import com.landarel.client.util.Inter;
import com.landarel.client.util.IpadURLStreamHandlerFactory;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.net.OnlineStatusManager;
import com.landarel.client.util.persist.LocalSavePerformer;
import com.landarel.client.util.persist.SaveToServerPerformer;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.entity.AbstractFileEntity;
import com.landarel.entity.Dir;
import com.landarel.entity.Document;
import com.landarel.entity.Query;
import com.landarel.entity.QueryTransformation;
import com.landarel.entity.User;
import com.landarel.exception.LoginException;
import com.landarel.search.SearchRequest;
import com.landarel.search.SearchRequestSerializer;
import com.landarel.services.IServerSideConstants;
import com.landarel.util.HashUtil;
import com.landarel.util.MUID;

import java.awt.Window;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.rmi.server.RMISocketFactory;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;

import org.jdom.JDOMException;

/**   
 * Exports the database into a local folder and imports such a copy into the server.
 * Command line arguments: import|export userName password folderPath
 */
public class ExportImportUtil {
    /**
     * Absolute path of the last folder chosen, either by a file chooser or from args[3]; zipDir
     * removes this many characters plus three from the start of each entry path.
     */
    private String fileName;
    /**
     * Parent window for the chooser, the waiting dialog and error messages; main never sets it, so
     * there it stays null.
     */
    private Window owner;

    /**
     * Created on the first getInstance call; main builds its own instance and does not use this
     * one.
     */
    private static ExportImportUtil fInstance;

    private ExportImportUtil() {
    }

    public static ExportImportUtil getInstance() {
        if (fInstance == null) {
            fInstance = new ExportImportUtil();
        }
        return fInstance;
    }

    public void setOwner(Window anOwner) {
        owner = anOwner;
    }

    /**
     * Hides the waiting dialog first, then shows the exception in an error message parented to
     * owner.
     */
    private void reportFailure(Exception e) {
        WaitingDialog.hideDialog();
        GuiUtils.showErrorMessage(owner, e);
    }

    /**
     * imports Database 
     */
    public void importDB() {

        // Only a single directory can be picked, and the all-files filter is removed from the
        // chooser.
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(Inter.get("dialog.title.selectFileForImport"));
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setAcceptAllFileFilterUsed(false);

        if (fileChooser.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            fileName = file.getAbsolutePath();
            // Error and warning popups stay off until the import thread turns them back on,
            // whether it succeeds or fails.
            GuiUtils.setShowErrorsAndWarnings(false);
            importDB(file);

        }
    }

    /**
     * exports Database 
     */
    public void exportDB() {

        // Unlike the import chooser, this one keeps the all-files filter.
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(Inter.get("dialog.title.selectFolderForExport"));
        fileChooser.setMultiSelectionEnabled(false);

        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        if (fileChooser.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            fileName = file.getAbsolutePath();
            GuiUtils.setShowErrorsAndWarnings(false);
            export(file);
            // export only starts a thread and returns, so popups are switched back on while the
            // export is still running.
            GuiUtils.setShowErrorsAndWarnings(true);

        }
    }

    /**
     * Saves the content of the server directory into the local directory, recursively.
     * Queries, documents and subdirectories are written out.
     * @param dir
     * @param localDirectory
     * @throws ServerSideException
     * @throws IOException
     * @throws JDOMException
     */
    final synchronized void saveDBEntityRecursivelly(Dir dir, File localDirectory) throws ServerSideException, IOException, JDOMException {
        // FILTER_ALL is used so that directories, documents and queries can all be handled below;
        // every item is cast to AbstractFileEntity.
        Object[] entities = DirectoryService.getInstance().getContent(dir, IServerSideConstants.FILTER_ALL);
        for (int i = 0; i < entities.length; i++) {
            Object entity = entities[i];
            String entName = ((AbstractFileEntity) entity).getName();
            if (entName != null) {
                // Backslashes and slashes become '-', so a name cannot produce a nested path;
                // "a/b\c" becomes "a-b-c". The cleaned name is also set on the entity object
                // itself.
                entName = entName.replaceAll("\\\\", "-");
                entName = entName.replaceAll("/", "-");
                ((AbstractFileEntity) entity).setName(entName);
            }
            if (entity instanceof Dir) {
                Dir d = (Dir) entity;
                // The folder is named after the cleaned directory name, and the recursion writes
                // that directory's contents into it.
                File newDir = new File(localDirectory.getAbsolutePath() + "/" + d.getName());
                newDir.mkdir();
                saveDBEntityRecursivelly(d, newDir);
            } else if (entity instanceof Document) {
                Document doc = (Document) entity;
                String fileName = localDirectory.getAbsolutePath() + "/" + doc.getName() + ".xml";
                String content = null;

                content = DocumentService.getXMLDocument(doc);
                // Strips each ipad_id attribute that has one or more digits; <a ipad_id="42">
                // becomes <a >, because the space before the attribute is kept.
                content = content.replaceAll("ipad_id=\"[0-9]{1,}\"", "");

                // Blocks until the local save thread reports that it has ended.
                saveEntity(content, fileName);

            } else if (entity instanceof Query) {
                Query query = (Query) entity;
                String fileName = localDirectory.getAbsolutePath() + "/" + query.getName() + ".ipq";

                String content = query.getQuery();

                // The stored query text is parsed into a SearchRequest and written back out
                // through the serializer. The writer is closed in finally, even when writing
                // fails.
                SearchRequest request = SearchRequestSerializer.convert(content);
                FileWriter writer = new FileWriter(fileName);
                try {
                    SearchRequestSerializer.write(request, writer);
                } finally {
                    writer.close();
                }
            }
        }

    }

    /**
     * Handed to EditorTab.openDocument together with a file path; the importing thread polls ended
     * to learn when the document has been stored on the server.
     */
    public static class SaveToServerThread extends Thread {
        public Dir userDir;
        /**
         * Volatile so the polling thread sees the write made by the listener or by this thread.
         */
        public volatile boolean ended;
        public String fileName;
        EditorTab tab;
        final ExportImportUtil util;

        public boolean isEnded() {
            return ended;
        }

        public SaveToServerThread(ExportImportUtil util, Dir userDir, EditorTab tab, String fileName) {
            this.util = util;
            ended = false;
            this.userDir = userDir;
            this.tab = tab;
            this.fileName = fileName;
        }

        public void run() {
            try {
                Document doc = new Document();
                doc.setParentDirId(userDir.getId());
                // Drops the last four characters, the ".xml" suffix; "Report.xml" becomes
                // "Report".
                doc.setName(fileName.substring(0, fileName.length() - 4));
                doc.setUserId(userDir.getUserId());
                Map map = new HashMap();
                map.put("doc", doc);
                map.put("rewrite", true);

                // The listener is registered before save is called so the completion event cannot
                // be missed. It reacts only to events for this tab, because the performer instance
                // is shared. It removes itself and then sets ended.
                SaveToServerPerformer.getInstance().addListener(new TabSavedListener() {
                    public void documentSaved(TabSavedEvent e) {
                        if (e.getTab() == tab) {
                            SaveToServerPerformer.getInstance().removeListener(this);
                            ended = true;
                        }
                    }

                    public void startSaving(TabSavedEvent e) {
                    }
                });

                // ended is set only by the listener or by the catch below; if no documentSaved
                // event arrives for this tab, the caller keeps waiting.
                SaveToServerPerformer.getInstance().save(tab, map);

            } catch (Exception e) {
                // Setting ended here lets the polling caller move on to the next file after a
                // failure.
                e.printStackTrace();
                ended = true;
            }

        }

    }

    /**
     * Unlike the server variant, this sets ended as soon as LocalSavePerformer.save returns, and
     * it also sets it when save throws.
     */
    public static class SaveLocalThread extends Thread {
        public String fileName;
        public EditorTab tab;
        public volatile boolean ended;

        public boolean isEnded() {
            return ended;
        }

        final ExportImportUtil util;

        public SaveLocalThread(ExportImportUtil util, String fileName, EditorTab tab) {
            this.util = util;
            ended = false;
            this.fileName = fileName;
            this.tab = tab;
        }

        public void run() {
            try {
                HashMap map = new HashMap();
                // The "fileName" key tells the performer which local path to write.
                map.put("fileName", fileName);
                LocalSavePerformer.getInstance().save(tab, map);
                ended = true;
            } catch (Exception e) {
                e.printStackTrace();
                ended = true;
            }
        }

    }

    /**
     * Opens the content in a new tab together with the save thread, then polls ended every 100 ms.
     * An interruption is printed and polling goes on, so this returns only once the save thread
     * has ended.
     */
    public synchronized void saveEntity(String content, String fileName) throws IOException {
        EditorTab tab = new EditorTab();

        SaveLocalThread saveThread = new SaveLocalThread(this, fileName, tab);

        tab.openDocument(content, saveThread, false);

        while (!saveThread.isEnded()) {
            try {
                Thread.currentThread().sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers custom URL stream handlers; called before Initializer.initialize().
     */
    protected static void registerUrlHandlers(Map protocolHandlers) {
        // URL.setURLStreamHandlerFactory can be called only once per JVM; a second call throws an
        // Error.
        URL.setURLStreamHandlerFactory(new IpadURLStreamHandlerFactory(protocolHandlers));
    }

    /**
     * @param file
     */
    public void export(File file) {

        File dir = null;

        File parent = file.getParentFile();

        // Rebuilt from the parent and the name, which gives the same path as file; if file has no
        // parent, the name is resolved against the working directory.
        dir = new File(parent, file.getName());
        // Creates the folder and any missing parents; an existing folder is reused.
        dir.mkdirs();
        new WaitingDialog(owner, Inter.get("dialog.title.selectFolderForExport"), "Please wait...");
        WaitingDialog.showDialog(owner, "dialog.title.selectFolderForExport");
        // Final copy of the folder, captured by the anonymous thread below.
        final File dir2 = dir;

        new Thread() {
            public void run() {
                try {
                    User user = LoginService.whoAmI();
                    // The home directory is described by its id alone; "Root" is not used as a
                    // folder name, because its contents go straight into dir2.
                    Long dirId = user.getHomeDirId();
                    Dir homeDir = new Dir();
                    homeDir.setId(dirId);
                    homeDir.setName("Root");
                    saveDBEntityRecursivelly(homeDir, dir2);

                    // the transformations go to Transforms/<name> as InitDb reads them
                    QueryTransformation[] transformations = QueryService.getQueryTransformationHeaders();
                    File transforms = new File(dir2, "Transforms");
                    transforms.mkdir();
                    for (int i = 0; i < transformations.length; i++) {
                        // the headers come without their text
                        QueryTransformation transformation = (QueryTransformation) FileService.getFileById(
                                QueryTransformation.class, transformations[i].getId());
                        // Transformation names are cleaned the same way as entity names; the
                        // writer is closed in finally.
                        FileWriter writer = new FileWriter(new File(transforms,
                                transformation.getName().replaceAll("\\\\", "-").replaceAll("/", "-")));
                        try {
                            writer.write(transformation.getText());
                        } finally {
                            writer.close();
                        }
                    }

                    try {
                        // Once everything is written, the thread waits 60 seconds with the dialog
                        // still showing before hiding it; an interruption cuts the wait short and
                        // is printed.
                        Thread.currentThread().sleep(60000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    WaitingDialog.hideDialog();
                } catch (ServerSideException e1) {
                    // Each checked failure hides the dialog and shows the error; unchecked
                    // exceptions are not caught here.
                    reportFailure(e1);
                } catch (IOException e1) {
                    reportFailure(e1);
                } catch (JDOMException e1) {
                    reportFailure(e1);
                }
            }
        }.start();
    }

    /**
     * Walks the folder recursively. Each regular file becomes an entry whose name is its path with
     * the first fileName.length()+3 characters removed. Directories get no entry of their own; the
     * walk only recurses into them. Any exception is printed and ends the walk at that level.
     */
    public void zipDir(String dir2zip, ZipOutputStream zos) {
        try {

            File zipDir = new File(dir2zip);

            String[] dirList = zipDir.list();
            // Files are copied in chunks of up to 2056 bytes.
            byte[] readBuffer = new byte[2056];

            int bytesIn = 0;
            for (int i = 0; i < dirList.length; i++) {
                File f = new File(zipDir, dirList[i]);

                if (!f.isDirectory()) {

                    FileInputStream fis = new FileInputStream(f);
                    try {
                        String path = f.getPath().substring(fileName.length() + 3, f.getPath().length());
                        ZipEntry anEntry = new ZipEntry(path);

                        zos.putNextEntry(anEntry);

                        while ((bytesIn = fis.read(readBuffer)) != -1) {
                            zos.write(readBuffer, 0, bytesIn);
                        }
                    } finally {
                        fis.close();
                    }
                } else {
                    String filePath = f.getPath();
                    zipDir(filePath, zos);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void main(String[] args) {
        // Installs the custom RMI socket factory only if none is set yet, since a factory can be
        // set only once; otherwise the factory already in place is logged.
        if (RMISocketFactory.getSocketFactory() == null) {
            try {
                RMISocketFactory.setSocketFactory(new IPadRMISocketFactory(100000));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            LogUtils.getLogger().info("Use " + RMISocketFactory.getSocketFactory());
        }
        GuiUtils.setLookAndFeel();
        Map urlHandlers = Initializer.getUrlHandlers();
        registerUrlHandlers(urlHandlers);
        Initializer.initialize(args);
        // A new instance is built instead of the singleton, so owner stays null.
        ExportImportUtil runner = new ExportImportUtil();

        // Expected arguments are mode, user name, password and folder; fewer than four throw
        // ArrayIndexOutOfBoundsException. The password is digested once and the same digest is
        // passed both to login and to the user cache.
        String userName = args[1];
        String password = HashUtil.digest(args[2]);

        runner.fileName = args[3];

        File file = new File(runner.fileName);

        try {

            // A LoginException or ServerSideException thrown by any of these steps is printed, and
            // neither import nor export runs.
            MUID uid = LoginService.login(userName, password, true);

            Session.createSession(uid);

            ServerUserPermissionCache.initialize();

            ServerUserCache.initialize(LoginService.whoAmI(), password);
            OnlineStatusManager.getInstance().setOnline(true);
            // The mode must match exactly and is case-sensitive; any other word does nothing after
            // logging in.
            if (args[0].equals("import"))
                runner.importDB(file);

            else if (args[0].equals("export"))
                runner.export(file);

        } catch (LoginException e) {
            e.printStackTrace();
        } catch (ServerSideException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same dialog-and-thread pattern as export. The chosen folder is loaded into the home
     * directory, and then its Transforms subfolder is loaded as transformations.
     */
    public void importDB(File file) {

        new WaitingDialog(owner, Inter.get("dialog.title.selectFileForImport"), "Please wait...");
        WaitingDialog.showDialog(owner, "dialog.title.selectFileForImport");

        final File file_ = file;
        Thread thr = new Thread() {
            public void run() {
                try {
                    User user = LoginService.whoAmI();
                    File localDir = file_;
                    Dir userDir = new Dir();
                    // Only the id is set on userDir, and child directories copy its user id
                    // through setUserId.
                    userDir.setId(user.getHomeDirId());

                    saveToServerRecursivelly(localDir, userDir);
                    saveTransformations(new File(localDir, "Transforms"));

                    try {
                        // Same 60-second wait before the dialog is hidden.
                        Thread.currentThread().sleep(60000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    WaitingDialog.hideDialog();
                    // Popups are switched back on in the success branch and in each catch branch.
                    GuiUtils.setShowErrorsAndWarnings(true);
                } catch (ServerSideException e1) {
                    GuiUtils.setShowErrorsAndWarnings(true);
                    reportFailure(e1);
                } catch (IOException e1) {
                    GuiUtils.setShowErrorsAndWarnings(true);
                    reportFailure(e1);
                }

            }
        };
        thr.start();
    }

    /**
     * Extracts each entry under dir. Directory entries are created with mkdir, and for file
     * entries any missing parent folders are created with mkdirs. copyInputStream closes both the
     * entry stream and bos.
     */
    private void unZip(File file, File dir) throws FileNotFoundException, IOException {
        ZipFile zipFile = new ZipFile(file);
        Enumeration entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            if (entry.isDirectory()) {
                // Assume directories are stored parents first then children.
                (new File(dir, entry.getName())).mkdir();
                continue;
            }
            File newFile = new File(dir, entry.getName());
            newFile.getParentFile().mkdirs(); //Create parent directories
            FileOutputStream fos = new FileOutputStream(newFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            copyInputStream(zipFile.getInputStream(entry), bos);
            bos.close();
            // bos.close has already closed fos; calling FileOutputStream.close again does nothing.
            fos.close();

        }

    }

    /**
     * Copies until read returns -1 (a read of 0 bytes keeps looping), then closes both streams, so
     * callers must not use either stream afterwards.
     */
    public static final void copyInputStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4048];
        int len;

        while ((len = in.read(buffer)) >= 0) {
            out.write(buffer, 0, len);
        }

        in.close();
        out.close();
    }

    /**
     * && binds tighter than ||, so the test is (ends with .xml or .ipq and does not start with
     * "attach") or is a directory. A folder holding only "attach1.xml" gives false; a folder
     * holding only an empty subfolder gives true.
     */
    private synchronized boolean hasXmlFileOrDir(File localDir) {
        File[] files = localDir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            String fileName = file.getName();
            if ((fileName.endsWith(".xml") || fileName.endsWith(".ipq")) && !fileName.startsWith("attach")||file.isDirectory()) {
                return true;
            }
        }
        return false;
    }

    private Dir getServerDir(String name, Dir rootDir) throws ServerSideException {
        // Returns the first child directory whose name matches exactly, or null if there is none.
        Object[] entities = DirectoryService.getInstance().getContent(rootDir, IServerSideConstants.FILTER_NONE);
        for (int i = 0; i < entities.length; i++) {
            if (entities[i] instanceof Dir) {
                Dir dir = (Dir) entities[i];
                if (dir.getName().equals(name)) {
                    return dir;
                }
            }
        }
        return null;
    }

    /**
     * @param localDir
     * @throws ServerSideException
     * @throws IOException
     */
    final synchronized void saveToServerRecursivelly(File localDir, Dir userDir) throws ServerSideException, IOException {
        // Folders that fail hasXmlFileOrDir are skipped along with everything inside them, and
        // files with any other suffix are ignored.
        File[] files = localDir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            System.out.println("Save file " + file.getName());
            if (file.isDirectory()) {
                if (hasXmlFileOrDir(file)) {
                    Dir dir = new Dir();
                    // Reserved names are mapped to existing server directories instead of being
                    // created. __SYSTEM_FAVORITES is the user's favorites directory. Any name
                    // starting with __SYSTEM_DASHBOARD, such as "__SYSTEM_DASHBOARD2", and exactly
                    // __SYSTEM_TOOLBAR map to the favorites child with that base name.
                    if (file.getName().equals("__SYSTEM_FAVORITES")) {
                        dir = ServerUserCache.getInstance().getFavoritesDirectory(ServerUserCache.getUser());
                    } else if (file.getName().startsWith("__SYSTEM_DASHBOARD")) {
                        Dir rootDir = ServerUserCache.getInstance().getFavoritesDirectory(ServerUserCache.getUser());
                        dir = getServerDir("__SYSTEM_DASHBOARD", rootDir);
                    } else if (file.getName().equals("__SYSTEM_TOOLBAR")) {
                        Dir rootDir = ServerUserCache.getInstance().getFavoritesDirectory(ServerUserCache.getUser());
                        dir = getServerDir("__SYSTEM_TOOLBAR", rootDir);
                    } else {
                        // Any other folder is created as a new child of userDir; if creation
                        // throws, the error is printed and the folder and its contents are
                        // skipped.
                        dir.setName(file.getName());
                        dir.setParentDirId(userDir.getId());
                        try {
                            dir = (Dir) FileService.create(dir);
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                    }
                    // The parent's user id is copied down before recursing, so every level gets
                    // the same user id.
                    dir.setUserId(userDir.getUserId());
                    saveToServerRecursivelly(file, dir);
                }
            } else {
                String fileName = file.getName();
                if (fileName.endsWith(".xml")) {
                    EditorTab tab = new EditorTab();

                    // The save thread names the document after the file minus ".xml"; the loop
                    // below waits for it the same way saveEntity does.
                    SaveToServerThread thr = new SaveToServerThread(this, userDir, tab, fileName);

                    tab.openDocument(file.getPath(), thr);

                    while (!thr.isEnded()) {
                        try {
                            Thread.currentThread().sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }
                // A separate if rather than else-if, but a name cannot end in both suffixes, so at
                // most one branch runs.
                if (fileName.endsWith(".ipq")) {
                    Query query = new Query();
                    query.setParentDirId(userDir.getId());
                    query.setUserId(userDir.getUserId());
                    query.setName(fileName.substring(0, fileName.length() - 4));
                    FileInputStream fis;
                    fis = new FileInputStream(file);
                    // The array is sized to the file length and filled by a single read call; the
                    // bytes are then decoded with the platform default charset.
                    byte[] byteStr = new byte[(int) file.length()];
                    try {
                        fis.read(byteStr);
                    } finally {
                        fis.close();
                    }
                    String str = new String(byteStr);
                    query.setQuery(str);
                    query.setDescription("");
                    try {
                        // A failed create is printed and the loop goes on with the next file.
                        FileService.create(query);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * Creates a transformation for each file of the folder (name: the file name, text: its
     * content) unless the server has one of that name already.
     */
    final synchronized void saveTransformations(File transforms) throws ServerSideException, IOException {
        File[] files = transforms.listFiles();
        // listFiles returns null when the folder is missing, so a copy with no Transforms folder
        // imports without error.
        if (files == null) {
            return;
        }
        // Existing names are collected once; a file is skipped when its exact name is already on
        // the server, and subfolders are ignored.
        QueryTransformation[] existing = QueryService.getQueryTransformationHeaders();
        List names = new ArrayList();
        for (int i = 0; i < existing.length; i++) {
            names.add(existing[i].getName());
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile() && !names.contains(files[i].getName())) {
                QueryTransformation transformation = new QueryTransformation();
                transformation.setName(files[i].getName());
                // The whole file is read and decoded with the platform default charset; a failed
                // create is printed and the loop goes on.
                transformation.setText(new String(Files.readAllBytes(files[i].toPath())));
                try {
                    FileService.create(transformation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes the files, recurses into subfolders, then removes the folder itself once it is
     * empty; results of delete are not checked.
     */
    public static void removeFolder(File dir) {
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (!file.isDirectory())
                file.delete();
            else
                removeFolder(file);
        }
        dir.delete();

    }
}
