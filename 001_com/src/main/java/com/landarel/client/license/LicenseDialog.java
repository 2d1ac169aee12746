/*
 * Shows the license text in a modal dialog centred on its owner, with accept and decline buttons
 * built from resource keys and a LicensePanel with a 5-pixel empty border as its main panel.
 */
package com.landarel.client.license;

import com.landarel.client.components.ComponentFactory;
import com.landarel.client.components.OKCancelDialog;
import com.landarel.client.util.Inter;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;

public class LicenseDialog extends OKCancelDialog
{
   private static final String TITLE = Inter.get("dialog.title.license");

   public LicenseDialog(Frame owner)
   {
      super(owner, TITLE, true);
      // The preferred size is set on the root pane before pack(), so pack() sizes the window
      // around 640x480. Centring comes after pack because it needs the final size.
      getRootPane().setPreferredSize(new Dimension(640, 480));
      pack();
      setLocationRelativeTo(getOwner());
   }

   protected JButton createCancelButton()
   {
      return ComponentFactory.createJButton("dialog.license.button.decline");
   }

   protected JComponent createMainPanel()
   {
      JComponent p = new LicensePanel();
      p.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      return p;
   }

   protected JButton createOKButton()
   {
      return ComponentFactory.createJButton("dialog.license.button.accept");
   }
}
