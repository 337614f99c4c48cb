/*
 * Splits a loaded image into a grid of equal frames numbered row by row from zero; setFrame clamps
 * the chosen index into range and paint draws only that cell.
 */
package AGX;

import javax.microedition.lcdui.Graphics;

public class AX_Sprite extends AX_Image {
	int rows, columns, frameCount;

	public int frameWidth, frameHeight;

	protected int currentFrame;

	public AX_Sprite(String filename, int cols, int rws) {
		try {
			loadImage(filename);
		} catch (Exception e) {
			e.printStackTrace();
		}
		columns = cols;
		rows = rws;

		frameCount = rows * columns;

		frameWidth = getWidth() / cols;
		frameHeight = getHeight() / rws;

		currentFrame = 0;
	}

	public final void setFrame(final int seq) {
		if (seq < 0) {
			currentFrame = 0;
		} else if (seq < frameCount) {
			currentFrame = seq;
		} else {
			// An index at or past the end shows the last frame.
			currentFrame = frameCount - 1;
		}
	}

	public final void paint(final Graphics g, final int x, final int y) {
		// With 4 columns, frame 6 is column 2, row 1: the sheet shifts left two frame widths and
		// up one frame height.
		final int rx = (currentFrame % columns) * frameWidth;
		final int ry = (currentFrame / columns) * frameHeight;
		drawRegion(g, x, y, frameWidth, frameHeight, rx, ry);
	}
}
