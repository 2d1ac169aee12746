/*
 * Copies a rectangle of an image into an RGB buffer and writes that buffer as a JPEG file at the
 * given path.
 */
package com.landarel.client.util;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes an area of an image to a JPEG file.
 */
public class JPGEncoder {
    private JPGEncoder() {
    }

    public static void encode(Image image, int x, int y, int width, int height, String path) throws IOException {
        BufferedImage buffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = buffer.createGraphics();
        try {
            // Drawing at (-x, -y) moves the area's corner to the buffer origin; e.g. x=10 puts
            // source column 10 at column 0.
            g.drawImage(image, -x, -y, null);
        }
        finally {
            g.dispose();
        }
        if (!ImageIO.write(buffer, "jpg", new File(path))) {
            throw new IOException("No JPEG writer for " + path);
        }
    }
}
