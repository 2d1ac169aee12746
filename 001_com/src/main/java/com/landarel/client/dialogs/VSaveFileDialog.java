/*
 * A save-as dialog with a local file chooser and one server file manager in save-document mode,
 * filtered by profile. The server panel listens to its manager's "docName" property, and its
 * checkOK decides whether Save is enabled from the typed name and the current selection.
 * getSelectedDocument turns the manager's state into a Document to save: either the selected
 * document, or a new one named by the typed name. That document is placed in the active folder, or
 * in the user's home directory when no folder is active. setDocumentName pushes a name into both
 * the server manager and the local chooser.
 */
package com.landarel.client.dialogs;

import com.landarel.client.components.ComponentConfigurator;
import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.chooser.IFileManagerPanel;
import com.landarel.client.components.chooser.ServerFileFilters;
import com.landarel.client.components.chooser.VLocalFileChooserPanel;
import com.landarel.client.components.chooser.VServerFileManager;
import com.landarel.client.components.chooser.VServerFileManagerPanel;
import com.landarel.client.serverside.cache.ServerUserCache;
import com.landarel.client.util.ClientRestrictions;
import com.landarel.client.util.ExtFileFilter;
import com.landarel.client.util.Inter;
import com.landarel.entity.Dir;
import com.landarel.entity.Document;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.plaf.basic.BasicFileChooserUI;

import org.jdom.Element;

public class VSaveFileDialog extends VAbstractFileManagerDialog {
    protected static class FileManagerPanel extends VServerFileManagerPanel {
    	final VSaveFileDialog dialog;
	    public FileManagerPanel(VSaveFileDialog dialog, String title, VServerFileManager manager, Class filterClass) {
	        super(title, manager, filterClass);
	        this.dialog = dialog;
	        // Registers the panel for "docName" changes so it is told when the typed document name
	        // changes.
	        manager.addPropertyChangeListener(
	            "docName", this);
	    }

        public void checkDisplayAs(Object[] selectedValues) {}
        public void checkOK(Object[] selectedValue) {
        	// A null selection or more than one entry disables Save. With no selection, the typed
        	// name alone must pass the not-empty check. With one entry, either a passing name or a
        	// selected Document or jdom Element is enough; e.g. a selected Dir with an empty name
        	// gives a disabled Save.
        	if (selectedValue == null || selectedValue.length > 1) {
                okButton.setEnabled(false);
                return;
	        }
            if (selectedValue.length == 0) {
                okButton.setEnabled(ClientRestrictions.getNotEmptyNameRestriction().
                    check(dialog.profileManager.getDocumentName()));
            } else {
                okButton.setEnabled(ClientRestrictions.getNotEmptyNameRestriction().
                    check(dialog.profileManager.getDocumentName()) ||
                    selectedValue[0] instanceof Document || selectedValue[0] instanceof Element);
            }
        }
        
        protected JButton createOKButton() {
            return ComponentFactory.createJButton("button.save");
        }
    }
    
    private static final String TITLE = Inter.get("dialog.title.saveAs");
    
    /**
     * One manager is shared by the server panel, its checkOK (through dialog.profileManager) and
     * getSelectedDocument.
     */
    private VServerFileManager profileManager;
    
    public VSaveFileDialog(Frame owner) {
        super(owner, TITLE);
        
        this.fileChooser = createFileChooser();
        // Created before setPanels so the panel and this dialog hold the same manager instance.
        this.profileManager = createDocumentManager();
        
        setPanels(new IFileManagerPanel[]{
            new VLocalFileChooserPanel(this, LOCAL_FILE_MANAGER_TITLE, fileChooser),
            new FileManagerPanel(this, PROFILE_FILE_MANAGER_TITLE, profileManager, 
               	ServerFileFilters.ProfileFilter.class),
        });
    }
    
    protected VServerFileManager createDocumentManager() {
        return new VServerFileManager(VServerFileManager.SAVE_DOCUMENT_MODE);
    }
    
    protected FileChooser createFileChooser() {
        FileChooser fc = new FileChooser(this, JFileChooser.SAVE_DIALOG);
        fc.setAcceptAllFileFilterUsed(false);
        fc.setFileFilter(ExtFileFilter.getIpadFileFilter());
        String saveText = Inter.get("button.save");
        // The localized label is split into text and mnemonic so the approve button gets both.
        ComponentConfigurator.TextAndMnemonic tm = ComponentConfigurator.getTextAndMnemonic(saveText);
        fc.setApproveButtonText(tm.getText());
        fc.setApproveButtonMnemonic(tm.getMnemonic());
        
        return fc;
    }
    
    public Document getSelectedDocument() {
        Object entity = profileManager.getSelectedValue();
        Document result = null;
        // A selected Document takes precedence over the typed name. If neither a Document is
        // selected nor a valid name is typed, null is returned.
        if (entity instanceof Document) {
            result = (Document)entity;
        } else if (ClientRestrictions.getNotEmptyNameRestriction().
            check(profileManager.getDocumentName())) {
            result = new Document();
            result.setName(profileManager.getDocumentName());
        }
            if (result != null) {
                Dir activeDir = profileManager.getActiveFolder();
                // With no active folder, the parent is a new Dir that carries only the current
                // user's home directory id.
                if (activeDir == null) {
                    activeDir = new Dir();
                    activeDir.setId(ServerUserCache.getUser().getHomeDirId());
                }
                result.setParentDir(activeDir);
            }
        return result;
    }
    
    protected void prepareListeners() {
        super.prepareListeners();
    }
    
    public void setDocumentName(String name) {
        profileManager.setFileName(name);
        // With a Basic UI the name goes into the chooser's own name field; otherwise the active
        // panel is asked to select it.
        if (fileChooser.getUI() instanceof BasicFileChooserUI) {
            ((BasicFileChooserUI)fileChooser.getUI()).setFileName(name);
        } else {
            getPane().getActivePanel().setSelectedFile(name);
        }
    }
    
    public void show() {
        // Rescans so files written since the dialog was last shown appear in the listing.
        fileChooser.rescanCurrentDirectory();
        super.show();
    }
}
