/*
 * Supplies the editor's text foreground and background colour actions, configured from the
 * "foregroundColor" and "backgroundColor" keys, with a shared localized colour chooser title.
 */
package com.landarel.client.editor.actions;

import com.landarel.client.actions.ActionUtils;
import com.landarel.client.util.Inter;
import com.landarel.html.VisualHTMLEditorKit;

public class ColorActions {
    /**
     * Looked up once when the class loads, then returned by both actions' getColorChooserTitle
     * overrides.
     */
    private static final String COLOR_CHOOSER_TITLE = Inter.get("dialog.title.colorChooser");
    
	public static class TextForegroundAction extends VisualHTMLEditorKit.TextForegroundAction {
	    public TextForegroundAction() {
	        super();
	        ActionUtils.configureAction(this, "foregroundColor");
	    }
	    
	    // override
	    protected String getColorChooserTitle() {
	        return COLOR_CHOOSER_TITLE;
	    }
	}
	
	public static class TextBackgroundAction extends VisualHTMLEditorKit.TextBackgroundAction {
	    public TextBackgroundAction() {
	        super();
	        ActionUtils.configureAction(this, "backgroundColor");
	    }
	    
	    // override
	    protected String getColorChooserTitle() {
	        return COLOR_CHOOSER_TITLE;
	    }
	}
}
