/*
 * A falling sprite whose frames are cut from a parent Surface. setParent sizes it from that
 * surface, and a launcher sets its position and velocity. Each paint first calls animate, which
 * moves it along a parabola and keeps hitBox at its bottom-right corner. getPosition and hitBox
 * together give the box used for hit tests, and kill only sets the flag that isDead reads.
 */
package br.com.valtetec.game.hungry;

import unnamed.Tile;
import unnamed.Painter;
import unnamed.Point;
import unnamed.PointF;
import unnamed.Rect;
import unnamed.Surface;

public final class Creature
extends Tile {
    private boolean dead;
    private byte animTicks;
    private int frameCount;
    private int[] frameIndices;
    private Rect clipRect;
    private float halfSize = 0.0f;
    public PointF velocity;
    public PointF position;
    public Point hitBox;
    public byte type;

    public Creature(int x, int y, float speedX, float speedY) {
        this.position = new PointF(0.0f, 0.0f);
        this.velocity = new PointF(1.0f, 0.0f);
        this.hitBox = new Point();
        this.dead = false;
        this.type = 3;
        super.setState((byte)0);
    }

    public final boolean isDead() {
        return this.dead;
    }

    public final Point getPosition() {
        return new Point(this.x, this.y);
    }

    public final void setFrames(int[] indices) {
        this.frameIndices = indices;
        this.frameCount = 1;
    }

    /**
     * frameCount and width both come from the surface width, so scale works out to 1 and paint
     * picks frames by row; a zero-width surface makes that division throw ArithmeticException.
     * halfSize uses integer division: a 16x16 surface gives 32 / 8 = 4.0.
     */
    public final void setParent(Surface surface) {
        super.setParent(surface);
        this.frameIndex = 0;
        this.width = surface.getWidth();
        this.height = surface.getHeight();
        this.frameCount = surface.getWidth();
        this.halfSize = (this.height + this.width) / 8;
        this.scale = this.width / this.frameCount;
        this.clipRect = new Rect(0, 0, this.width, this.height);
    }

    protected final void reset() {
        this.enabled = false;
        this.visible = false;
        this.dead = false;
        this.frameIndex = 0;
        this.velocity.x = 0.1f;
        this.velocity.y = 0.1f;
    }

    /**
     * Clips to the sprite's own box and draws the whole parent, shifted so that the chosen frame
     * lands in that box; with scale 1, frame 3 and a 16-pixel clip height, the parent is drawn 48
     * pixels higher.
     */
    public final void paint(Painter painter) {
        this.animate();
        int dstX = this.x - this.clipRect.x;
        int dstY = this.y - this.clipRect.y;
        int frame = this.frameIndices[this.frameIndex];
        Rect oldClip = painter.getClip();
        painter.setClip(this.x, this.y, this.clipRect.width, this.clipRect.height);
        painter.drawLayer(this.parent, dstX - frame % this.scale * this.clipRect.width, dstY - frame / this.scale * this.clipRect.height);
        painter.setClip(oldClip);
    }

    // Every few ticks: advance the frame, move by the velocity and apply gravity.
    public final void animate() {
        if (!this.enabled || !this.visible) {
            return;
        }
        int lastFrame = this.frameIndices.length - 1;
        // State 0, set in the constructor, steps on every call, since animTicks reaches 1 > 0.
        // Frames loop from the last back to 1, so frame 0 shows only before the first step.
        if (++this.animTicks > this.getState()) {
            if (++this.frameIndex > lastFrame) {
                this.frameIndex = 1;
            }
            this.animTicks = 0;
            // 0.0016810001 is 0.041 squared, so y moves by v*t + a*t*t/2, with t = 0.041 and a =
            // 78.4 - halfSize. Only values above 58.800003 are capped, so negative speeds are not
            // limited.
            this.position.x += this.velocity.x * 0.041f;
            this.position.y += this.velocity.y * 0.041f + (78.4f - this.halfSize) * 0.0016810001f / 2.0f;
            this.velocity.y += (78.4f - this.halfSize) * 0.041f;
            this.velocity.y = this.velocity.y > 58.800003f ? 58.800003f : this.velocity.y;
            this.velocity.x = this.velocity.x > 58.800003f ? 58.800003f : this.velocity.x;
            this.x = (int)this.position.x;
            this.y = (int)this.position.y;
            this.hitBox.x = (int)this.position.x + this.width;
            this.hitBox.y = (int)this.position.y + this.height;
        }
    }

    public final void kill() {
        this.dead = true;
    }
}
