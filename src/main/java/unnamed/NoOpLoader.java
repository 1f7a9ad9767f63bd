package unnamed;

/**
 * Overrides setTitle to do nothing.
 */
public class NoOpLoader extends StatefulLayer {
	@Override
	public final void setTitle(final String value) {
	}
}
