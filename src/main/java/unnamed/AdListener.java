package unnamed;

/**
 * Ad lifecycle callbacks; callers invoke them only when a listener is set.
 */
public interface AdListener {
    /**
     * Called when the ad has been received
     */
    public void inneractiveOnReceiveAd();
    /**
     * Called when receiving the ad failed
     */
    public void inneractiveOnFailedToReceiveAd();
    /**
     * Called when the ad has been clicked,
     * so the applications are able to take actions upon that
     */
    public void inneractiveOnClickAd();
    /**
     * Called when the ad has been skipped
     * by the user
     */
    public void inneractiveOnSkipAd();
    /**
     * Called when the default ad received 
     */
    public void inneractiveOnReceiveDefaultAd();
}
