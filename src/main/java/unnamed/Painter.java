/*
 * Drawing target used by the layers. Layer.paint uses setClip and drawLayer. TextWidget.paint uses
 * getClip, setClip(Rect), drawLayer, getNativeGraphics and drawString.
 */
package unnamed;

public interface Painter {

    public abstract Point getDragPoint();

    public abstract void drawString(String text, int x, int y, int anchor);

    /**
     * Layer and TextWidget pass their parent Surface here, with the pixel offset at which its
     * top-left corner lands.
     */
    public abstract void drawLayer(Surface surface, int x, int y);

    public abstract void drawLayer(Surface surface, int x, int y, int anchor);

    /**
     * TextWidget saves the rectangle from getClip before narrowing the clip, then passes it back
     * here to restore it.
     */
    public abstract void setClip(Rect rect);

    public abstract void setForeground(int color);

    public abstract void setClip(int x, int y, int width, int height);

    public abstract void fillRect(int x, int y, int width, int height, int color);

    public abstract void clear();

    public abstract Rect getClip();

    public abstract int getScreenHeight();

    /**
     * TextWidget casts this result to a lcdui Graphics, so any Painter used with it must return
     * one.
     */
    public abstract Object getNativeGraphics();

    public abstract boolean isVisible();

    public abstract Point getReleasePoint();

    public abstract void setBackground(int color);

    public abstract void fillRect(int x, int y, int width, int height);

    public abstract int getScreenWidth();

    public abstract Object getScreenGraphics();

    public abstract void flushScreen();

    public abstract boolean isRotated();

    public abstract Point getPressPoint();

    public abstract void drawLine(int x1, int y1, int x2, int y2);

    public abstract void flush();

    public abstract Point getCanvasSize();
}
