/*
 * Stand-in for the Smooth look and feel library (smooth.windows), which cannot be had:
 * its tabbed pane UI is the Metal one.
 */
package smooth.windows;

import javax.swing.plaf.metal.MetalTabbedPaneUI;

public class SmoothTabbedPaneUI extends MetalTabbedPaneUI {
}
