/*
 * Mutable position and size, used for layer bounds and clip rectangles. toString gives "1,2
 * 30,40".
 */
package unnamed;

public final class Rect
{
    public int x;
    public int y;
    public int width;
    public int height;
    
    public Rect(final int x, final int y, final int width, final int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
    
    /**
     * Reads elements 0 to 3 as x, y, width, height. A shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public Rect(final int[] array) {
        this.x = array[0];
        this.y = array[1];
        this.width = array[2];
        this.height = array[3];
    }
    
    public final String toString() {
        return this.x + "," + this.y + " " + this.width + "," + this.height;
    }
}
