package com.galsavan.nokia;

import com.galsavan.MMG_MIDlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows a centred heading line, then small-font lines that scroll up and down.
 */
public class MMG_Instructions extends MMG_Text {

  // Scroll offset.
  int scrollOffset = 0;
  /**
   * Set by paint(), so scroll() depends on the last paint having run.
   */
  int visibleEnd = 0;			// Index of last visible item.
  int spare = 0;

  Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  public MMG_Instructions(int pageId, Object[] items, Image titleImage,
	MMG_MIDlet midlet) {
    super(pageId, items, titleImage, midlet);
    scrollOffset = 0;
    visibleEnd = 0;
    }

  // Overrides.
  public final void paint(Graphics g) {
    final int y0 = 10;
    g.setColor(backgroundColor);
    g.fillRect(0, 0, w, h);
    g.setColor(super.textColor);
    g.setFont(font);
    // Softkey labels.
    g.drawString(this.rightLabel, this.w - this.font.stringWidth(this.rightLabel) - 10,
	this.h - this.font.getHeight(), 0);
    // Page title.
    g.drawImage(this.titleImage, this.centerX, 0, Graphics.HCENTER|Graphics.TOP);
    int y = this.firstLineY;
    // Item 0.
    if (scrollOffset == 0) {
      g.drawString((String)items[0], this.centerX, this.firstLineY, Graphics.HCENTER|Graphics.TOP);
      // The heading takes up one line of room only while it is shown.
      y += font.getHeight()+2;
      }
    g.setFont(smallFont);
    // Offsets 0 and 1 both start the body at item 1. With offset 0 the heading is also shown.
    int i = scrollOffset == 0 ? 1 : scrollOffset;		// Select next item if first is visible.
    for (; i < items.length; i++) {
      g.drawString((String)items[i], 0, y, 0);
      y += smallFont.getHeight()+1;
      // Stops before the next line would reach into the softkey row at the bottom.
      if (y+smallFont.getHeight() > h-font.getHeight()) break;		// Lowest point to draw for reasonably visible item.
      }
    // Equals items.length when every remaining line fitted, or the last index when the last line
    // was the one to fill the page; either stops further scrolling down.
    visibleEnd = i;
    }

  protected final void keyPressed(int keyCode) { 
    int softButton;
    switch (keyCode) {
      case -7:
      case -6:
	softButton = (keyCode==-6 ? 4 : 2);
	super.midlet.handleEvent(super.screenId, softButton, 0);
	break;
      case -1:			// Up arrow.
	scroll(true);
	repaint();
	break;
      case -2:			// Down arrow.
	scroll(false);
	repaint();
	break;
      default: break;
      }
    }

  /*
   * Note: the 0th item is only drawn (in the 1st line) while the
   * scroll offset is 0.
   */
  protected final void scroll(boolean up) {
    if (up) {
	if (scrollOffset > 0) scrollOffset--;
    } else {
      // Scrolls down only while some item was cut off on the last paint.
      if (visibleEnd < super.items.length - 1) scrollOffset++;
      }
    }

  }
