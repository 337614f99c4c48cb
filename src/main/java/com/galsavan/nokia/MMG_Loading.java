/*
 * Draws a splash page with a logo, a caption and an animated progress bar in which a
 * semi-transparent gradient strip slides left to right across a 160 px track. startAnimation
 * launches a thread that, about every 16 ms, shifts the strip and blocks until the frame is
 * painted; stopAnimation ends that loop by clearing the thread reference it checks. The strip
 * pixels are built once in the constructor in Nokia 4444 ARGB form.
 */
package com.galsavan.nokia;

import com.galsavan.MMG_MIDlet;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MMG_Loading extends MMG_FullCanvas implements Runnable {

  // Basic page info.
  protected String label = "Loading";
  protected Image logoImage;
  protected final int logoWidth, logoHeight;
  protected int centerX;
  protected int labelY;

  Thread animThread = null;
  Image barImage;
  short[] barPixels;
  int barOffset;

  protected Font labelFont;


  public MMG_Loading(int pageId, String label, Image logoImage,
	MMG_MIDlet midlet) {
    super(pageId, midlet);
    this.label = label;
    this.logoImage = logoImage;
    this.logoWidth = this.logoImage.getWidth();
    this.logoHeight = this.logoImage.getHeight();
    this.centerX = this.w/2;
    this.labelY = this.logoHeight + 7;
    labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    // Initialize image for status bar.
    barImage = Image.createImage(64, 8);
    Graphics g = barImage.getGraphics();
    g.setColor(0,0xee,0xff);				// Light blue.
    g.fillRect(0, 0, 64, 8);
    barPixels = this.extractPixels(barImage);		// Pixel data for bar.
    // Gradient to look a little nicer.
    short alphaChunk;
    // Alpha rises by one every 4 columns of each 64 px row: subtracting 0xf<<12 removes the full
    // alpha nibble and the chunk adds column/4, so column 20 ends with alpha 5 of 15.
    for (int i = 0; i < barPixels.length; i++) {
      alphaChunk = (short)(((i%64)/4)*(1<<12));		// 4 bits per channel.
      barPixels[i] -= (0xf<<12);
      barPixels[i] += alphaChunk;
      }
    // Starts the strip just left of the track: -56 + 64 = 8, the track's left edge.
    barOffset = -56;
    }


  private final short[] extractPixels(Image image) {
    int w = image.getWidth(), h = image.getHeight();
    Graphics g = Image.createImage(w, h).getGraphics();
    g.drawImage(image, 0, 0, 0);
    short[] pixels = new short[w*h];
    DirectUtils.getDirectGraphics(g).getPixels(pixels, 0, w, 0, 0, w, h, DirectGraphics.TYPE_USHORT_4444_ARGB);
    return pixels;
    }

  public final void startAnimation() {
    animThread = new Thread(this);
    animThread.start();
    }

  public final void stopAnimation() {
    animThread = null;
    }

  public final void run() {
    // The loop exits once stopAnimation or a new startAnimation replaces animThread.
    while (Thread.currentThread() == animThread) {
      try {
	synchronized (this) {
	  wait(16);
	  advanceAnimation();
	  repaint();				// Requests a repaint event.
	  serviceRepaints();			// Block until 'paint()' has been called.
	  }
       } catch (InterruptedException ie) {}
      }
    }

  private final void advanceAnimation() {
    barOffset += 2;
    // The strip travels from -56 to 168, the track's right edge (8 + 160), in steps of 2 px, then
    // restarts.
    if (barOffset > 168) barOffset = -56;
    }

  public final void paint(Graphics g) {
    super.paint(g);
    g.drawImage(logoImage, centerX, 0, Graphics.HCENTER|Graphics.TOP);
    // Progress text.
    g.setColor(super.textColor);
    g.setFont(labelFont);
    g.drawString(label, centerX, labelY, Graphics.HCENTER|Graphics.TOP);
    // Bar initialization.
    final int tabX = 8, h = 8, w = 160-h;
    final int topY = labelY + labelFont.getHeight() + tabX;
    // Bar background.
    g.setClip(tabX, topY, w+h, 20);
    g.setColor(backgroundColor);
    g.fillRect(0, labelY+labelFont.getHeight(), this.w, this.h);
    // Bar border and semi-transparent (moving wave) interior.
    g.setColor(0,0x66,0xff);
    g.fillRect(tabX, topY, w+h, h);
    DirectUtils.getDirectGraphics(g).drawPixels(barPixels, true,
	0, 64, barOffset, topY, 64, h, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
    g.setColor(0,0,0);
    g.drawRect(tabX, topY, w+h-1, h-1);
    }

  }
