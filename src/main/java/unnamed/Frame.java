package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One decoded GIF frame: the composited image and how long it shows, in milliseconds.
 */
final class Frame
{
    final Image image;
    final int delay;
    
    Frame(final Image image, final int delay) {
        this.image = image;
        this.delay = delay;
    }
}
