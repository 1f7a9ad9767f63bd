package unnamed;

/**
 * Tile grid filled by parse from split text fields; columns turns positions into grid coordinates.
 */
public abstract class TileMap
{
    protected int columns;
    protected StatefulLayer[] tiles;
    protected int rows;
    
    public abstract void parse(String[] fields);
}
