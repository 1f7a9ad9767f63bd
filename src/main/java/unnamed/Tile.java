package unnamed;

/**
 * Concrete StatefulLayer, used for the cells of a TileMap and as the base of sprites. It loads no
 * image of its own: it draws from its parent surface.
 */
public class Tile extends StatefulLayer {
	@Override
	public final void loadImage(final String path) {
	}
}
