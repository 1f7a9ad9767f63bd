/*
 * Holds a rectangle's cell position and pixel size, plus an integer scale taken from its parent
 * Surface. paint clips to one cell and draws the whole parent through that clip, so only that part
 * of the parent shows.
 */
package unnamed;

public abstract class Layer implements Surface
{
    public int frameIndex;
    
    public int width;
    public int height;
    public Surface parent;

    public int x;
    public int y;
    public int scale;
    public boolean visible;

    
    
    public Layer(final Surface parent, final Rect rect) {
        this.parent = parent;
        this.x = rect.x;
        this.y = rect.y;
        this.width = rect.width;
        this.height = rect.height;
        // Integer division of parent width by layer width; the height ratio is used only when that
        // gives exactly 1. For a 240x320 parent and a 240x80 layer, 240/240 is 1, so scale is
        // 320/80 = 4. A zero width or height throws ArithmeticException.
        this.scale = parent.getWidth() / this.width;
        this.scale = ((this.scale == 1) ? (parent.getHeight() / this.height) : this.scale);
        this.frameIndex = 0;
    }
    
    /**
     * A 1x1 layer at 0,0 with scale 1 and no parent until setParent is called.
     */
    public Layer() {
        this.x = 0;
        this.y = 0;
        this.width = 1;
        this.height = 1;
        this.frameIndex = 0;
        this.scale = 1;
    }
    
    public void setParent(final Surface parent) {
        this.parent = parent;
        this.scale = parent.getWidth() / this.width;
        this.scale = ((this.scale == 1) ? (parent.getHeight() / this.height) : this.scale);
    }
    
    public final void setLocation(final int x, final int y) {
        this.x = x;
        this.y = y;
    }
    
    public final int getX() {
        return this.x;
    }
    
    public final int getY() {
        return this.y;
    }
    
    public Point getPosition() {
        return new Point(this.x, this.y);
    }
    
    public void paint(final Painter painter) {
        // x and y act as cell indices: x=2 with width 16 puts the cell at pixel 32.
        final int px = this.x * this.width;
        final int py = this.y * this.height;
        painter.setClip(px, py, this.width, this.height);
        painter.drawLayer(this.parent, px, py);
    }
    
    public final int getWidth() {
        return this.width;
    }
    
    public final int getHeight() {
        return this.height;
    }
}
