package unnamed;

import java.util.Timer;

/**
 * Segmented bar shown while the ad loads. Its timer task adds one segment every interval
 * milliseconds until the width is full, then starts again from none.
 */
final class ProgressBar
{
    Timer timer;
    int interval;
    int color;
    /** Segments drawn now, advanced by FrameTimerTask. */
    int segmentCount;
    /** Segments that fit in the bar's width. */
    int maxSegments;
    int segmentWidth;
    int gap;
    int segmentHeight;
    
    /**
     * E.g. width 200 with segments 10 wide and gaps of 5 holds 13 segments.
     */
    ProgressBar(final int width, final int segmentHeight, final int gap, final int segmentWidth, final int color) {
        this.segmentHeight = segmentHeight;
        this.gap = gap;
        this.segmentWidth = segmentWidth;
        this.color = color;
        this.maxSegments = width / (segmentWidth + gap);
        this.interval = 100;
    }
}
