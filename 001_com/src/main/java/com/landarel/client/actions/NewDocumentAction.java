/*
 * Action that creates a new document in the tab container from a schema URI. The URI is either
 * fixed at construction or, if none was given, chosen at run time from the schemas flagged for the
 * new-document dialog. A single candidate is used directly; several are offered in a
 * SelectSchemaDialog that is created once and reused. A null URI, from cancelling or from having
 * no candidates, means no document is created.
 */
package com.landarel.client.actions;

import com.landarel.client.TabbedContainer;
import com.landarel.client.dialogs.SelectSchemaDialog;
import com.landarel.client.util.Utilities;
import com.landarel.client.util.persist.PersistentUtils;
import com.landarel.editor.model.SchemaInfo;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class NewDocumentAction extends AbstractAction {
    private TabbedContainer tabContainer;
    /**
     * Null means the schema is chosen each time the action runs.
     */
    private String uri;
    /**
     * Created lazily by getSelectSchemaDialog and kept for later runs.
     */
    private SelectSchemaDialog dialog;
    private JFrame owner;

    public NewDocumentAction(JFrame owner, TabbedContainer tabContainer) {
        this(owner, tabContainer, null);
    }

    public NewDocumentAction(JFrame owner, TabbedContainer tabContainer, String uri) {
        ActionUtils.configureAction(this, "new");
        this.tabContainer = tabContainer;
        this.uri = uri;
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        // If a URI was given at construction, no dialog ever appears; the two-argument constructor
        // leaves the choice to askForSchemaUri.
        String schemaURI = (uri != null) ? uri : askForSchemaUri();
        if(schemaURI != null) {
            PersistentUtils.newDocument(schemaURI, tabContainer);
        }
    }

    private String askForSchemaUri() {
        String schemaURI = null;
        SchemaInfo[] schemaInfos = getSchemaInfos();
        // With zero candidates neither branch runs, so null is returned and nothing is created.
        if(schemaInfos.length == 1) {
            schemaURI = schemaInfos[0].getUri();
        }
        else if(schemaInfos.length > 1) {
            // This local variable shadows the field, but getSelectSchemaDialog returns the cached
            // field instance, so both refer to the same dialog.
            SelectSchemaDialog dialog = getSelectSchemaDialog();
            dialog.setSchemaInfo(schemaInfos);
            dialog.show();
            if(!dialog.wasCanceled()) {
                schemaURI = dialog.getSchemaInfo().getUri();
            }
        }
        return schemaURI;
    }

    private SelectSchemaDialog createSelectSchemaDialog() {
        return new SelectSchemaDialog(owner);
    }

    private SchemaInfo[] getSchemaInfos() {
        // The false argument is passed to Utilities.getSchemaInfos as it stands. Only entries
        // whose isShowInNewDocDialog is true pass the filter, and they keep the source list's
        // order.
        List schemaInfos = Utilities.getSchemaInfos(false);
        List result = new ArrayList();
        Iterator i = schemaInfos.iterator();
        while(i.hasNext()) {
            SchemaInfo schemaInfo = (SchemaInfo)i.next();
            if(schemaInfo.isShowInNewDocDialog()) {
                result.add(schemaInfo);
            }
        }
        return (SchemaInfo[]) result.toArray(new SchemaInfo[result.size()]);
    }


    private SelectSchemaDialog getSelectSchemaDialog() {
        if(dialog == null) {
            dialog = createSelectSchemaDialog();
        }
        return dialog;
    }
}
