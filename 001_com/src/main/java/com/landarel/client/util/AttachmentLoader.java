/*
 * Downloads attachments from the server into local files and remembers them by attachment id,
 * which is parsed from a URL. attachmentInfoMap maps each id to the LocalAttachment last written
 * for it, and later lookups, name queries and change checks all work from that entry. loadingSet
 * marks ids whose copy is under way, so another load of the same id during a copy fails at once.
 * Server content arrives block by block through AttachmentInputStream: it asks AttachmentService
 * for the first block when it is created, and for each further block as reads use up the current
 * one.
 */
package com.landarel.client.util;

import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.services.AttachmentService;
import com.landarel.client.serverside.services.FileService;
import com.landarel.client.util.serverside.IPServerConnection;
import com.landarel.entity.Attachment;
import com.landarel.entity.IFileEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.CopyUtils;
import org.apache.commons.io.IOUtils;

public class AttachmentLoader {


    /**
     * Unknown URLs count as unchanged; a known one counts as changed if it was modified or is not
     * marked synchronized.
     */
    public boolean attachmentWasChanged(String url) {
        LocalAttachment info = getAttachmentInfo(url);
        return info != null?info.isModified() || !info.isSynchchronized():false ;
    }

    /**
     * A local copy that also keeps the attachment's original name, which can differ from the
     * generated file name on disk.
     */
    public static class LocalAttachment extends LocalFileInfo {
        public LocalAttachment(String name, String path) {
            super(path);
            this.name = name;
        }
        private String name;
    }


    /**
     * Example: cache folder cache\att, id 42 and file name docs/report.pdf give
     * cache/att/attach42_report.pdf. Only the last path part of the name is kept, and a missing
     * trailing slash is added.
     */
    private static String generateAttachmentFileName(Long attachmentId, String file_name) {
        String attachCacheFolder = Resources.getFileName(Resources.ATTACHMENTS_CACHE_FOLDER);
        attachCacheFolder = attachCacheFolder.replace('\\', '/');
        StringBuffer buf = new StringBuffer(attachCacheFolder);
        if (buf.charAt(buf.length() - 1) != '/')
            buf.append('/');
        buf.append("attach");
        buf.append(attachmentId);
        buf.append("_");
        String fileName = new File(file_name).getName();
        buf.append(fileName);
        return buf.toString();
    }

    /**
     * Creates the parent folders and an empty file; an existing file is left as it is. If creation
     * throws, a second attempt builds the name from the extension alone, for example
     * attach42_.pdf, while the entry still keeps the original name.
     */
    private LocalAttachment createFile(Long attachmentId, String file_name) throws IOException {
        String fileName = generateAttachmentFileName(attachmentId, file_name);
        LocalAttachment file = new LocalAttachment(file_name, fileName);
        (file).getParentFile().mkdirs();
        try {
            file.createNewFile();
        } catch (IOException e) {
            String extension;
            int delim = file_name.lastIndexOf('.');
            if (delim >= 0) {
                extension = file_name.substring(delim);
            } else {
                extension = "";
            }
            fileName = generateAttachmentFileName(attachmentId, extension);
            file = new LocalAttachment(file_name, fileName);
            // A failure on this second attempt propagates to the caller as IOException.
            file.createNewFile();
        }
        // The cached copy is scheduled for removal when the JVM exits.
        file.deleteOnExit();
        return file;
    }

    static private class AttachmentInputStream extends InputStream {
        /**
         * A failure fetching the first block is logged and kept, so the stream still opens and the
         * error is thrown as IOException on the first read.
         */
        public AttachmentInputStream(AttachmentLoader loader, Long identifier) {
            this.loader = loader;
            this.identifier = identifier;
            try {
                buffer = AttachmentService.readFirstContentBlock(identifier);
            } catch (Exception ex) {
                LogUtils.log(ex);
                error = ex;
            }
        }

        public int read() throws IOException {
            if (error != null) {
                throw new IOException("Cannot read attachment " + identifier + ": " + error);
            }
            // When the current block is used up, the next one is fetched and the read position
            // returns to the start of that block.
            if (buffer != null && pos >= buffer.length) {
                try {
                    buffer = AttachmentService.readNextContentBlock(identifier);
                    pos = 0;
                } catch (Exception ex) {
                    LogUtils.log(ex);
                    throw new IOException("Cannot read attachment " + identifier + ": " + ex);
                }
            }
            // A null block marks the end of the content; a null first block makes the attachment
            // read as empty.
            if (buffer == null) {
                return -1;
            }
            return buffer[pos++] & 0xFF;  // use &0xff to get unsigned byte value
        }

        final private AttachmentLoader loader;
        private Long identifier;
        private byte[] buffer;
        private int pos;
        private Exception error;
    }

    /**
     * Returns null for URLs whose id has not been loaded through this loader.
     */
    private LocalAttachment getAttachmentInfo(String url) {
        Long attachmentId = IPServerConnection.parseIdentifier(url);
        LocalAttachment file = (LocalAttachment) attachmentInfoMap.get(attachmentId);
        return file;
    }


