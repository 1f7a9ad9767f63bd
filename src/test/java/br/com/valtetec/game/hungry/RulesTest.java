/*
 * Unit checks on the game's rules, most of them on objects built by hand, plus one check run
 * inside a booted phone. The creature helper gives every check the same 40 by 40 sprite. The call
 * helper reaches private methods the way Phone.get and Phone.set reach private fields, so a check
 * can seed a GameScreen's fields, run one step and read the result. Only the batch check boots the
 * emulator and taps its way into play, because it needs a screen in the middle of a game.
 */
package br.com.valtetec.game.hungry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

import unnamed.Point;
import unnamed.Rect;

/** The rules the game rests on: hit test, swipe trail, launchers, flight, batches and banks. */
public class RulesTest {
    /**
     * Builds a still, two-frame creature with its top left at (x, y) and its hit box placed 40 to
     * the right and 40 down; the flight check expects animate to keep that same offset.
     */
    private static Creature creature(int x, int y) {
        Creature creature = new Creature(0, 0, 1.0F, 0.0F);
        creature.setFrames(new int[] {0, 0});
        creature.width = 40;
        creature.height = 40;
        creature.setLocation(x, y);
        creature.hitBox.setLocation(x + 40, y + 40);
        return creature;
    }

    /**
     * A null type looks up and calls a method with no parameters; otherwise the method must take
     * exactly one parameter of that type. Only methods declared on the owner's own class are
     * found, not inherited ones.
     */
    private static Object call(Object owner, String name, Class type, Object arg) throws Exception {
        Method method = type == null ? owner.getClass().getDeclaredMethod(name, new Class[0])
                : owner.getClass().getDeclaredMethod(name, new Class[] {type});
        method.setAccessible(true);
        return method.invoke(owner, type == null ? new Object[0] : new Object[] {arg});
    }

    @Test
    public void segmentIsRejectedOnlyWhenBothEndsLieBeyondOneEdge() {
        // The box runs from (4, 4) to (6, 6); the first two segments touch it or cross it, and the
        // next two have both ends beyond one edge.
        Point low = new Point(4, 4);
        Point high = new Point(6, 6);
        assertTrue(Labels.isSegmentVisible(new Point(5, 5), new Point(5, 6), low, high));
        assertTrue(Labels.isSegmentVisible(new Point(0, 5), new Point(10, 5), low, high));
        assertFalse(Labels.isSegmentVisible(new Point(0, 0), new Point(3, 10), low, high));
        assertFalse(Labels.isSegmentVisible(new Point(0, 9), new Point(10, 7), low, high));
        // Only the easy cases are rejected: this one passes beside the box.
        assertTrue(Labels.isSegmentVisible(new Point(0, 5), new Point(5, 0), low, high));
    }

    @Test
    public void trailCutsWhatTheDragCrossesUntilTheHeadRests() {
        // The crossed creature spans 100 to 140 on x, so a vertical swipe down x 120 goes through
        // it; the aside creature spans 10 to 50 and stays clear of that line.
        Creature crossed = creature(100, 100);
        Creature aside = creature(10, 10);
        Snake snake = new Snake(new Creature[] {crossed, aside});
        // A drag with no press before it leaves no trail, so nothing is cut.
        snake.onDrag(new Point(120, 300));
        snake.update();
        assertFalse(crossed.isDead());
        snake.onPress(new Point(120, 60));
        snake.onPress(new Point(5, 5));
        snake.onDrag(new Point(120, 300));
        snake.update();
        assertTrue(crossed.isDead());
        assertFalse(aside.isDead());
        snake.onRelease(new Point(120, 300));
        snake.update();
        snake.update();
        snake.update();
        // The trail has collapsed onto the head: no more cuts.
        aside.setLocation(100, 280);
        aside.hitBox.setLocation(140, 320);
        snake.update();
        assertFalse(aside.isDead());
    }

    @Test
    public void launchersCentreTheCreatureAndThrowItByTheirSpeeds() {
        // The first two speeds bound the horizontal throw and the third is the vertical throw;
        // each is scaled by 78.4.
        float[] speeds = {0.35F, 0.65F, -2.5F};
        // Runs mode 0 and then mode 4.
        for (int mode = 0; mode < 6; mode += 4) {
            Creature creature = creature(0, 0);
            new Launcher((byte) mode, new Rect(-32, 320, 32, 32), speeds).launch(creature);
            // The 40-wide creature is centred on the 32-wide rect: -32 + 16 - 20 = -36, and 320 +
            // 16 - 20 = 316 on y.
            assertEquals(-36, creature.x);
            assertEquals(316, creature.y);
            assertEquals(-2.5F * 78.4F, creature.velocity.y, 0.001F);
            assertTrue(creature.visible && creature.enabled);
            float speed = Math.abs(creature.velocity.x);
            // Mode 0 caps the horizontal speed at 0.65 × 78.4, about 50.96; mode 4 caps it at
            // 78.4. Either way the speed is at least a quarter of its cap.
            float per = mode == 0 ? 0.65F * 78.4F : 78.4F;
            assertTrue(speed + " " + mode, speed >= 0.25F * per - 0.001F && speed < per);
            if (mode == 4) {
                assertTrue(creature.velocity.x > 0);
            }
        }
    }

