package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which the phone itself provides: the calls this
 * game makes, done with MIDP 2.0 drawing. Pixels are 16-bit ARGB, 4 bits a channel.
 */
public class DirectGraphics {
    public static final int TYPE_USHORT_4444_ARGB = 4444;

    /** MIDP transforms for 0, 90, 180 and 270 degrees counter-clockwise. */
    private static final int[] ROTATIONS = { Sprite.TRANS_NONE, Sprite.TRANS_ROT270,
            Sprite.TRANS_ROT180, Sprite.TRANS_ROT90 };

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /** manipulation is the counter-clockwise turn in degrees: 0, 90, 180 or 270. */
    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        // Flip bits are not handled, unlike in Nokia's class.
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), ROTATIONS[manipulation / 90 % 4],
                x, y, anchor);
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
        int color = g.getColor();
        // Alpha is dropped, so the fill is opaque, unlike in Nokia's class.
        g.setColor(argbColor & 0xffffff);
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
        g.setColor(color);
    }

    /**
     * Reads the pixels of the image behind this Graphics. MIDP offers no such call, so the host's
     * Graphics is asked for its image by reflection.
     */
    public void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width,
            int height, int format) {
        Image target;
        try {
            target = (Image) g.getClass().getMethod("getImage").invoke(g);
        } catch (Exception e) {
            throw new IllegalArgumentException("no image behind this Graphics");
        }
        int[] argb = new int[width * height];
        target.getRGB(argb, 0, width, x + g.getTranslateX(), y + g.getTranslateY(), width, height);
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            pixels[offset + (i / width) * scanlength + i % width] = (short) ((c >>> 16 & 0xf000)
                    | (c >>> 12 & 0xf00) | (c >>> 8 & 0xf0) | (c >>> 4 & 0xf));
        }
    }

    /** Draws through an RGB image, so the clip and translation apply and off-canvas parts drop. */
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x,
            int y, int width, int height, int manipulation, int format) {
        // format and manipulation are ignored here, where Nokia's class honours both.
        int[] argb = new int[width * height];
        for (int i = 0; i < argb.length; i++) {
            int p = pixels[offset + (i / width) * scanlength + i % width];
            argb[i] = (p & 0xf000) * 0x11000 | (p & 0xf00) * 0x1100 | (p & 0xf0) * 0x110
                    | (p & 0xf) * 0x11;
        }
        g.drawImage(Image.createRGBImage(argb, width, height, transparency), x, y,
                Graphics.TOP | Graphics.LEFT);
    }
}
