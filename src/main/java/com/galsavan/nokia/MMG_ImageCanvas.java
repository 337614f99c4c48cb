/*
 * Shows one image on a full-screen page after the base canvas paints, centred on the screen by
 * default, or with its top-left corner at a fixed point when the second constructor supplies x and
 * y.
 */
package com.galsavan.nokia;

import com.galsavan.MMG_MIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MMG_ImageCanvas extends MMG_FullCanvas {

    Image image;
    int x, y;

    boolean topLeft;

    public MMG_ImageCanvas(int pageId, Image image, MMG_MIDlet
	    midlet) {
	super(pageId, midlet);
	this.image = image;
	this.topLeft = false;
	}

    public MMG_ImageCanvas(int pageId, Image image,	int x, int y,
	    MMG_MIDlet midlet) {
	super(pageId, midlet);
	this.image = image;
	this.topLeft = true;
	this.x = x;
	this.y = y;
	}

    public final void paint(Graphics g) {
	super.paint(g);
	if (this.topLeft) g.drawImage(this.image, this.x, this.y, 0);
	else g.drawImage(this.image, getWidth()/2, getHeight()/2,
		Graphics.HCENTER|Graphics.VCENTER);
	}

    }
