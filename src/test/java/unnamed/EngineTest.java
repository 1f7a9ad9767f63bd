/*
 * Checks the engine's loaders, string helpers, locale bundles, bitmap fonts and canvas against the
 * game's own resources in a booted phone. Each font check draws on a black image and reads single
 * pixels back, so the exact edges of the drawn text are checked, along with the y value drawText
 * returns below its last line. The last check also changes the shared frame loop's static delay.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import br.com.valtetec.game.hungry.Phone;

/** The engine's loaders, bundles and fonts, on the game's own resources. */
public class EngineTest {
    @BeforeClass
    public static void phone() throws Exception {
        // Images and players need the phone's device.
        Phone.boot(Phone.newPhone());
    }

    /**
     * A fully black image, so any pixel the test draws reads back as lit.
     */
    private static Image blank(int width, int height) {
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        return image;
    }

    /**
     * The alpha byte is masked off so that only the colour decides.
     */
    private static boolean lit(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return (rgb[0] & 0xFFFFFF) != 0;
    }

    @Test
    public void mediaLoaderReadsEachKindOfSpec() {
        MediaLoader loader = new MediaLoader();
        ImageHolder ninja = (ImageHolder) loader.load("img:/ninja.png");
        assertEquals(233, ninja.getWidth());
        assertEquals(160, ninja.getHeight());
        // The trailing space in the spec still loads the file.
        assertTrue(((String) loader.load("txt:/en.txt ")).startsWith("l.language=english"));
        Player theme = (Player) loader.load("mid:/theme.mid");
        assertEquals(Player.PREFETCHED, theme.getState());
        assertTrue(loader.load("wav:/wow.wav") instanceof Player);
        MapLoader map = (MapLoader) loader.load("map:/level.txt");
        assertEquals(10, map.columns);
        assertEquals(2, map.rows);
        assertTrue(map.tiles[0] instanceof Tile);
        assertEquals(3, map.tiles[0].x);
        assertEquals(2, map.tiles[0].y);
        assertEquals(5, map.tiles[1].x);
        assertEquals(0, map.tiles[1].y);
        // An unknown prefix gives the last value again.
        assertTrue(loader.load("zip:/x") == map);
    }

    @Test
    public void splitAlwaysGivesOneMorePartThanSeparators() {
        // The empty middle part is kept, not dropped.
        String[] parts = MediaLoader.split("a,,b", ',');
        assertEquals(3, parts.length);
        assertEquals("a", parts[0]);
        assertEquals("", parts[1]);
        assertEquals("b", parts[2]);
        // The empty string still gives one part, and "a," gives "a" plus an empty part.
        assertEquals(1, MediaLoader.split("", ',').length);
        assertEquals(2, MediaLoader.split("a,", ',').length);
    }

    @Test
    public void bundleTriesTheLocaleThenItsCutThenTheBasePath() {
        Localizer bundle = BundleLocalizer.getInstance();
        bundle.setBasePath("en");
        bundle.setLocale("pt");
        bundle.load(".txt");
        assertEquals("jogar", bundle.translate("l.new"));
        bundle.setLocale("es-MX");
        bundle.load(".txt");
        // Looking up the key ignores case, and "es-MX" falls back to its "es" part.
        assertEquals("jugar", bundle.translate("L.NEW"));
        // Shorter than the base path, so its cut fails too.
        bundle.setLocale("x");
        bundle.load(".txt");
        assertEquals("play", bundle.translate("l.new"));
        // A key with no entry comes back as it is.
        assertEquals("no.such.key", bundle.translate("no.such.key"));
    }

    @Test
    public void propertyKeysRunToTheLastEqualsSign() {
        Vector entries = PropertyParser.parse("a=b=c\nplain line\nkey = value ", '=');
        assertEquals(3, entries.size());
        assertEquals("a=b", ((Property) entries.elementAt(0)).getKey());
        assertEquals("c", ((Property) entries.elementAt(0)).getValue());
        // A line without the separator gets an empty key and the whole line as its value; in the
        // third line, spaces around the key and value are trimmed.
        assertEquals("", ((Property) entries.elementAt(1)).getKey());
        assertEquals("plain line", ((Property) entries.elementAt(1)).getValue());
        assertEquals("key", ((Property) entries.elementAt(2)).getKey());
        assertEquals("value", ((Property) entries.elementAt(2)).getValue());
    }

