/*
 * Holds an Image loaded from a resource path and reports its size.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageHolder implements Surface {
	public Image image;

	public final int getWidth() {
		return this.image.getWidth();
	}

	public final int getHeight() {
		return this.image.getHeight();
	}

	public final void loadImage(final String path) {
		try {
			// On failure, image keeps its earlier value, which is null at first.
			this.image = Image.createImage(path);
		} catch (IOException ex) {
		}
	}
}
