/*
 * Something with a size that a Layer can draw through as its parent.
 */
package unnamed;

public interface Surface
{
    public abstract int getHeight();
    
    public abstract int getWidth();
    
    public abstract void loadImage(String path);
}
