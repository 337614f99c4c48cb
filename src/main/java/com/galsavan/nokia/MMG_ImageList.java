/*
 * Provides a carousel that shows one image at a time from the items array, boxed and flanked by
 * left and right arrow triangles. Left and right keys move the selection with wraparound, skipping
 * disabled entries, and both softkeys report the current index to the midlet. Painting relies on
 * the base list to clear the screen and draw the title and softkey labels first.
 */
package com.galsavan.nokia;

import com.galsavan.MMG_MIDlet;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MMG_ImageList extends MMG_List {
 
  protected boolean[] itemEnabled;

  int itemWidth, itemHeight;				// for current image (i.e., item)
  int arrowLeftX, arrowRightX, centerY;

  public MMG_ImageList(int pageId, Image[] items, Image titleImage,
	MMG_MIDlet midlet) {
    super(pageId, items, titleImage, midlet);
    super.items = items;
    // Centres images vertically in the space between the title image and the softkey row; e.g. h
    // 208, title 40, font 16 gives 40 + (208-40-16)/2 = 116.
    centerY = super.imageHeight + (super.h-super.imageHeight-super.font.getHeight())/2;		// for the image
    itemEnabled = new boolean[super.items.length];
    for (int i = 0; i < itemEnabled.length; i++) itemEnabled[i] = true;
    }

  // Overrides.
  public final void paint(Graphics g) {
    super.paint(g);
    while (!itemEnabled[super.selectedIndex]) advance(false);
    g.drawImage((Image)super.items[super.selectedIndex], super.centerX, centerY,
	Graphics.HCENTER|Graphics.VCENTER);

    // Draw arrows around selected image.
    g.setColor(super.textColor);
    itemWidth = ((Image)super.items[super.selectedIndex]).getWidth();
    itemHeight = ((Image)super.items[super.selectedIndex]).getHeight();
    g.drawRect(super.centerX - itemWidth/2 - 2, centerY - itemHeight/2 - 2,
	itemWidth+3, itemHeight+3);
    DirectGraphics dg = DirectUtils.getDirectGraphics(g);
    arrowLeftX = super.centerX - itemWidth/2 - 5;
    arrowRightX = super.centerX + itemWidth/2 + 4;
    // Alpha 255 in the top byte makes the ARGB colour opaque; each arrow sits with its flat side a
    // few pixels outside the box.
    dg.fillTriangle(arrowLeftX-7, centerY, arrowLeftX, centerY-7,
	arrowLeftX, centerY+8, 255<<24|super.textColor);
    dg.fillTriangle(arrowRightX, centerY-7, arrowRightX+8, centerY,
	arrowRightX, centerY+8, 255<<24|super.textColor);
    }

  protected final void keyPressed(int keyCode) { 
    int softButton;
    switch (keyCode) {
      case -7:
      case -6:
	softButton = (keyCode==-6 ? 4 : 2);
	super.midlet.handleEvent(super.screenId, softButton, super.selectedIndex);
	break;
      case -3:			// Left arrow.
	advance(true);
	repaint();
	break;
      case -4:			// Right arrow.
	advance(false);
	repaint();
	break;
     default: break;
     }
    }

  /**
   * Recurses until it finds an enabled index, wrapping from the last index to 0 or back.
   */
  protected final void advance(boolean reversed) {
    if (reversed) {
      if (--super.selectedIndex < 0) super.selectedIndex = super.items.length - 1;
      if (!itemEnabled[super.selectedIndex]) advance(reversed);
     } else {
     if (++super.selectedIndex >= super.items.length) super.selectedIndex = 0;
     if (!itemEnabled[super.selectedIndex]) advance(reversed);
     }
    }

  public final void setItemEnabled(int index, boolean flag) {
    itemEnabled[index] = flag;
    }

  }
