/*
 * Gives a creature its starting state. launch centres the creature in the bounds rectangle, sets
 * its horizontal speed from a filtered random roll and the speeds table, and sets its vertical
 * speed from speeds[2]. It then enables the creature and makes it visible, so speeds needs at
 * least three entries.
 */
package br.com.valtetec.game.hungry;

import java.util.Random;

import unnamed.Rect;

public final class Launcher {
    /**
     * Static, so it is shared by every Launcher; each new Launcher reseeds it from the clock.
     */
    private static Random random;
    private static float lastValue = 0.0f;
    private final float[] speeds;
    private int originX;
    private int originY;
    private int areaWidth;
    private int areaHeight;
    private byte mode;
    private int retries;

    public Launcher(byte mode, Rect bounds, float[] speeds) {
        this.mode = mode;
        this.originX = bounds.x;
        this.originY = bounds.y;
        this.areaWidth = bounds.width;
        this.areaHeight = bounds.height;
        this.speeds = speeds;
        random = new Random(System.currentTimeMillis());
    }

    // Redraws values that repeat the last one or are below 0.25, at most 8 times per launch.
    private float nextRandom() {
        float value = random.nextFloat();
        // retries is reset only by launch, so the limit counts calls through the recursion. The
        // ninth call returns its value unchecked and leaves lastValue as it was.
        if (++this.retries > 8) {
            return value;
        }
        if (value == lastValue || value < 0.25f) {
            value = this.nextRandom();
        }
        lastValue = value;
        return value;
    }

    public final void launch(Creature creature) {
        this.retries = 0;
        float roll = this.nextRandom();
        // In modes 0 and 1, rolls under 0.5 flip sign, so a roll of 0.3 gives -0.3 * speeds[1] *
        // 78.4. Other modes keep the sign of speeds[0] + speeds[1].
        if (this.mode == 0 || this.mode == 1) {
            if (roll < 0.5f) {
                roll = -roll;
            }
            creature.velocity.x = roll * this.speeds[1] * 78.4f;
        } else {
            creature.velocity.x = (roll * this.speeds[0] + roll * this.speeds[1]) * 78.4f;
        }
        // - binds tighter than >>, so the shift halves the difference: an area width of 100 and a
        // creature width of 20 give originX + 40.
        creature.position.x = this.originX + (this.areaWidth - creature.width >> 1);
        creature.position.y = this.originY + (this.areaHeight - creature.height >> 1);
        creature.velocity.y = this.speeds[2] * 78.4f;
        creature.x = (int)creature.position.x;
        creature.y = (int)creature.position.y;
        creature.enabled = true;
        creature.visible = true;
    }
}
