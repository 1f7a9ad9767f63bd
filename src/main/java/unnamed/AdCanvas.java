package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * This class is in charge of displaying the ad and handling user interactions
 * to dismiss the ad or open its link from the ad view in the application.
 */
public final class AdCanvas extends Canvas implements Runnable, CommandListener {

    /**
     * Screen size is kept in static fields so start and paint can use it.
     */
    private AdCanvas() {
        width = getWidth();
        height = getHeight();
    }
    /**
     * Shows a loading screen, creates the AdManager, requests an ad and blocks the calling thread
     * until notifyLoaded is called. Any exception is swallowed.
     */
    public static void start(final MIDlet midlet, final AdListener listener) {
        try {
            AdCanvas.midlet = midlet;
            getInstance().listeners = null;
            // The listener list is replaced on every start.
            getInstance().listeners = new Vector(2);
            stopped = false;
            // Remembered so skip and return can restore the screen that was showing.
            previousDisplay = Display.getDisplay(AdCanvas.midlet).getCurrent();
            logoImage = Image.createImage("/logo.jpg");
            // Initialize the progress bar
            getInstance().progressBar = new ProgressBar(width - 40, 30, 5, 10, 0xBA55D3);
            final ProgressBar progressBar = getInstance().progressBar;
            progressBar.timer = new Timer();
            // The bar advances every interval milliseconds on its own timer thread.
            progressBar.timer.schedule(new FrameTimerTask(progressBar), progressBar.interval, progressBar.interval);
            // While stopped is false, this thread repaints about every 50 ms; it ends once the ad
            // has loaded and stopped is set.
            new Thread(instance).start();
            // While loading is true, paint draws the logo and progress bar instead of the ad.
            loading = true;
            instance.setTitle("loading...");
            getInstance().display = instance;
            getInstance().display.setCommandListener(instance);
            Display.getDisplay(AdCanvas.midlet).setCurrent(getInstance().display);
            getInstance().adManager = new AdManager(AdCanvas.midlet, width, height);
            // Status 4 is reported as an invalid app id; loading is cleared and no ad is
            // requested.
            if (getInstance().adManager.getStatus() == 4) {
                System.out.println("YOUR APP ID IS INVALID!! please verify that your Jad and manifest files contains the IA-X-appID parameter");
                notifyLoaded();
                stopped = true;
                return;
            }
            // The listener can only be attached once adManager exists.
            setListener(listener);
            getInstance().adManager.requestAd(true);
            synchronized (lock) {
                try {
                    final long timeout = -1L;
                    // The timeout is -1, so the unbounded wait is the branch taken, unless the ad
                    // has already loaded and notifyLoaded cleared loading.
                    if (timeout > 0L) {
                        lock.wait(timeout);
                    }
                    else if (loading) {
                        lock.wait();
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // With stopped set, the thread started here plays the ad's frames, while it has more
            // than one, until GO or Skip clears running.
            stopped = true;
            running = getInstance().adManager.animation.getFrameCount() > 1;
            new Thread(instance).start();
            // Only status 0 and status 3 continue to showing the ad.
            if (getInstance().adManager.getStatus() != 0 && getInstance().adManager.getStatus() != 3) {
                return;
            }
            if (null != getInstance().adManager.getListener() && getInstance().adManager.getStatus() == 0) {
                getInstance().adManager.getListener().inneractiveOnReceiveAd();
            }
            if (null != getInstance().adManager.getListener() && getInstance().adManager.getStatus() == 3) {
                getInstance().adManager.getListener().inneractiveOnReceiveDefaultAd();
            }
            if (firstRun) {
                // commandAction maps OK to opening the link and EXIT to skipping.
                getInstance().goCommand = new Command("GO", Command.OK, 1);
                getInstance().skipCommand = new Command("Skip", Command.EXIT, 1);
                instance.addCommand(getInstance().goCommand);
                instance.addCommand(getInstance().skipCommand);
                firstRun = false;
            }
            instance.setTitle("Ads by inneractive");
            getInstance().display = instance;
            getInstance().display.setCommandListener(instance);
            Display.getDisplay(AdCanvas.midlet).setCurrent(getInstance().display);
        }
        catch (Exception ex) {
        }
    }

    /**
     * Returns an instance of the AdCanvas.
     *
     * @return <code>AdCanvas</code>
     */
    static AdCanvas getInstance() {
        // The static initializer already creates the instance, so this normally returns the
        // existing one.
        if (instance != null) {
            return instance;
        }
        return instance = new AdCanvas();
    }

    /**
     * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command,
     *      javax.microedition.lcdui.Displayable)
     */
    public final void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.OK) {
            openAdLink();
        } else if (c.getCommandType() == Command.EXIT) {
            skipAd();
        }
    }

    /**
     * Opens the ad link through the platform.
     */
    private void openAdLink() {
        // Clearing running ends the animation loop in run.
        running = false;
        final String link = adManager.getClickUrl();
        try {
            if (null != getInstance().adManager.getListener()) {
                getInstance().adManager.getListener().inneractiveOnClickAd();
            }
            // A true result means the MIDlet has to exit before the platform handles the request.
            if (midlet.platformRequest(link)) {
                midlet.notifyDestroyed();
            }
            // return to the previous screen
            returnToPrevious();
        } catch (ConnectionNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    private static void skipAd() {
        running = false;
        if (null != getInstance().adManager.getListener()) {
            getInstance().adManager.getListener().inneractiveOnSkipAd();
        }
        // Unlike returnToPrevious, this also stops the animation and notifies the listener.
        Display.getDisplay(midlet).setCurrent(previousDisplay);
    }

    /**
     * Wakes the thread waiting for the ad to load.
     */
    protected static void notifyLoaded() {
        // Wakes the thread blocked in start; loading is cleared under the same lock.
        synchronized (lock) {
            try {
                lock.notify();
                loading = false;
                // The repaint thread may have ended already; this paint shows the ad, or returns
                // when there is none.
                getInstance().repaint();
                // The bar's timer is not needed past loading.
                getInstance().progressBar.timer.cancel();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * @see javax.microedition.lcdui.Canvas#pointerDragged(int, int)
     */
    public final void pointerDragged(final int x, final int y) {
        pointerX = x;
        pointerY = y;
        repaint();
    }

    /**
     * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
     */
    public final void paint(final Graphics g) {
        // The caller's clip is saved here and restored at the end of paint.
        final int[] clip = new int[]{g.getClipX(), g.getClipY(),
            g.getClipWidth(), g.getClipHeight()};
        g.setColor(0xF5F5F5);
        g.setClip(0, 0, getWidth(), getHeight());
        g.fillRect(0, 0, getWidth(), getHeight());
        if (!loading) {
            if (null != getInstance().adManager) {
                getInstance().adImage = getInstance().adManager.getAdImage();
                if (null != getInstance().adImage) {
                    imageWidth = getInstance().adImage.getWidth();
                    imageHeight = getInstance().adImage.getHeight();
                    Image imageToShow = null;
                    // Images taller than 100 px are stretched to fill the screen; smaller ones are
                    // drawn at their own size.
                    if (imageHeight > 100) {
                        Image sourceImage = getInstance().adImage;

                        int sourceW = sourceImage.getWidth();
                        int sourceH = sourceImage.getHeight();
                        // Scale horizontally to the screen width
                        Image img = Image.createImage(width, sourceH);
                        Graphics g2 = img.getGraphics();
                        // Step in 16.16 fixed point; e.g. source 480 and width 240 give 131072, so
                        // columns 1, 3, 5 and so on are sampled.
                        int sourceXInc = (sourceW << 16) / width;
                        int sourceXCur = sourceXInc / 2;
                        for (int tx = 0; tx < width; tx++) {
                            // A one-pixel clip shifts the image so that the sampled source column
                            // lands at tx.
                            g2.setClip(tx, 0, 1, sourceH);
                            g2.drawImage(sourceImage, tx - (sourceXCur >> 16), 0, Graphics.LEFT | Graphics.TOP);
                            sourceXCur += sourceXInc;
                        }
                        // Now scale vertically to the screen height
                        Image scaled = Image.createImage(width, height);
                        g2 = scaled.getGraphics();
                        int sourceYInc = (sourceH << 16) / height;
                        int sourceYCur = sourceYInc / 2;
                        for (int ty = 0; ty < height; ty++) {
                            g2.setClip(0, ty, width, 1);
                            g2.drawImage(img, 0, ty - (sourceYCur >> 16), Graphics.LEFT | Graphics.TOP);
                            sourceYCur += sourceYInc;
                        }

                        imageToShow = scaled;
                        imageWidth = imageToShow.getWidth();
                        imageHeight = imageToShow.getHeight();

                    } else {
                        imageToShow = getInstance().adImage;
                    }

                    // Stored for the hit test in pointerPressed; it matches the centered
                    // drawImage.
                    adX = (width - imageWidth) / 2;
                    adY = (height - imageHeight) / 2;

                    g.drawImage(imageToShow, getWidth() >> 1, getHeight() >> 1,
                            Graphics.VCENTER | Graphics.HCENTER);
                } else {
                    // With no ad image, the previous screen is shown again.
                    returnToPrevious();
                }
            }
        } else {
            g.setColor(0xF5F5F5);
            g.fillRect(0, 0, width, height);
            try {
                g.drawImage(logoImage, 60, 30, Graphics.VCENTER | Graphics.HCENTER);
            } catch (Exception ex) {
            }
            // Paint the progress bar
            g.translate(20, height / 2);
            g.setColor(progressBar.color);
            for (int i = 0; i < progressBar.segmentCount; ++i) {
                g.fillRect(i * (progressBar.segmentWidth + progressBar.gap), 0, progressBar.segmentWidth, progressBar.segmentHeight);
            }
            g.translate(-20, -(height / 2));
        }
        g.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * @see javax.microedition.lcdui.Canvas#pointerPressed(int, int)
     */
    protected final void pointerPressed(final int x, final int y) {
        pointerX = x;
        pointerY = y;
        // The hit area includes its edges.
        if (pointerX >= adX && pointerX <= adX + imageWidth
                && pointerY >= adY && pointerY <= adY + imageHeight) {
            openAdLink();
        }
        repaint();
    }

    /**
     * @see javax.microedition.lcdui.Canvas#pointerReleased(int, int)
     */
    protected final void pointerReleased(final int x, final int y) {
        pointerX = x;
        pointerY = y;
        repaint();
    }

    /**
     * @see javax.microedition.lcdui.Canvas#keyReleased(int)
     */
    protected final void keyReleased(int keyCode) {
    }

    /**
     * @see javax.microedition.lcdui.Canvas#keyPressed(int)
     */
    protected final void keyPressed(final int keyCode) {
        // RIGHT arms the link; FIRE opens the link only after RIGHT, and otherwise skips, even
        // when no direction was pressed.
        switch (getGameAction(keyCode)) {
            case Canvas.LEFT: {
                keyState = 2;
                break;
            }
            case Canvas.RIGHT: {
                keyState = 1;
                break;
            }
            case Canvas.FIRE: {
                if (keyState == 1) {
                    openAdLink();
                    break;
                }
                skipAd();
                break;
            }
            default: {
                break;
            }
        }
        repaint();
    }

    /**
     * Returns to the Displayable from which it was started
     */
    private static void returnToPrevious() {
        // Once per start: the emulator queues a hide after a second setCurrent of the same screen.
        if (null == previousDisplay) {
            return;
        }
        // set back the previous display canvas
        Display.getDisplay(midlet).setCurrent(previousDisplay);
        previousDisplay = null;
    }

    public final void run() {
        // While stopped is false this loop repaints the loading screen; once stopped is set it
        // paints the loaded screen once more and ends. The animation part below runs only when
        // stopped is true.
        if (!AdCanvas.stopped) {
            while (!AdCanvas.stopped) {
                try {
                    repaint();
                    synchronized (this) {
                        wait(50L);
                    }
                } catch (Exception x) {
                    x.printStackTrace();
                }
            }
            repaint();
            return;
        }
        if (adManager != null && getInstance().adManager.getAdImage() != null) {
            // Frames repeat until running is cleared; each one is shown for its own duration.
            while (AdCanvas.running) {
                int frames = adManager.animation.getFrameCount();
                for (int i = 0; i < frames; i++) {
                    adManager.showFrame(adManager.animation.getFrameImage(i));
                    int frameDuration = adManager.animation.getFrameDelay(i);
                    repaint();
                    serviceRepaints();
                    try {
                        Thread.sleep(frameDuration);
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    /**
     * Sets the listener that will receive events from the Ad
     *
     * @param listener An implementation of the AdListener interface.
     */
    public static void setListener(AdListener listener) {
        // This does nothing until start has created adManager.
        if (null != getInstance().adManager) {
            getInstance().adManager.setListener(listener);
        }
    }

    // ========== FIELDS ==========
    /**
     * Whether the repaint loop in run() is skipped.
     */
    static boolean stopped;
    /**
     * The singleton instance for this class.
     */
    private static AdCanvas instance;
    /**
     * Screen width.
     */
    private static int width;
    /**
     * Screen height.
     */
    private static int height;
    /**
     * The displayed ad image.
     */
    private Image adImage;
    /**
     * Whether the commands still have to be added.
     */
    private static boolean firstRun;
    /**
     * The progress bar to display while the ad is loading.
     */
    private ProgressBar progressBar;
    /**
     * Lock for notifying the thread waiting for the ad to load.
     */
    private static Object lock;
    /**
     * The Command to go the ad landing URL.
     */
    private Command goCommand;
    /**
     * The Command dismiss the ad and return to the original midlet Displayable.
     */
    private Command skipCommand;
    /**
     * The logo image to display while the ad is loading.
     */
    private static Image logoImage;
    /**
     * Displayable that was the current one when the Ad Canvas was opened.
     */
    private static Displayable previousDisplay;
    /**
     * Parent MIDlet.
     */
    protected static MIDlet midlet;
    /**
     * The Displayable that is shown to the user.
     */
    protected Displayable display;
    private static boolean running;
    private int adX;
    private int adY;
    private int imageWidth;
    private int imageHeight;
    /**
     * True from start until notifyLoaded.
     */
    private static boolean loading;
    /**
     * 0 before any direction key, 1 after RIGHT, 2 after LEFT.
     */
    private int keyState;
    private int pointerX;
    private int pointerY;
    private AdManager adManager;
    protected Vector listeners;
    //~ Static initializer -----------------------------------------------------------------------

    static {
        // initialize the instance
        instance = new AdCanvas();
        lock = new Object();
        firstRun = true;
        running = false;
        loading = false;
    }
}
