/*
 * String keys for actions on tags, covering adding, editing, copying, cutting, pasting, locking,
 * opening a tag or its parent, and expanding or collapsing all.
 */
package com.landarel.client.editor;

/**
 * Defines names of editor context actions.
 */
public interface EditorContextActionConstants {

    String ADD_TAG_ACTION = "addTagAction";

    String COLLAPSE_ALL_ACTION = "collapseAllAction";    
    
    String COPY_TAG_ACTION = "copyTagAction";
    
    String CUT_TAG_ACTION = "cutTagAction";        
    
    String EDIT_TAG_ACTION = "editTagAction";    
    
    String EXPAND_ALL_ACTION = "expandAllAction";    
    
    /**
     * Two separate keys exist for opening the parent tag and opening the current tag for editing.
     */
    String OPEN_PARENT_TAG_ACTION = "openParentTagAction";    
    
    String OPEN_TAG_FOR_EDIT_ACTION = "openTagForEditAction";    
    
    String PASTE_TAG_ACTION = "pasteTagAction";
    
    String LOCK_TAG_ACTION = "lockTagAction";
}
