/*
 * Permissions tab of the user editor, built from two resource specs. The constructor loads an
 * editor registry, builds a composite model from it, and renders the model as tabs. It then
 * collects every editor and registers itself as their change listener. Each editor change is
 * re-fired as an "update" property change. setUser, isUpdated and applyUpdates forward to every
 * collected editor in page order.
 */
package com.landarel.tools.usermanager;

import com.landarel.client.util.Resources;
import com.landarel.entity.User;
import com.landarel.view.edit.EditorRegistry;
import com.landarel.view.edit.ICompositeEditorModel;
import com.landarel.view.edit.IEditor;
import com.landarel.view.edit.TabStyleEditorBuilder;
import com.landarel.view.edit.xml.XmlCompositeEditorModel;
import com.landarel.view.edit.xml.XmlEditorRegistry;
import com.landarel.view.permission.edit.AbstractPermissionEditor;
import com.landarel.view.permission.edit.FilesPermissionEditor;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class VPermissionsPanel extends JPanel implements PropertyChangeListener,
    IEditUserDataPanel
{
    private ICompositeEditorModel editorModel;
    /**
     * Flattened editors from all pages, gathered once in the constructor and reused by every
     * method.
     */
    private AbstractPermissionEditor[] editors;
    
    /**
     * Walks the pages in order and appends each page's editors. The cast of the result array
     * requires every editor the model returns to be an AbstractPermissionEditor, or toArray throws
     * ArrayStoreException.
     */
    private static AbstractPermissionEditor[] getEditors(
            ICompositeEditorModel model)
    {
        List result = new ArrayList();
        
        for (int i = 0; i < model.getPageCount(); i++)
        {
            IEditor[] editors = model.getEditors(i);
            for (int k = 0; k < editors.length; k++)
                result.add(editors[k]);
        }
        
        return (AbstractPermissionEditor[])result.toArray(
                new AbstractPermissionEditor[result.size()]);
    }

    public VPermissionsPanel()
    {
        super();

        setLayout(new BorderLayout());
        
        String editorRegistryResourceName = 
            Resources.getFileName(Resources.PERMISSION_EITOR_REGISTRY);
        EditorRegistry editorRegistry = 
            new XmlEditorRegistry(editorRegistryResourceName);
        
        String resourceName = 
            Resources.getFileName(Resources.COMPOSITE_PERMISSION_EITOR_SPEC);
        
        editorModel = new XmlCompositeEditorModel(resourceName, editorRegistry);
        
        add(new TabStyleEditorBuilder().build(editorModel));
        
        // Editors are collected after the tabs are built so they are the same instances shown on
        // screen.
        editors = getEditors(editorModel);
        
        for (int i = 0; i < editors.length; i++)
            editors[i].setChangeListener(this);
    }

    /**
     * Applies the editors in order; an exception from one stops the rest and reaches the caller.
     * Permissions do not change the User object, so null is returned.
     */
    public User applyUpdates() throws Exception
    {
        for (int i = 0; i < editors.length; i++)
            editors[i].apply();
        
        return null;
    }

    public JComponent getComponent()
    {
        return this;
    }
    
    /**
     * Returns the first files editor found, or null if the spec defines none.
     */
    public FilesPermissionEditor getFilePermissionEditor()
    {
        for (int i = 0; i < editors.length; i++)
        {
            if (editors[i] instanceof FilesPermissionEditor)
                return (FilesPermissionEditor)editors[i];
        }
        
        return null;
    }
    
    public String getTitleKey()
    {
        return "tools.usermanager.tab.permissions";
    }
    
    /**
     * True as soon as any one editor reports an edit.
     */
    public boolean isUpdated()
    {
        for (int i = 0; i < editors.length; i++)
        {
            if (editors[i].isEdited())
                return true;
        }
        
        return false;
    }
    
    public void propertyChange(PropertyChangeEvent e)
    {
        if (e.getSource() instanceof AbstractPermissionEditor)
        { 
            // Old and new values are both null, so the event is always fired;
            // PropertyChangeSupport suppresses only equal non-null values.
            firePropertyChange("update", null, null);
        }
    }

    public void setUser(User user)
    {
        for (int i = 0; i < editors.length; i++)
        {
            editors[i].setCurrentUser(user);
        }
    }
}
