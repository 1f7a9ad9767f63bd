/*
 * Runs a touch game in which a swipe trail cuts launched creatures, as a state machine over
 * integer screen states. update reads the pending touch points and acts for the current state,
 * paint draws that state, and setState runs the audio, pause and save side effects of each
 * transition. initGame must run first: it reads four records (two best scores, a line with the
 * language and unlock counts, and eight settings digits), loads fonts, images and players, builds
 * the widgets, the creature pool and six edge launchers, then enters setup on a first launch or
 * the splash otherwise. During play, updateGame fills a batch of pooled creatures, launches one
 * per frame from a launcher bank chosen by creature type, and scores cuts, misses and bombs. A
 * pending delay blocks the loop with a sleep and then switches to pendingScreen; the splash and
 * quit sequences are built on it.
 */
package br.com.valtetec.game.hungry;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStoreException;

import unnamed.FrameLoop;
import unnamed.ImageFont;
import unnamed.Loader;
import unnamed.MediaLoader;
import unnamed.Painter;
import unnamed.Point;
import unnamed.Rect;
import unnamed.SpriteFont;
import unnamed.Localizer;
import unnamed.BundleLocalizer;
import unnamed.TextRenderer;
import unnamed.TextWidget;
import unnamed.Surface;
import unnamed.Widget;

/**
 * Screen state machine for the whole game: splash, first-run setup, menus,
 * help, credits, options, gameplay, pause and game over.
 * <p>
 *   Creatures are pooled and launched in batches from {@link Launcher}s
 *   placed around the screen edges.
 * </p>
 */
public final class GameScreen extends FrameLoop {

    // -------------------------------------------------------------------------
    // Screen flow
    // -------------------------------------------------------------------------

    /** Screen to switch to once the pending delay has elapsed, or -1. */
    private int pendingScreen;

    /** Set once the interstitial states (12 or 13) have been entered; the frame loop consumes it. */
    private boolean pendingExit;

    // -------------------------------------------------------------------------
    // Unlock counters
    // -------------------------------------------------------------------------

    /** Bananas sliced in Easy mode; 20 unlock the second skin. */
    private int bananaCount;

    /** Rice items sliced in Hard mode; 50 unlock the metal background. */
    private int riceCount;

    // -------------------------------------------------------------------------
    // Spawn positions and trajectories
    // -------------------------------------------------------------------------

    /** Spawners used for bombs and type-3 creatures (bottom / bottom-left / bottom-right). */
    private Launcher[] bottomSpawners;

    /** Spawners used for type-0 and type-1 creatures (top / left / right). */
    private Launcher[] topSpawners;

    /** Spawners used for all other creature types (left / right). */
    private Launcher[] sideSpawners;

    /** Top-edge spawner slot. */
    private Launcher topSpawner;

    /** Bottom-edge spawner slot. */
    private Launcher bottomSpawner;

    /** Left-edge spawner slot. */
    private Launcher leftSpawner;

    /** Right-edge spawner slot. */
    private Launcher rightSpawner;

    /** Bottom-left diagonal spawner slot. */
    private Launcher bottomLeftSpawner;

    /** Bottom-right diagonal spawner slot. */
    private Launcher bottomRightSpawner;

    /** Directional parameters for spawners placed on the top edge. */
    private final float[] topSpawnDirection = {-0.3F, 0.3F, 0.65F};

    /** Directional parameters for spawners placed on the bottom edge. */
    private final float[] bottomSpawnDirection = {-0.3F, 0.3F, -2.5F};

    /** Directional parameters for spawners placed on the left edge. */
    private final float[] leftSpawnDirection = {0.65F, 0.85F, -0.65F};

    /** Directional parameters for spawners placed on the right edge. */
    private final float[] rightSpawnDirection = {-0.65F, -0.85F, -0.65F};

    /** Directional parameters for spawners placed on the bottom-left diagonal. */
    private final float[] bottomLeftSpawnDirection = {0.35F, 0.65F, -2.5F};

    /** Directional parameters for spawners placed on the bottom-right diagonal. */
    private final float[] bottomRightSpawnDirection = {-0.35F, -0.65F, -2.5F};

    // -------------------------------------------------------------------------
    // Platform handles
    // -------------------------------------------------------------------------

    private HNMIDlet midlet;

    /** Localized interface strings; created on the first language switch. */
    private Labels texts;

    /** Raw game surface that hosts the per-frame drawing operations. */
    private Painter gameCanvas;

    /** Asset loader for images. */
    private Loader resourceLoader;

    /** Pseudo-random source used for spawn selection and drop rolls. */
    private Random random;

    // -------------------------------------------------------------------------
    // Sprite pool and currently airborne subset
    // -------------------------------------------------------------------------

    /** Slash manager that tracks and renders the swipe trail. */
    private Snake trail;

    /** Full palette of fruit, bomb, and bonus artwork - recycled across spawns. */
    private Creature[] sprites;

    /** Creatures of the current batch. */
    private Creature[] activeSprites;

    /**
     * Pooled creatures, each built in initGame with its own image. bananaSprite and riceSprite are
     * compared by equals in updateGame to count unlock progress, and riceSprite's image is reused
     * as the score icon in the HUD.
     */
    private Creature shrimpSprite;
    private Creature bananaSprite;
    private Creature strawberrySprite;
    private Creature kiwiSprite;
    private Creature carrotSprite;
    private Creature cucumberSprite;
    private Creature tomatoSprite;
    private Creature salmonSprite;
    private Creature mangoSprite;
    private Creature cheeseSprite;
    private Creature pepperSprite;
    private Creature watermelonSprite;
    private Creature melonSprite;
    private Creature riceSprite;
    private Creature avocadoSprite;

    /** Bonus item worth extra points; a border blinks while it is in flight. */
    private Creature dangoSprite;

    /** Bomb that ends the game in Easy mode; excluded from random draws. */
    private Creature bombSprite;

    /** Index of the creature currently being released within {@link #activeSprites}. */
    private int activeIndex = 0;

    // -------------------------------------------------------------------------
    // Layout constants
    // -------------------------------------------------------------------------

    /** Physical display width latched for layout math. */
    private int screenWidth;

    /** Physical display height latched for layout math. */
    private int screenHeight;

    /** Screen center, cached. */
    private int centerX;
    /**
     * Half the screen height, used to center overlays and to anchor the vertical band that
     * drawButtonList stacks buttons in.
     */
    private int centerY;

    /** Set when the records had to be created, i.e. on the first launch. */
    private boolean firstLaunch;

    // -------------------------------------------------------------------------
    // UI widgets
    // -------------------------------------------------------------------------

    /** Cycles the interface language; shown on the setup and options screens. */
    public Widget languageButton;

    /** Leaves the first-run setup screen. */
    private Widget confirmButton;

    /** Toggle controlling background music playback. */
    private Widget musicToggleButton;

    /** Toggle controlling sound-effect playback. */
    private Widget soundToggleButton;

    /** Secondary back button used on submenus. */
    private Widget backButton;

    /** Top-right button: quits from the main menu, returns to it from the pause and game-over screens. */
    private Widget menuButton;

    /** Enters the mode-select screen. */
    public Widget playModeButton;

    /** Opens the credits screen. */
    public Widget creditsButton;

    /** Opens the help screen. */
    public Widget helpButton;

    /** Hands off to the MIDlet's {@code openMoreUrl} action. */
    public Widget moreGamesButton;

    /** Pause button shown in the bottom-left during gameplay. */
    private Widget pauseButton;

    /** Launches Easy-mode gameplay. */
    public Widget easyModeButton;

    /** Launches Hard-mode gameplay. */
    public Widget hardModeButton;

    /** Opens the settings screen. */
    public Widget settingsButton;

    /** Default skin selector. */
    public Widget skinOneButton;

    /** Second skin selector (unlocked by slicing 20 bananas). */
    public Widget skinTwoButton;

    /** Wood background theme selector. */
    public Widget woodThemeButton;

    /** Metal background theme selector (unlocked by slicing 50 rice items). */
    public Widget metalThemeButton;

    /** Resume-gameplay button shown on the pause overlay. */
    private Widget resumeButton;

    /** Restart-gameplay button shown on the pause / gameover overlays. */
    private Widget replayButton;

    /** Buttons shown on the main menu. */
    private Widget[] mainMenuButtons;

    /** Catalog of all buttons shown on the mode-select screen. */
    private Widget[] modeButtons;

    /** Catalog of all buttons shown on the options screen. */
    private Widget[] optionButtons;

    // -------------------------------------------------------------------------
    // Precomputed geometry reused by every layout pass
    // -------------------------------------------------------------------------

    /** Nominal text-button footprint during the attract and menu screens. */
    private final Rect buttonBounds = new Rect(0, 0, 180, 34);

    /** Region of the ninja image shown on the game-over screen for low scores. */
    private final Rect smallPanelBounds = new Rect(0, 0, 120, 160);

    /** Region of the ninja image shown beside menus and for high scores. */
    private final Rect sidePanelBounds = new Rect(120, 0, 113, 160);

    // -------------------------------------------------------------------------
    // Audio and persistence
    // -------------------------------------------------------------------------

    /** RMS handle used to persist best scores, progress, and toggles. */
    private RecordStorage recordDb;

    /** Attract-screen theme loop. */
    private Player themeMusic;

    /** Short intro sting played when gameplay begins. */
    private Player startMusic;

    /** Slash swing effect. */
    private Player swordSound;

    /** Explosion played on bomb hits. */
    private Player explosionSound;

    /** Game-over winddown. */
    private Player gameOverSound;

    /** Bonus success chime. */
    private Player wowSound;

    /** Played when a bomb is launched. */
    private Player noiseSound;

    /** Player handles ordered so {@code sounds[i]} matches the index constant used at call sites. */
    private Player[] sounds;

    /** Stream of the resource currently being loaded. */
    private InputStream resourceStream;

    /** Active locale bundle showing the player-facing strings. */
    private Localizer localeResource;

    // -------------------------------------------------------------------------
    // Mutable session state
    // -------------------------------------------------------------------------

    /** Serialized settings array persisted to RMS (music, sound, skin, background and unlock flags). */
    private int[] settings;

    /** Currently-displayed language index into {@link #languageCodes}. */
    private int languageIndex;

    /** Pending deferred-transition delay in milliseconds. */
    private int delayMillis;

    /** Difficulty selected on the mode-select screen. */
    private int difficultyMode;

    /** Cached high score for Easy mode. */
    private int bestEasyScore;

    /** Cached high score for Hard mode. */
    private int bestHardScore;

    /** High score for the active mode. */
    private int highScore;