    @Test
    public void flightMovesOnlyWhileEnabledAndFallsFasterEachStep() {
        Creature creature = creature(0, 0);
        creature.setFrames(new int[] {0, 0, 0});
        creature.velocity.x = 10;
        creature.velocity.y = -100;
        creature.animate();
        // Nothing moves yet, because the creature is neither visible nor enabled.
        assertEquals(0.0F, creature.position.y, 0.0F);
        creature.visible = true;
        creature.enabled = true;
        creature.animate();
        assertEquals(1, creature.frameIndex);
        // One step of 0.041: y = -100 × 0.041 + 78.4 × 0.041² / 2, which is about -4.034.
        assertEquals(-100 * 0.041F + 78.4F * 0.0016810001F / 2, creature.position.y, 0.0001F);
        // Velocity gains 78.4 × 0.041, about 3.214, in each step: -100 becomes about -96.786.
        assertEquals(-100 + 78.4F * 0.041F, creature.velocity.y, 0.0001F);
        assertEquals(creature.x + 40, creature.hitBox.x);
        creature.velocity.y = 100;
        creature.animate();
        creature.animate();
        assertEquals(1, creature.frameIndex);
        assertEquals(58.800003F, creature.velocity.y, 0.0F);
        // A state of 1 moves it every second step.
        creature.setState((byte) 1);
        float y = creature.position.y;
        creature.animate();
        assertEquals(y, creature.position.y, 0.0F);
        creature.animate();
        assertTrue(creature.position.y != y);
    }

    @Test
    public void batchesGrowByThePatternAndRollTheirBomb() throws Exception {
        Phone.toMainMenu();
        GameScreen game = Phone.game();
        Phone.tapTo(60, 101, 14);
        Phone.tapTo(60, 120, 9);
        Phone.tapTo(24, 296, 8);
        Creature bomb = (Creature) Phone.get(game, "bombSprite");
        // {spawnRepeat, patternIndex, roll * 100, batch size, bomb first}: easy pattern 0,0,1,1,2.
        int[][] cases = {{0, 0, 0, 1, 0}, {1, 0, 10, 3, 1}, {1, 0, 11, 2, 0}, {2, 2, 15, 5, 1},
                {2, 2, 16, 4, 0}, {3, 4, 85, 9, 1}, {3, 4, 86, 8, 0}};
        for (int i = 0; i < cases.length; i++) {
            Phone.set(game, "random", new FixedRandom(cases[i][2] / 100.0F, 3));
            Phone.set(game, "spawnRepeat", new Integer(cases[i][0]));
            Phone.set(game, "patternIndex", new Integer(cases[i][1]));
            // A batch size of 0 makes updateGame form a new batch from the seeded fields.
            Phone.set(game, "batchSize", new Integer(0));
            call(game, "updateGame", null, null);
            Creature[] batch = (Creature[]) Phone.get(game, "activeSprites");
            assertEquals("case " + i, cases[i][3], batch.length);
            // The roll decides the bomb, and a bomb adds one place at the front. For example, in
            // the second stage a roll of 0.10 gives 3 with the bomb first, while 0.11 gives 2 and
            // no bomb.
            assertEquals("case " + i, cases[i][4] == 1, batch[0] == bomb);
        }
        // The fifth batch ends a pass of the pattern: the next ones are twice as big.
        assertEquals(new Integer(0), Phone.get(game, "patternIndex"));
        assertEquals(new Integer(3), Phone.get(game, "spawnRepeat"));
        // Hard mode skips the single-creature stage.
        Phone.set(game, "difficultyMode", new Integer(1));
        Phone.set(game, "spawnRepeat", new Integer(0));
        Phone.set(game, "batchSize", new Integer(0));
        Phone.set(game, "random", new FixedRandom(0.5F, 3));
        call(game, "updateGame", null, null);
        assertEquals(2, ((Creature[]) Phone.get(game, "activeSprites")).length);
    }

    @Test
    public void spawnerPicksAvoidTheTwoBeforeAndStayInTheBank() throws Exception {
        // Built with no owner; pickSpawnerIndex is only called directly, so no phone is needed.
        GameScreen game = new GameScreen(null);
        Launcher[] three = new Launcher[3];
        Launcher[] two = new Launcher[2];
        Phone.set(game, "random", new FixedRandom(0.5F, 0));
        Phone.set(game, "lastSpawnA", new Integer(-1));
        Phone.set(game, "lastSpawnB", new Integer(-1));
        assertEquals(new Integer(0), call(game, "pickSpawnerIndex", Launcher[].class, three));
        // The second pick drew the first one again, so it runs the third phase: 0 is bumped to 1.
        assertEquals(new Integer(1), call(game, "pickSpawnerIndex", Launcher[].class, three));
        // The two picks above leave lastSpawnA at the -1 it was seeded with.
        assertEquals(new Integer(-1), Phone.get(game, "lastSpawnA"));
        Phone.set(game, "lastSpawnA", new Integer(0));
        Phone.set(game, "lastSpawnB", new Integer(1));
        // Bumped past 0 and 1 to 2, which a bank of two wraps to 0.
        assertEquals(new Integer(2), call(game, "pickSpawnerIndex", Launcher[].class, three));
        Phone.set(game, "lastSpawnA", new Integer(0));
        Phone.set(game, "lastSpawnB", new Integer(1));
        assertEquals(new Integer(0), call(game, "pickSpawnerIndex", Launcher[].class, two));
    }
}
