/*
 * Saves an editor tab's document and its attachments to a local file. The instance method handles
 * the full save of an EditorTab. It copies attachments next to the target file and points the
 * document base at that file. It then moves each resource to its new location and writes the
 * document text through the static helpers. Listeners are told when saving starts and whether it
 * succeeded, and the file is added to the recent list. The static overloads only write text as
 * UTF-8 after creating missing parent directories.
 */
package com.landarel.client.util.persist;

import com.landarel.client.TabComponent;
import com.landarel.client.editor.EditorTab;
import com.landarel.client.editor.TagLocker;
import com.landarel.client.util.AttachmentLocalSaver;
import com.landarel.client.util.LogUtils;
import com.landarel.client.util.RecentList;
import com.landarel.client.util.RecentListItem;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.editor.model.IPDocument;
import com.landarel.view.file.FilePresentationFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.Map;

public class LocalSavePerformer extends AbstractTabSaver {
    /**
     * Created lazily by getInstance; the private constructor leaves that as the only way to obtain
     * one.
     */
    private static LocalSavePerformer Instance;

    public static LocalSavePerformer getInstance() {
        if (Instance == null)
            Instance = new LocalSavePerformer();
        return Instance;
    }


    /**
     * Creates the file and any missing parent directories before opening the stream, then
     * delegates; the three-argument overload closes that stream.
     */
    public static void save(String fileName, EditorTab editor) throws IOException {
        File file = new File(fileName);
        if (!file.exists()) {
            File dir = file.getParentFile();
            if (dir != null)
                dir.mkdirs();
            file.createNewFile();
        }

        save(fileName, editor, new FileOutputStream(file));
    }

    /**
     * The caller's stream is closed in the finally block even when getContent or the write throws,
     * so it must not be reused afterwards.
     */
    public static void save(String fileName, EditorTab editor, OutputStream outputStream) throws IOException {
        LogUtils.getLogger().info("Saving: " + fileName);

        File dir = new File(fileName).getParentFile();
        if (dir != null)
            dir.mkdirs();

        try {
            String content = editor.getContent(IPDocument.FILTER_SERVICE_ATTRS_WITH_TAG_PERMISSIONS_MODE);

            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(outputStream, "UTF8"));
            writer.write(content);
            // Closing the writer flushes the buffered UTF-8 text into the stream; the finally
            // close still runs if writing failed before this point.
            writer.close();
        } finally {
            outputStream.close();
        }
    }

    /**
     * Overwrites the file with the given string as UTF-8; FileOutputStream creates the file once
     * its parent directories exist.
     */
    public static void save(String fileName, String content) throws IOException {
        LogUtils.getLogger().info("Saving: " + fileName);

        File dir = new File(fileName).getParentFile();
        if (dir != null)
            dir.mkdirs();

        BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(fileName), "UTF8"));
        try {
            writer.write(content);
        } finally {
            writer.close();
        }
    }


    private LocalSavePerformer() {

    }

    /**
     * Synchronized so saves through the shared instance run one at a time. A component that is not
     * an EditorTab, or parameters without "fileName", are ignored with no notification at all.
     */
    public synchronized void save(TabComponent component, Map parameters) {
        if (component instanceof EditorTab && parameters.containsKey("fileName")) {
            notifyStartSaving(component);

            EditorTab editor = (EditorTab) component;
            TagLocker.getInstance().unregisterTree(editor);
            
            String fileName = (String) parameters.get("fileName");
            try {
                IPDocument ipDoc = editor.getIpDocument();
                // Keys are LocalResource objects and values are their new location strings, with
                // null marking an attachment that could not be saved.
                Map resourceChangesMap = AttachmentLocalSaver.saveAttachmentsLocally(fileName, ipDoc);

                try {
                    // A malformed URL is only logged, and saving carries on with the previous
                    // base.
                    ipDoc.setBase(new File(fileName).getAbsoluteFile().toURL());
                } catch (MalformedURLException ex) {
                    LogUtils.log(ex);
                }

                // a null location means the attachment could not be saved
                boolean isOk = true;
                for (Iterator iterator = resourceChangesMap.keySet().iterator(); iterator.hasNext();) {
                    LocalResource localResource = ((LocalResource) iterator.next());

                    String newLocation = (String) resourceChangesMap.get(localResource);
                    if (newLocation != null) {
                        // Events are blocked only around each single location change, so the
                        // relocation itself does not fire document events.
                        ipDoc.setBlockEvents(true);
                        AttachmentSaver.changeResourceLocation(localResource, newLocation);
                        ipDoc.setBlockEvents(false);
                    } else {
                        // One failed attachment turns on the warning, but the remaining resources
                        // are still relocated and the document is still written.
                        isOk = false;
                    }
                }

                if (!isOk) {
                    GuiUtils.showWarning(editor.getRootPane(), "error.cannotSaveAttachments");
                }

                editor.setFilePresentation(FilePresentationFactory.getPresentation(new File(fileName), editor.getUri(), false));

                // Written after relocation so the saved text carries the new attachment locations.
                save(fileName, editor);
                editor.setContentChanged(false);
                notifySaved(component, true);

                RecentList.getInstance().addAndStore(RecentListItem.createFileItem(fileName));
            } catch (Exception e) {
                notifySaved(component, false);
                GuiUtils.showErrorMessage(component.getComponent(), "error.saveFile", new String[]{fileName}, e);
            }
        }

    }
}
