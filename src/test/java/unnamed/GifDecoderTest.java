package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import br.com.valtetec.game.hungry.Phone;

public class GifDecoderTest {
    @BeforeClass
    public static void phone() throws Exception {
        // Images need the phone's device.
        Phone.boot(Phone.newPhone());
    }

    private static GifDecoder read(String name) {
        GifDecoder gif = new GifDecoder();
        assertEquals(0, gif.read(new DataInputStream(GifDecoderTest.class.getResourceAsStream(name))));
        return gif;
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void framesKeepTheirDelaysAndDisposalDecidesWhatStaysUnderTheNext() {
        // Both: a red 4x4 frame for 20/100 s, then a blue 2x2 frame at (2,2) for 30/100 s.
        GifDecoder keep = read("keep.gif");
        assertEquals(2, keep.getFrameCount());
        assertEquals(200, keep.getFrameDelay(0));
        assertEquals(300, keep.getFrameDelay(1));
        assertEquals(-1, keep.getFrameDelay(2));
        assertEquals(null, keep.getFrameImage(2));
        Image second = keep.getFrameImage(1);
        assertEquals(4, second.getWidth());
        assertEquals(0x0000FF, pixel(second, 3, 3));
        // Disposal "none": the red frame stays under the blue one.
        assertEquals(0xFF0000, pixel(second, 0, 0));
        // Disposal "background": the red frame is cleared before the blue one is drawn.
        second = read("clear.gif").getFrameImage(1);
        assertEquals(0x0000FF, pixel(second, 3, 3));
        assertEquals(false, pixel(second, 0, 0) == 0xFF0000);
        assertEquals(2, new GifDecoder().read(null));
    }
}
