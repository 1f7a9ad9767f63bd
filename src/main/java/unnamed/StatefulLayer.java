/*
 * Adds an enabled flag and a byte state to Layer; both constructors leave state at 0 until
 * setState is called.
 */
package unnamed;

public abstract class StatefulLayer extends Layer
{
    public boolean enabled;
    private byte state;
    
    public StatefulLayer() {
        this.state = 0;
    }
    
    public StatefulLayer(final Surface surface, final Rect rect) {
        super(surface, rect);
    }
    
    public final void setState(final byte state) {
        this.state = state;
    }
    
    public final byte getState() {
        return this.state;
    }
}
