/*
 * Plays real games on the emulated phone and checks slicing, lives, bombs, the clock, pause, saved
 * records and sound starts. Each test enters a game through the menus with play. It then steers
 * spawning by pausing, replacing the game's Random with a FixedRandom and setting its batch fields
 * by reflection before resuming, so the next batch is known. Helpers poll a creature's position or
 * an int field with deadlines because the game moves on its own thread, and cut calls kill
 * directly instead of dragging. Records 1 to 4 hold the best easy score, the best hard score,
 * language with banana and rice counts, and the settings digits.
 */
package br.com.valtetec.game.hungry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

/** Playing: pointer presses, drags and releases on the game's canvas. */
public class GameTest {
    private GameScreen game;

    private static String record(int id) throws Exception {
        // Records are read straight from the game's storage, so a test sees what a restart would
        // load.
        return ((RecordStorage) Phone.get(Phone.game(), "recordDb")).getRecord(id);
    }

    /**
     * From a new phone's main menu, with music and sound off, into a game: 0 attack, 1 arcade.
     * The emulator closes a player from Java Sound's event thread when its media ends or stops,
     * and a start meeting that close can deadlock in Java Sound (seen here); the sound test uses
     * players that only count.
     */
    private String play(int mode) throws Exception {
        String phone = Phone.toMainMenu();
        game = Phone.game();
        // 98 toggles music and 142 sound. On the main menu both are on, so one tap each turns them
        // off.
        Phone.tap(98, 296);
        Phone.tap(142, 296);
        // State 14 is mode select. Easy, mode 0, sits at y 120 and hard at 158; state 9 is play.
        Phone.tapTo(60, 101, 14);
        Phone.tapTo(60, mode == 0 ? 120 : 158, 9);
        return phone;
    }

    private int intField(String name) {
        return ((Integer) Phone.get(game, name)).intValue();
    }

    /**
     * While paused: the next batch is built with these rolls and picks, from this point of the
     * launch pattern, then play resumes.
     */
    private void nextBatch(int spawnRepeat, int patternIndex, float roll, int pick) throws Exception {
        Phone.tapTo(24, 296, 8);
        // Every sprite is reset so none of the old batch is still in flight when play resumes.
        Creature[] sprites = (Creature[]) Phone.get(game, "sprites");
        for (int i = 0; i < sprites.length; i++) {
            sprites[i].reset();
        }
        // The fields are set while paused, so the game thread cannot build a batch between them.
        Phone.set(game, "random", new FixedRandom(roll, pick));
        Phone.set(game, "spawnRepeat", new Integer(spawnRepeat));
        Phone.set(game, "patternIndex", new Integer(patternIndex));
        Phone.set(game, "batchSize", new Integer(0));
        Phone.tapTo(88, 160, 9);
    }