    /**
     * Asks the server for the attachment record; both a missing record and a server error end up
     * as IOException.
     */
    private String getAttachmentName(Long attachmentId) throws IOException {
        try {
            IFileEntity attachment = FileService.getFileById(Attachment.class, attachmentId);
            if (attachment == null) {
                throw new IOException("Cannot get attachment " + attachmentId);
            }
            return attachment.getName();
        } catch (ServerSideException e) {
            throw new IOException("Cannot get attachment " + attachmentId);
        }
    }

    /**
     * Reads the name kept in the map entry, so the attachment must have been loaded first; for an
     * unknown URL, getAttachmentInfo gives null and this throws NullPointerException.
     */
    public String getAttachmentName(String url) {

        return getAttachmentInfo(url).name;
    }

    /**
     * Returns null when nothing has been loaded for the URL.
     */
    public  LocalFileInfo getLocalResource(String url){
        return getAttachmentInfo(url);
    }

    /**
     * Copies the attachment into a caller-chosen file, and does nothing unless that file is
     * non-null and already exists. The local copy is the source while it is still on disk;
     * otherwise the content streams from the server. Afterwards, the map entry for the id points
     * at the given file.
     */
    public void loadAndStoreResource(String url, File file) throws IOException {
        Long attachmentId = IPServerConnection.parseIdentifier(url);
        if (loadingSet.contains(attachmentId)) {
            throw new IllegalStateException("Attachment " + url + " is already loading");
        }

        LocalAttachment attachment = getAttachmentInfo(url);
        if (file != null) {
            if (file.exists()) {
                String attachmentName;
                InputStream is;
                if (attachment != null && attachment.exists()) {
                    attachmentName = attachment.name;
                    is = new FileInputStream(attachment);
                } else {
                    attachmentName = getAttachmentName(attachmentId);
                    is = new AttachmentInputStream(this, attachmentId);
                }
                FileOutputStream os = null;
                try {
                    loadingSet.add(attachmentId);
                    os = new FileOutputStream(file);
                    CopyUtils.copy(is, os);
                    // Streams are closed before the entry is registered. The finally block closes
                    // them quietly again for the failure path and always clears the loading mark.
                    IOUtils.closeQuietly(is);
                    IOUtils.closeQuietly(os);
                    // The new entry replaces any earlier one for this id and carries over the
                    // known attachment name.
                    LocalAttachment attach = new LocalAttachment(attachmentName, file.getAbsolutePath());
                    attachmentInfoMap.put(attachmentId, attach);
                    attach.resetModified();
                } finally {
                    IOUtils.closeQuietly(is);
                    IOUtils.closeQuietly(os);
                    loadingSet.remove(attachmentId);
                }
            }
        }

    }


    /**
     * Returns the local file for the URL, downloading it first when the id has no entry or its
     * file is gone from disk. A new file goes into the attachments cache folder through
     * createFile, and it is recorded in the map before its modified mark is reset.
     */
    public File loadAndStoreResource(String url) throws IOException {
        Long attachmentId = IPServerConnection.parseIdentifier(url);
        if (loadingSet.contains(attachmentId)) {
            throw new IllegalStateException("Attachment " + url + " is already loading");
        }

        LocalAttachment file = getAttachmentInfo(url);
        if (file == null || !file.exists()) {
            InputStream is = null;
            FileOutputStream os = null;
            try {
                // The id is marked as loading before the server name lookup, so a nested load of
                // the same id throws IllegalStateException instead of writing the file twice.
                loadingSet.add(attachmentId);
                String attachmentName = getAttachmentName(attachmentId);
                file = createFile(attachmentId, attachmentName);
                is = new AttachmentInputStream(this, attachmentId);
                os = new FileOutputStream(file);
                CopyUtils.copy(is, os);
                IOUtils.closeQuietly(is);
                IOUtils.closeQuietly(os);
                attachmentInfoMap.put(attachmentId, file);
                file.resetModified();
            } finally {
                IOUtils.closeQuietly(is);
                IOUtils.closeQuietly(os);
                loadingSet.remove(attachmentId);
            }
        }
        return file;
    }

    /**
     * Requires that the URL was already loaded, since both calls use its map entry; it clears the
     * modified mark and flags the copy as synchronized.
     */
    public void resetAttachmentLastModified(String url) {
        getAttachmentInfo(url).resetModified();
        getAttachmentInfo(url).setSynchronized(true);
    }

    /**
     * Package-visible; the keys are Long attachment ids and the values are LocalAttachment
     * entries.
     */
    Map attachmentInfoMap = new HashMap();
    /**
     * Holds the ids whose copy is in progress; each is removed in a finally block even when
     * copying fails.
     */
    private Set loadingSet = new HashSet();

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AttachmentLoader getInstance() {
        if (Instance == null) {
            Instance = new AttachmentLoader();
        }
        return Instance;
    }

    private static AttachmentLoader Instance = null;

    private AttachmentLoader() {
    }
}
