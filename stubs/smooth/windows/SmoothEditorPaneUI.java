/*
 * Stand-in for the Smooth look and feel library (smooth.windows), which cannot be had:
 * its editor pane UI is the basic one.
 */
package smooth.windows;

import javax.swing.plaf.basic.BasicEditorPaneUI;

public class SmoothEditorPaneUI extends BasicEditorPaneUI {
}
