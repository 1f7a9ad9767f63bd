/*
 * A full-screen MIDP game canvas that draws into an off-screen image and copies it to the display
 * on flush. Drawing calls go to the buffer's Graphics, and flush paints a Sprite wrapping that
 * buffer onto the screen Graphics, then flushes. Key presses set flags in an eight-entry keyStates
 * array. Pointer events update three Point objects that callers read back directly. Show, hide and
 * size-change callbacks drive the visible flag, and a swap of width and height marks the screen as
 * rotated.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class GameScreen extends GameCanvas implements Painter {
    private int foregroundColor;
    private int backgroundColor;
    /**
     * Width and height are captured once at construction; sizeChanged, clear and the buffer size
     * all use these values rather than the live canvas size.
     */
    private int screenWidth;
    private int screenHeight;
    private Graphics bufferGraphics;
    private Graphics screenGraphics;
    private Sprite sprite;
    private Image buffer;
    private boolean zeroSize;
    private boolean resized;
    /**
     * Starts false and becomes true only through showNotify or a return from the rotated size; it
     * is cleared again while rotated.
     */
    private boolean visible;
    /**
     * This is the length of keyStates, and pressKey accepts only the slots 0 to 7.
     */
    private byte keyCount;
    private byte[] keyStates;
    private Point pressedTouch;
    private Point releasedTouch;
    private Point draggedTouch;
    /**
     * The reference pixel is the buffer's centre, both where it is defined and where it is placed,
     * so the sprite is painted with its top-left corner at 0,0.
     */
    private int refX;
    private int refY;

    public final void hideNotify() {
        this.visible = false;
    }

    public final void showNotify() {
        this.visible = true;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final boolean isRotated() {
        return this.resized;
    }

    /**
     * resized turns on when the new size is the startup size swapped, for example 240x320 becoming
     * 320x240. It turns off when the original size returns. isRotated reports it.
     */
    public final void sizeChanged(final int width, final int height) {
        if (!this.resized) {
            // Resize has not occurred.
            if (this.screenWidth == height && this.screenHeight == width) {
                this.resized = true;
                // While rotated, the screen reports itself as not visible; returning to the
                // original size makes it visible again.
                this.visible = false;
            }
        } else if (this.screenWidth == width && this.screenHeight == height) {
            this.resized = false;
            this.visible = true;
        }
    }

    public GameScreen(final boolean option) {
        // Passing false keeps key events flowing to keyPressed instead of suppressing them.
        super(false);
        this.keyCount = 8;
        this.setFullScreenMode(true);
        this.zeroSize = false;
        this.visible = false;
        this.screenGraphics = this.getGraphics();
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        if (this.zeroSize) {
            this.refX = 0;
            this.refY = 0;
            this.buffer = Image.createImage(0, 0);
        } else {
            this.refX = this.screenWidth / 2;
            this.refY = this.screenHeight / 2;
            // The buffer keeps the construction size, so a later rotation does not resize it.
            this.buffer = Image.createImage(this.screenWidth, this.screenHeight);
        }
        this.bufferGraphics = this.buffer.getGraphics();
        // The sprite wraps the same buffer image that bufferGraphics draws into; flush paints it.
        this.sprite = new Sprite(this.buffer);
        this.sprite.defineReferencePixel(this.refX, this.refY);
        this.sprite.setRefPixelPosition(this.refX, this.refY);
        this.foregroundColor = 16777215;
        this.backgroundColor = 0;
        // Fills the new buffer with the background colour, so the first flush shows a plain
        // screen.
        this.bufferGraphics.setColor(this.backgroundColor);
        if (this.zeroSize) {
            this.bufferGraphics.fillRect(0, 0, 0, 0);
        } else {
            this.bufferGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        }
        this.releasedTouch = new Point();
        this.draggedTouch = new Point();
        this.pressedTouch = new Point();
        this.keyStates = new byte[this.keyCount];
    }

    /**
     * Queries the canvas now, unlike getScreenWidth and getScreenHeight, which return the size
     * taken at construction.
     */
    public final Point getCanvasSize() {
        return new Point(this.getWidth(), this.getHeight());
    }

    public final void flushScreen() {
        this.flushGraphics();
    }

    /**
     * Returns a fresh Graphics from GameCanvas, not the stored screenGraphics that flush and clear
     * use.
     */
    public final Object getScreenGraphics() {
        return this.getGraphics();
    }

    /**
     * Anything drawn here reaches the display only after flush.
     */
    public final Object getNativeGraphics() {
        return this.bufferGraphics;
    }

    public final void flush() {
        // Copies the buffer onto the screen Graphics through the sprite before pushing it to the
        // display.
        this.sprite.paint(this.screenGraphics);
        this.flushGraphics();
    }

    /**
     * The screen is filled with the foreground colour and the buffer with the background colour,
     * one pixel past every edge; then both clips shrink to the current canvas size. The buffer's
     * colour is left at the background colour afterwards.
     */
    public final void clear() {
        this.screenGraphics.setColor(this.foregroundColor);
        this.screenGraphics.setClip(-1, -1, this.screenWidth + 2, this.screenHeight + 2);
        this.screenGraphics.fillRect(-1, -1, this.screenWidth + 2, this.screenHeight + 2);
        this.bufferGraphics.setColor(this.backgroundColor);
        this.bufferGraphics.setClip(-1, -1, this.screenWidth + 2, this.screenHeight + 2);
        this.bufferGraphics.fillRect(-1, -1, this.screenWidth + 2, this.screenHeight + 2);
        this.screenGraphics.setClip(0, 0, this.getWidth(), this.getHeight());
        this.bufferGraphics.setClip(0, 0, this.getWidth(), this.getHeight());
    }

    public final void setClip(final Rect rect) {
        this.bufferGraphics.setClip(rect.x, rect.y, rect.width, rect.height);
    }

    public final void setClip(final int x, final int y, final int width, final int height) {
        this.bufferGraphics.setClip(x, y, width, height);
    }

    public final int getScreenHeight() {
        return this.screenHeight;
    }

    public final int getScreenWidth() {
        return this.screenWidth;
    }

    /**
     * A new Rect is built on each call, so changing it does not alter the clip.
     */
    public final Rect getClip() {
        return new Rect(this.bufferGraphics.getClipX(), this.bufferGraphics.getClipY(), this.bufferGraphics.getClipWidth(), this.bufferGraphics.getClipHeight());
    }

    public final void drawLayer(final Surface surface, final int x, final int y) {
        // Anchor 2 gives top-left placement, because only anchor 1 centres.
        this.drawLayer(surface, x, y, 2);
    }

    /**
     * The surface must be an ImageHolder, or the cast throws ClassCastException.
     */
    public final void drawLayer(final Surface surface, final int x, final int y, final int anchor) {
        // Anchor 1 centres the image on x, y; anything else puts its top-left corner there.
        this.bufferGraphics.drawImage(((ImageHolder) surface).image, x, y,
                (anchor == 1) ? Graphics.HCENTER | Graphics.VCENTER : Graphics.TOP | Graphics.LEFT);
    }

    public final void drawString(final String s, final int x, final int y, final int anchor) {
        // The colour is set on every call because clear leaves the buffer colour at the background
        // colour.
        this.bufferGraphics.setColor(this.foregroundColor);
        // Anchor 1 puts the middle of the text's bottom edge on x, y.
        this.bufferGraphics.drawString(s, x, y,
                (anchor == 1) ? Graphics.HCENTER | Graphics.BOTTOM : Graphics.TOP | Graphics.LEFT);
    }

    public final void fillRect(final int x, final int y, final int width, final int height) {
        this.fillRect(x, y, width, height, this.foregroundColor);
    }

    /**
     * After drawing, the colour goes back to the foreground colour, so later lines and outlines
     * use it; for example fillRect(0,0,10,10,0xFF0000) fills red and then resets.
     */
    public final void fillRect(final int x, final int y, final int width, final int height, final int color) {
        // A color of -1 draws an outline in the current color.
        if (color == -1) {
            this.bufferGraphics.drawRect(x, y, width, height);
        } else {
            this.bufferGraphics.setColor(color);
            this.bufferGraphics.fillRect(x, y, width, height);
        }
        if (color != this.foregroundColor) {
            this.bufferGraphics.setColor(this.foregroundColor);
        }
    }

    public final void setForeground(final int foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public final void setBackground(final int color) {
        this.backgroundColor = color;
    }

    /**
     * Number keys and game actions share slots: 2 or UP gives 0, 6 or RIGHT gives 1, 8 or DOWN
     * gives 2, 4 or LEFT gives 3, 5 or FIRE gives 4. Key -6 or SOFT1 gives 5, key -7 or SOFT2
     * gives 6, and 0 gives 7. Direct codes are matched first, so a number key never reaches the
     * game-action branch.
     */
    public final void keyPressed(final int keyCode) {
        switch (keyCode) {
            case KEY_NUM0: {
                this.pressKey((byte) 7);
                return;
            }
            case KEY_NUM2: {
                this.pressKey((byte) 0);
                return;
            }
            case KEY_NUM4: {
                this.pressKey((byte) 3);
                return;
            }
            case KEY_NUM5: {
                this.pressKey((byte) 4);
                return;
            }
            case KEY_NUM6: {
                this.pressKey((byte) 1);
                return;
            }
            case KEY_NUM8: {
                this.pressKey((byte) 2);
                return;
            }
            case -7: { // pressed softkey
                this.pressKey((byte) 6);
                return;
            }
            case -6: { // pressed softkey
                this.pressKey((byte) 5);
                return;
            }
            default: {
                // The key name is upper-cased, so a name such as Soft1 in any letter case still
                // matches.
                if (this.getKeyName(keyCode).toUpperCase().equals("SOFT1")) {
                    this.pressKey((byte) 5);
                } else if (this.getKeyName(keyCode).toUpperCase().equals("SOFT2")) {
                    this.pressKey((byte) 6);
                } else {
                    // Game actions other than the five listed set no flag.
                    switch (this.getGameAction(keyCode)) {
                        case UP: {
                            this.pressKey((byte) 0);
                            break;
                        }
                        case DOWN: {
                            this.pressKey((byte) 2);
                            break;
                        }
                        case RIGHT: {
                            this.pressKey((byte) 1);
                            break;
                        }
                        case LEFT: {
                            this.pressKey((byte) 3);
                            break;
                        }
                        case FIRE: {
                            this.pressKey((byte) 4);
                            break;
                        }
                    }
                }
            }
        }
    }

    public final void keyReleased(final int keyCode) {
    }

    private void pressKey(final byte key) {
        // A slot outside 0 to 7 is ignored instead of throwing ArrayIndexOutOfBoundsException.
        if (key < 0 || key > 7) {
            return;
        }
        this.keyStates[key] = 1;
    }

    /**
     * A press starts a new gesture: the release and drag points are reset so that values from the
     * previous gesture do not carry over.
     */
    public final void pointerPressed(final int x, final int y) {
        this.pressedTouch.setLocation(x, y);
        this.releasedTouch.reset();
        this.draggedTouch.reset();
    }

    public final void pointerReleased(final int x, final int y) {
        this.releasedTouch.setLocation(x, y);
    }

    public final void pointerDragged(final int x, final int y) {
        this.draggedTouch.setLocation(x, y);
    }

    /**
     * Returns the live Point that later pointer events overwrite in place; copy it to keep a
     * value.
     */
    public final Point getReleasePoint() {
        return this.releasedTouch;
    }

    public final Point getDragPoint() {
        return this.draggedTouch;
    }

    public final Point getPressPoint() {
        return this.pressedTouch;
    }

    public final void drawLine(final int x1, final int y1, final int x2, final int y2) {
        this.bufferGraphics.drawLine(x1, y1, x2, y2);
    }
}
