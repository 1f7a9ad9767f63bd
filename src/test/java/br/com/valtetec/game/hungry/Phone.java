package br.com.valtetec.game.hungry;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Config;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import unnamed.AdCanvas;

/**
 * Boots the real MIDlet in MicroEmulator's headless phone, in this JVM, and touches its screen.
 * Each boot id names a record store kept under user.home, so booting the same id again is a
 * restart of the phone with the same records.
 */
public final class Phone {
    /** URLs the MIDlet handed to platformRequest. */
    static final Vector requests = new Vector();

    static {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                String prefix = "following URL: ";
                if (text != null && text.indexOf(prefix) >= 0) {
                    requests.addElement(text.substring(text.indexOf(prefix) + prefix.length()));
                }
            }
        });
    }

    /** An id no earlier boot used: a new phone with an empty record store. */
    public static String newPhone() {
        return "phone-" + System.nanoTime();
    }

    public static HNMIDlet boot(String id) throws Exception {
        return boot(id, System.getProperty("jad.file"));
    }

    public static HNMIDlet boot(String id, String jad) throws Exception {
        if (HNMIDlet.instance != null) {
            // The last boot's frame loop would go on drawing and saving beside the new one, and the
            // emulator saves into the newest phone's store: wait until its last frame has ended.
            set(game(), "running", Boolean.FALSE);
            long end = System.currentTimeMillis() + 5000;
            while (loopLeft() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
        }
        HNMIDlet.instance = null;
        // The emulator keeps the first boot's home folder; forget it so the id names the store.
        Config.setEmulatorID(id);
        set(Config.class, "meHome", null);
        Headless.main(new String[] {"--quiet", "--id", id, "--rms", "file", "--appclassloader", "system",
                "--resizableDevice", "240", "320", "br.com.valtetec.game.hungry.HNMIDlet",
                "--propertiesjad", jad});
        if (HNMIDlet.instance == null) {
            throw new IllegalStateException("the MIDlet did not start");
        }
        return HNMIDlet.instance;
    }

    /**
     * Whether a thread still runs a frame loop. A loop whose phone is gone waits in serviceRepaints
     * for ever, past its last save, and is not counted.
     */
    private static boolean loopLeft() {
        for (Iterator it = Thread.getAllStackTraces().values().iterator(); it.hasNext();) {
            String stack = Arrays.asList((Object[]) it.next()).toString();
            if (stack.indexOf("unnamed.FrameLoop.run") >= 0 && stack.indexOf("serviceRepaints") < 0) {
                return true;
            }
        }
        return false;
    }

    public static GameScreen game() {
        return (GameScreen) get(HNMIDlet.instance, "game");
    }

    public static unnamed.GameScreen canvas() {
        return (unnamed.GameScreen) game().getCanvas();
    }

    public static Displayable current() {
        return Display.getDisplay(HNMIDlet.instance).getCurrent();
    }

    /** Waits until the game is in the state and has drawn it, and fails after the time. */
    public static void waitState(int state, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (game().getCurrent() != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + game().getCurrent() + " (from " + game().getPrevious() + "), waited for " + state);
            }
            Thread.sleep(20);
        }
        // Time for the state's first frame, which places its buttons.
        Thread.sleep(100);
    }

    /** Waits until the phone shows the screen, and fails after the time. */
    public static void waitShown(Displayable screen, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (current() != screen) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("showing " + current() + ", waited for " + screen);
            }
            Thread.sleep(20);
        }
    }

    /** A new phone through setup, the splash's ad (skipped) and the title, to the main menu. */
    public static String toMainMenu() throws Exception {
        String id = newPhone();
        boot(id);
        waitState(0, 5000);
        tapOff(20, 296);
        skipAd();
        waitState(3, 6000);
        tapTo(120, 160, 4);
        return id;
    }

    /** Waits for the ad canvas and skips it. */
    public static void skipAd() throws Exception {
        AdCanvas ad = (AdCanvas) get(AdCanvas.class, "instance");
        waitShown(ad, 5000);
        long end = System.currentTimeMillis() + 5000;
        while (get(ad, "skipCommand") == null || get(ad, "adManager") == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no ad");
            }
            Thread.sleep(20);
        }
        Thread.sleep(100);
        ad.commandAction((Command) get(ad, "skipCommand"), ad);
        waitShown(canvas(), 2000);
    }

    /**
     * Taps until the game is in the state: a press that lands while the frame loop is still on
     * the last frame (starting the music can take a second or more) is cleared with that frame's
     * input, as on a phone, and the player taps again.
     */
    public static void tapTo(int x, int y, int state) throws InterruptedException {
        for (int i = 0; i < 8 && game().getCurrent() != state; i++) {
            tap(x, y);
            long end = System.currentTimeMillis() + 500;
            while (game().getCurrent() != state && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
        }
        waitState(state, 100);
    }

    /** Taps until the game leaves the state it is in. */
    public static void tapOff(int x, int y) throws InterruptedException {
        int state = game().getCurrent();
        for (int i = 0; i < 8 && game().getCurrent() == state; i++) {
            tap(x, y);
            Thread.sleep(300);
        }
    }

    /** Text of a button. */
    static String label(Object button) {
        return (String) get(button, "text");
    }

    /**
     * Waits until the frame loop sleeps between frames: a press during a slow frame (starting
     * the music can take a second) is cleared with that frame's input.
     */
    static void idle() throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            Map stacks = Thread.getAllStackTraces();
            for (Iterator it = stacks.keySet().iterator(); it.hasNext();) {
                StackTraceElement[] stack = (StackTraceElement[]) stacks.get(it.next());
                if (stack.length > 1 && stack[1].getClassName().equals("unnamed.FrameLoop")) {
                    return;
                }
            }
            Thread.sleep(5);
        }
    }

    /** A press and release, then time for the frame loop to read it. */
    public static void tap(int x, int y) throws InterruptedException {
        idle();
        canvas().pointerPressed(x, y);
        canvas().pointerReleased(x, y);
        Thread.sleep(150);
    }

    public static Object get(Object owner, String name) {
        try {
            return field(owner, name).get(owner);
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner, value);
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
    }

    private static Field field(Object owner, String name) {
        Class type = owner instanceof Class ? (Class) owner : owner.getClass();
        for (; type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ex) {
            }
        }
        throw new IllegalArgumentException(name);
    }
}
