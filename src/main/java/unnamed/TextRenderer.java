/*
 * Text drawing used by TextWidget: measureText and getCellHeight center the label, getRowCount
 * sets its scale, and setRow picks the row before drawText.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface TextRenderer
{
    public abstract void setRow(int row);
    
    public abstract int drawText(Graphics g, String text, int x, int y, int width, int anchor);
    
    public abstract int getCellHeight();
    
    public abstract int measureText(String text);
    
    public abstract void drawText(Graphics g, String text, int x, int y, int anchor);
    
    public abstract int getRowCount();
}