    /** Live score for the active session. */
    private int score;

    /** Remaining lives for Easy mode. */
    private int lives;

    /** Seconds remaining in the active Hard-mode timer. */
    private int timeLeft;

    /** Wall-clock baseline for the Hard-mode countdown accumulator. */
    private long lastTickTime;

    /** Reusable per-frame clock sample. */
    private long nowMillis;

    /**
     * Music and effect switches, persisted as digits 0 and 1 of the settings record; playTrack
     * checks musicOn and playSound checks soundOn, each together with mediaReady.
     */
    private boolean musicOn, soundOn;
    /**
     * True only after every player was created and realized in initGame. While it is false, sounds
     * stays null, and each playback, stop and toggle path skips the players.
     */
    private boolean mediaReady;

    /** True between the pause trigger and the resume/replay transition. */
    private boolean paused;

    /** When set, the next elapsed delay does not switch screens. */
    private boolean skipNextTransition;

    /** Set when the music was stopped because the display lost focus; it restarts on return. */
    private boolean musicInterrupted;


    // -------------------------------------------------------------------------
    // Graphics resources
    // -------------------------------------------------------------------------

    /** Body text font. */
    private TextRenderer bodyFont;

    /** Title and number font. */
    private TextRenderer titleFont;

    /** Shared UI chrome sprite atlas. */
    private Surface buttonsImage;

    /** Publisher seal art rendered on the splash screen. */
    private Surface brandImage;

    /** Game logo rendered on the title screen. */
    private Surface logoImage;

    /** Currently selected background surface. */
    private Surface backgroundImage;

    /** Side-panel illustration used by the menu and overlay screens. */
    private Surface ninjaImage;

    // -------------------------------------------------------------------------
    // Reusable platform handles
    // -------------------------------------------------------------------------

    /** Native graphics handle reused on hot paths to avoid repeat acquisitions. */
    private Graphics graphics;

    // -------------------------------------------------------------------------
    // Lookup tables
    // -------------------------------------------------------------------------

    /** ISO 639-1 codes cycled by the locale selector. */
    private final String[] languageCodes = {"en", "pt", "es"};

    /** Glyph x offsets and widths for the title font. */
    private final int[][] fontBGlyphs = {
        {0, 28},   {28, 10},  {38, 19},  {58, 13},  {71, 20},
        {91, 19},  {110, 20}, {131, 16}, {147, 22}, {169, 21},
        {191, 14}, {205, 15}, {220, 16}, {236, 15}, {251, 18},
        {269, 19}, {288, 19}, {307, 16}, {323, 6},  {329, 15},
        {345, 15}, {360, 13}, {373, 21}, {394, 14}, {408, 17},
        {426, 12}, {438, 16}, {454, 14}, {468, 16}, {484, 13},
        {497, 18}, {515, 18}, {534, 28}, {561, 15}, {576, 13},
        {589, 22}, {611, 7}
    };

    /** UI chrome frame coordinates packed as {@code {x, y, w, h}} runs. */
    private final int[][] spriteFrames = {
        {1, 1, 40, 40},     // 0 - confirm
        {0, 40, 40, 40},    // 1 - back
        {40, 0, 40, 40},    // 2 - pause
        {180, 0, 60, 60},   // 3 - resume
        {240, 0, 60, 60},   // 4 - replay
        {40, 40, 40, 40},   // 5 - menu
        {80, 0, 40, 40},    // 6 - music toggle
        {120, 0, 40, 40},   // 7 - sound toggle
        {160, 16, 20, 24},  // 8 - lost life
        {160, 40, 20, 24}   // 9 - remaining life
    };

    // -------------------------------------------------------------------------
    // Spawn pacing state
    // -------------------------------------------------------------------------

    /** Batch-size sequence cycled through in Easy mode. */
    private final int[] spawnPatternA = {0, 0, 1, 1, 2};

    /** Batch-size sequence cycled through in Hard mode. */
    private final int[] spawnPatternB = {1, 0, 2, 1, 2, 0};

    /** Currently-active multiplier exponent; higher values spawn more fruit per wave. */
    private int spawnRepeat;

    /** Index into the active spawn pattern. */
    private int patternIndex;

    /** Size of the current batch; 0 starts a new one. */
    private int batchSize;

    /** Slice counter; reset by bombs and bonus items. */
    private int rollCounter;

    /** Combo meter that refills lives in Easy mode. */
    private int comboMeter;

    /** First spawner index picked recently, used to avoid back-to-back repeats. */
    private int lastSpawnA;

    /** Second spawner index picked recently, used to keep the three-way slot balanced. */
    private int lastSpawnB;

    /** Wall-clock anchor for the 3-second batch window. */
    private long batchStartTime;

    /** Per-frame sampled wall-clock used when comparing to {@link #batchStartTime}. */
    private long now;

    /** Cleared at the start of every batch. */
    private boolean tickPending;

    /** Set when the next batch should start with a bomb. */
    private boolean bombNext;

    /** Blink phase of the warning border. */
    private boolean borderVisible = false;

    /** Widgets stay uninitialised until {@link #initGame()} runs. */
    public GameScreen(HNMIDlet midlet) {
        // getCanvas returns null until initGame creates the canvas.
        this.midlet = midlet;
    }

    /** Returns the graphics surface managed by this frame loop. */
    public final Object getCanvas() {
        return gameCanvas;
    }

    // -------------------------------------------------------------------------
    // Update loop
    // -------------------------------------------------------------------------

    private void updateGame() {

        // A zero batchSize marks the start of a new batch. This branch picks the batch contents
        // and returns, so launching begins on the next frame. The base size taken from the pattern
        // always ends up as 1, because a value of 0 or 2 becomes 1; only spawnRepeat makes a batch
        // larger.
        if (batchSize == 0) {
            bombNext = false;
            tickPending = false;
            // After 128 cuts without a reset, one random value is drawn and discarded and the
            // counter starts over. Bombs, missed type-3 creatures and type-0 cuts set it back to
            // zero.
            if (rollCounter >= 128) {
                random.nextFloat();
                rollCounter = 0;
            }
            // The pattern length is kept so the index can wrap below no matter which pattern
            // is in use.
            int weightedPoolLength;
            if (difficultyMode == 0) {
                weightedPoolLength = spawnPatternA.length;
                batchSize = spawnPatternA[patternIndex];
            } else {
                weightedPoolLength = spawnPatternB.length;
                batchSize = spawnPatternB[patternIndex];
            }
            if (batchSize == 0 || batchSize == 2) {
                batchSize = 1;
            }
            // Hard mode skips the single-creature stage, so its first batch already uses a shift
            // of 1.
            if (spawnRepeat == 0 && difficultyMode == 1) {
                spawnRepeat = 1;
            }
            // The shift doubles the batch per level: 1, 2, 4, then 8 at the cap of 3. The bomb
            // roll reads the raw pattern value, not the adjusted size. A pattern entry of 2 adds a
            // bomb 85% of the time, while 0 and 1 add one 10% and 15% of the time. The bomb takes
            // an extra slot, for example 4 + 1 = 5 creatures. With spawnRepeat at 0, which happens
            // only in Easy mode, no bomb is rolled.
            if (spawnRepeat > 0) {
                batchSize = batchSize << spawnRepeat;
                if (difficultyMode == 0) {
                    switch (spawnPatternA[patternIndex]) {
                        case 0:
                            if (random.nextFloat() <= 0.1F) {
                                bombNext = true;
                                batchSize++;
                            }
                            break;
                        case 1:
                            if (random.nextFloat() <= 0.15F) {
                                bombNext = true;
                                batchSize++;
                            }
                            break;
                        case 2:
                            if (random.nextFloat() <= 0.85F) {
                                bombNext = true;
                                batchSize++;
                            }
                            break;
                    }
                } else {
                    switch (spawnPatternB[patternIndex]) {
                        case 0:
                            if (random.nextFloat() <= 0.1F) {
                                bombNext = true;
                                batchSize++;
                            }
                            break;
                        case 1:
                            if (random.nextFloat() <= 0.15F) {
                                bombNext = true;
                                batchSize++;
                            }
                            break;
                        case 2:
                            if (random.nextFloat() <= 0.85F) {
                                bombNext = true;
                                batchSize++;
                            }
                            break;
                    }
                }
            }
            // Each full pass through the pattern raises the shift by one, up to 3. Easy trace:
            // five single-creature batches, then batches of 2, from the eleventh batch batches of
            // 4, and from the sixteenth batches of 8. Hard starts at 2 and grows after every six
            // batches.
            if (++patternIndex >= weightedPoolLength) {
                patternIndex = 0;
                if (spawnRepeat < 3) {
                    spawnRepeat++;
                }
            }
            // nextInt(sprites.length - 1) never returns the last index. That is bombSprite, given
            // the array order in initGame, so the bomb enters only through bombNext. Reordering
            // that array changes which creatures can be drawn.
            int highIndex = sprites.length - 1;
            // A rolled bomb fills slot 0, so it launches first. Entries are shared pool objects,
            // so the same creature can appear in more than one slot; reset runs on each slot as it
            // is filled.
            activeSprites = new Creature[batchSize];
            for (int b = 0; b < batchSize; b++) {
                if (bombNext) {
                    activeSprites[b] = bombSprite;
                    bombNext = false;
                } else {
                    activeSprites[b] = sprites[random.nextInt(highIndex)];
                }
                activeSprites[b].reset();
            }
            // Starting at -1 lets the pre-increment below release slot 0 on the next frame, and
            // then one slot on each frame after that.
            activeIndex = -1;
            batchStartTime = System.currentTimeMillis();
            return;
        }

        now = System.currentTimeMillis();
        // Launching only happens during the first 3 seconds of the batch. A slot whose creature is
        // still visible is passed over and not retried, because activeIndex has already moved past
        // it.
        if (now - batchStartTime < 3000L) {
            int slots = activeSprites.length;
            if (++activeIndex < slots && !activeSprites[activeIndex].visible) {
                // The launcher bank depends on the creature type. Types 0 and 1 use top, left and
                // right. The bomb (2), after the noise player sounds[6] starts, and type 3 use
                // bottom and the two bottom diagonals. Every other type uses left and right.
                switch (activeSprites[activeIndex].type) {
                    case 0:
                    case 1:
                        topSpawners[pickSpawnerIndex(topSpawners)].launch(activeSprites[activeIndex]);
                        break;
                    case 2:
                        playSound(6);
                        bottomSpawners[pickSpawnerIndex(bottomSpawners)].launch(activeSprites[activeIndex]);
                        break;
                    case 3:
                        bottomSpawners[pickSpawnerIndex(bottomSpawners)].launch(activeSprites[activeIndex]);
                        break;
                    default:
                        sideSpawners[pickSpawnerIndex(sideSpawners)].launch(activeSprites[activeIndex]);
                        break;
                }
            }
        }
        // Every visible creature is checked on each frame: ones that left the screen are recycled,
        // cut ones are scored, and the rest move one step. airborne drops by one for each slot
        // that is not visible.
        int slots = activeSprites.length;
        int airborne = slots;
        for (int s = 0; s < slots; s++) {
            if (activeSprites[s].visible) {
                Creature sprite = activeSprites[s];
                // A creature is gone once it is more than twice its size beyond a screen edge.
                boolean offscreen = !(sprite.x + (sprite.width << 1) >= 0
                        && sprite.x - (sprite.width << 1) <= screenWidth
                        && sprite.y + (sprite.height << 1) >= 0
                        && sprite.y - (sprite.height << 1) <= screenHeight);
                if (offscreen) {
                    activeSprites[s].reset();
                    // A bomb leaving the screen silences the noise player that its launch started.
                    if (activeSprites[s].type == 2) {
                        if (mediaReady && soundOn) {
                            try {
                                sounds[6].stop();
                            } catch (MediaException ex) {
                            }
                        }
                    }
                    // A type-3 creature that leaves uncut costs a life in Easy mode. At zero lives
                    // the game-over state is entered, and the rest of the frame, including the
                    // trail update, is skipped.
                    if (activeSprites[s].type == 3) {
                        rollCounter = 0;
                        if (difficultyMode == 0) {
                            lives--;
                            if (lives <= 0) {
                                setState(10);
                                return;
                            }
                        }
                    }
                } else if (activeSprites[s].isDead()) {
                    activeSprites[s].reset();
                    // A cut bomb ends an Easy game at once, but in Hard mode it costs 10 points
                    // and 10 combo. Example: at score 5 the bomb gives 5 - 10 + 1 = -4, which the
                    // clamp below raises to 0.
                    if (activeSprites[s].type == 2) {
                        rollCounter = 0;
                        playSound(3);
                        if (difficultyMode == 1) {
                            score -= 10;
                            comboMeter -= 10;
                        } else {
                            setState(10);
                            return;
                        }
                    } else if (activeSprites[s].type == 0) {
                        score += 50;
                        comboMeter += 50;
                        rollCounter = 0;
                        playSound(5);
                    }
                    // Every cut, including bombs in Hard mode, gets the base point and one combo
                    // point, plus a 5% chance of 10 more with the chime. The high score follows
                    // the live score before the clamp, so a negative score never lowers it.
                    rollCounter++;
                    if (random.nextFloat() <= 0.05F) {
                        playSound(5);
                        rollCounter += 10;
                        score += 10;
                        comboMeter += 10;
                    }
                    score++;
                    if (score > highScore) {
                        highScore = score;
                    }
                    if (score < 0) {
                        score = 0;
                    }
                    comboMeter++;
                    // Unlock progress is counted per mode: rice only in Hard, bananas only in
                    // Easy. nextLanguage and the game-over hook write both counts to record 3.
                    if (activeSprites[s].equals(riceSprite) && difficultyMode == 1) {
                        riceCount++;
                    } else if (activeSprites[s].equals(bananaSprite) && difficultyMode == 0) {
                        bananaCount++;
                    }
                } else {
                    activeSprites[s].animate();
                }
            } else {
                airborne--;
            }
        }
        // A new batch starts once nothing is airborne and more than 3 seconds have passed since
        // the batch began. A batch therefore lasts over 3 seconds even when everything is cut
        // early.
        if (airborne <= 0 && now - batchStartTime > 3000L) {
            batchSize = 0;
        }
        if (comboMeter < 0) {
            comboMeter = 0;
        }
        // Every 100 combo points restore one life, up to 3, and the meter restarts from 0 whatever
        // the overflow. Example: two bonus cuts give 51 + 51 = 102, one life back, and a meter of
        // 0. This also runs in Hard mode, where lives are not shown.
        if (comboMeter >= 100) {
            lives++;
            if (lives > 3) {
                lives = 3;
            }
            comboMeter = 0;
        }
        trail.update();
    }

