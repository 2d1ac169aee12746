/*
 * Stand-in for Apple's Aqua look and feel (apple.laf, Apple JDKs only): the Metal look under the
 * Aqua name, so the project's Aqua classes compile and run on other systems.
 */
package apple.laf;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class AquaLookAndFeel extends MetalLookAndFeel {

    public String getName() {
        return "Aqua";
    }

    public String getID() {
        return "Aqua";
    }

    public String getDescription() {
        return "Aqua look and feel (Metal-based stand-in)";
    }
}
