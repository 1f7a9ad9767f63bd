package unnamed;

/**
 * This class runs a thread to load the ad.
 */
final class AdLoaderThread extends Thread
{

    final private AdManager manager;
    final private boolean retry;

    /**
     * Constructor.
     *
     * @param	manager	Owning <code>AdManager</code>
     * @param	retry	Load flag passed on to the manager
     */
    AdLoaderThread( AdManager manager, final boolean retry )
    {
        this.manager = manager;
        this.retry = retry;
    }

    /**
     * @see	java.lang.Thread#run()
     */
    public final void run()
    {
        try
        {
            if( !retry )
            {
                // Mode 1 is used for the first load and mode 2 when retry is set.
                AdManager.setLoadingMode( manager, 1 );
            } else
            {
                AdManager.setLoadingMode( manager, 2 );
            }
            AdManager.loadAd( manager, retry );
            return;
        } catch( Exception ex )
        {
            ex.printStackTrace();
            // On failure, status 1 is set, the listener is told, and start is woken so it does not
            // wait forever.
            AdManager.setStatus( manager, 1 );
            if( null != AdManager.listenerOf( manager ) )
            {
                AdManager.listenerOf( manager ).inneractiveOnFailedToReceiveAd();
            }
            AdCanvas.notifyLoaded();
        }
    }
}
