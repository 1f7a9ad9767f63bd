package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Layer that draws a background frame from its parent surface and then one line of text over it.
 */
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
        // Replaces the scale Layer computed with the parent height divided by the bounds height; a
        // bounds height of 0 throws ArithmeticException.
        this.scale = parent.getHeight() / bounds.height;
        this.frameIndex = 0;
        this.anchor = 2;
        this.highlighted = false;
        this.visible = true;
    }
    
    public final void setLabel(final String text) {
        // A renderer must be set before this call; the width is measured here so paint can center
        // the text.
        this.textWidth = this.renderer.measureText(text);
        this.text = text;
    }
    
    public final boolean isVisible() {
        return this.visible;
    }
    
    public final void setHighlighted(final boolean highlighted) {
        this.highlighted = highlighted;
        // Frame 1 is used only when highlighted and scale is at least 2; every other case falls
        // back to frame 0.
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
        this.scale = renderer.getRowCount();
    }
    
    public final void paint(final Painter painter) {
        final int anchor = this.anchor;
        final Painter graphics2 = painter;
        final TextWidget textWidget = this;
        if (textWidget.visible) {
            if (textWidget.parent != null) {
                final Rect clip = graphics2.getClip();
                graphics2.setClip(textWidget.x, textWidget.y, textWidget.bounds.width, textWidget.bounds.height);
                if (textWidget.bounds.x + textWidget.bounds.y != 0) {
                    // Each frame index shifts the parent up by one widget height, so the clip
                    // shows the matching row; e.g. frame 1 with height 20 draws 20 px higher.
                    graphics2.drawLayer(textWidget.parent, textWidget.x - textWidget.bounds.x, textWidget.y - textWidget.bounds.y - textWidget.frameIndex * textWidget.height);
                }
                else {
                    // Centers the parent horizontally when it is wider; e.g. parent 100 and widget
                    // 60 give offset 20.
                    final int offset = textWidget.width < textWidget.parent.getWidth() ? (textWidget.parent.getWidth() - textWidget.width >> 1) : 0;
                    graphics2.drawLayer(textWidget.parent, textWidget.x - offset, textWidget.y - textWidget.frameIndex * textWidget.height);
                }
                // Restores the clip so the text and later drawing are not cut to the widget box.
                graphics2.setClip(clip);
            }
            if (textWidget.text == null || textWidget.text.equals("")) {
                return;
            }
            if (textWidget.renderer != null) {
                // The first paint with a renderer only captures the native Graphics and draws no
                // text; text appears from the next paint on.
                if (textWidget.graphics == null) {
                    textWidget.graphics = (Graphics)graphics2.getNativeGraphics();
                    return;
                }
                final int textX = (textWidget.parent != null) ? (textWidget.width - textWidget.textWidth >> 1) : 0;
                // Places the text center at the widget's vertical middle; e.g. height 30 and text
                // height 10 give 10 + 5 = 15.
                final int textY = (textWidget.height - textWidget.textHeight >> 1) + (textWidget.textHeight >> 1);
                textWidget.renderer.setRow(textWidget.frameIndex);
                textWidget.renderer.drawText(textWidget.graphics, textWidget.text, textWidget.x + textX, textWidget.y + textY, anchor);
            }
            else {
                graphics2.drawString(textWidget.text, textWidget.x, textWidget.y, anchor);
            }
        }
    }
    
    public final void loadImage(final String path) {
    }
    
    public final boolean contains(final int x, final int y) {
        // Edges count as inside, and the point (0,0) never does.
        return this.visible && x + y != 0 && this.x <= x && this.x + this.width >= x && this.y <= y && this.y + this.height >= y;
    }
    
    /**
     * Besides moving the widget, this clears the text, highlight, frame and parent, and restores
     * the default anchor.
     */
    public final void setBounds(final Rect rect) {
        this.x = rect.x;
        this.y = rect.y;
        this.width = rect.width;
        this.height = rect.height;
        this.anchor = 2;
        this.text = "";
        this.scale = ((this.renderer != null) ? this.renderer.getRowCount() : 1);
        this.frameIndex = 0;
        this.highlighted = false;
        this.parent = null;
    }
}