    @Test
    public void spriteFontMeasuresAnchorsAndWrapsAtTheWidth() {
        // Cells are 8 wide; the last argument splits the image height, so 24 over 2 gives 12 and
        // over 1 gives 24.
        SpriteFont font = SpriteFont.create("/font.png", 0, 8, 2);
        assertEquals(12, font.getCellHeight());
        assertEquals(24, SpriteFont.create("/font.png", 0, 8, 1).getCellHeight());
        // A widget takes its renderer before its text.
        new TextWidget().setRenderer(font);
        // Three characters of 8: 24.
        assertEquals(24, font.measureText("abc"));
        Image image = blank(240, 100);
        Graphics g = image.getGraphics();
        // Centred on x 50: "ab" covers 42 to 57; its bottom edge at y 40 puts it on 28 to 39.
        font.drawText(g, "ab", 50, 40, Graphics.HCENTER | Graphics.BOTTOM);
        assertTrue(lit(image, 42, 28) && lit(image, 57, 39));
        assertTrue(!lit(image, 41, 30) && !lit(image, 58, 30) && !lit(image, 50, 40));
        // "aaaa bbbb" is 72 wide and fits in 80; "cccc" goes on a second line.
        assertEquals(74, font.drawText(g, "aaaa bbbb cccc", 0, 50, 80, Graphics.LEFT | Graphics.TOP));
        // The first line's last lit column is 71 (72 wide from 0). "cccc" is 32 wide, so it ends
        // at column 31 on the second line at y 62.
        assertTrue(lit(image, 71, 50) && !lit(image, 73, 50) && lit(image, 31, 62) && !lit(image, 33, 62));
    }

    @Test
    public void imageFontMeasuresByItsGlyphTableAndWraps() {
        // Each entry is an offset and a width; index 10 is made 14 wide and all others 10.
        int[][] glyphs = new int[37][];
        for (int i = 0; i < glyphs.length; i++) {
            glyphs[i] = new int[] {i * 10, 10};
        }
        glyphs[10] = new int[] {100, 14};
        ImageFont font = ImageFont.create("/fontB.png", glyphs, 3);
        // The last argument splits the image height: 30 × 3 and 45 × 2 both give 90.
        assertEquals(30, font.getCellHeight());
        assertEquals(45, ImageFont.create("/fontB.png", glyphs, 2).getCellHeight());
        // Digits and 'a' by the table, a space as wide as 'a', upper case as nothing.
        assertEquals(10 + 14 + 14, font.measureText("1 a"));
        assertEquals(0, font.measureText("A"));
        Image image = blank(240, 200);
        Graphics g = image.getGraphics();
        // Two glyphs of 10 set right at x 100 cover 80 to 99, and the 30 high cell covers y 10 to
        // 39.
        font.drawText(g, "11", 100, 10, Graphics.RIGHT | Graphics.TOP);
        assertTrue(lit(image, 80, 10) && lit(image, 99, 39) && !lit(image, 79, 10) && !lit(image, 100, 10));
        // Reaching the width exactly already wraps: "11 11" is 54 wide.
        assertEquals(160, font.drawText(g, "11 11", 0, 100, 54, Graphics.LEFT | Graphics.TOP));
    }

    @Test
    public void canvasFillsWithItsColorsAndTheLoopTakesEachKnownDelay() {
        GameScreen canvas = new GameScreen(false);
        canvas.setBackground(0x123456);
        canvas.clear();
        canvas.setForeground(0xFF0000);
        // The fill covers 10 to 14, so pixel 14 is red and pixel 15 still shows the background.
        canvas.fillRect(10, 10, 5, 5);
        Image buffer = (Image) Phone.get(canvas, "buffer");
        int[] rgb = new int[2];
        buffer.getRGB(rgb, 0, 2, 14, 14, 2, 1);
        assertEquals(0xFF0000, rgb[0] & 0xFFFFFF);
        assertEquals(0x123456, rgb[1] & 0xFFFFFF);
        FrameLoop.setFrameDelay(66L);
        assertEquals(new Long(66L), Phone.get(FrameLoop.class, "frameDelay"));
        FrameLoop.setFrameDelay(50L);
        // A delay of 50 is stored as 41, while 66 is kept as given.
        assertEquals(new Long(41L), Phone.get(FrameLoop.class, "frameDelay"));
        FrameLoop.setFrameDelay(33L);
    }
}