    /** Waits for the creature to fly on screen. */
    private static void waitFlying(Creature creature) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // On screen means visible with y strictly between 10 and 260; polled every 10 ms for up to
        // five seconds.
        while (!(creature.visible && creature.y > 10 && creature.y < 260)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not flying");
            }
            Thread.sleep(10);
        }
    }

    /** Cuts the creature, as a swipe across it does, until the game has taken it off. */
    private static void cut(Creature creature) throws InterruptedException {
        // At most 40 kills 50 ms apart, about two seconds; the loop stops once the game has hidden
        // the creature.
        for (int i = 0; i < 40 && creature.visible; i++) {
            creature.kill();
            Thread.sleep(50);
        }
    }

    private static Creature firstFlying(GameScreen game) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            Creature[] active = (Creature[]) Phone.get(game, "activeSprites");
            // activeSprites is checked for null on every pass. The box, x 10 to 190 and y 40 to
            // 240, is tighter than waitFlying's, so a swipe at its x meets it well inside the
            // screen.
            for (int i = 0; active != null && i < active.length; i++) {
                if (active[i].visible && active[i].y > 40 && active[i].y < 240 && active[i].x > 10 && active[i].x < 190) {
                    return active[i];
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("nothing flies");
    }

    private static void swipe(int x1, int y1, int x2, int y2) throws InterruptedException {
        // The steps are 70 ms apart so the game's frame loop can see the press, the drag and the
        // release as separate events.
        Phone.canvas().pointerPressed(x1, y1);
        Thread.sleep(70);
        Phone.canvas().pointerDragged(x2, y2);
        Thread.sleep(70);
        Phone.canvas().pointerReleased(x2, y2);
        Thread.sleep(70);
    }

    private void waitInt(String name, int value, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (intField(name) != value) {
            if (System.currentTimeMillis() > end) {
                // The error names the field with both its current and awaited values.
                throw new AssertionError(name + " " + intField(name) + ", waited for " + value);
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void easyGameSwipeSlicesAndTheHudShowsScoreAndBest() throws Exception {
        play(0);
        // The best starts at 0, so the one slice below makes a new best of 1.
        Phone.set(game, "bestEasyScore", new Integer(0));
        Recorder titleFont = Recorder.on("titleFont");
        Recorder bodyFont = Recorder.on("bodyFont");
        // The first flight shows the game is running. The batch is then rebuilt with a roll of
        // 0.5, not the 0 the bomb tests use.
        Creature fruit = firstFlying(game);
        nextBatch(0, 0, 0.5F, 3);
        fruit = firstFlying(game);
        int x = fruit.x + fruit.width / 2;
        // A vertical swipe from y 2 to 318 through the fruit's centre crosses it wherever it is in
        // its flight.
        swipe(x, 2, x, 318);
        waitInt("score", 1, 1000);
        assertFalse(fruit.visible);
        Vector drawn = titleFont.fresh();
        // Recorder entries read text@x,y: the score 1 at (48, 4) and the best line at (4, 46).
        assertTrue(drawn.toString(), drawn.contains("1@48,4"));
        assertTrue(bodyFont.drawn.toString(), bodyFont.drawn.contains("best: 1@4,46"));
    }

    @Test
    public void lostFruitCostsALifeAndTheLastOneEndsTheGame() throws Exception {
        play(0);
        // A fruit let fall brings lives to 2 within ten seconds. With lives set to 1 while paused,
        // the next loss reaches state 10.
        waitInt("lives", 2, 10000);
        Phone.tapTo(24, 296, 8);
        Phone.set(game, "lives", new Integer(1));
        Phone.tapTo(88, 160, 9);
        Phone.waitState(10, 10000);
    }

    @Test
    public void slicedBombEndsAnEasyGameAndComboGivesALifeBack() throws Exception {
        play(0);
        // Pattern value 0 with a roll of 0: 2 creatures and the bomb first.
        nextBatch(1, 0, 0.0F, 3);
        Creature bomb = (Creature) Phone.get(game, "bombSprite");
        Creature[] batch = (Creature[]) Phone.get(game, "activeSprites");
        assertEquals(3, batch.length);
        assertTrue(batch[0] == bomb);
        Phone.tapTo(24, 296, 8);
        // Lives 2 and a combo of 99 make the next cut fill the combo: a life comes back, making 3,
        // and the meter returns to 0.
        Phone.set(game, "lives", new Integer(2));
        Phone.set(game, "comboMeter", new Integer(99));
        // Once the bomb's batch is built, later rolls come from 0.5.
        Phone.set(game, "random", new FixedRandom(0.5F, 3));
        Phone.tapTo(88, 160, 9);
        waitFlying(batch[1]);
        cut(batch[1]);
        waitInt("lives", 3, 1000);
        assertEquals(0, intField("comboMeter"));
        // In easy mode a cut bomb ends the game at once.
        waitFlying(bomb);
        cut(bomb);
        Phone.waitState(10, 1000);
    }

    @Test
    public void dangoFliesWithABlinkingBorderAndScores50() throws Exception {
        play(0);
        Creature dango = (Creature) Phone.get(game, "dangoSprite");
        nextBatch(0, 0, 0.5F, 15);
        waitFlying(dango);
        // The canvas's buffer is sampled at (1, 160) on the left edge, up to 50 times 7 ms apart,
        // because a blinking border is there only part of the time.
        Image buffer = (Image) Phone.get(Phone.canvas(), "buffer");
        int[] rgb = new int[1];
        boolean border = false;
        for (int i = 0; i < 50 && !border; i++) {
            buffer.getRGB(rgb, 0, 1, 1, 160, 1, 1);
            border = (rgb[0] & 0xFFFFFF) == 0xF7CB37;
            Thread.sleep(7);
        }
        assertTrue(border);
        cut(dango);
        // The score reaches 51 once the dango is cut.
        waitInt("score", 51, 1000);
    }

    @Test
    public void hardGameClockRunsDownToGameOverAndABombCosts10() throws Exception {
        play(1);
        Recorder titleFont = Recorder.on("titleFont");
        Thread.sleep(1100);
        // After 1.1 s the hard clock reads 0:59, drawn at (236, 4).
        assertTrue(titleFont.drawn.toString(), titleFont.drawn.contains("0:59@236,4"));
        nextBatch(1, 0, 0.0F, 3);
        Creature bomb = (Creature) Phone.get(game, "bombSprite");
        Phone.tapTo(24, 296, 8);
        // From 20, the bomb cut leaves 11 and play goes on in state 9, unlike easy mode.
        Phone.set(game, "score", new Integer(20));
        Phone.set(game, "random", new FixedRandom(0.5F, 3));
        Phone.tapTo(88, 160, 9);
        waitFlying(bomb);
        cut(bomb);
        waitInt("score", 11, 1000);
        assertEquals(9, game.getCurrent());
        // One second left runs the clock down to game over, which saves 11 as the best hard score
        // in record 2.
        Phone.set(game, "timeLeft", new Integer(1));
        Phone.waitState(10, 2000);
        assertEquals("11", record(2));
    }

    @Test
    public void pauseFreezesTheFlightFromTheButtonOrWhenHiddenAndItsButtonsWork() throws Exception {
        play(0);
        Creature fruit = firstFlying(game);
        Phone.tapTo(24, 296, 8);
        // While paused in state 8 the fruit's y holds for 300 ms; after resuming it moves within
        // 100 ms.
        int y = fruit.y;
        Thread.sleep(300);
        assertEquals(y, fruit.y);
        Phone.tapTo(88, 160, 9);
        Thread.sleep(100);
        assertTrue(fruit.y != y);
        // hideNotify alone pauses; showNotify does not resume, so the fruit stays still.
        Phone.canvas().hideNotify();
        Phone.waitState(8, 1000);
        Phone.canvas().showNotify();
        y = fruit.y;
        Thread.sleep(300);
        assertEquals(y, fruit.y);
        // The pause screen's toggles write record 4: 142 turns sound on in the second digit, then
        // 98 turns music on in the first.
        Phone.tap(142, 296);
        assertEquals("01000000", record(4));
        Phone.tap(98, 296);
        assertEquals("11000000", record(4));
        // The button at (152, 160) restarts: the score set to 7 goes back to 0.
        Phone.set(game, "score", new Integer(7));
        Phone.tapTo(152, 160, 9);
        assertEquals(0, intField("score"));
        Phone.tapTo(24, 296, 8);
        // Pausing again and tapping (216, 24) returns to the main menu, state 4.
        Phone.tapTo(216, 24, 4);
    }

    @Test
    public void gameOverSavesBestAndCountersGrantsUnlocksAndTheyComeBackOnRestart() throws Exception {
        // phone keeps the emulated phone's id so the same phone can be booted again at the end.
        String phone = play(0);
        Phone.tapTo(24, 296, 8);
        Phone.set(game, "score", new Integer(30));
        // The counts are set so game over writes them to record 3 and grants the unlock seen in
        // record 4's sixth digit and settings[5].
        Phone.set(game, "bananaCount", new Integer(25));
        Phone.set(game, "riceCount", new Integer(12));
        Recorder bodyFont = Recorder.on("bodyFont");
        Phone.tapTo(88, 160, 9);
        nextBatch(1, 0, 0.0F, 3);
        Phone.tapTo(24, 296, 8);
        Phone.set(game, "random", new FixedRandom(0.5F, 3));
        Phone.tapTo(88, 160, 9);
        Creature bomb = (Creature) Phone.get(game, "bombSprite");
        waitFlying(bomb);
        cut(bomb);
        Phone.waitState(10, 1000);
        // 30 beats the stored best, so the new-record line is drawn at (120, 194) and record 1
        // becomes 30.
        assertTrue(bodyFont.fresh().toString(), bodyFont.drawn.contains("new record@120,194"));
        assertEquals("30", record(1));
        assertEquals("en,25,12", record(3));
        assertEquals("00000100", record(4));
        // The replay button at (120, 282) starts a new game at score 0.
        Phone.tapTo(120, 282, 9);
        assertEquals(0, intField("score"));
        Phone.set(game, "lives", new Integer(1));
        Phone.tapTo(24, 296, 8);
        Phone.tapTo(216, 24, 4);
        // Booting the same phone again reloads the records into a new game screen.
        Phone.boot(phone);
        Thread.sleep(300);
        game = Phone.game();
        assertEquals(30, intField("bestEasyScore"));
        assertEquals(25, intField("bananaCount"));
        assertEquals(1, ((int[]) Phone.get(game, "settings"))[5]);
    }

    @Test
    public void eachPlayerStartsWhereTheGameStartsItAndOnlyWhileItsToggleIsOn() throws Exception {
        Phone.toMainMenu();
        game = Phone.game();
        final Vector calls = new Vector();
        // Every player in the sounds array is swapped for a proxy that only records each call as
        // method name and index, returning null.
        Player[] sounds = (Player[]) Phone.get(game, "sounds");
        for (int i = 0; i < sounds.length; i++) {
            final int index = i;
            sounds[i] = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {Player.class},
                    new InvocationHandler() {
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            calls.addElement(method.getName() + " " + index);
                            return null;
                        }
                    });
        }
        Phone.tap(98, 296);
        // Two taps turn music off and on again, which starts player 0.
        Phone.tap(98, 296);
        assertTrue(calls.toString(), calls.contains("start 0"));
        Phone.tap(142, 296);
        Phone.tap(142, 296);
        // Turning sound back on starts player 2, and starting a game below starts player 1.
        assertTrue(calls.toString(), calls.contains("start 2"));
        Phone.tapTo(60, 101, 14);
        Phone.tapTo(60, 120, 9);
        assertTrue(calls.toString(), calls.contains("start 1"));
        // A roll of 0 adds the bomb, whose launch starts the noise, and gives every cut the bonus.
        calls.removeAllElements();
        nextBatch(1, 0, 0.0F, 3);
        Creature[] batch = (Creature[]) Phone.get(game, "activeSprites");
        waitFlying(batch[1]);
        assertTrue(calls.toString(), calls.contains("start 6"));
        cut(batch[1]);
        assertTrue(calls.toString(), calls.contains("start 5"));
        // A press and release at (2, 2) touch no creature and start player 2 on release.
        Phone.canvas().pointerPressed(2, 2);
        Thread.sleep(70);
        Phone.canvas().pointerReleased(2, 2);
        Thread.sleep(100);
        assertTrue(calls.toString(), calls.contains("start 2"));
        cut(batch[0]);
        // Cutting the bomb, batch[0], ends the game, which starts players 3 and 4.
        Phone.waitState(10, 1000);
        assertTrue(calls.toString(), calls.contains("start 3"));
        assertTrue(calls.toString(), calls.contains("start 4"));
        // Off: replay from game over neither starts the sting nor plays the sword on release.
        Phone.tapTo(216, 24, 4);
        Phone.tap(98, 296);
        Phone.tap(142, 296);
        Phone.tapTo(60, 101, 14);
        // Calls are cleared only just before play starts, so calls made in the menus do not count.
        calls.removeAllElements();
        Phone.tapTo(60, 120, 9);
        Phone.canvas().pointerPressed(2, 2);
        Thread.sleep(70);
        Phone.canvas().pointerReleased(2, 2);
        Thread.sleep(100);
        // No start of any player may appear once both toggles are off.
        for (int i = 0; i < calls.size(); i++) {
            assertFalse(calls.toString(), ((String) calls.elementAt(i)).startsWith("start"));
        }
    }
}
