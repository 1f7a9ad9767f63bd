/*
 * A control that can be painted and hit-tested, with a label and a highlight state. TextWidget
 * gets the size and location members from Layer.
 */
package unnamed;

public interface Widget
{
    public abstract void paint(Painter painter);
    
    public abstract void setBounds(Rect rect);
    
    public abstract void setRenderer(TextRenderer renderer);
    
    public abstract void setHighlighted(boolean highlighted);
    
    public abstract boolean contains(int x, int y);
    
    public abstract boolean isVisible();
    
    public abstract void setLabel(String text);
    
    public abstract boolean isHighlighted();
    
    public abstract int getWidth();
    
    public abstract int getHeight();
    
    public abstract void setLocation(int x, int y);
    
    public abstract int getX();
    
    public abstract int getY();
}
