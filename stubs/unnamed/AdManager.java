package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad SDK's service client, which fetches an ad from the ad network. This one
 * serves the GIF ad kept beside it (ad.gif), decoded with GifDecoder, and links it to this
 * machine. Status: 0 ad received, 1 failed, 4 no IA-X-appID in the MIDlet's attributes.
 */
public final class AdManager
{
    /** The decoded ad; AdCanvas plays its frames. */
    GifDecoder animation;
    private Image adImage;
    private AdListener listener;
    private int status;
    private int loadingMode;
    
    public AdManager(final MIDlet midlet, final int width, final int height) {
        this.animation = new GifDecoder();
        this.status = (midlet.getAppProperty("IA-X-appID") == null) ? 4 : 1;
    }
    
    public final int getStatus() {
        return this.status;
    }
    
    /**
     * Loads on a new thread; AdCanvas waits until the load wakes it.
     */
    public final void requestAd(final boolean retry) {
        new AdLoaderThread(this, retry).start();
    }
    
    public final AdListener getListener() {
        return this.listener;
    }
    
    public final void setListener(final AdListener listener) {
        this.listener = listener;
    }
    
    public final String getClickUrl() {
        return "http://localhost/ad";
    }
    
    public final Image getAdImage() {
        return this.adImage;
    }
    
    public final void showFrame(final Image image) {
        this.adImage = image;
    }
    
    static void setLoadingMode(final AdManager manager, final int mode) {
        manager.loadingMode = mode;
    }
    
    static void setStatus(final AdManager manager, final int status) {
        manager.status = status;
    }
    
    static AdListener listenerOf(final AdManager manager) {
        return manager.listener;
    }
    
    /**
     * Throws when the ad cannot be read or decoded; AdLoaderThread then reports the failure.
     */
    static void loadAd(final AdManager manager, final boolean retry) throws IOException {
        final InputStream stream = AdManager.class.getResourceAsStream("ad.gif");
        if (stream == null || manager.animation.read(new DataInputStream(stream)) != 0) {
            throw new IOException("no ad received");
        }
        manager.showFrame(manager.animation.getFirstFrame());
        manager.status = 0;
        AdCanvas.notifyLoaded();
    }
}
