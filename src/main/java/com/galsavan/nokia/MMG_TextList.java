/*
 * Shows string items as a vertical menu, drawing enabled items centred in the text colour and the
 * selected one in the list highlight colour. Up and down move the selection with wraparound past
 * disabled entries; either softkey sends the selected index to the midlet and repaints. An
 * optional filled dot can mark one item.
 */
package com.galsavan.nokia;

import com.galsavan.MMG_MIDlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MMG_TextList extends MMG_List {
 
  // Optional dot marker drawn beside the item at 'markedIndex'.
  public boolean showMarker = false;
  public int markedIndex = 0;

  protected boolean[] itemEnabled;

  public MMG_TextList(int pageId, String[] items, Image titleImage,
	MMG_MIDlet midlet) {
    super(pageId, items, titleImage, midlet);
    itemEnabled = new boolean[super.items.length];
    for (int i = 0; i < itemEnabled.length; i++) itemEnabled[i] = true;
    }

    // Overrides.
  public final void paint(Graphics g) {
    super.paint(g);
    while (!itemEnabled[super.selectedIndex]) advance(false);
    Font f = g.getFont();
    for (int i = 0; i < items.length; i++) {
      if (itemEnabled[i] == true) {
        g.setColor(super.selectedIndex != i ? this.textColor : highlightColor);
        // Rows use the font set by the base paint plus 3 px; a disabled item keeps its row slot,
        // leaving a gap.
        g.drawString((String)items[i], this.centerX, this.firstLineY+(f.getHeight()+3)*i, Graphics.HCENTER|Graphics.TOP);
        if (showMarker && markedIndex == i) {
          int h = g.getFont().getHeight()/2;			// Height of arc.
          g.setColor(textColor);
          // Dot diameter is half the font height, placed 10 px left of where the centred string
          // starts.
          g.fillArc((w - this.font.stringWidth((String)items[i]))/2 - 10,
            1+this.firstLineY + (f.getHeight()+3)*i, h, h, 0, 360);
          }
        }
      }
    }

  protected final void keyPressed(int keyCode) { 
    int softButton;
    switch (keyCode) {
      case -7:
      case -6:
	softButton = (keyCode==-6 ? 4 : 2);
	super.midlet.handleEvent(super.screenId, softButton, super.selectedIndex);
        repaint();
	break;
      case -1:			// Up arrow.
	advance(true);
        repaint();
	break;
      case -2:			// Down arrow.
	advance(false);
        repaint();
	break;
     default: break;
     }
    }

  /**
   * Recurses until it reaches an enabled index, wrapping past either end.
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
