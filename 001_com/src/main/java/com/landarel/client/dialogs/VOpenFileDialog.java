/*
 * A file-open dialog that offers a local file chooser plus two server file managers in
 * open-document mode, one filtered by profile and one by visible users. In the server panels, Open
 * is enabled only when at least one entry is selected and none is a directory. An extra
 * open-in-portal button is enabled for exactly one selected entry; pressing it closes the dialog
 * and records MODAL_RESULT_OPEN_IN_PORTAL in the dialog's modalResult. The constructor creates
 * fileChooser before setPanels because the local panel is given that chooser.
 */
package com.landarel.client.dialogs;

import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.chooser.IFileManagerPanel;
import com.landarel.client.components.chooser.ServerFileFilters;
import com.landarel.client.components.chooser.VLocalFileChooserPanel;
import com.landarel.client.components.chooser.VServerFileManager;
import com.landarel.client.components.chooser.VServerFileManagerPanel;
import com.landarel.client.util.ExtFileFilter;
import com.landarel.client.util.Inter;
import com.landarel.entity.Dir;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;

public class VOpenFileDialog extends VAbstractFileManagerDialog {
    protected static class FileManagerPanel extends VServerFileManagerPanel {
    	/**
    	 * Back-reference used by the portal button to close the dialog and set its result.
    	 */
    	final VOpenFileDialog dialog;
    	public FileManagerPanel(VOpenFileDialog dialog, String title, VServerFileManager manager, Class filterClass) {
    	    super(title, manager, filterClass);
    	    this.dialog = dialog;    
    	}
    	
    	private JButton openPortalButton;

        public void checkDisplayAs(Object[] selectedValues) {}
        
        /**
         * Starts disabled, so an empty selection stays disabled; [doc, doc] ends enabled; [doc,
         * dir] is enabled at the doc, then disabled and the loop stops at the dir.
         */
        public void checkOK(Object[] selectedFiles) {
        	okButton.setEnabled(false);
	        for (int i = 0; i < selectedFiles.length; i++) {
	        	if ( selectedFiles[i] instanceof Dir ) {
	        		okButton.setEnabled(false);
	        		break;
	        	}
	        	else {
	        		okButton.setEnabled(true);
	        	}
	        }
	        checkOpenPortal(selectedFiles);
        }
        
        private void checkOpenPortal(Object[] selectedFiles) {
        	// Enabled for exactly one selected entry of any kind, directories included.
        	openPortalButton.setEnabled(selectedFiles.length == 1);
        }
        
        protected void createButtons() {
            super.createButtons();
            openPortalButton = createOpenPortalButton();
        }
        
        protected JButton createOKButton() {
            return ComponentFactory.createJButton("button.open");
        }
        
        protected JButton createOpenPortalButton() {
            JButton openPortalButton = ComponentFactory.createJButton("button.openPortal");
            openPortalButton.setEnabled(false);
            openPortalButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	dialog.close();
                	// Assigned after close(), so this value replaces any result that close()
                	// itself may record.
                	dialog.modalResult = MODAL_RESULT_OPEN_IN_PORTAL;
                }
            });
            return openPortalButton;
        }
        
        
    	protected JButton[] getButtons() {
            // Fixes the button order as Open, Open in portal, Cancel.
            return new JButton[] {
                okButton, openPortalButton, cancelButton
            };
        }
    }
    
    private static final String TITLE = Inter.get("dialog.docChooser.title.open");
    
    /**
     *  constant representing modal result
     */
    public static final int MODAL_RESULT_OPEN_IN_PORTAL = 101;
        
    public VOpenFileDialog(Frame owner) {
        super(owner, TITLE);
        
        fileChooser = createFileChooser();
        
        // Each server panel gets its own manager from createDocumentManager rather than sharing
        // one.
        setPanels(new IFileManagerPanel[]{
            new VLocalFileChooserPanel(this, LOCAL_FILE_MANAGER_TITLE, fileChooser),
            new FileManagerPanel(this, PROFILE_FILE_MANAGER_TITLE, createDocumentManager(), 
            	ServerFileFilters.ProfileFilter.class),
            new FileManagerPanel(this, GROUPS_FILE_MANAGER_TITLE, createDocumentManager(), 
               	ServerFileFilters.VisibleUsersFilter.class),
        });
    }
    
    protected VServerFileManager createDocumentManager() {
        return new VServerFileManager(VServerFileManager.OPEN_DOCUMENT_MODE);
    }
    
    protected FileChooser createFileChooser() {
        FileChooser fc = new FileChooser(this, JFileChooser.OPEN_DIALOG);
        // With the accept-all filter off, only the two ipad filters can be chosen.
        fc.setAcceptAllFileFilterUsed(false);
        fc.addChoosableFileFilter(ExtFileFilter.getIpadQueryFileFilter());
        fc.addChoosableFileFilter(ExtFileFilter.getIpadFileFilter());
        fc.setApproveButtonText(Inter.get("button.open"));
        return fc;
    }
    
    public void show() {

        // Re-setting the same directory directly may not count as a change; going through null
        // first forces a real directory switch, so the listing is reloaded before the dialog
        // appears.
        File dir = fileChooser.getCurrentDirectory();
        fileChooser.setCurrentDirectory(null);
        fileChooser.setCurrentDirectory(dir);

        super.show();
    }
}
