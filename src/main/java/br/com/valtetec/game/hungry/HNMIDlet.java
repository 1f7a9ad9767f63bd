/*
 * MIDlet entry point. On first start it reads the language and store properties and loads the
 * localized strings. It then starts the ad thread, builds and starts the game screen, and shows
 * its canvas. It also acts as the ad listener, and its static fields hold the application
 * properties and the running instance for other classes to use.
 */
package br.com.valtetec.game.hungry;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

import unnamed.AdCanvas;
import unnamed.AdListener;
import unnamed.BundleLocalizer;
import unnamed.Localizer;

public class HNMIDlet
extends MIDlet
implements AdListener {
    private GameScreen game;
    private Localizer bundle;
    private Display display;
    protected static String appName;
    protected static String appVersion;
    protected static String appVendor;
    private static String moreUrl;
    /**
     * Static handle that AdThread.run reads; it stays null until startApp sets it.
     */
    static HNMIDlet instance;
    AdThread adThread;

    public void startApp() {
        // startApp runs again when the MIDlet resumes from pause: the game and ad thread go on.
        if (this.game != null) {
            return;
        }
        this.display = Display.getDisplay(this);
        String lang = this.getAppProperty("TK-Lang-Default");
        this.bundle = BundleLocalizer.getInstance();
        this.bundle.setBasePath(lang);
        this.bundle.load(".txt");
        appName = this.getAppProperty("MIDlet-Name");
        appVersion = this.getAppProperty("MIDlet-Version");
        appVendor = this.getAppProperty("MIDlet-Vendor");
        moreUrl = this.getAppProperty("TK-More-URL");
        // Must be set before the ad thread starts, because AdThread.run passes HNMIDlet.instance to
        // AdCanvas.start.
        instance = this;
        AdCanvas.setListener(this);
        this.adThread = new AdThread(this);
        this.adThread.start();
        this.game = new GameScreen(instance);
        GameScreen.setFrameDelay(33L);
        this.game.start();
        this.display.setCurrent((GameCanvas)this.game.getCanvas());
    }

    /**
     * Asks the platform to open the link read from TK-More-URL. A ConnectionNotFoundException is
     * swallowed, so nothing happens when the device cannot handle the link.
     */
    protected final void openMoreUrl() {
        try {
            this.platformRequest(moreUrl);
        }
        catch (ConnectionNotFoundException cnfe) {
        }
    }

    public void pauseApp() {
    }

    /**
     * Releases the game only if startApp got far enough to create it, then tells the platform the
     * MIDlet is finished.
     */
    public void destroyApp(boolean unconditional) {
        if (this.game != null) {
            this.game.release();
        }
        this.notifyDestroyed();
    }

    public void inneractiveOnReceiveAd() {
    }

    /**
     * Moves the game to state 11 when no ad arrives. This uses game, which startApp creates after
     * registering this listener.
     */
    public void inneractiveOnFailedToReceiveAd() {
        this.game.setState(11);
    }

    public void inneractiveOnReceiveDefaultAd() {
    }

    public void inneractiveOnSkipAd() {
    }

    public void inneractiveOnClickAd() {
    }
}
