/*
 * Stand-in for the Smooth look and feel library (smooth.windows), which cannot be had:
 * the Metal look under the Smooth name.
 */
package smooth.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class SmoothLookAndFeel extends MetalLookAndFeel {

    public String getName() {
        return "Smooth";
    }

    public String getID() {
        return "Smooth";
    }

    public String getDescription() {
        return "Smooth look and feel (Metal-based stand-in)";
    }
}
