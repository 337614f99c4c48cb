package com.galsavan.nokia;

import com.galsavan.MMG_MIDlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MMG_Text extends MMG_FullCanvas {

  // Defaults.
  protected final int pageId = 7;

  // Basic page info.
  protected String rightLabel = "Back";			// Default label for right softkey.
  protected Image titleImage;
  protected Object[] items;
  /**
   * Static, so a change applies to every page that reads it.
   */
  public static int textColor = 0<<16|0<<8|0;			// Black.
  protected final int imageWidth, imageHeight, centerX;
  protected int firstLineY;					// For first line of text.

  protected Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

  public MMG_Text(int pageId, Object[] items, Image titleImage,
	MMG_MIDlet midlet) {
    super(pageId, midlet);

    this.titleImage = titleImage;
    this.items = items;
    this.imageWidth = this.titleImage.getWidth();
    this.imageHeight = this.titleImage.getHeight();
    this.centerX = this.w/2;
    this.firstLineY = this.imageHeight + 7;
    }

  // Base overrides.
  public void paint(Graphics g) {
    super.paint(g);
    g.setFont(this.font);
    g.drawImage(this.titleImage, this.centerX, 0, Graphics.HCENTER|Graphics.TOP);
    g.setColor(this.textColor);
    g.drawString(this.rightLabel, this.w - this.font.stringWidth(this.rightLabel) - 10,
	this.h - this.font.getHeight(), 0);
    // Draw text items.
    for (int i = 0; i < items.length; i++) {
      // Each item must be a String or the cast throws.
      g.drawString((String)this.items[i], this.centerX, this.firstLineY+19*i, Graphics.HCENTER|Graphics.TOP);
      System.out.println((String)this.items[i]);		// DEBUG.
      }
    }

  public final void setRightLabel(String s) {
    this.rightLabel = s;
    }

  public final void setItem(int index, Object o) {
    this.items[index] = o;
    }

    protected void keyPressed(int keyCode) { 
      int softButton;
      switch (keyCode) {
        case -7:
        case -6:
        case -5:
          // Key -7 sends button 2; -6 and -5 both send 4.
          softButton = (keyCode==-7 ? 2 : 4);
          this.midlet.handleEvent(this.screenId, softButton, 0);
          break;
        default: break;
        }
      }

  }
