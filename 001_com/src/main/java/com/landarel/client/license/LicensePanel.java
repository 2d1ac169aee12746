/*
 * Builds a panel with a caption label above a read-only, scrollable editor pane that loads the
 * HTML resource Disclamer.html.
 */
package com.landarel.client.license;

import com.landarel.client.components.ComponentFactory;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class LicensePanel extends JPanel
{
   public LicensePanel()
   {
      prepare();
   }

   protected void prepare()
   {
      setLayout(new BorderLayout(5, 5));

      JLabel label = ComponentFactory.createJLabel("panel.license.label");
      JEditorPane textArea = new JEditorPane();
      try
      {
         // getResource resolves the name relative to this class's package. If setPage throws an
         // IOException, the trace is printed and the pane is still added, empty.
         URL url = LicensePanel.class.getResource("Disclamer.html");
         textArea.setPage(url);
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }

      textArea.setEditable(false);
      add(label, BorderLayout.NORTH);
      add(new JScrollPane(textArea), BorderLayout.CENTER);
   }
}
