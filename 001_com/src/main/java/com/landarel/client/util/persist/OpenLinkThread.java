/*
 * Opens an entity's link in the default external application off the event thread. A link entity
 * supplies its URL and any other openable entity supplies its link. A relative address is joined
 * to the document base, and the result goes with the entity's type to ExternalApplicationService.
 * IOExceptions are shown as a cannot-open-link error.
 */
package com.landarel.client.util.persist;

import com.landarel.client.editor.util.EditorUtils;
import com.landarel.client.util.ExternalApplicationService;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.editor.model.LinkTextEntity;
import com.landarel.editor.model.OpenableTextEntity;

import java.awt.Component;
import java.io.IOException;
import java.net.URL;

/**
 * <p>This helper class opens link in external application.</p> 
 */
final class OpenLinkThread extends Thread {
    private final OpenableTextEntity entity;
    private final Component comp;

    OpenLinkThread(final OpenableTextEntity entity, final Component comp) {
        this.entity = entity;
        this.comp = comp;
    }


    public void run() {
        try {
            String url;
            if (entity instanceof LinkTextEntity) {
            	url = ((LinkTextEntity) entity).getURL();
            } else {
            	url = entity.getLink();
            }                    
            if (AttachmentUtils.isRelativeUrl(url)) {
            	URL docBase = EditorUtils.getDocumentBase(
                        entity.getIPadDocument());
                                
            	// For example, base file:/docs/a with link img/b.png becomes
            	// file:/docs/a/img/b.png. A malformed result throws MalformedURLException, an
            	// IOException, and takes the error path.
            	url = (new URL(docBase.toString() + "/" + url)).toString();
            }
            ExternalApplicationService.getInstance().openUrlDefault(
            		comp, entity.getType(), url);
        } catch (IOException ex) {
            GuiUtils.showErrorMessage(comp, "error.cannotOpenLink", ex);
        }
    }
}
