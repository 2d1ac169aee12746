package com.landarel.html;

/**
 * Marker interface shared by the action constant interfaces of the editors built on
 * {@link VisualHTMLEditorKit}.
 */
public interface VisualHTMLActionConstants {
}
