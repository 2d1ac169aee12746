package com.landarel.editor.model;

import java.util.Map;

public class SchemaInfo {

    public final static int SEMANTIC_SCHEMA = 0;
    public final static int FORMAT_SCHEMA = 1;

    public final static int EDIT_VIEW_MODE = 0;
    public final static int SHORT_VIEW_MODE = 1;
    public final static int NO_TAG_VIEW_MODE = 2;
    public final static int PLAIN_VIEW_MODE = 3;

    public final static int DEFAULT_VIEW_MODE = SHORT_VIEW_MODE;

    private int schemaType;
    private boolean showInNewDocDialog;
    private int viewMode;

    private String name;
    private String description;
    private String uri;
    private String prefix;
    private String schemaLocation;
    private String autoinsertionLocation;
    private String descriptionLocation;
    private Map nodeMap;
    private String newDocumentLocation;
    private String formatTemplateLocation;
    private String treeTemplateLocation;


    public SchemaInfo(String name, String description, String uri, String prefix) {
        schemaType = SEMANTIC_SCHEMA;
        showInNewDocDialog = false;
        viewMode = DEFAULT_VIEW_MODE;
        this.name = name;
        this.description = description;
        this.uri = uri;
        this.prefix = prefix;
    }

    /**
     * @return Returns the autoinsertionLocation.
     */
    public String getAutoinsertionLocation() {
        return autoinsertionLocation;
    }
    /**
     * @return Returns the description.
     */
    public String getDescription() {
        return description;
    }
    /**
     * @return Returns the descriptionLocation.
     */
    public String getDescriptionLocation() {
        return descriptionLocation;
    }

    /**
     * @return Returns the formatTemplateLocation.
     */
    public String getFormatTemplateLocation() {
        return formatTemplateLocation;
    }

    /**
     * @return Returns the name.
     */
    public String getName() {
        return name;
    }

    /**
     * @return Returns the newDocumentLocation.
     */
    public String getNewDocumentLocation() {
        return newDocumentLocation;
    }

    /**
     * @return Returns the nodeMap.
     */
    public Map getNodeMap() {
        return nodeMap;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * @return Returns the schemaLocation.
     */
    public String getSchemaLocation() {
        return schemaLocation;
    }

    /**
     * @return Returns the schemaType.
     */
    public int getSchemaType() {
        return schemaType;
    }

    /**
     * @return Returns the treeTemplateLocation.
     */
    public String getTreeTemplateLocation() {
        return treeTemplateLocation;
    }

    /**
     * @return Returns the uri.
     */
    public String getUri() {
        return uri;
    }

    /**
     * @return Returns the viewMode.
     */
    public int getViewMode() {
        return viewMode;
    }

    public boolean isShowInNewDocDialog() {
        return showInNewDocDialog;
    }

    /**
     * @param autoinsertioonLocation The autoinsertioonLocation to set.
     */
    public void setAutoinsertioonLocation(String autoinsertioonLocation) {
        this.autoinsertionLocation = autoinsertioonLocation;
    }

    /**
     * @param descriptionLocation The descriptionLocation to set.
     */
    public void setDescriptionLocation(String descriptionLocation) {
        this.descriptionLocation = descriptionLocation;
    }

    /**
     * @param formatTemplateLocation The formatTemplateLocation to set.
     */
    public void setFormatTemplateLocation(String formatTemplateLocation) {
        this.formatTemplateLocation = formatTemplateLocation;
    }

    /**
     * @param newDocumentLocation The newDocumentLocation to set.
     */
    public void setNewDocumentLocation(String newDocumentLocation) {
        this.newDocumentLocation = newDocumentLocation;
    }

    /**
     * @param nodeMap The nodeMap to set.
     */
    public void setNodeMap(Map nodeMap) {
        this.nodeMap = nodeMap;
    }

    /**
     * @param schemaLocation The schemaLocation to set.
     */
    public void setSchemaLocation(String schemaLocation) {
        this.schemaLocation = schemaLocation;
    }

    /**
     * @param schemaType The schemaType to set.
     */
    public void setSchemaType(int schemaType) {
        this.schemaType = schemaType;
    }

    public void setShowInNewDocDialog(boolean showInNewDocDialog) {
        this.showInNewDocDialog = showInNewDocDialog;
    }

    /**
     * @param treeTemplateLocation The treeTemplateLocation to set.
     */
    public void setTreeTemplateLocation(String treeTemplateLocation) {
        this.treeTemplateLocation = treeTemplateLocation;
    }

    /**
     * @param viewMode The viewMode to set.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

}