    /**
     * Picks an index into bank in a cycle of three calls, with lastSpawnA and lastSpawnB as state
     * and -1 meaning empty. The first call stores a random index in lastSpawnA, and the second
     * stores one in lastSpawnB. The third draws one more, steers it away from 0 and 1 when they
     * were among the two stored picks, and clears both fields. The state is shared by all three
     * banks. Example on a two-entry bank with 0 and 1 stored: a draw of 0 becomes 1, then 2, then
     * 0.
     */
    private int pickSpawnerIndex(Launcher[] bank) {
        int bankSize = bank.length;
        if (lastSpawnA < 0) {
            lastSpawnA = random.nextInt(bankSize);
            return lastSpawnA;
        }
        if (lastSpawnB < 0) {
            lastSpawnB = random.nextInt(bankSize);
            // A repeat of the first pick is replaced by a recursive call. That call sees both
            // fields set, takes the third-call path and clears them. Its result is then stored in
            // lastSpawnB, so the cycle continues with lastSpawnA empty.
            if (lastSpawnB == lastSpawnA) {
                lastSpawnB = pickSpawnerIndex(bank);
            }
            return lastSpawnB;
        }
        int candidate = random.nextInt(bankSize);
        if (candidate == 0 && (lastSpawnA == 0 || lastSpawnB == 0)) {
            candidate = 1;
        }
        if (candidate == 1 && (lastSpawnA == 1 || lastSpawnB == 1)) {
            candidate = 2;
        }
        // A two-entry bank has no index 2, so that case wraps to 0.
        if (bankSize <= 2 && candidate == 2) {
            candidate = 0;
        }
        lastSpawnA = -1;
        lastSpawnB = -1;
        return candidate;
    }

    // -------------------------------------------------------------------------
    // Gameplay entry and state initialization
    // -------------------------------------------------------------------------

    /** Prepares the palette and hands off to the master-frame gameplay state. */
    private void startGame(int mode) {
        // State 1 has no update or paint case, so nothing runs while the session values are reset.
        // State 9 is entered last, so its hook runs on the reset values.
        setState(1);
        difficultyMode = mode;
        paused = false;
        // Creatures still flying from an earlier session, such as on a replay from the pause or
        // game-over screen, are recycled so that none carry over.
        for (int s = 0; s < sprites.length; s++) {
            if (sprites[s].visible) {
                sprites[s].reset();
            }
        }
        // The high score shown during play starts from the cached best for the chosen mode. The
        // game-over hook writes a new best back.
        highScore = difficultyMode == 1 ? bestHardScore : bestEasyScore;
        score = 0;
        lives = 3;
        comboMeter = 0;
        // Both limits are set for every session: the 3 lives matter only in Easy mode, and the
        // 60-second timer only in Hard mode.
        timeLeft = 60;
        lastTickTime = System.currentTimeMillis();
        spawnRepeat = 0;
        patternIndex = 0;
        batchSize = 0;
        rollCounter = 0;
        // The spawner history starts empty, so the first launches pick launchers at random.
        lastSpawnA = -1;
        lastSpawnB = -1;
        tickPending = false;
        bombNext = false;
        // Clears the tap that chose the mode, so it is not read as the start of a swipe.
        consumeInputs();
        trail.reset();
        // The trail color follows the skin chosen in the options.
        trail.setColor(skinOneButton.isHighlighted() ? 12632256 : 16239415);
        setState(9);
    }

