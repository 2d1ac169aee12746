/*
 * Shows the about image in an undecorated window centred on screen, with the version and version
 * date painted over it in white. The window is owned by a new hidden Frame and is sized by pack to
 * fit the image. main shows it on its own.
 */
package com.landarel.client.components;

import com.landarel.client.images.Images;
import com.landarel.client.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JWindow;

public class Splash extends JWindow {
    private final static Font VERSION_FONT = new Font("verdana", Font.PLAIN, 10);
    private final static Font DATE_FONT = new Font("verdana", Font.BOLD, 10);
    private Icon icon = Images.getIcon("aboutImage");

    public static void main(final String[] args) {
        new Splash().showSplash();
    }

    public Splash() {
        super(new Frame());
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JLabel(icon), BorderLayout.CENTER);
        pack();
    }

    @Override
    public void paint(final Graphics g) {
        final Graphics offscreenG = g;

        super.paint(offscreenG);
        offscreenG.setColor(Color.white);
        offscreenG.setFont(VERSION_FONT);
        // Fixed pixel positions on the image: the date starts at x 143 and the version at x 220,
        // both on baseline y 194.
        offscreenG.drawString(Utilities.getVersionString(), 220, 194);
        offscreenG.setFont(DATE_FONT);
        offscreenG.drawString(Utilities.getVersionDateString(), 143, 194);
    }

    public void showSplash() {
        setLocationRelativeTo(null);
        setVisible(true);
    }

    @Override
    public void update(final Graphics g) {
        // Calls paint directly and skips the default background clear.
        paint(g);
    }
}
