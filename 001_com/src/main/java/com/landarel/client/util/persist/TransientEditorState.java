/*
 * Provides shared editor-tab state instances for operations still in progress: loading, opening,
 * saving, refreshing and attachment saving. Code matches them by reference.
 */
package com.landarel.client.util.persist;

import com.landarel.client.editor.EditorTab;

public class TransientEditorState extends EditorTab.State {

    public static final EditorTab.State LOADING = new TransientEditorState(
            "loading");

    public static final EditorTab.State OPENING = new TransientEditorState(
            "opening");

    public static final EditorTab.State SAVING = new TransientEditorState(
            "saving");

    public static final EditorTab.State REFRESHING = new TransientEditorState(
            "refreshing");
    
    
    public static final EditorTab.State ATTACHMENT_SAVING = new TransientEditorState(
"saving-attachment");


    public TransientEditorState(String name) {
        super(name);
    }

    /**
     * Uses reference equality, so only these shared instances count, not a new state with the same
     * name. SAVING and ATTACHMENT_SAVING give false.
     */
    public static boolean isOpening(EditorTab.State state) {
        return state == LOADING || state == OPENING
                || state == REFRESHING;
    }
}
