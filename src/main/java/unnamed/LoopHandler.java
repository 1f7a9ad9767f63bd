package unnamed;

/**
 * Callbacks of the frame loop: initGame once before the loop starts, then update and paint each
 * frame.
 */
public interface LoopHandler
{
    public abstract void initGame();
    
    public abstract void update();
    
    public abstract void paint();
}
