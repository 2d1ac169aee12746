/*
 * Sends a document's content to the server off the event thread, then attaches the listed
 * attachments to the saved document. The save root gets the server's root element id when its own
 * id is 0, the performer processes the saved nodes, and success is reported. Any exception is
 * shown as a save error naming the document and reported as a failed save.
 */
package com.landarel.client.util.persist;

import com.landarel.client.serverside.services.DocumentService;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.editor.model.IPDocument;
import com.landarel.editor.model.TagNode;
import com.landarel.entity.Document;
import com.landarel.entity.SavedDocumentInfo;

import java.awt.Window;
import java.util.List;

final class SaveDocumentThread
    extends Thread
{

    public void run()
    {
        try
        {
            SavedDocumentInfo savedDocumentInfo = DocumentService.saveXMLDocument(saver.getServerDocument(), content);
            Document doc = savedDocumentInfo.getDocument();
            parent.attach(attachmentList, doc);
            IPDocument srcDoc = saver.getTab().getIpDocument();
            // Blocking keeps the id and node updates from firing document events. The finally
            // turns events back on even when processing throws.
            srcDoc.setBlockEvents(true);
            try
            {
                TagNode rootToSave = saver.getRootToSave();
                if(rootToSave.getId() == 0L)
                    rootToSave.setId(doc.getRootElementId());
                parent.processPostSaveNode(rootToSave, savedDocumentInfo);
            }
            finally
            {
                srcDoc.setBlockEvents(false);
            }
            parent.notifySaved(saver.getTab(), doc);
        }
        catch(Exception e)
        {
            GuiUtils.showErrorMessage(owner, "error.saveDocument", new String[] {
                saver.getServerDocument().getName()
            });
            parent.notifySaved(saver.getTab(), false);
        }
    }

    final SaveToServerPerformer parent;
    private final SaveToServerPerformer.IDocumentSaver saver;
    private final String content;
    private final List attachmentList;
    private final Window owner;

    SaveDocumentThread(SaveToServerPerformer parent, SaveToServerPerformer.IDocumentSaver saver,
            String content, List attachmentList, Window owner)
    {
        this.parent = parent;
        this.saver = saver;
        this.content = content;
        this.attachmentList = attachmentList;
        this.owner = owner;
    }
}
