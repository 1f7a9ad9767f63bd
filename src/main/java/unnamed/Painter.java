package unnamed;

/**
 * Drawing target used by layers and widgets.
 */
public interface Painter {

    public abstract Point getSize();

    public abstract void drawString(String text, int x, int y, int anchor);

    public abstract void drawLayer(Surface surface, int x, int y);

    public abstract void drawLayerFrame(Surface surface, int x, int y, int frame);

    public abstract void setClip(Rect rect);

    public abstract void setAlpha(int alpha);

    public abstract void clipRect(int x, int y, int width, int height);

    public abstract void drawRegion(int x, int y, int width, int height, int mode);

    public abstract void restore();

    /**
     * TextWidget passes this Rect back to setClip to restore the clip.
     */
    public abstract Rect getClip();

    public abstract int getColor();

    /**
     * TextWidget casts this to the lcdui Graphics for its renderer.
     */
    public abstract Object getNativeGraphics();

    public abstract boolean hasClip();

    public abstract Point getClipOrigin();

    public abstract void setColor(int color);

    public abstract void fillRect(int x, int y, int width, int height);

    public abstract int getTextSize();

    public abstract Object getNativeCanvas();

    public abstract void save();

    public abstract boolean isReady();

    public abstract Point getTranslation();

    public abstract void intersectClip(int x, int y, int width, int height);

    public abstract void flush();

    public abstract Point getOffset();
}
