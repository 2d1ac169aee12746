/*
 * Holds two `VFileGrantingPanel` tabs, one for read and one for write permission on a single file.
 * Only the first tab is loaded right away; other tabs load when selected if `isEdited` reports
 * them unloaded. `apply` applies every tab and ORs their results, and `update` reloads the
 * selected tab and unloads the others so they reload lazily.
 */
package com.landarel.view.file;

import com.landarel.client.util.Inter;
import com.landarel.entity.IFileEntity;
import com.landarel.entity.permission.ReadEntityPermission;
import com.landarel.entity.permission.WriteEntityPermission;
import com.landarel.view.edit.IEditor;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class VPermissionTabbedPane extends JTabbedPane {

	IEditor[] panels;
	IFileEntity entity;

	
public VPermissionTabbedPane (IFileEntity entity)
{
	super();
	this.entity=entity;
	
    prepare ();	
}

protected void prepare ()
{
    // The tab titles line up by index with the panels created below.
    String[] names = {Inter.get ("panel.permissions.column.read"),
                      Inter.get ("panel.permissions.column.write")};
    
    panels = new IEditor[] {new VFileGrantingPanel(entity, ReadEntityPermission.class), 
    						new VFileGrantingPanel(entity ,WriteEntityPermission.class)};
    getModel ().addChangeListener (new ChangeListener () {
        public void stateChanged (ChangeEvent e)
        {
            // if IEditor isn't edited then initialize it by null
            if (!panels[getSelectedIndex ()].isEdited ())
                panels[getSelectedIndex ()].initialize (null);
        }
    });
    // initialize first panel
    panels[0].initialize (null);
    // add all panels
    for (int i = 0; i < panels.length; i++)
        addTab (names[i], panels[i].getEditorComponent ());

}



public boolean apply ()
{
    boolean result = false;
    for (int i = 0; i < panels.length; i++) 
    {
    	try {
        // The non-short-circuit `|=` makes sure every panel is applied even after one returns
        // true; an exception from one panel is dropped and the loop goes on.
        result |= panels[i].apply ();
    	} catch (Exception e) {}
    }
    return result;
}


public void update ()
{

    ((VFileGrantingPanel)panels[getSelectedIndex ()]).update(); 
    for (int i = 0; i < panels.length; i++) 
    {
    	try {
    		
    		// Setting `users` to null makes `isEdited` false, so the selection listener reloads
    		// that tab when it is next shown.
    		if (i != getSelectedIndex())
    			((VFileGrantingPanel)panels[i]).users=null;
    	} catch (Exception e) {}
    }

}
	

}
