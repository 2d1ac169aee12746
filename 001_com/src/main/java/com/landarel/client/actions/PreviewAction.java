/*
 * Print-preview variant of PrintAction. It reuses the whole HTML export path and overrides only
 * the final step, building the PrintWorker with the true flag instead of the no-argument
 * constructor.
 */
package com.landarel.client.actions;

import com.landarel.client.TabbedContainer;
import com.landarel.client.util.print.PrintWorker;

import javax.swing.JFrame;

public class PreviewAction extends PrintAction {
    public PreviewAction(JFrame owner, TabbedContainer tabbedContainer) {
        super(owner, tabbedContainer);
        ActionUtils.configureAction(this, "printPreview");
    }

    protected void printHtml(String fileName, JFrame owner) {
        PrintWorker pw = new PrintWorker(true);
        pw.print(fileName, owner);
    }
}
