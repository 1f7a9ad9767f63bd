/*
 * Runs a fixed-rate loop and keeps a two-step history of an int state. start finishes initGame
 * before the loop thread exists, so setup is complete before the first update. Each pass times
 * update plus paint and sleeps only for whatever is left of frameDelay. frameDelay is static, so
 * setFrameDelay changes the rate of every loop at once.
 */
package unnamed;

/**
 * Fixed-rate loop: initGame runs once on the caller's thread, then update and paint run each frame
 * on a new thread.
 */
public abstract class FrameLoop implements LoopHandler, Runnable {

    private boolean running;
    /**
     * Milliseconds per frame: 41 ms is about 24 frames per second, 33 about 30, and 16 about 60.
     */
    private static long frameDelay = 41L;  // 24fps default
    private int current;

    public FrameLoop() {
        running = false;
        current = -1;
        previous = -1;
    }
    private int previous;

    /**
     * Only these four delays are accepted; any other value, such as 50, resets the delay to 41.
     */
    public static void setFrameDelay(long delay) {
        if (delay == 66L
                || delay == 41L
                || delay == 33L
                || delay == 16L) {
            frameDelay = delay;
        } else {
            frameDelay = 41L;
        }
    }

    public final int getPrevious() {
        return previous;
    }

    public void setState(int state) {
        // The old value moves to previous first: after setState(3) then setState(5), getPrevious
        // returns 3 and getCurrent returns 5. Both start at -1.
        previous = current;
        current = state;
    }

    public final int getCurrent() {
        return current;
    }

    public final void start() {
        initGame();
        new Thread(this).start();
    }

    public void run() {
        running = true;

        while (running) {
            long ticks = System.currentTimeMillis();
            update();
            paint();

            long deltaT = System.currentTimeMillis() - ticks;

            // A 10 ms frame at the default 41 sleeps for 31 ms. A frame slower than frameDelay
            // goes straight to the next with no catch-up.
            if (deltaT < frameDelay) {
                try {
                    Thread.sleep(frameDelay - deltaT);
                } catch (InterruptedException ex) {
                }
            }
        }
    }
}
