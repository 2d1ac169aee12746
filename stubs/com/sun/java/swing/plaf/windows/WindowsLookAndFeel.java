/*
 * Stand-in for the JDK's Windows look and feel (com.sun.java.swing.plaf.windows.WindowsLookAndFeel),
 * which Linux JDKs lack: the Metal look under the Windows name. Build on Linux only; on a Windows
 * JDK the real class is in module java.desktop.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class WindowsLookAndFeel extends MetalLookAndFeel {

    public String getName() {
        return "Windows";
    }

    public String getID() {
        return "Windows";
    }

    public String getDescription() {
        return "Windows look and feel (Metal-based stand-in)";
    }
}
