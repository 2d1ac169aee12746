package com.landarel.view.file;

import com.landarel.client.images.Images;
import com.landarel.client.util.Inter;
import com.landarel.editor.model.LocalSchemasRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class LocalFilePresentation implements IFilePresentation {
    private File file;
    private boolean isNew;
    private String typeUri;

    public LocalFilePresentation(File file, String typeUri, boolean isNew) {
        this.file = file;
        this.typeUri = typeUri;
        this.isNew = isNew;        
    }

    public String getCodeName() {
    	return "";
    }
    
    public String getDescription() {
		List titles = new ArrayList();
		List values = new ArrayList();
		if (getTypeUri() != null && LocalSchemasRegistry.getInstance().getSchemaInfo(getTypeUri()) != null) {
			titles.add(Inter.get("file.description.type"));
			values.add(LocalSchemasRegistry.getInstance().getSchemaInfo(getTypeUri()).getName());
		}
		if (!isNew()) {
			titles.add(Inter.get("file.description.path"));
			values.add(file.getAbsolutePath());
		}
		return FilePresentationUtils.generateToolTipText((String[])titles.toArray(new String[titles.size()]), (String[])values.toArray(new String[values.size()]));
    }
    
    public Icon getIcon() {
        return Images.getIcon("iconText");
    }

    public Object getSourceFile() {
        return file;
    }

    public String getTitle() {
        return file.getName();
    }

    public String getTypeUri() {
        return typeUri;
    }

    /**
     * Gets if the file is new (was not saved yet)
     * @return if the file is new (was not saved yet)
     */
    public boolean isNew() {
        return isNew;
    }

    /**
     * Sets if the file is new
     * @param isNew if the file is new
     */
    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * Sets file type URI
     * @param typeUri the desired file type uri for this file.
     */
    public void setTypeUri(String typeUri) {
        this.typeUri = typeUri;
    }
}
