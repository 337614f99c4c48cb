package AGX;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AX_Image {
	protected Image image = null;

	/**
	 * Default Constructor
	 */
	public AX_Image() {
		image = null;
	}

	/**
	 * Create image to memory
	 * 
	 * @param filename
	 */
	public final void loadImage(final String filename) throws IOException {
		image = Image.createImage(filename);
	}

	/**
	 * set image to class
	 * 
	 * @param newImage
	 */
	public final void setImage(final Image newImage) {
		image = newImage;
	}

	/**
	 * Get width of this image
	 * 
	 * @return int
	 */
	public final int getWidth() {
		return image.getWidth();
	}

	/**
	 * Get height of this image
	 * 
	 * @return int
	 */
	public final int getHeight() {
		return image.getHeight();
	}

	/**
	 * Draw this image to graphics at position x,y
	 * 
	 * @param g
	 * @param x
	 * @param y
	 */
	public final void draw(final Graphics g, final int x, final int y) {
		g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draw region of image
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param ox
	 * @param oy
	 */
	public final void drawRegion(Graphics g, int x, int y, int w, int h,
			int ox, int oy) {
		// Negative positions are clamped to 0 before clipping, so the region never starts left of
		// or above the screen edge; the offset still uses the clamped value.
		x = Math.max(0, x);
		y = Math.max(0, y);
		g.setClip(x, y, w, h);
		// Shifting the whole image by (ox, oy) and clipping to w x h shows only the source region
		// starting at ox, oy.
		g.drawImage(image, x - ox, y - oy, Graphics.TOP | Graphics.LEFT);
		// The clip is reset to a fixed 176x208 area, not to the clip that was set before the call.
		g.setClip(0, 0, 176, 208);
	}

}
