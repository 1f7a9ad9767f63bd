/*
 * Keeps the last loaded object; subclasses implement load and store results through setValue.
 */
package unnamed;

public abstract class Loader {
	private Object value;

	public abstract Object load(final String spec);

	public final Object getValue() {
		return this.value;
	}

	protected final void setValue(final Object value) {
		this.value = value;
	}
}
