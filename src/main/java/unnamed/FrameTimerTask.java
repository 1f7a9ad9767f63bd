package unnamed;

import java.util.TimerTask;

final class FrameTimerTask extends TimerTask {
	private final ProgressBar owner;

	FrameTimerTask(final ProgressBar owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// The count cycles through maxSegments+1 values: with 3 it runs 0,1,2,3,0.
		this.owner.segmentCount = (this.owner.segmentCount + 1) % (this.owner.maxSegments + 1);
	}
}
