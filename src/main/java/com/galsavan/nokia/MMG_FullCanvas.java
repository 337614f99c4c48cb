package com.galsavan.nokia;

import com.galsavan.MMG_MIDlet;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the full-screen pages: keeps the page id, the MIDlet and the canvas size, clears the
 * page to the shared background colour and reports keys to the MIDlet.
 */
public abstract class MMG_FullCanvas extends FullCanvas {

  /**
   * Static, so every page shares one background colour and one label colour.
   */
  public static int backgroundColor = 0<<16|0<<8|0;		// Black.
  /**
   * 255<<16|255<<8|255 = 0xFFFFFF.
   */
  public static int textColor = 255<<16|255<<8|255;		// White, readable on black.

  protected final int screenId;
  protected final MMG_MIDlet midlet;
  protected final int w, h;					// Canvas size.

  public MMG_FullCanvas(int pageId, MMG_MIDlet midlet) {
    this.screenId = pageId;
    this.midlet = midlet;
    // Read once at construction; paint fills these stored values, not the size at the time of
    // painting.
    this.w = getWidth();
    this.h = getHeight();
    }

  public void paint(Graphics g) {
    // Covers the whole page, so anything drawn earlier is gone.
    g.setColor(backgroundColor);
    g.fillRect(0, 0, w, h);
    }

  protected void keyPressed(int keyCode) {
    // Sends -7 as soft button 2 and -6 as soft button 4, like MMG_Text; any other key code is
    // sent as the type.
    this.midlet.handleEvent(this.screenId, keyCode==-7 ? 2 : (keyCode==-6 ? 4 : keyCode), 0);
    }

  }