    /**
     * Loads persisted data, constructs the palette, and routes to the
     * current pending screen once asset loading settles.
     */
    public final void initGame() {
        // State 1 has no update or paint case, so nothing happens while loading. The four strings
        // are the defaults written when the records do not exist yet: the Easy and Hard best
        // scores, a language,banana,rice line, and eight settings digits.
        setState(1);
        pendingScreen = -1;
        String rmsBestHard = "0";
        String rmsBestEasy = "0";
        String rmsLangLine = "en,0,0";
        String rmsSettingsLine = "11000000";
        // Record ids follow the order of the addRecord calls below: 1 is the Easy best, 2 the Hard
        // best, 3 the language and unlock counts, and 4 the settings.
        recordDb = new RecordStorage("hungry_db");
        try {
            recordDb.open();
        } catch (RecordStoreException ex) {
        }
        // A failure reading any record is taken as a first launch, and all four defaults are
        // added. firstLaunch stays false if adding fails too.
        try {
            rmsBestEasy = recordDb.getRecord(1);
            rmsBestHard = recordDb.getRecord(2);
            rmsLangLine = recordDb.getRecord(3);
            rmsSettingsLine = recordDb.getRecord(4);
            firstLaunch = false;
        } catch (RecordStoreException ex) {
            // Records missing: store the defaults above.
            try {
                recordDb.addRecord(rmsBestEasy);
                recordDb.addRecord(rmsBestHard);
                recordDb.addRecord(rmsLangLine);
                recordDb.addRecord(rmsSettingsLine);
                firstLaunch = true;
            } catch (RecordStoreException ex2) {
            }
        }
        // Record 3 is split on commas by hand. A trailing comma is added so that the comma count
        // equals the field count. Example: en,0,0 becomes en,0,0, with three commas, giving en, 0
        // and 0.
        String remaining = new StringBuffer().append(rmsLangLine).append(',').toString();
        int sep = 0;
        int i = 0;
        while (i < remaining.length()) {
            if (remaining.charAt(i) == ',') {
                sep++;
            }
            i++;
        }
        String[] frags = new String[sep];
        int f = 0;
        i = 0;
        // At each comma, the text before it becomes one field and the rest is kept for the next
        // round.
        while (i < remaining.length()) {
            if (remaining.charAt(i) == ',') {
                frags[f] = remaining.substring(0, i).trim();
                remaining = remaining.substring(i + 1);
                f++;
                // The first character of the remainder is not examined.
                i = 1;
            } else {
                i++;
            }
        }
        String localeTag = frags[0];
        bananaCount = Integer.parseInt(frags[1]);
        riceCount = Integer.parseInt(frags[2]);
        localeResource = BundleLocalizer.getInstance();
        // The stored language is applied only when the current locale does not already start with
        // it, so a matching locale is left as it is. languageIndex is then taken from the loaded
        // locale and falls back to 0 for any other language.
        if (!localeResource.getLocale().toLowerCase().startsWith(localeTag.toLowerCase().trim())) {
            localeResource.setLocale(localeTag);
        }
        localeResource.load(".txt");
        localeTag = localeResource.getLocale().toLowerCase().trim();
        if (localeTag.startsWith("pt")) {
            languageIndex = 1;
        } else if (localeTag.startsWith("es")) {
            languageIndex = 2;
        } else {
            languageIndex = 0;
        }
        // Each of the eight characters of record 4 is one digit. Indices read in this code: 0
        // music, 1 sound, 2 skin (0 first, 1 second), 3 background (0 wood, 1 metal), 5
        // second-skin unlock and 7 metal unlock. The default 11000000 means music and sound on,
        // first skin, wood, and nothing unlocked.
        settings = new int[8];
        settings[0] = Integer.parseInt(String.valueOf(rmsSettingsLine.charAt(0)));
        settings[1] = Integer.parseInt(String.valueOf(rmsSettingsLine.charAt(1)));
        settings[2] = Integer.parseInt(String.valueOf(rmsSettingsLine.charAt(2)));
        settings[3] = Integer.parseInt(String.valueOf(rmsSettingsLine.charAt(3)));
        settings[4] = Integer.parseInt(String.valueOf(rmsSettingsLine.charAt(4)));
        settings[5] = Integer.parseInt(String.valueOf(rmsSettingsLine.charAt(5)));
        settings[6] = Integer.parseInt(String.valueOf(rmsSettingsLine.charAt(6)));
        settings[7] = Integer.parseInt(String.valueOf(rmsSettingsLine.charAt(7)));
        bestHardScore = Integer.parseInt(rmsBestHard);
        bestEasyScore = Integer.parseInt(rmsBestEasy);
        // The canvas must exist before the layout below, which reads the screen size from it.
        // graphics is the native handle that paint draws its text with.
        gameCanvas = new unnamed.GameScreen(false);
        gameCanvas.setBackground(13412864);
        graphics = (Graphics) gameCanvas.getNativeGraphics();
        screenWidth = gameCanvas.getScreenWidth();
        screenHeight = gameCanvas.getScreenHeight();
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        bodyFont = SpriteFont.create("/font.png", 0, 8, 2);
        titleFont = ImageFont.create("/fontB.png", fontBGlyphs, 3);
        resourceLoader = new MediaLoader();
        buttonsImage = (Surface) resourceLoader.load("img:/botoes.png");
        brandImage = (Surface) resourceLoader.load("img:/teju.png");
        logoImage = (Surface) resourceLoader.load("img:/logo.png");
        ninjaImage = (Surface) resourceLoader.load("img:/ninja.png");
        // The background file depends on settings digit 3; the options screen reloads it the same
        // way when it is left.
        backgroundImage = (Surface) resourceLoader.load(new StringBuffer().append("img:/")
                .append(settings[3] == 0 ? "madeira" : "metal").append(".png").toString());
        // Image buttons take their frames from spriteFrames and are placed 4 pixels in from the
        // edges. Confirm and pause share the bottom-left corner, back sits at the bottom right and
        // menu at the top right. The music and sound toggles sit either side of the center, 2
        // pixels apart. The replay button is placed in paint, because its spot differs between the
        // pause and game-over screens.
        confirmButton = new TextWidget(buttonsImage, new Rect(spriteFrames[0]));
        confirmButton.setLocation(4, screenHeight - (confirmButton.getHeight() + 4));
        musicToggleButton = new TextWidget(buttonsImage, new Rect(spriteFrames[6]));
        musicToggleButton.setLocation(centerX - 2 - musicToggleButton.getWidth(),
                screenHeight - (musicToggleButton.getHeight() + 4));
        soundToggleButton = new TextWidget(buttonsImage, new Rect(spriteFrames[7]));
        soundToggleButton.setLocation(centerX + 2, screenHeight - (soundToggleButton.getHeight() + 4));
        backButton = new TextWidget(buttonsImage, new Rect(spriteFrames[1]));
        backButton.setLocation(screenWidth - (backButton.getWidth() + 4),
                screenHeight - (backButton.getHeight() + 4));
        menuButton = new TextWidget(buttonsImage, new Rect(spriteFrames[5]));
        menuButton.setLocation(screenWidth - (menuButton.getWidth() + 4), 4);
        pauseButton = new TextWidget(buttonsImage, new Rect(spriteFrames[2]));
        pauseButton.setLocation(4, screenHeight - (pauseButton.getHeight() + 4));
        resumeButton = new TextWidget(buttonsImage, new Rect(spriteFrames[3]));
        resumeButton.setLocation(centerX - 2 - resumeButton.getWidth(),
                centerY - resumeButton.getHeight() / 2);
        replayButton = new TextWidget(buttonsImage, new Rect(spriteFrames[4]));
        // Text buttons share buttonBounds and the title font. The skin and theme buttons start
        // highlighted from settings digits 2 and 3, and saveSettings later reads the highlights
        // back as the stored values.
        languageButton = new TextWidget();
        languageButton.setBounds(buttonBounds);
        languageButton.setRenderer(titleFont);
        languageButton.setHighlighted(true);
        playModeButton = new TextWidget();
        playModeButton.setBounds(buttonBounds);
        playModeButton.setRenderer(titleFont);
        easyModeButton = new TextWidget();
        easyModeButton.setBounds(buttonBounds);
        easyModeButton.setRenderer(titleFont);
        hardModeButton = new TextWidget();
        hardModeButton.setBounds(buttonBounds);
        hardModeButton.setRenderer(titleFont);
        settingsButton = new TextWidget();
        settingsButton.setBounds(buttonBounds);
        settingsButton.setRenderer(titleFont);
        skinOneButton = new TextWidget();
        skinOneButton.setBounds(buttonBounds);
        skinOneButton.setRenderer(titleFont);
        skinOneButton.setHighlighted(settings[2] == 0);
        skinTwoButton = new TextWidget();
        skinTwoButton.setBounds(buttonBounds);
        skinTwoButton.setRenderer(titleFont);
        skinTwoButton.setHighlighted(settings[2] == 1);
        woodThemeButton = new TextWidget();
        woodThemeButton.setBounds(buttonBounds);
        woodThemeButton.setRenderer(titleFont);
        woodThemeButton.setHighlighted(settings[3] == 0);
        metalThemeButton = new TextWidget();
        metalThemeButton.setBounds(buttonBounds);
        metalThemeButton.setRenderer(titleFont);
        metalThemeButton.setHighlighted(settings[3] == 1);
        creditsButton = new TextWidget();
        creditsButton.setBounds(buttonBounds);
        creditsButton.setRenderer(titleFont);
        helpButton = new TextWidget();
        helpButton.setBounds(buttonBounds);
        helpButton.setRenderer(titleFont);
        moreGamesButton = new TextWidget();
        moreGamesButton.setBounds(buttonBounds);
        moreGamesButton.setRenderer(titleFont);
        // These arrays fix the draw order: drawButtonList stacks the visible entries from top to
        // bottom in this order.
        mainMenuButtons = new Widget[] {playModeButton, creditsButton, helpButton, moreGamesButton};
        modeButtons = new Widget[] {easyModeButton, hardModeButton, settingsButton};
        optionButtons = new Widget[] {skinOneButton, skinTwoButton, woodThemeButton,
                metalThemeButton, languageButton};
        // Every creature starts at the origin with a two-entry frame list and its own image. Only
        // the bonus and the bomb get an explicit type here.
        mangoSprite = new Creature(0, 0, 1.0F, 0.0F);
        mangoSprite.setFrames(new int[] {0, 0});
        mangoSprite.setParent((Surface) resourceLoader.load("img:/manga.png"));
        shrimpSprite = new Creature(0, 0, 1.0F, 0.0F);
        shrimpSprite.setFrames(new int[] {0, 0});
        shrimpSprite.setParent((Surface) resourceLoader.load("img:/camarao.png"));
        riceSprite = new Creature(0, 0, 1.0F, 0.0F);
        riceSprite.setFrames(new int[] {0, 0});
        riceSprite.setParent((Surface) resourceLoader.load("img:/arroz.png"));
        watermelonSprite = new Creature(0, 0, 1.0F, 0.0F);
        watermelonSprite.setFrames(new int[] {0, 0});
        watermelonSprite.setParent((Surface) resourceLoader.load("img:/melancia.png"));
        strawberrySprite = new Creature(0, 0, 1.0F, 0.0F);
        strawberrySprite.setFrames(new int[] {0, 0});
        strawberrySprite.setParent((Surface) resourceLoader.load("img:/morango.png"));
        bananaSprite = new Creature(0, 0, 1.0F, 0.0F);
        bananaSprite.setFrames(new int[] {0, 0});
        bananaSprite.setParent((Surface) resourceLoader.load("img:/banana.png"));
        kiwiSprite = new Creature(0, 0, 1.0F, 0.0F);
        kiwiSprite.setFrames(new int[] {0, 0});
        kiwiSprite.setParent((Surface) resourceLoader.load("img:/kiwi.png"));
        carrotSprite = new Creature(0, 0, 1.0F, 0.0F);
        carrotSprite.setFrames(new int[] {0, 0});
        carrotSprite.setParent((Surface) resourceLoader.load("img:/cenoura.png"));
        cucumberSprite = new Creature(0, 0, 1.0F, 0.0F);
        cucumberSprite.setFrames(new int[] {0, 0});
        cucumberSprite.setParent((Surface) resourceLoader.load("img:/pepino.png"));
        tomatoSprite = new Creature(0, 0, 1.0F, 0.0F);
        tomatoSprite.setFrames(new int[] {0, 0});
        tomatoSprite.setParent((Surface) resourceLoader.load("img:/tomate.png"));
        salmonSprite = new Creature(0, 0, 1.0F, 0.0F);
        salmonSprite.setFrames(new int[] {0, 0});
        salmonSprite.setParent((Surface) resourceLoader.load("img:/salmao.png"));
        cheeseSprite = new Creature(0, 0, 1.0F, 0.0F);
        cheeseSprite.setFrames(new int[] {0, 0});
        cheeseSprite.setParent((Surface) resourceLoader.load("img:/queijo.png"));
        pepperSprite = new Creature(0, 0, 1.0F, 0.0F);
        pepperSprite.setFrames(new int[] {0, 0});
        pepperSprite.setParent((Surface) resourceLoader.load("img:/pimentao.png"));
        melonSprite = new Creature(0, 0, 1.0F, 0.0F);
        melonSprite.setFrames(new int[] {0, 0});
        melonSprite.setParent((Surface) resourceLoader.load("img:/melao.png"));
        avocadoSprite = new Creature(0, 0, 1.0F, 0.0F);
        avocadoSprite.setFrames(new int[] {0, 0});
        avocadoSprite.setParent((Surface) resourceLoader.load("img:/abacate.png"));
        dangoSprite = new Creature(0, 0, 1.0F, 0.0F);
        dangoSprite.setFrames(new int[] {0, 0});
        dangoSprite.setParent((Surface) resourceLoader.load("img:/dango.png"));
        // Type 0 sends the bonus through the top bank and scores 50 when it is cut. Type 2 marks
        // the bomb for its launch sound, bottom-bank launch and game-over rule.
        dangoSprite.type = 0;
        bombSprite = new Creature(0, 0, 1.0F, 0.0F);
        bombSprite.setFrames(new int[] {0, 0});
        bombSprite.setParent((Surface) resourceLoader.load("img:/bomba.png"));
        bombSprite.type = 2;
        // Order matters: the random draw in updateGame excludes the last entry, so bombSprite
        // must stay at the end.
        sprites = new Creature[] {shrimpSprite, bananaSprite, strawberrySprite, kiwiSprite,
                carrotSprite, cucumberSprite, tomatoSprite, salmonSprite, mangoSprite,
                cheeseSprite, pepperSprite, watermelonSprite, melonSprite, riceSprite,
                avocadoSprite, dangoSprite, bombSprite};
        // The trail gets the whole pool, bomb included. Its color is picked from two fixed values
        // by the skin highlight, as in startGame.
        trail = new Snake(sprites);
        trail.setColor(skinOneButton.isHighlighted() ? 12632256 : 16239415);
        // Launchers are 32-pixel squares just off each edge: centered above the top (64 pixels
        // up), centered below the bottom, left and right at mid-height, and at both bottom
        // corners.
        int spawnX = (gameCanvas.getScreenWidth() - 32) / 2;
        int spawnY = (gameCanvas.getScreenHeight() - 32) / 2;
        topSpawner = new Launcher((byte) 0,
                new Rect(spawnX, -64, 32, 32), topSpawnDirection);
        bottomSpawner = new Launcher((byte) 1,
                new Rect(spawnX, gameCanvas.getScreenHeight(), 32, 32), bottomSpawnDirection);
        leftSpawner = new Launcher((byte) 2,
                new Rect(-32, spawnY, 32, 32), leftSpawnDirection);
        rightSpawner = new Launcher((byte) 3,
                new Rect(gameCanvas.getScreenWidth(), spawnY, 32, 32), rightSpawnDirection);
        bottomLeftSpawner = new Launcher((byte) 4,
                new Rect(-32, gameCanvas.getScreenHeight(), 32, 32), bottomLeftSpawnDirection);
        bottomRightSpawner = new Launcher((byte) 5,
                new Rect(gameCanvas.getScreenWidth(), gameCanvas.getScreenHeight(), 32, 32), bottomRightSpawnDirection);
        // Bank membership decides where each creature type can appear; left and right belong to
        // two banks.
        bottomSpawners = new Launcher[] {bottomSpawner, bottomLeftSpawner, bottomRightSpawner};
        topSpawners = new Launcher[] {topSpawner, leftSpawner, rightSpawner};
        sideSpawners = new Launcher[] {leftSpawner, rightSpawner};
        // Seeded from the clock, so batch contents differ between runs.
        random = new Random(System.currentTimeMillis());
        paused = false;
        skipNextTransition = false;
        musicInterrupted = false;
        sounds = null;
        resourceStream = null;
        mediaReady = false;
        // All seven players load in one try block. Any failure leaves mediaReady false and sounds
        // null and turns both switches off, though setMusicOn and setSoundOn below then set them
        // again from the settings. Only the two MIDI players are prefetched. The order of sounds
        // is the index order used by playSound and playTrack: 0 theme, 1 start, 2 sword, 3
        // explosion, 4 game over, 5 wow, 6 noise.
        try {
            resourceStream = getClass().getResourceAsStream("/theme.mid");
            themeMusic = Manager.createPlayer(resourceStream, "audio/midi");
            // A loop count of -1 repeats the theme until it is stopped.
            themeMusic.setLoopCount(-1);
            themeMusic.realize();
            themeMusic.prefetch();
            resourceStream = getClass().getResourceAsStream("/start.mid");
            startMusic = Manager.createPlayer(resourceStream, "audio/midi");
            startMusic.realize();
            startMusic.prefetch();
            resourceStream = getClass().getResourceAsStream("/espada.wav");
            swordSound = Manager.createPlayer(resourceStream, "audio/x-wav");
            swordSound.realize();
            resourceStream = getClass().getResourceAsStream("/explosao.wav");
            explosionSound = Manager.createPlayer(resourceStream, "audio/x-wav");
            explosionSound.realize();
            resourceStream = getClass().getResourceAsStream("/gameover.wav");
            gameOverSound = Manager.createPlayer(resourceStream, "audio/x-wav");
            gameOverSound.realize();
            resourceStream = getClass().getResourceAsStream("/wow.wav");
            wowSound = Manager.createPlayer(resourceStream, "audio/x-wav");
            wowSound.realize();
            resourceStream = getClass().getResourceAsStream("/noise.wav");
            noiseSound = Manager.createPlayer(resourceStream, "audio/x-wav");
            noiseSound.realize();
            sounds = new Player[] {themeMusic, startMusic, swordSound, explosionSound,
                    gameOverSound, wowSound, noiseSound};
            mediaReady = true;
        } catch (IOException ex) {
            musicOn = false;
            soundOn = false;
        } catch (MediaException ex) {
            musicOn = false;
            soundOn = false;
        }
        // One step back, so that nextLanguage advances languageIndex onto the stored language. On
        // its first call it creates texts. It also rewrites record 3.
        languageIndex--;
        nextLanguage();
        // Applies the stored switches; each call also rewrites record 4.
        setMusicOn(settings[0] == 1);
        setSoundOn(settings[1] == 1);
        pendingExit = false;
        // A first launch goes to the setup screen (state 0); later launches go to the splash
        // (state 2).
        if (firstLaunch) {
            setState(0);
        } else {
            setState(2);
        }
    }

