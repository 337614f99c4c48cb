/*
 * Supplies the shared frame for selectable list pages: it clears the screen, draws the centred
 * title image and both softkey labels, and holds the selected index that subclasses move and draw.
 * Subclasses call this paint first, then draw their items over it.
 */
package com.galsavan.nokia;

import com.galsavan.MMG_MIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class MMG_List extends MMG_Text {

  protected String leftLabel = "Select";			// Default label for left softkey.
  public static int highlightColor = 13395558;

  protected int selectedIndex = 0;

  boolean enabled = true;

  public MMG_List(int pageId, Object[] items, Image titleImage,
	MMG_MIDlet midlet) {
    super(pageId, items, titleImage, midlet);
    }

  // Base overrides.
  public void paint(Graphics g) {
    g.setFont(this.font);
    g.setColor(backgroundColor);
    g.fillRect(0, 0, this.w, this.h);
    g.drawImage(this.titleImage, this.centerX, 0, Graphics.HCENTER|Graphics.TOP);
    g.setColor(this.textColor);
    g.drawString(this.leftLabel, 10, this.h - this.font.getHeight(), 0);
    g.drawString(this.rightLabel, this.w - this.font.stringWidth(this.rightLabel) - 10,
	this.h - this.font.getHeight(), 0);
    }

  protected abstract void keyPressed(int keyCode);

  public final void setLeftLabel(String s) {
    this.leftLabel = s;
    }

  /**
   * No range check here; subclasses index their arrays with this value when painting.
   */
  public final void setSelectedIndex(int selectedIndex) {
    this.selectedIndex = selectedIndex;
    }

  }
