package unnamed;

/**
 * Mutable float coordinate pair that starts at the origin when built without arguments.
 */
public final class PointF
{
    public float x;
    public float y;
    
    public PointF() {
        this.x = 0.0f;
        this.y = 0.0f;
    }
    
    public PointF(final float x, final float y) {
        this.x = x;
        this.y = y;
    }
}
