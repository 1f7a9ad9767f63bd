/*
 * Contract for locale-aware lookup: set the locale and base path, load a resource, then translate
 * keys.
 */
package unnamed;

public interface Localizer
{
	public void        setLocale(final String locale);
	public void        setBasePath(final String basePath);
	public String      getLocale();
	public void        load(final String fileName);
	public String      translate(final String key);
}
