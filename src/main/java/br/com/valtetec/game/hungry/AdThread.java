/*
 * Background thread that sleeps until requestAd wakes it. It then starts an ad through AdCanvas,
 * passing the MIDlet instance as both arguments, and goes back to waiting. adState is 0 while idle
 * and 3 while a request is pending.
 */
package br.com.valtetec.game.hungry;

import unnamed.AdCanvas;

final class AdThread
extends Thread {
    private boolean paused = false;
    private int adState;

    AdThread(HNMIDlet midlet) {
    }

    public final synchronized void run() {
        do {
            this.adState = 0;
            try {
                this.wait();
            }
            catch (InterruptedException e) {
            }
            if (this.adState != 3) continue;
            try {
                AdCanvas.start(HNMIDlet.instance, HNMIDlet.instance);
            }
            catch (SecurityException securityException) {
                continue;
            }
            catch (Exception ex) {
            }
            catch (Throwable throwable) {}
        } while (true);
    }

    /**
     * Returns false, and wakes nothing, while an earlier request has not yet been taken up by run.
     */
    public final synchronized boolean requestAd() {
        if (this.adState != 0) {
            return false;
        }
        this.adState = 3;
        this.notify();
        return true;
    }
}
