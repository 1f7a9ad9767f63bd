/*
 * Drives the interstitial ad on an emulated phone booted with the real MIDlet. Each test reaches
 * the ad through the setup screen's confirm or a later requestAd, then skips it, follows its link,
 * or checks its loading screen, animation and failure paths. Helpers reach the ad canvas's private
 * fields and protected input methods by reflection. They poll with deadlines because the ad loads
 * and repaints on its own threads. Static fields such as the loading flag and the load's lock are
 * shared by every test in the JVM, and the a_ to f_ prefixes fix the order.
 */
package br.com.valtetec.game.hungry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.microemu.MIDletBridge;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.AdCanvas;

/**
 * The interstitial ad through the real MIDlet. The ad canvas is one object for the whole JVM and
 * remembers a RIGHT key, so the test that sends RIGHT runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdTest {
    /**
     * The link the ad opens; test f expects it as the third recorded request.
     */
    private static final String AD_URL = "http://localhost/ad";

    /** A new phone through the setup screen's confirm button, up to the splash's ad. */
    private static AdCanvas bootToAd(String jad) throws Exception {
        bootAndConfirm(jad);
        return waitAd();
    }

    private static void bootAndConfirm(String jad) throws Exception {
        // State 0 is the setup screen holding the confirm button, so waiting for it first keeps
        // the tap from landing on an earlier screen.
        Phone.boot(Phone.newPhone(), jad);
        Phone.waitState(0, 5000);
        Phone.tapOff(20, 296);
    }

    private static Object status(Object manager) throws Exception {
        // The manager is reached only as an Object from a private field, so getStatus is called by
        // reflection; tests d and e compare the boxed result with Integer values.
        return manager.getClass().getMethod("getStatus", new Class[0]).invoke(manager, new Object[0]);
    }

    private static AdCanvas waitAd() throws Exception {
        // The canvas comes from the static field, so every request shows the same object.
        AdCanvas ad = (AdCanvas) Phone.get(AdCanvas.class, "instance");
        Phone.waitShown(ad, 5000);
        // Waits up to five seconds for loading to clear; on timeout it returns anyway and the
        // caller's assertions fail instead.
        long end = System.currentTimeMillis() + 5000;
        while (Phone.get(ad, "loading") == Boolean.TRUE && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // A further 100 ms lets the canvas run after the load ends before the caller acts on it.
        Thread.sleep(100);
        return ad;
    }

    private static void command(AdCanvas ad, String name) {
        // Commands are looked up by field name and passed to commandAction with the canvas as the
        // displayable, as a soft-key press would be.
        ad.commandAction((Command) Phone.get(ad, name), ad);
    }

    private static void call(AdCanvas ad, String name, int a, int b, boolean pointer) throws Exception {
        // pointer picks the two-int signature of the pointer methods; otherwise the one-int key
        // signature is used and b is ignored. getDeclaredMethod finds only methods AdCanvas itself
        // declares, and setAccessible opens the protected Canvas input methods.
        Method method = pointer ? AdCanvas.class.getDeclaredMethod(name, new Class[] {int.class, int.class})
                : AdCanvas.class.getDeclaredMethod(name, new Class[] {int.class});
        method.setAccessible(true);
        method.invoke(ad, pointer ? new Object[] {new Integer(a), new Integer(b)} : new Object[] {new Integer(a)});
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte, so expected colours are written as plain 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    private static Image paint(AdCanvas ad) {
        // Paints into an offscreen image the size of the canvas, so pixels can be read back
        // without a display.
        Image image = Image.createImage(ad.getWidth(), ad.getHeight());
        ad.paint(image.getGraphics());
        return image;
    }

    private static Object segments(Object bar) {
        return Phone.get(bar, "segmentCount");
    }

    /** Whether a thread still runs in the ad canvas, after waiting up to two seconds. */
    private static boolean adThreadLeft() throws InterruptedException {
        // Each thread's stack is joined into one string and searched for a frame of AdCanvas.run.
        // The scan repeats every 50 ms until none is found or two seconds pass, so true means a
        // thread was still there at the deadline.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            boolean left = false;
            for (Iterator it = Thread.getAllStackTraces().values().iterator(); it.hasNext();) {
                left |= Arrays.asList((Object[]) it.next()).toString().indexOf("AdCanvas.run") >= 0;
            }
            if (!left) {
                return false;
            }
            Thread.sleep(50);
        }
        return true;
    }

    @Test
    public void a_loadingScreenThenScaledAdWhoseFramesPlay() throws Exception {
        // Boots with no JAD path, unlike the later tests.
        Phone.boot(Phone.newPhone());
        Phone.waitState(0, 5000);
        AdCanvas ad = (AdCanvas) Phone.get(AdCanvas.class, "instance");
        Object bar;
        // Holding the load's lock keeps the ad loading: the bar grows meanwhile.
        synchronized (Phone.get(AdCanvas.class, "lock")) {
            // The confirm tap happens inside the block, so the ad is shown while its load is still
            // held.
            Phone.tapOff(20, 296);
            Phone.waitShown(ad, 5000);
            bar = Phone.get(ad, "progressBar");
            Object first = segments(bar);
            // The bar's interval is 100 ms, so 250 ms gives its timer about two steps; any change
            // shows it runs.
            Thread.sleep(250);
            assertTrue(!segments(bar).equals(first));
        }
        // Leaving the block releases the lock and lets the load finish.
        ad = waitAd();
        // Loaded: the bar's timer has stopped.
        Object last = segments(bar);
        Thread.sleep(250);
        assertEquals(last, segments(bar));
        // The loading screen: the logo and the bar's first segment, 20 px in, half way down.
        Phone.set(AdCanvas.class, "loading", Boolean.TRUE);
        Phone.set(bar, "segmentCount", new Integer(1));
        Image loading = paint(ad);
        Phone.set(AdCanvas.class, "loading", Boolean.FALSE);
        // x 21 and half the height plus one sample just inside the first segment.
        assertEquals(0xBA55D3, pixel(loading, 21, ad.getHeight() / 2 + 1));
        // (60, 30) lies under the logo, so it must not be the 0xF5F5F5 that the check below also
        // rules out at (0, 0).
        assertTrue(pixel(loading, 60, 30) != 0xF5F5F5);
        assertNotNull(Phone.get(AdCanvas.class, "logoImage"));
        // The ad is 150 px tall, so it is stretched over the whole canvas.
        assertTrue(pixel(paint(ad), 0, 0) != 0xF5F5F5);
        Object manager = Phone.get(ad, "adManager");
        Vector shown = new Vector();
        long end = System.currentTimeMillis() + 2000;
        // Collects each distinct image getAdImage returns over up to two seconds; two different
        // images show the GIF's frames advancing.
        while (shown.size() < 2 && System.currentTimeMillis() < end) {
            Image frame = (Image) manager.getClass().getMethod("getAdImage", new Class[0]).invoke(manager, new Object[0]);
            if (!shown.contains(frame)) {
                shown.addElement(frame);
            }
            Thread.sleep(20);
        }
        assertEquals(2, shown.size());
        command(ad, "skipCommand");
        // Skipping must also end the canvas's own thread.
        assertFalse(adThreadLeft());
    }

    @Test
    public void b_skipReturnsToTheGameWhichGoesOnToTheTitle() throws Exception {
        // jad.file is a system property naming the JAD the build provides.
        AdCanvas ad = bootToAd(System.getProperty("jad.file"));
        command(ad, "skipCommand");
        Phone.waitShown(Phone.canvas(), 2000);
        Phone.waitState(3, 6000);
        // FIRE with no direction before it skips too.
        HNMIDlet.instance.adThread.requestAd();
        ad = waitAd();
        // getKeyCode maps the FIRE game action to a key code; keyPressed receives it with no RIGHT
        // before it.
        call(ad, "keyPressed", ad.getKeyCode(Canvas.FIRE), 0, false);
        Phone.waitShown(Phone.canvas(), 2000);
        // Neither skip opened a link, so no request was recorded.
        assertTrue(Phone.requests.isEmpty());
    }

    @Test
    public void c_quitShowsTheAdThenDestroysTheMidletAfterSkip() throws Exception {
        AdCanvas ad = bootToAd(System.getProperty("jad.file"));
        command(ad, "skipCommand");
        Phone.waitState(3, 6000);
        // From the title, state 3, these taps reach the menu, state 4, and then quit, state 13,
        // which shows the ad before leaving.
        Phone.tapTo(120, 160, 4);
        Phone.tapTo(216, 24, 13);
        ad = waitAd();
        assertEquals(13, Phone.game().getCurrent());
        command(ad, "skipCommand");
        // After the skip, the game drops its sprites and the emulator holds no context for the
        // MIDlet.
        Thread.sleep(1500);
        assertNull(Phone.get(Phone.game(), "sprites"));
        assertNull(MIDletBridge.getMIDletContext(HNMIDlet.instance));
    }

    @Test
    public void d_withoutAppIdNoAdIsLoadedAndTheGameGoesOn() throws Exception {
        // The JAD lists the MIDlet and its attributes but no app id, so the manager must not load
        // an ad.
        File jad = File.createTempFile("noappid", ".jad");
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-1: Hungry Ninja, /logo.png, br.com.valtetec.game.hungry.HNMIDlet\n"
                + "MIDlet-Name: Hungry Ninja\nMIDlet-Vendor: Valtetec\nMIDlet-Version: 1.0.0\n"
                + "TK-Lang-Default: en\nTK-More-URL: http://localhost/games\n");
        out.close();
        bootAndConfirm(jad.getPath());
        Phone.waitState(3, 6000);
        Object manager = Phone.get(Phone.get(AdCanvas.class, "instance"), "adManager");
        // The manager ends in status 4 with no image, and no ad canvas thread remains.
        assertEquals(new Integer(4), status(manager));
        assertEquals(null, manager.getClass().getMethod("getAdImage", new Class[0]).invoke(manager, new Object[0]));
        assertFalse(adThreadLeft());
        // Held, the load's lock keeps the request from ending. The repaint thread ends first here:
        // the end of the load still brings the game back.
        AdCanvas ad = (AdCanvas) Phone.get(AdCanvas.class, "instance");
        synchronized (Phone.get(AdCanvas.class, "lock")) {
            // requestAd returns true only while the ad thread waits with state 0, so this also
            // shows the splash request has finished.
            assertTrue(HNMIDlet.instance.adThread.requestAd());
            Phone.waitShown(ad, 5000);
            Phone.set(AdCanvas.class, "stopped", Boolean.TRUE);
            assertFalse(adThreadLeft());
        }
        // Releasing the lock ends the load, which brings the game's canvas back within two
        // seconds.
        Phone.waitShown(Phone.canvas(), 2000);
        // Painted again before the game is back, the ad returns once, and the game goes on.
        Thread.sleep(100);
        synchronized (Phone.get(AdCanvas.class, "lock")) {
            assertTrue(HNMIDlet.instance.adThread.requestAd());
            Phone.waitShown(ad, 5000);
            // loading is cleared so the two paints happen as on a loaded ad.
            Phone.set(AdCanvas.class, "loading", Boolean.FALSE);
            paint(ad);
            paint(ad);
        }
        Phone.waitShown(Phone.canvas(), 2000);
        // A tap that reaches state 4 shows the game still answers input after the ad.
        Phone.tapTo(120, 160, 4);
    }

    @Test
    public void e_failedLoadReportsItAndSetsState11() throws Exception {
        // Resolving the GIF to a File works while resources sit in a directory, so the file can be
        // renamed away for this test.
        File gif = new File(AdCanvas.class.getResource("/unnamed/ad.gif").toURI());
        File away = new File(gif.getPath() + ".away");
        assertTrue(gif.renameTo(away));
        try {
            bootAndConfirm(System.getProperty("jad.file"));
            // Without the file the load fails: the game reaches state 11 and its canvas is shown
            // again.
            Phone.waitState(11, 3000);
            Phone.waitShown(Phone.canvas(), 2000);
            // The manager reports status 1 after the failed load.
            assertEquals(new Integer(1), status(Phone.get(Phone.get(AdCanvas.class, "instance"), "adManager")));
        } finally {
            // The finally block restores the GIF so later tests find it.
            away.renameTo(gif);
        }
    }

    @Test
    public void f_goOpensTheLinkByCommandPressAndRightThenFire() throws Exception {
        AdCanvas ad = bootToAd(System.getProperty("jad.file"));
        // The first link comes from the go command.
        command(ad, "goCommand");
        Phone.waitShown(Phone.canvas(), 2000);
        HNMIDlet.instance.adThread.requestAd();
        ad = waitAd();
        // The second comes from a press at the canvas centre.
        call(ad, "pointerPressed", ad.getWidth() / 2, ad.getHeight() / 2, true);
        Phone.waitShown(Phone.canvas(), 2000);
        HNMIDlet.instance.adThread.requestAd();
        ad = waitAd();
        // RIGHT alone leaves the ad up; the FIRE that follows opens the third link.
        call(ad, "keyPressed", ad.getKeyCode(Canvas.RIGHT), 0, false);
        assertTrue(Phone.current() == ad);
        call(ad, "keyPressed", ad.getKeyCode(Canvas.FIRE), 0, false);
        Phone.waitShown(Phone.canvas(), 2000);
        // 300 ms lets the link request be recorded before counting.
        Thread.sleep(300);
        assertEquals(3, Phone.requests.size());
        assertEquals(AD_URL, Phone.requests.elementAt(2));
    }
}
