/*
 * Turns touch input into a short cutting trail. onPress anchors head and all four trail points,
 * and onDrag moves head. update runs once per frame: it shifts the trail toward head and kills
 * each creature whose box a new segment may cross. paint draws the trail only while dragging,
 * which resetTrail ends once the trail has caught up with head.
 */
package br.com.valtetec.game.hungry;

import unnamed.Painter;
import unnamed.Point;

public final class Snake {
    private Point head;
    private Point[] trail;
    private boolean pressed = false;
    private boolean dragging = false;
    private Creature[] enemies;
    private int color;

    public Snake(Creature[] enemies) {
        this.enemies = enemies;
        this.trail = new Point[4];
        int i = 0;
        do {
            if (i >= 4) {
                this.color = 16711680;
                this.head = new Point();
                return;
            }
            this.trail[i] = new Point();
            ++i;
        } while (true);
    }

    public final void setColor(int color) {
        this.color = color;
    }

    /**
     * Only trail[2]-trail[1] and trail[1]-trail[0] are drawn, because --i stops the loop at 1.
     * Each segment is drawn five times, offset by one pixel, to make a thick stroke.
     */
    public final void paint(Painter painter) {
        if (this.dragging) {
            painter.setForeground(this.color);
            painter.fillRect(-1, -1, 1, 1);
            int i = 3;
            while (--i > 0) {
                int x1 = this.trail[i].x;
                int y1 = this.trail[i].y;
                int x2 = this.trail[i - 1].x;
                int y2 = this.trail[i - 1].y;
                painter.drawLine(x1, y1, x2, y2);
                painter.drawLine(x1, y1 + 1, x2, y2 + 1);
                painter.drawLine(x1, y1 - 1, x2, y2 - 1);
                painter.drawLine(x1 - 1, y1 + 1, x2 - 1, y2 + 1);
                painter.drawLine(x1 + 1, y1 - 1, x2 + 1, y2 - 1);
            }
        }
    }

    /**
     * A second press before release is ignored. Filling the whole trail with the press point makes
     * the first segments zero length, so no cut can start from an old position.
     */
    public final void onPress(Point point) {
        int px = point.x;
        int py = point.y;
        if (this.pressed) {
            return;
        }
        this.pressed = true;
        this.head.y = py;
        this.head.x = px;
        int i = 0;
        do {
            if (i >= 4) return;
            this.trail[i].y = py;
            this.trail[i].x = px;
            ++i;
        } while (true);
    }

    /**
     * dragging stays true here, so update keeps pulling the trail toward head until it collapses.
     */
    public final void onRelease(Point point) {
        int px = point.x;
        int py = point.y;
        if (!this.pressed) {
            return;
        }
        this.pressed = false;
        this.head.y = py;
        this.head.x = px;
    }

    /**
     * Ignored unless a press is active. Only a move sets dragging, so a tap alone never paints or
     * cuts.
     */
    public final void onDrag(Point point) {
        int px = point.x;
        int py = point.y;
        if (!this.pressed) {
            return;
        }
        this.dragging = true;
        this.head.y = py;
        this.head.x = px;
    }

    private void resetTrail() {
        int i = 0;
        do {
            if (i >= 4) {
                this.dragging = false;
                return;
            }
            this.trail[i].y = this.head.y;
            this.trail[i].x = this.head.x;
            ++i;
        } while (true);
    }

    protected final void reset() {
        this.head.y = 0;
        this.head.x = 0;
        this.pressed = false;
        this.resetTrail();
    }

    /**
     * Each loop step copies trail[i-1] into trail[i] before testing the pair, so those checks test
     * a single point the trail has passed through. The swipe itself is tested below, from the old
     * head, now trail[1], to the new head.
     */
    public final void update() {
        if (this.dragging) {
            int i = 3;
            while (i > 0) {
                this.trail[i].y = this.trail[i - 1].y;
                this.trail[i].x = this.trail[i - 1].x;
                int j = 0;
                while (j < this.enemies.length) {
                    if (Labels.isSegmentVisible(this.trail[i], this.trail[i - 1], this.enemies[j].getPosition(), this.enemies[j].hitBox)) {
                        this.enemies[j].kill();
                    }
                    ++j;
                }
                --i;
            }
            this.trail[0].y = this.head.y;
            this.trail[0].x = this.head.x;
            int k = 0;
            while (k < this.enemies.length) {
                if (Labels.isSegmentVisible(this.trail[1], this.trail[0], this.enemies[k].getPosition(), this.enemies[k].hitBox)) {
                    this.enemies[k].kill();
                }
                ++k;
            }
            // trail[0] and trail[3] coincide, for example, after three updates with head standing
            // still, as happens after release; the trail is then cleared and dragging ends.
            if (this.trail[0].x == this.trail[3].x && this.trail[0].y == this.trail[3].y) {
                this.resetTrail();
            }
        }
    }
}
