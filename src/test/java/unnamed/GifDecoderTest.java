package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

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

    private static int read(GifDecoder gif, byte[] data) {
        return gif.read(new DataInputStream(new ByteArrayInputStream(data)));
    }

    /** The first length bytes of the resource, then the extra bytes. */
    private static byte[] head(String name, int length, int[] extra) throws Exception {
        InputStream in = GifDecoderTest.class.getResourceAsStream(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b = in.read(), i = 0; b >= 0 && i < length; b = in.read(), i++) {
            out.write(b);
        }
        for (int i = 0; i < extra.length; i++) {
            out.write(extra[i]);
        }
        return out.toByteArray();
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

    @Test
    public void aCutOrTablelessGifFailsAndASecondReadStartsAfresh() throws Exception {
        // keep.gif's header and global table are its first 19 bytes.
        GifDecoder gif = new GifDecoder();
        // The global table stops after one of its two colors.
        assertEquals(1, read(gif, head("keep.gif", 16, new int[0])));
        // No table at all for a frame with a transparent color.
        int[] tableless = {0, 0, 0, 0x21, 0xF9, 4, 1, 0, 0, 0, 0, 0x2C, 0, 0, 0, 0, 4, 0, 4, 0, 0};
        assertEquals(1, read(gif, head("keep.gif", 10, tableless)));
        // After keep.gif, the same first image without its control block has no delay.
        read(gif, head("keep.gif", 1000, new int[0]));
        int[] image = {0x2C, 0, 0, 0, 0, 4, 0, 4, 0, 0, 2, 4, 0x84, 0x8F, 9, 5, 0, 0x3B};
        assertEquals(0, read(gif, head("keep.gif", 19, image)));
        assertEquals(0, gif.getFrameDelay(0));
        assertEquals(0xFF0000, pixel(gif.getFrameImage(0), 0, 0));
    }
}
