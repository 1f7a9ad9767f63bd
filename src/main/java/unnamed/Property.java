/*
 * Key/value pair with no setters, whose key is reported in lowercase so that lookups ignore key
 * case.
 */
package unnamed;

public final class Property
{
	private String key;
	private String value;

	public Property(final String key, final String value)
	{
		this.key = key;
		this.value = value;
	}

	public final String getKey()
	{
		return key.toLowerCase();
	}

	public final String getValue()
	{
		return value;
	}
}
