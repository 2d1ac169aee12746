/*
 * Stand-in for the Alloy look and feel library (com.incors.plaf.alloy), which cannot be had:
 * its editor pane UI is the basic one.
 */
package com.incors.plaf.alloy;

import javax.swing.plaf.basic.BasicEditorPaneUI;

public class AlloyEditorPaneUI extends BasicEditorPaneUI {
}
