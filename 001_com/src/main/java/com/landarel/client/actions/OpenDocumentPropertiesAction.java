/*
 * Action that shows the file properties dialog for the source file of the document in the current
 * tab.
 */
package com.landarel.client.actions;

import com.landarel.client.TabbedContainer;
import com.landarel.client.dialogs.FilePropertiesDialog;
import com.landarel.client.editor.EditorTab;
import com.landarel.entity.IFileEntity;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class OpenDocumentPropertiesAction extends AbstractAction {
    private JFrame owner;
    private TabbedContainer tabContainer;

    public OpenDocumentPropertiesAction(JFrame owner, TabbedContainer container) {
        ActionUtils.configureAction(this, "share");
        this.owner = owner;
        this.tabContainer = container;
    }

    public void actionPerformed(ActionEvent e) {
        // The current tab is cast to EditorTab and its source file to IFileEntity with no type
        // check. Any other kind of tab or source file makes the cast throw ClassCastException.
        IFileEntity entity = (IFileEntity) ((EditorTab) tabContainer.getCurrentTab()).getFilePresentation().getSourceFile();
        new FilePropertiesDialog(owner, entity).show();
    }
}
