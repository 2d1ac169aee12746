/*
 * Stand-in for the Alloy look and feel library (com.incors.plaf.alloy), which cannot be had:
 * its tabbed pane UI is the Metal one.
 */
package com.incors.plaf.alloy;

import javax.swing.plaf.metal.MetalTabbedPaneUI;

public class AlloyTabbedPaneUI extends MetalTabbedPaneUI {
}
