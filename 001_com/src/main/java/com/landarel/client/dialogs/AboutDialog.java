/*
 * A modal about box that shows an image with version text painted over it, and closes on any mouse
 * press. prepare sizes the dialog to the image and centres it on the owner. paint runs the normal
 * painting first and then draws the version and date strings at fixed pixel positions, so the text
 * sits on top of the image.
 */
package com.landarel.client.dialogs;

import com.landarel.client.images.Images;
import com.landarel.client.util.Inter;
import com.landarel.client.util.Utilities;
import com.landarel.components.ClosableDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class AboutDialog extends ClosableDialog {
  
  private static final String TITLE = Inter.get("dialog.title.about");
  
  public AboutDialog(JFrame our_frame) {
    super(our_frame, TITLE, true);
  }

  @Override
  public void paint(Graphics g) {
    super.paint(g);
    g.setFont(new Font("verdana", Font.PLAIN, 10));
    g.setColor(Color.white);
    // The coordinates are fixed relative to the image. The date at x 153 and the version at x 230
    // share baseline 222, so replacing the image means moving them.
    g.drawString(Utilities.getVersionString(), 230, 222);
    g.setFont(new Font("verdana", Font.BOLD, 10));
    g.drawString(Utilities.getVersionDateString(), 153, 222);
  }
  
  @Override
  protected void prepare() {
    super.prepare();
    // The dialog is not resizable so that the fixed text positions stay aligned with the image.
    setResizable(false);
    JLabel imageLabel = new JLabel(Images.getIcon("aboutImage"), SwingConstants.CENTER);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(imageLabel, BorderLayout.CENTER);

    // pack sizes the dialog to the image label before centring, because setLocationRelativeTo uses
    // the current size.
    pack();
    setLocationRelativeTo(getOwner());    
  }

  @Override
  protected void prepareListeners() {
    super.prepareListeners();
    
    addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        close();
      }
    });
  }
}
