/*
 * Mutable integer coordinate pair; Layer.getPosition returns a new one. toString gives "3,4" for x
 * 3 and y 4.
 */
package unnamed;

public final class Point
{
    public int x;
    public int y;
    
    public Point() {
        this.x = 0;
        this.y = 0;
    }
    
    public Point(final int x, final int y) {
        this.x = x;
        this.y = y;
    }
    
    public final void setLocation(final int x, final int y) {
        this.x = x;
        this.y = y;
    }
    
    public final void reset() {
        this.x = 0;
        this.y = 0;
    }
    
    public final String toString() {
        return this.x + "," + this.y;
    }
}
