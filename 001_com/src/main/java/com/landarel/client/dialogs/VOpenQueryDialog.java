/*
 * A query-open dialog with two server file managers in open-query mode, one filtered by profile
 * and one by visible users. Open is enabled only when the selection is non-empty and every
 * selected entry is a Query. It also creates a file chooser limited to ipad query files that
 * starts in the queries folder.
 */
package com.landarel.client.dialogs;

import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.chooser.IFileManagerPanel;
import com.landarel.client.components.chooser.ServerFileFilters;
import com.landarel.client.components.chooser.VServerFileManager;
import com.landarel.client.components.chooser.VServerFileManagerPanel;
import com.landarel.client.util.ExtFileFilter;
import com.landarel.client.util.Inter;
import com.landarel.client.util.Resources;
import com.landarel.entity.Query;

import java.awt.Dialog;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;

public class VOpenQueryDialog extends VAbstractFileManagerDialog {
    protected static class FileManagerPanel extends VServerFileManagerPanel {
    	final VOpenQueryDialog dialog;
    	public FileManagerPanel(VOpenQueryDialog dialog, String title, VServerFileManager manager, Class filterClass) {
    	    super(title, manager, filterClass);
    	    this.dialog = dialog;    
    	}

        public void checkDisplayAs(Object[] selectedValues) {}
        /**
         * Empty selection stays disabled; [q, q] ends enabled; [q, doc] is enabled at q, then
         * disabled at doc, and the loop stops.
         */
        public void checkOK(Object[] selectedValue) {
        	okButton.setEnabled(false);
	        for (int i = 0; i < selectedValue.length; i++) {
	        	if ( selectedValue[i] instanceof Query ) {
	        		okButton.setEnabled(true);
	        	}
	        	else {
	        		okButton.setEnabled(false);
	        		break;
	        	}
	        }
        }
        
        protected JButton createOKButton() {
            return ComponentFactory.createJButton("button.open");
        }
    }
    
    private static final String TITLE = Inter.get("dialog.title.openQuery");
    
    /**
     * The owner is a Dialog, so this can be opened on top of another dialog.
     */
    public VOpenQueryDialog(Dialog owner) {
        super(owner, TITLE);
        
        fileChooser = createFileChooser();
        
        setPanels(new IFileManagerPanel[]{
            new FileManagerPanel(this, PROFILE_FILE_MANAGER_TITLE, createDocumentManager(), 
            	ServerFileFilters.ProfileFilter.class),
            new FileManagerPanel(this, GROUPS_FILE_MANAGER_TITLE, createDocumentManager(), 
               	ServerFileFilters.VisibleUsersFilter.class),
        });
    }
    
    protected VServerFileManager createDocumentManager() {
        VServerFileManager manager = new VServerFileManager(VServerFileManager.OPEN_QUERY_MODE);
        return manager;
    }
    
    protected FileChooser createFileChooser() {
        FileChooser jfc = new FileChooser(this, JFileChooser.OPEN_DIALOG);
        jfc.setAcceptAllFileFilterUsed(false);
        // With accept-all turned off, the query filter is the only one available.
        jfc.setFileFilter(ExtFileFilter.getIpadQueryFileFilter());
        // The folder path is resolved through Resources from its QUERIES_FOLDER key.
        jfc.setCurrentDirectory(new File(Resources.getFileName(Resources.QUERIES_FOLDER)));
        jfc.setApproveButtonText(Inter.get("button.open"));
        return jfc;
    }
}