    // -------------------------------------------------------------------------
    // Deferred transition helpers
    // -------------------------------------------------------------------------

    private void scheduleDelay(int seconds) {
        // On its next frame, update sleeps for this long and then switches to pendingScreen,
        // unless skipNextTransition is set.
        delayMillis = seconds * 1000;
    }

    private void consumeInputs() {
        // Clears all three touch points, so a tap handled on one screen is not seen again by the
        // next. The code treats a coordinate of 0 as no touch.
        gameCanvas.getReleasePoint().reset();
        gameCanvas.getPressPoint().reset();
        gameCanvas.getDragPoint().reset();
    }

    // -------------------------------------------------------------------------
    // Frame loop
    // -------------------------------------------------------------------------

    public final void update() {
        // State 11 and a rotated canvas get no updates; paint draws a message for state 11
        // instead.
        if (getCurrent() == 11 || gameCanvas.isRotated()) {
            return;
        }
        // While the canvas is hidden, the menu-type screens stop their music and remember that
        // they did, and gameplay is paused. Other states just wait.
        if (!gameCanvas.isVisible()) {
            switch (getCurrent()) {
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 14:
                    musicInterrupted = true;
                    stopAllSounds();
                    return;
                case 9:
                    setState(8);
                    return;
            }
            return;
        } else if (musicInterrupted) {
            switch (getCurrent()) {
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 14:
                    playTrack(0);
                    musicInterrupted = false;
                    break;
            }
        }
        // The sleep blocks this thread, so nothing updates during the delay. Touches made in the
        // meantime are cleared afterwards.
        if (delayMillis != 0) {
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException ex) {
                // Delay was interrupted - fall through and advance anyway.
            }
            if (skipNextTransition) {
                skipNextTransition = false;
            } else {
                setState(pendingScreen);
            }
            delayMillis = 0;
            consumeInputs();
            return;
        }
        // Only the press point is tested against buttons; gameplay also reads the drag and release
        // points.
        int tx = gameCanvas.getPressPoint().x;
        int ty = gameCanvas.getPressPoint().y;
        switch (getCurrent()) {
            case 0:
                if (languageButton.contains(tx, ty)) {
                    nextLanguage();
                } else if (musicToggleButton.contains(tx, ty)) {
                    setMusicOn(!musicOn);
                } else if (soundToggleButton.contains(tx, ty)) {
                    setSoundOn(!soundOn);
                } else if (confirmButton.contains(tx, ty)) {
                    setState(2);
                }
                break;
            // Splash sequence: the first frame here enters state 12 and requests an ad. State 12
            // comes back here once pendingExit is set and the canvas is visible. This branch then
            // clears the flag and waits 3 seconds before the title (state 3). The splash art is
            // hidden while pendingExit is set.
            case 2:
                if (!pendingExit) {
                    setState(12);
                } else {
                    pendingExit = false;
                    pendingScreen = 3;
                    scheduleDelay(3);
                }
                return;
            case 3:
                // A press anywhere except the origin leaves the title for the main menu.
                if (tx + ty != 0) {
                    setState(4);
                }
                break;
            case 4:
                // The menu button enters state 13. That state waits one second and then ends the
                // MIDlet from update.
                if (playModeButton.contains(tx, ty)) {
                    setState(14);
                } else if (creditsButton.contains(tx, ty)) {
                    setState(6);
                } else if (helpButton.contains(tx, ty)) {
                    setState(5);
                } else if (moreGamesButton.contains(tx, ty)) {
                    midlet.openMoreUrl();
                } else if (menuButton.contains(tx, ty)) {
                    setState(13);
                } else if (musicToggleButton.contains(tx, ty)) {
                    setMusicOn(!musicOn);
                } else if (soundToggleButton.contains(tx, ty)) {
                    setSoundOn(!soundOn);
                }
                break;
            case 5:
                // Help and credits return to whichever state opened them.
                if (backButton.contains(tx, ty)) {
                    setState(getPrevious());
                }
                break;
            case 6:
                if (backButton.contains(tx, ty)) {
                    setState(getPrevious());
                }
                break;
            case 7:
                // The second skin and the metal theme respond only once unlock digits 5 and 7 are
                // 1; until then the tap is ignored.
                if (skinOneButton.contains(tx, ty)) {
                    skinOneButton.setHighlighted(true);
                    skinTwoButton.setHighlighted(false);
                    saveSettings();
                } else if (skinTwoButton.contains(tx, ty)) {
                    if (settings[5] == 1) {
                        skinOneButton.setHighlighted(false);
                        skinTwoButton.setHighlighted(true);
                        saveSettings();
                    }
                } else if (woodThemeButton.contains(tx, ty)) {
                    woodThemeButton.setHighlighted(true);
                    metalThemeButton.setHighlighted(false);
                    saveSettings();
                } else if (metalThemeButton.contains(tx, ty)) {
                    if (settings[7] == 1) {
                        woodThemeButton.setHighlighted(false);
                        metalThemeButton.setHighlighted(true);
                        saveSettings();
                    }
                } else if (languageButton.contains(tx, ty)) {
                    nextLanguage();
                } else if (backButton.contains(tx, ty)) {
                    // Leaving options reloads the background from digit 3, which saveSettings
                    // updated when a theme was chosen.
                    backgroundImage = (Surface) resourceLoader.load(new StringBuffer().append("img:/")
                            .append(settings[3] == 0 ? "madeira" : "metal").append(".png").toString());
                    setState(getPrevious());
                }
                break;
            case 8:
                // Pause overlay: resume re-enters gameplay, and replay restarts the same mode from
                // scratch.
                if (menuButton.contains(tx, ty)) {
                    setState(4);
                } else if (resumeButton.contains(tx, ty)) {
                    setState(9);
                } else if (replayButton.contains(tx, ty)) {
                    startGame(difficultyMode);
                } else if (musicToggleButton.contains(tx, ty)) {
                    setMusicOn(!musicOn);
                } else if (soundToggleButton.contains(tx, ty)) {
                    setSoundOn(!soundOn);
                }
                break;
            case 9:
                // The pause button is checked before the swipe points, so a tap on it pauses
                // instead of cutting. This case returns without consumeInputs, because each touch
                // point is cleared as it is handed to the trail.
                if (pauseButton.contains(tx, ty)) {
                    setState(8);
                } else {
                    if (!paused) {
                        if (gameCanvas.getPressPoint().x != 0) {
                            trail.onPress(gameCanvas.getPressPoint());
                            gameCanvas.getPressPoint().reset();
                        }
                        if (gameCanvas.getReleasePoint().x != 0) {
                            trail.onRelease(gameCanvas.getReleasePoint());
                            gameCanvas.getReleasePoint().reset();
                            // The sword sound plays at the end of every swipe, on release.
                            playSound(2);
                        }
                        if (gameCanvas.getDragPoint().x != 0) {
                            trail.onDrag(gameCanvas.getDragPoint());
                            gameCanvas.getDragPoint().reset();
                        }
                        updateGame();
                        // The Hard-mode clock drops one second each time 999 ms or more have
                        // passed since the previous tick, counted from when that tick ran.
                        // Reaching 0 ends the game. The resume hook resets lastTickTime, so paused
                        // time is not counted.
                        if (difficultyMode == 1) {
                            nowMillis = System.currentTimeMillis();
                            if (nowMillis - lastTickTime >= 999L) {
                                timeLeft--;
                                lastTickTime = System.currentTimeMillis();
                            }
                            if (timeLeft <= 0) {
                                setState(10);
                            }
                        }
                    }
                }
                return;
            case 10:
                if (menuButton.contains(tx, ty)) {
                    setState(4);
                } else if (replayButton.contains(tx, ty)) {
                    startGame(difficultyMode);
                }
                break;
            case 12:
                if (pendingExit && gameCanvas.isVisible()) {
                    setState(2);
                }
                return;
            case 13:
                // Quit sequence: update has already slept one second without changing state. The
                // first visible frame with pendingExit then stops the players and destroys the
                // MIDlet.
                if (pendingExit && gameCanvas.isVisible()) {
                    stopAllSounds();
                    pendingExit = false;
                    midlet.destroyApp(true);
                }
                return;
            case 14:
                // Easy is mode 0 and Hard is mode 1, the values difficultyMode is tested against.
                if (easyModeButton.contains(tx, ty)) {
                    startGame(0);
                } else if (hardModeButton.contains(tx, ty)) {
                    startGame(1);
                } else if (settingsButton.contains(tx, ty)) {
                    setState(7);
                } else if (backButton.contains(tx, ty)) {
                    setState(4);
                }
                break;
            default:
                return;
        }
        // Screens that break out of the switch drop any leftover touch, so a press acts only once.
        consumeInputs();
    }

    // -------------------------------------------------------------------------
    // Render dispatch
    // -------------------------------------------------------------------------

    public final void paint() {
        // The canvas is cleared on each frame, so each state draws its whole picture.
        gameCanvas.clear();
        // State 11 bypasses the game canvas. It fills the full canvas size with black on the
        // screen graphics, shows the textSelected string centered, and flushes with flushScreen
        // instead of flush.
        if (getCurrent() == 11) {
            Point offset = gameCanvas.getCanvasSize();
            Graphics screen = (Graphics) gameCanvas.getScreenGraphics();
            int w = offset.x;
            int h = offset.y;
            screen.setClip(0, 0, w, h);
            screen.setColor(0);
            screen.fillRect(0, 0, w, h);
            if (getCurrent() == 11) {
                bodyFont.drawText(screen, texts.textSelected, w / 2, h / 2, w, Graphics.HCENTER | Graphics.VCENTER);
            }
            gameCanvas.flushScreen();
            return;
        }
        switch (getCurrent()) {
            case 0: {
                // Setup screen. The image panels here and below are drawn by clipping to the panel
                // size and offsetting the draw by the region's origin, so only that region of the
                // ninja image shows.
                int mx = screenWidth - sidePanelBounds.width;
                gameCanvas.setClip(mx, 4, sidePanelBounds.width, sidePanelBounds.height);
                gameCanvas.drawLayer(ninjaImage,
                        mx - sidePanelBounds.x, 4 - sidePanelBounds.y);
                // The language button is placed here on each frame, because the options screen's
                // button list moves it elsewhere.
                languageButton.setLocation(4, centerY - titleFont.getCellHeight());
                languageButton.setHighlighted(false);
                languageButton.paint(gameCanvas);
                confirmButton.paint(gameCanvas);
                musicToggleButton.paint(gameCanvas);
                soundToggleButton.paint(gameCanvas);
                break;
            }
            case 2:
                // White fill, then the brand art, drawn only while pendingExit is clear. The
                // language highlight is set back on here because the setup screen turns it off
                // when it draws.
                gameCanvas.fillRect(0, 0, screenWidth, screenHeight, 16777215);
                if (!pendingExit) {
                    languageButton.setHighlighted(true);
                    gameCanvas.drawLayer(brandImage, centerX, centerY, 1);
                }
                break;
            case 3:
                // Title screen: the background, the logo against the right edge and centered
                // vertically, and the continue label at the bottom center.
                gameCanvas.drawLayer(backgroundImage, 0, 0);
                gameCanvas.drawLayer(logoImage, screenWidth - logoImage.getWidth(),
                        centerY - (logoImage.getHeight() >> 1));
                gameCanvas.setClip(0, 0, screenWidth, screenHeight);
                bodyFont.drawText((Graphics) gameCanvas.getNativeGraphics(),
                        texts.labelContinue, centerX, screenHeight - 4, Graphics.HCENTER | Graphics.BOTTOM);
                break;
            case 4: {
                drawBackground();
                // The panel is pushed right by half a toggle width, so part of it falls off the
                // edge. Example: with a 240-pixel screen and a 40-pixel toggle, px = 240 - (113 -
                // 20) = 147, and 20 pixels are cut off.
                int px = screenWidth - (sidePanelBounds.width - (soundToggleButton.getWidth() >> 1));
                int py = screenHeight - sidePanelBounds.height;
                int half = soundToggleButton.getHeight() >> 1;
                titleFont.setRow(2);
                // The game title uses row 2 of the title font and sits half a toggle height in
                // from the left.
                titleFont.drawText(graphics, "hungry ninja", half + 4, half << 1, Graphics.VCENTER);
                gameCanvas.setClip(px, py, sidePanelBounds.width, sidePanelBounds.height);
                gameCanvas.drawLayer(ninjaImage, px - sidePanelBounds.x,
                        py - sidePanelBounds.y);
                drawButtonList(mainMenuButtons);
                menuButton.paint(gameCanvas);
                musicToggleButton.paint(gameCanvas);
                soundToggleButton.paint(gameCanvas);
                break;
            }
            case 5: {
                drawBackground();
                // The help text is passed screenWidth - 4 as its width and starts a quarter of the
                // way down the screen.
                int right = screenWidth - 4;
                titleFont.setRow(2);
                titleFont.drawText(graphics, texts.labelHelp, centerX, backButton.getHeight() >> 1, Graphics.HCENTER | Graphics.TOP);
                bodyFont.setRow(0);
                bodyFont.drawText(graphics, texts.textHelp, centerX, centerY >> 1, right, Graphics.HCENTER | Graphics.TOP);
                backButton.paint(gameCanvas);
                break;
            }
            case 6: {
                drawBackground();
                int right = screenWidth - 4;
                // Credits are laid out one body-font line per step, and row moves down as each
                // line is drawn. Example with a 40-pixel back button: the header sits at 20, and
                // the first line at 20 + title height + two steps.
                int step = bodyFont.getCellHeight();
                int headerTop = backButton.getHeight() >> 1;
                titleFont.setRow(2);
                titleFont.drawText(graphics, texts.labelAbout, centerX, headerTop, Graphics.HCENTER | Graphics.TOP);
                int row = headerTop + titleFont.getCellHeight() + (step << 1);
                bodyFont.setRow(0);
                bodyFont.drawText(graphics,
                        new StringBuffer().append(texts.textAppName).append(" ").append(HNMIDlet.appName).toString(),
                        centerX, row, right, Graphics.HCENTER | Graphics.TOP);
                row += step;
                bodyFont.drawText(graphics,
                        new StringBuffer().append(texts.textAppAuthor).append(" ").append(HNMIDlet.appVendor).toString(),
                        centerX, row, right, Graphics.HCENTER | Graphics.TOP);
                row += step;
                bodyFont.drawText(graphics,
                        new StringBuffer().append(texts.textAppVersion).append(" ").append(HNMIDlet.appVersion).toString(),
                        centerX, row, right, Graphics.HCENTER | Graphics.TOP);
                // Three steps in total leave a two-line gap before the first heading.
                row += step << 1;
                row += step;
                // Row 1 of the body font draws the headings, and row 0 the names under them.
                bodyFont.setRow(1);
                bodyFont.drawText(graphics, texts.textProgramming, centerX, row, right, Graphics.HCENTER | Graphics.TOP);
                row += step;
                bodyFont.setRow(0);
                bodyFont.drawText(graphics, texts.textCreditA, centerX, row, right, Graphics.HCENTER | Graphics.TOP);
                row += step << 1;
                bodyFont.setRow(1);
                bodyFont.drawText(graphics, texts.textDesign, centerX, row, right, Graphics.HCENTER | Graphics.TOP);
                row += step;
                bodyFont.setRow(0);
                bodyFont.drawText(graphics, texts.textCreditA, centerX, row, right, Graphics.HCENTER | Graphics.TOP);
                row += step;
                bodyFont.drawText(graphics, texts.textCreditB, centerX, row, right, Graphics.HCENTER | Graphics.TOP);
                row += step << 1;
                bodyFont.setRow(1);
                bodyFont.drawText(graphics, texts.textGraphics, centerX, row, right, Graphics.HCENTER | Graphics.TOP);
                row += step;
                bodyFont.setRow(0);
                bodyFont.drawText(graphics, texts.textCreditC, centerX, row, right, Graphics.HCENTER | Graphics.TOP);
                row += step << 1;
                bodyFont.setRow(1);
                bodyFont.drawText(graphics, texts.textMusic, centerX, row, right, Graphics.HCENTER | Graphics.TOP);
                row += step;
                bodyFont.setRow(0);
                bodyFont.drawText(graphics, texts.textCreditD, centerX, row, right, Graphics.HCENTER | Graphics.TOP);
                row += step << 1;
                bodyFont.setRow(1);
                bodyFont.drawText(graphics, texts.textSupport, centerX, row, right, Graphics.HCENTER | Graphics.TOP);
                row += step;
                bodyFont.setRow(0);
                bodyFont.drawText(graphics, texts.textUrl, centerX, row, right, Graphics.HCENTER | Graphics.TOP);
                backButton.paint(gameCanvas);
                break;
            }
            case 7: {
                drawBackground();
                titleFont.setRow(2);
                titleFont.drawText(graphics, texts.labelOptions,
                        4 + (soundToggleButton.getWidth() >> 1),
                        backButton.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
                drawButtonList(optionButtons);
                // The selected label is drawn inside the bottom-left corner of whichever skin
                // button and theme button are highlighted.
                int skinX, skinY, skinW, skinH;
                if (skinOneButton.isHighlighted()) {
                    skinX = skinOneButton.getX();
                    skinY = skinOneButton.getY();
                    skinW = skinOneButton.getWidth();
                    skinH = skinOneButton.getHeight();
                } else {
                    skinX = skinTwoButton.getX();
                    skinY = skinTwoButton.getY();
                    skinW = skinTwoButton.getWidth();
                    skinH = skinTwoButton.getHeight();
                }
                bodyFont.setRow(0);
                bodyFont.drawText(graphics, texts.textSelected,
                        skinX, skinY + skinH, skinW, Graphics.BOTTOM | Graphics.LEFT);
                int themeX, themeY, themeW, themeH;
                if (woodThemeButton.isHighlighted()) {
                    themeX = woodThemeButton.getX();
                    themeY = woodThemeButton.getY();
                    themeW = woodThemeButton.getWidth();
                    themeH = woodThemeButton.getHeight();
                } else {
                    themeX = metalThemeButton.getX();
                    themeY = metalThemeButton.getY();
                    themeW = metalThemeButton.getWidth();
                    themeH = metalThemeButton.getHeight();
                }
                bodyFont.drawText(graphics, texts.textSelected,
                        themeX, themeY + themeH, themeW, Graphics.BOTTOM | Graphics.LEFT);
                // Lock hints: while an unlock digit is 0 and the count is short, that button shows
                // how many more items are needed. Example: with 32 rice cut, the metal button
                // shows textCut, 18 and textItem0. The hint disappears once the count is met,
                // although the unlock itself is saved only at game over.
                int needed;
                if (settings[7] == 0) {
                    needed = 50 - riceCount;
                    if (needed > 0) {
                        int wx = metalThemeButton.getX();
                        int wy = metalThemeButton.getY();
                        int ww = metalThemeButton.getWidth();
                        int slot = (metalThemeButton.getHeight() - bodyFont.getCellHeight()) >> 1;
                        bodyFont.drawText(graphics,
                                new StringBuffer().append(texts.textCut).append(" ").append(needed).append(" ").append(texts.textItem0).toString(),
                                wx, wy + slot, ww, Graphics.VCENTER | Graphics.LEFT);
                    }
                }
                if (settings[5] == 0) {
                    needed = 20 - bananaCount;
                    if (needed > 0) {
                        int bx = skinTwoButton.getX();
                        int by = skinTwoButton.getY();
                        int bw = skinTwoButton.getWidth();
                        int vertical = (skinTwoButton.getHeight() - bodyFont.getCellHeight()) >> 1;
                        bodyFont.drawText(graphics,
                                new StringBuffer().append(texts.textCut).append(" ").append(needed).append(" ").append(texts.textItem1).toString(),
                                bx, by + vertical, bw, Graphics.VCENTER | Graphics.LEFT);
                    }
                }
                backButton.paint(gameCanvas);
                break;
            }
            case 8:
            case 9: {
                drawBackground();
                // A border blinks while the bonus or a bomb is flying. Each visible pooled
                // creature is then drawn in pool order, so later entries cover earlier ones, and
                // the trail is drawn over them.
                if (dangoSprite.visible) {
                    drawBorder(gameCanvas, 16239415);
                }
                if (bombSprite.visible) {
                    drawBorder(gameCanvas, 16711680);
                }
                for (int j = 0; j < sprites.length; j++) {
                    if (sprites[j].visible) {
                        sprites[j].paint(gameCanvas);
                    }
                }
                trail.paint(gameCanvas);
                // HUD: the rice image as a score icon at the top left, the score beside it, and
                // the high score below. Easy mode shows three hearts at the top right, and Hard
                // mode shows the timer there.
                if (!paused) {
                    gameCanvas.setClip(4, 4, riceSprite.width, riceSprite.height);
                    gameCanvas.drawLayer(riceSprite.parent, 4, 4);
                    titleFont.setRow(0);
                    titleFont.drawText(graphics,
                            String.valueOf(score),
                            8 + riceSprite.width, 4, Graphics.TOP | Graphics.LEFT);
                    bodyFont.setRow(0);
                    bodyFont.drawText(graphics,
                            new StringBuffer().append(texts.textHiscore).append(": ").append(highScore).toString(),
                            4, titleFont.getCellHeight() + 16, Graphics.VCENTER);
                    if (difficultyMode == 0) {
                        // Easy mode - remaining lives drawn from the right, lost ones after them.
                        int sx = spriteFrames[9][0];
                        int sy = spriteFrames[9][1];
                        int fw = spriteFrames[9][2];
                        int fh = spriteFrames[9][3];
                        int heartX = screenWidth - 4 - fw;
                        int level = 0;
                        // Example with lives at 1: the rightmost heart uses the remaining-life
                        // frame, then at level 1 the frame switches to the lost-life one for the
                        // two hearts on its left. With lives at 3 no level matches, so all three
                        // hearts are full.
                        while (level < 3) {
                            if (lives == level) {
                                sx = spriteFrames[8][0];
                                sy = spriteFrames[8][1];
                            }
                            gameCanvas.setClip(heartX, 4, fw, fh);
                            gameCanvas.drawLayer(buttonsImage, heartX - sx, 4 - sy);
                            heartX -= fw;
                            level++;
                        }
                    } else {
                        // Hard mode - wall-clock countdown replaces the lives HUD.
                        int secs = timeLeft % 60;
                        titleFont.setRow(0);
                        titleFont.drawText(graphics,
                                new StringBuffer().append(timeLeft / 60).append(":").append(
                                        secs == 0 ? "00" :
                                        secs < 10 ? new StringBuffer().append("0").append(secs).toString() :
                                        String.valueOf(secs)).toString(),
                                screenWidth - 4, 4, Graphics.TOP | Graphics.RIGHT);
                    }
                }
                // The pause button is hidden while skipNextTransition is set. The paused overlay
                // puts replay just right of the center, opposite resume on the left.
                if (!paused) {
                    if (!skipNextTransition) {
                        pauseButton.paint(gameCanvas);
                    }
                } else {
                    resumeButton.paint(gameCanvas);
                    replayButton.setLocation(centerX + 2,
                            centerY - (replayButton.getHeight() >> 1));
                    replayButton.paint(gameCanvas);
                    menuButton.paint(gameCanvas);
                    musicToggleButton.paint(gameCanvas);
                    soundToggleButton.paint(gameCanvas);
                }
                break;
            }
            case 10: {
                drawBackground();
                // Game over: a larger panel region for a score of 250 or more and a smaller one
                // otherwise, then the heading, the score label and the score stacked above the
                // center.
                int gap = titleFont.getCellHeight() + 4;
                int pnx = screenWidth - sidePanelBounds.width;
                int pny = screenHeight - sidePanelBounds.height;
                if (score >= 250) {
                    gameCanvas.setClip(pnx, pny, sidePanelBounds.width, sidePanelBounds.height);
                    gameCanvas.drawLayer(ninjaImage, pnx - sidePanelBounds.x, pny - sidePanelBounds.y);
                } else {
                    gameCanvas.setClip(pnx, pny, smallPanelBounds.width, smallPanelBounds.height);
                    gameCanvas.drawLayer(ninjaImage, pnx - smallPanelBounds.x, pny - smallPanelBounds.y);
                }
                titleFont.setRow(1);
                titleFont.drawText(graphics, texts.textGameover, centerX, (centerY >> 1) - gap, Graphics.HCENTER);
                titleFont.setRow(2);
                titleFont.drawText(graphics, texts.textScore, centerX, centerY - gap, Graphics.HCENTER);
                titleFont.setRow(0);
                titleFont.drawText(graphics,
                        String.valueOf(score),
                        centerX, centerY, Graphics.HCENTER);
                // highScore follows the score during play, so this holds when the session reached
                // or tied the best for the mode. A score of 0 never shows the record text.
                if (score > 0 && score >= highScore) {
                    bodyFont.drawText(graphics,
                            texts.textNewRecord,
                            centerX, centerY + gap, Graphics.HCENTER);
                }
                replayButton.setLocation(centerX - (replayButton.getWidth() >> 1),
                        screenHeight - (replayButton.getHeight() + 8));
                replayButton.paint(gameCanvas);
                menuButton.paint(gameCanvas);
                break;
            }
            case 14: {
                drawBackground();
                // Mode select uses the same title and panel layout as the main menu, with the mode
                // buttons and a back button.
                int px = screenWidth - (sidePanelBounds.width - (soundToggleButton.getWidth() >> 1));
                int py = screenHeight - sidePanelBounds.height;
                int half = soundToggleButton.getHeight() >> 1;
                titleFont.setRow(2);
                titleFont.drawText(graphics, texts.labelNew, half + 4, half << 1, Graphics.VCENTER);
                gameCanvas.setClip(px, py, sidePanelBounds.width, sidePanelBounds.height);
                gameCanvas.drawLayer(ninjaImage, px - sidePanelBounds.x, py - sidePanelBounds.y);
                drawButtonList(modeButtons);
                backButton.paint(gameCanvas);
                break;
            }
            default:
                break;
        }
        gameCanvas.flush();
    }

    /** Stacks the visible buttons vertically, centered in the lower part of the screen. */
    private void drawButtonList(Widget[] buttons) {
        // Only visible buttons take a slot, but the stride uses the first button's height for all
        // of them. The stack is centered in the band between a quarter and three quarters of the
        // screen height. Example: screenHeight 320 and four 34-pixel buttons give a stride of 38
        // and a top of 80 + (160 - 152) / 2 = 84, then 122, 160 and 198.
        int count = buttons.length;
        for (int i = 0; i < count; i++) {
            if (!buttons[i].isVisible()) {
                count--;
            }
        }
        int stride = 4 + buttons[0].getHeight();
        int xanchor = 4 + (soundToggleButton.getWidth() >> 1);
        int yanchor = (screenHeight - centerY) >> 1;
        yanchor += (centerY - stride * count) >> 1;
        int titleCount = buttons.length;
        for (int i = 0; i < titleCount; i++) {
            if (buttons[i].isVisible()) {
                buttons[i].setLocation(xanchor, yanchor);
                buttons[i].paint(gameCanvas);
                yanchor += stride;
            }
        }
    }

    // -------------------------------------------------------------------------
    // Shutdown
    // -------------------------------------------------------------------------

    /** Drops the sprite pool and slash manager for GC. */
    public final void release() {
        trail = null;
        sprites = null;
    }

    // -------------------------------------------------------------------------
    // Audio dispatch helpers
    // -------------------------------------------------------------------------

    private void playSound(int index) {
        // Effects play only when media loaded and effects are on; a MediaException from start is
        // ignored.
        if (mediaReady && soundOn) {
            try {
                sounds[index].start();
            } catch (MediaException ex) {
            }
        }
    }

    private void playTrack(int index) {
        // Stops every player first so only one track plays at a time. This is governed by the
        // music toggle, including the start sting. As in stopAllSounds, IllegalStateException is
        // also caught, for a player that closed at the end of its media.
        if (mediaReady && musicOn) {
            try {
                for (int i = 0; i < sounds.length; i++) {
                    sounds[i].stop();
                }
                sounds[index].start();
            } catch (MediaException ex) {
            } catch (IllegalStateException ex) {
            }
        }
    }

    // -------------------------------------------------------------------------
    // State transition hooks
    // -------------------------------------------------------------------------

    /** {@inheritDoc} */
    public final void setState(int state) {
        // Runs the side effects of entering a state after the base class switch: title and menu
        // music, pause and resume, saving at game over, and the ad request for the splash and quit
        // interstitials.
        super.setState(state);
        switch (state) {
            case 3:
            case 4:
                playTrack(0);
                break;
            case 8:
                // Pausing freezes the airborne creatures, marks the session paused so update stops
                // stepping it, and silences every player.
                setSpritesEnabled(false);
                paused = true;
                stopAllSounds();
                break;
            case 9:
                // Coming from any state but the pause, the start track plays. Coming from the
                // pause, the timer baseline is reset so paused time is not charged to the
                // Hard-mode clock.
                if (super.getPrevious() != 8) {
                    playTrack(1);
                } else {
                    lastTickTime = System.currentTimeMillis();
                }
                if (paused) {
                    setSpritesEnabled(true);
                    paused = false;
                }
                break;
            case 10:
                // Game over plays sound 4 and saves the best score of the current mode only.
                // Unlocks are checked here: 20 bananas set digit 5 and 50 rice set digit 7, and
                // record 3 keeps the counts. Once both unlocks are set this block is skipped, so
                // the counts are no longer saved here.
                playSound(4);
                if (difficultyMode == 1) {
                    if (score > bestHardScore) {
                        bestHardScore = score;
                    }
                } else if (score > bestEasyScore) {
                    bestEasyScore = score;
                }
                try {
                    if (difficultyMode == 1) {
                        recordDb.setRecord(2, String.valueOf(bestHardScore));
                    } else {
                        recordDb.setRecord(1, String.valueOf(bestEasyScore));
                    }
                } catch (RecordStoreException ex) {
                }
                if (settings[5] == 0 || settings[7] == 0) {
                    boolean dirty = false;
                    if (bananaCount >= 20) {
                        settings[5] = 1;
                        dirty = true;
                    }
                    if (riceCount >= 50) {
                        settings[7] = 1;
                        dirty = true;
                    }
                    if (dirty) {
                        saveSettings();
                    }
                    try {
                        recordDb.setRecord(3,
                                new StringBuffer().append(languageCodes[languageIndex])
                                .append(",").append(bananaCount).append(",").append(riceCount).toString());
                    } catch (RecordStoreException ex) {
                    }
                }
                break;
            case 13:
                // State 13 sets up a one-second delay that changes no state, then shares the ad
                // request and pendingExit with state 12. Exceptions from requestAd are ignored.
                skipNextTransition = true;
                stopAllSounds();
                scheduleDelay(1);
                // falls through
            case 12:
                pendingExit = true;
                try {
                    midlet.adThread.requestAd();
                } catch (Exception ex) {
                }
                break;
        }
    }

    /** Advances to the next locale and refreshes the string table. */
    private void nextLanguage() {
        // texts is created on the first call, which comes from initGame. Example: index 2 wraps to
        // 0. The new locale's strings are loaded and pushed out, and record 3 then stores the
        // language code with both unlock counts.
        if (texts == null) {
            texts = new Labels(localeResource, this);
        }
        languageIndex++;
        if (languageIndex >= languageCodes.length) {
            languageIndex = 0;
        }
        localeResource.setLocale(languageCodes[languageIndex]);
        localeResource.load(".txt");
        texts.loadStrings();
        texts.pushToViews();
        try {
            recordDb.setRecord(3,
                    new StringBuffer().append(languageCodes[languageIndex])
                    .append(",").append(bananaCount).append(",").append(riceCount).toString());
        } catch (RecordStoreException ex) {
        }
    }

    /** Serializes the in-memory settings array to a single RMS token line. */
    private void saveSettings() {
        // Digits 2 and 3 are taken from the button highlights, then all eight digits are joined in
        // index order. Example: music and sound on, first skin, metal theme and metal unlocked
        // give 11010001.
        settings[2] = skinOneButton.isHighlighted() ? 0 : 1;
        settings[3] = woodThemeButton.isHighlighted() ? 0 : 1;
        String payload = "";
        for (int i = 0; i < settings.length; i++) {
            payload = new StringBuffer().append(payload).append(settings[i]).toString();
        }
        try {
            recordDb.setRecord(4, payload);
        } catch (RecordStoreException ex) {
        }
    }

    /** Toggles background music and persists the change. */
    private void setMusicOn(boolean on) {
        musicOn = on;
        // On a first launch the highlight follows the switch even without media, so the setup
        // screen shows the choice.
        if (firstLaunch) {
            musicToggleButton.setHighlighted(musicOn);
        }
        if (mediaReady) {
            // Turning music on restarts the theme only on the main menu or when it is the previous
            // state. Turning it off stops every player, effects included.
            if (musicOn) {
                if (super.getPrevious() == 4 || getCurrent() == 4) {
                    playTrack(0);
                }
            } else {
                stopAllSounds();
            }
            musicToggleButton.setHighlighted(musicOn);
        }
        // Uses the same eight-digit format as saveSettings, but does not refresh digits 2 and 3
        // from the buttons.
        settings[0] = musicOn ? 1 : 0;
        String payload = "";
        for (int i = 0; i < settings.length; i++) {
            payload = new StringBuffer().append(payload).append(settings[i]).toString();
        }
        try {
            recordDb.setRecord(4, payload);
        } catch (RecordStoreException ex) {
        }
    }

    /** Stops every cached player, swallowing platform-level state errors. */
    private void stopAllSounds() {
        // IllegalStateException is also caught, for players in a state where stop is not allowed.
        // Without players (mediaReady false, sounds null) there is nothing to stop.
        try {
            for (int i = 0; mediaReady && i < sounds.length; i++) {
                sounds[i].stop();
            }
        } catch (MediaException ex) {
        } catch (IllegalStateException ex) {
        }
    }

    /** Toggles sound effects and persists the change. */
    private void setSoundOn(boolean on) {
        soundOn = on;
        if (firstLaunch) {
            soundToggleButton.setHighlighted(soundOn);
        }
        if (mediaReady) {
            // Turning effects off stops players 2 to 5 (sword, explosion, game over and wow); the
            // noise player, 6, is not stopped here. Turning them on plays the sword sound as
            // feedback.
            if (!soundOn) {
                try {
                    sounds[2].stop();
                    sounds[3].stop();
                    sounds[4].stop();
                    sounds[5].stop();
                } catch (MediaException ex) {
                }
            } else {
                playSound(2);
            }
            soundToggleButton.setHighlighted(soundOn);
        }
        settings[1] = soundOn ? 1 : 0;
        String payload = "";
        for (int i = 0; i < settings.length; i++) {
            payload = new StringBuffer().append(payload).append(settings[i]).toString();
        }
        try {
            recordDb.setRecord(4, payload);
        } catch (RecordStoreException ex) {
        }
    }

    private void drawBackground() {
        gameCanvas.drawLayer(backgroundImage, 0, 0);
    }

    /** Sets the enabled flag of every airborne sprite; false stops them, true lets them move again. */
    private void setSpritesEnabled(boolean enabled) {
        for (int s = 0; s < sprites.length; s++) {
            if (sprites[s].visible) {
                sprites[s].enabled = enabled;
            }
        }
    }

    /** Blinks a four-segment border in {@code color} while a bonus item or bomb is in flight. */
    private void drawBorder(Painter painter, int color) {
        // The phase flips on every call, so while one item is in flight the border shows on every
        // other frame, as four 4-pixel strips along the edges.
        if (borderVisible) {
            painter.fillRect(0, 0, screenWidth, 4, color);
            painter.fillRect(0, screenHeight - 4, screenWidth, 4, color);
            painter.fillRect(0, 0, 4, screenHeight, color);
            painter.fillRect(screenWidth - 4, 0, 4, screenHeight, color);
        }
        borderVisible = !borderVisible;
    }
}
