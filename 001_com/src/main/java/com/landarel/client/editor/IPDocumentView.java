/*
 * Pairs a document model with the Swing component that displays it.
 */
package com.landarel.client.editor;

import com.landarel.editor.model.IPDocument;

import javax.swing.JComponent;

public interface IPDocumentView {
    
    public IPDocument getIpDocument();
    
    public JComponent getViewComponent();
    
}
