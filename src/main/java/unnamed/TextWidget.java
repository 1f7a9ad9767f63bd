/*
 * Draws a control in two steps: first a slice of the parent image clipped to the widget, then the
 * label on top. The image's vertical frame is chosen by the highlight state. The label goes
 * through the TextRenderer when one is set, otherwise through Painter.drawString. setRenderer and
 * setLabel both update textWidth, so the text is always measured with the current renderer.
 * setBounds turns the widget into a text-only cell with no parent image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextWidget extends Layer implements Widget
{
    private String text;
    private Rect bounds;
    private int anchor;
    private TextRenderer renderer;
    private int textWidth;
    private int textHeight;
    private boolean highlighted;
    private Graphics graphics;
    
    public TextWidget()
    {
        highlighted = false;
        anchor = 2;
        visible = true;
    }
    
    public TextWidget(final Surface parent, final Rect bounds) {
        super(parent, bounds);
        this.bounds = bounds;
        // Replaces Layer's scale with the parent's height over the bounds height. A 40-high strip
        // in an 80-high image gives 2, which lets setHighlighted pick the second frame.
        this.scale = parent.getHeight() / bounds.height;
        this.frameIndex = 0;
        this.anchor = 2;
        this.highlighted = false;
        this.visible = true;
    }
    
    public final void setLabel(final String text) {
        // A renderer must be set before this call, because the text is measured with it.
        this.textWidth = this.renderer.measureText(text);
        this.text = text;
    }
    
    public final boolean isVisible() {
        return this.visible;
    }
    
    public final void setHighlighted(final boolean highlighted) {
        this.highlighted = highlighted;
        // Frame 1 is used only when scale shows at least two stacked frames; otherwise
        // highlighting still draws frame 0.
        if (this.highlighted && this.scale >= 2) {
            this.frameIndex = 1;
        }
        else {
            this.frameIndex = 0;
        }
    }
    
    public final boolean isHighlighted() {
        return this.highlighted;
    }
    
    public final void setRenderer(final TextRenderer renderer) {
        this.renderer = renderer;
        // Re-measures the current text, so text set earlier is centered with the new renderer's
        // metrics. A widget that has no text yet has nothing to measure.
        this.textWidth = (this.text != null) ? renderer.measureText(this.text) : 0;
        this.textHeight = renderer.getCellHeight();
        // The renderer's row count becomes the scale, so highlighting changes rows only with a
        // renderer of two or more rows.
        this.scale = renderer.getRowCount();
    }
    
    public final void paint(final Painter painter) {
        if (this.visible) {
            if (this.parent != null) {
                // The caller's clip is saved here and restored afterwards, so later drawing is not
                // confined to this widget.
                final Rect clip = painter.getClip();
                painter.setClip(this.x, this.y, this.bounds.width, this.bounds.height);
                // When bounds.x plus bounds.y is nonzero, the parent is shifted so that the bounds
                // region lands at x,y. Frame 1 moves it up by one widget height.
                if (this.bounds.x + this.bounds.y != 0) {
                    painter.drawLayer(this.parent, this.x - this.bounds.x, this.y - this.bounds.y - this.frameIndex * this.height);
                }
                else {
                    // Otherwise a parent wider than the widget is centered under it: a 100-wide
                    // image under a 60-wide widget is shifted left by 20.
                    final int offset = this.width < this.parent.getWidth() ? (this.parent.getWidth() - this.width >> 1) : 0;
                    painter.drawLayer(this.parent, this.x - offset, this.y - this.frameIndex * this.height);
                }
                painter.setClip(clip);
            }
            if (this.text == null || this.text.equals("")) {
                return;
            }
            if (this.renderer != null) {
                // The first paint with a renderer only captures the native Graphics and returns,
                // so the label appears from the next paint on, drawn with that captured Graphics.
                if (this.graphics == null) {
                    this.graphics = (Graphics)painter.getNativeGraphics();
                    return;
                }
                // Text is centered horizontally only over a parent image: width 100 and textWidth
                // 40 give an offset of 30. textY for height 30 and cell height 10 is 10+5 = 15.
                final int textX = (this.parent != null) ? (this.width - this.textWidth >> 1) : 0;
                final int textY = (this.height - this.textHeight >> 1) + (this.textHeight >> 1);
                // The renderer row follows frameIndex, so highlighted text is drawn with row 1.
                this.renderer.setRow(this.frameIndex);
                this.renderer.drawText(this.graphics, this.text, this.x + textX, this.y + textY, this.anchor);
            }
            else {
                painter.drawString(this.text, this.x, this.y, this.anchor);
            }
        }
    }
    
    public final void loadImage(final String path) {
    }
    
    public final boolean contains(final int x, final int y) {
        // Edges count as inside. Hidden widgets, and any point whose coordinates sum to zero, such
        // as 0,0, never match.
        return this.visible && x + y != 0 && this.x <= x && this.x + this.width >= x && this.y <= y && this.y + this.height >= y;
    }
    
    public final void setBounds(final Rect rect) {
        this.x = rect.x;
        this.y = rect.y;
        this.width = rect.width;
        this.height = rect.height;
        this.anchor = 2;
        // Clears the label and drops the parent, so paint draws no image and no text until
        // setLabel is called again.
        this.text = "";
        this.scale = ((this.renderer != null) ? this.renderer.getRowCount() : 1);
        this.frameIndex = 0;
        this.highlighted = false;
        this.parent = null;
    }
}
