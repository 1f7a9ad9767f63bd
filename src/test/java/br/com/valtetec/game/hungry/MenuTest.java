/*
 * Walks the setup, main, help, credits, mode-select and options screens on an emulated phone by
 * tapping fixed points and waiting for state numbers. It then checks labels, highlighted buttons,
 * drawn text and the saved records. Text drawing is watched with Recorder, whose entries read
 * text@x,y; drawn matches only the text before the @, so positions do not matter. Record 3 holds
 * the language and two counts, record 4 one digit per settings entry, and two tests boot the same
 * phone twice to show both are read back.
 */
package br.com.valtetec.game.hungry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.ImageHolder;

/** The menus, by touches at the buttons' places on the 240x320 screen. */
public class MenuTest {
    private static String record(int id) throws Exception {
        // Reads the game's own storage directly.
        return ((RecordStorage) Phone.get(Phone.game(), "recordDb")).getRecord(id);
    }

    private static boolean drawn(Vector drawn, String text) {
        for (int i = 0; i < drawn.size(); i++) {
            // Appending @ keeps one text from matching a longer one that starts with it.
            if (((String) drawn.elementAt(i)).startsWith(text + "@")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void setupCyclesTheLanguageOverEveryButtonSavesTogglesAndConfirms() throws Exception {
        Phone.boot(Phone.newPhone());
        Phone.waitState(0, 5000);
        GameScreen game = Phone.game();
        assertEquals("english", Phone.label(game.languageButton));
        // Each tap at (60, 145) moves to the next language in this order, back to english after
        // three. It relabels the buttons and saves record 3 at once.
        String[][] expected = {{"portugues", "jogar", "pt,0,0"}, {"espanol", "jugar", "es,0,0"},
                {"english", "play", "en,0,0"}};
        for (int i = 0; i < expected.length; i++) {
            Phone.tap(60, 145);
            assertEquals(expected[i][0], Phone.label(game.languageButton));
            assertEquals(expected[i][1], Phone.label(game.playModeButton));
            assertEquals(expected[i][2], record(3));
        }
        Phone.tap(98, 296);
        // From setup both toggles start on, so one tap at 98 clears the first digit and one at 142
        // the second.
        assertEquals("01000000", record(4));
        assertFalse(((unnamed.Widget) Phone.get(game, "musicToggleButton")).isHighlighted());
        Phone.tap(142, 296);
        assertEquals("00000000", record(4));
        assertFalse(((unnamed.Widget) Phone.get(game, "soundToggleButton")).isHighlighted());
        Phone.tap(24, 296);
        // The confirm button leads to state 2 or 12; which one is not fixed here.
        assertTrue(game.getCurrent() == 2 || game.getCurrent() == 12);
    }

    @Test
    public void theChosenLanguageSurvivesARestart() throws Exception {
        String phone = Phone.newPhone();
        Phone.boot(phone);
        Phone.waitState(0, 5000);
        // A single tap picks portugues; rebooting the same phone must restore it.
        Phone.tap(60, 145);
        Phone.boot(phone);
        Thread.sleep(300);
        assertEquals("portugues", Phone.label(Phone.game().languageButton));
        assertEquals("pt,0,0", record(3));
    }

    @Test
    public void mainMenuButtonsHelpAndCredits() throws Exception {
        Phone.toMainMenu();
        Recorder titleFont = Recorder.on("titleFont");
        Recorder bodyFont = Recorder.on("bodyFont");
        // Help, state 5, draws its title and the current labels' help text. Credits, state 6, draw
        // lines from the MIDlet's attributes.
        Phone.tapTo(60, 177, 5);
        Vector title = titleFont.fresh();
        assertTrue(title.toString(), drawn(title, "help"));
        assertTrue(drawn(bodyFont.drawn, ((Labels) Phone.get(Phone.game(), "texts")).textHelp));
        Phone.tapTo(216, 296, 4);
        Phone.tapTo(60, 139, 6);
        Vector lines = bodyFont.fresh();
        assertTrue(lines.toString(), drawn(lines, "game: Hungry Ninja"));
        assertTrue(drawn(lines, "by: Valtetec"));
        assertTrue(drawn(lines, "version: 1.0.0"));
        Phone.tapTo(216, 296, 4);
        Phone.tapTo(60, 101, 14);
        Phone.tapTo(216, 296, 4);
        // (60, 215) opens the more-games link from the JAD; 300 ms lets the request be recorded.
        Phone.tap(60, 215);
        Thread.sleep(300);
        assertTrue(Phone.requests.contains("http://localhost/games"));
        Phone.tap(98, 296);
        assertEquals("01000000", record(4));
        Phone.tap(98, 296);
        assertEquals("11000000", record(4));
    }

    @Test
    public void modeSelectStartsEachModeOpensTheDojoAndGoesBack() throws Exception {
        Phone.toMainMenu();
        GameScreen game = Phone.game();
        // Mode select is state 14. Its easy and hard buttons set difficultyMode to 0 and 1, and
        // (60, 196) opens the dojo, state 7.
        Phone.tapTo(60, 101, 14);
        Phone.tapTo(60, 120, 9);
        assertEquals(new Integer(0), Phone.get(game, "difficultyMode"));
        Phone.tapTo(24, 296, 8);
        Phone.tapTo(216, 24, 4);
        Phone.tapTo(60, 101, 14);
        Phone.tapTo(60, 158, 9);
        assertEquals(new Integer(1), Phone.get(game, "difficultyMode"));
        Phone.tapTo(24, 296, 8);
        Phone.tapTo(216, 24, 4);
        Phone.tapTo(60, 101, 14);
        Phone.tapTo(60, 196, 7);
        Phone.tapTo(216, 296, 14);
        Phone.tapTo(216, 296, 4);
    }

    @Test
    public void optionsStayLockedWithHintsUntilUnlockedThenAreChosenAndSaved() throws Exception {
        Phone.toMainMenu();
        GameScreen game = Phone.game();
        Phone.tapTo(60, 101, 14);
        Phone.tapTo(60, 196, 7);
        Recorder bodyFont = Recorder.on("bodyFont");
        Vector drawn = bodyFont.fresh();
        // Locked, each option shows a hint, and the first skin and first theme stay selected
        // whatever is tapped.
        assertTrue(drawn.toString(), drawn(drawn, "cut 20 more bananas in attack"));
        assertTrue(drawn(drawn, "cut 50 more rice in arcade"));
        assertTrue(drawn.contains("selected@24,99"));
        assertTrue(drawn.contains("selected@24,175"));
        Phone.tap(60, 120);
        Phone.tap(60, 196);
        assertTrue(game.skinOneButton.isHighlighted());
        assertTrue(game.woodThemeButton.isHighlighted());
        assertEquals("11000000", record(4));
        // Unlocked, as a game over grants it.
        int[] settings = (int[]) Phone.get(game, "settings");
        settings[5] = 1;
        settings[7] = 1;
        drawn = bodyFont.fresh();
        assertFalse(drawn.toString(), drawn(drawn, "cut 20 more bananas in attack"));
        // Now the taps select the second skin and the metal theme. Record 4 becomes 11110101 and
        // the marks move 38 px down, from 99 to 137 and from 175 to 213.
        Phone.tap(60, 120);
        Phone.tap(60, 196);
        assertTrue(game.skinTwoButton.isHighlighted());
        assertTrue(game.metalThemeButton.isHighlighted());
        assertEquals("11110101", record(4));
        drawn = bodyFont.fresh();
        assertTrue(drawn.contains("selected@24,137"));
        assertTrue(drawn.contains("selected@24,213"));
        // (60, 234) on this screen cycles the language, saved to record 3.
        Phone.tap(60, 234);
        assertEquals("pt,0,0", record(3));
        Phone.tapTo(216, 296, 14);
        Image background = ((ImageHolder) Phone.get(game, "backgroundImage")).image;
        int[] rgb = new int[1];
        background.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        // Back at mode select, the background's top-left pixel has the metal theme's colour.
        assertEquals(0x8A8F96, rgb[0] & 0xFFFFFF);
        // The game's trail takes the second skin's color.
        Phone.tapTo(60, 120, 9);
        // 16239415 is 0xF7CB37.
        assertEquals(new Integer(16239415), Phone.get(Phone.get(game, "trail"), "color"));
    }

    @Test
    public void withoutPlayersTheMenusStillLoseAndRegainTheScreenAndPause() throws Exception {
        Phone.toMainMenu();
        GameScreen game = Phone.game();
        // As initGame leaves them when the players cannot be made.
        Phone.set(game, "mediaReady", Boolean.FALSE);
        Phone.set(game, "sounds", null);
        // Without players, losing and regaining the screen, then starting and pausing a game, must
        // raise nothing.
        Phone.canvas().hideNotify();
        Thread.sleep(200);
        Phone.canvas().showNotify();
        Phone.tapTo(60, 101, 14);
        Phone.tapTo(60, 120, 9);
        Phone.tapTo(24, 296, 8);
    }

    @Test
    public void aRestartReadsEveryRecordBack() throws Exception {
        String phone = Phone.newPhone();
        Phone.boot(phone);
        Phone.waitState(0, 5000);
        RecordStorage store = (RecordStorage) Phone.get(Phone.game(), "recordDb");
        // Each record gets a distinct value so each one read back can be told apart.
        store.setRecord(1, "120");
        store.setRecord(2, "75");
        store.setRecord(3, "es,21,7");
        store.setRecord(4, "01110100");
        Phone.boot(phone);
        Thread.sleep(300);
        GameScreen game = Phone.game();
        assertEquals(new Integer(120), Phone.get(game, "bestEasyScore"));
        assertEquals(new Integer(75), Phone.get(game, "bestHardScore"));
        assertEquals(new Integer(21), Phone.get(game, "bananaCount"));
        assertEquals(new Integer(7), Phone.get(game, "riceCount"));
        assertEquals("espanol", Phone.label(game.languageButton));
        assertTrue(game.skinTwoButton.isHighlighted());
        assertTrue(game.metalThemeButton.isHighlighted());
        assertFalse(((unnamed.Widget) Phone.get(game, "musicToggleButton")).isHighlighted());
        assertEquals(1, ((int[]) Phone.get(game, "settings"))[5]);
    }
}
