/*
 * Loads a key/value translation resource for a locale and looks up strings in it. A single lazily
 * created instance reads the device locale when it is constructed. Callers may override the locale
 * and set a base path, then call load. load picks a resource path, reads the resource whole and
 * hands the text to PropertyParser. translate then does a case-insensitive key lookup over the
 * parsed list.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public final class BundleLocalizer implements Localizer
{
	/**
	 * Created on the first getInstance call and returned unchanged on every later call.
	 */
	private static Localizer instance = null;
	private String basePath;
	private String locale;
	/**
	 * Property list from the last successful load; translate reads it, so load must have run
	 * first.
	 */
	private Vector entries;
	
	public static Localizer getInstance()
	{
		if (instance == null) 
			instance = new BundleLocalizer();
		
		return instance;
	}
	
	private BundleLocalizer()
	{
		locale = null;
		// The property may be absent, in which case locale stays null.
		String rawLocale = System.getProperty("microedition.locale");
		
		if (rawLocale != null) 
			locale = rawLocale.trim();
	}
	
	public final void setLocale(final String locale)
	{
		this.locale = locale;
	}
	
	public final String getLocale()
	{
		return locale;
	}
	
	public final void setBasePath(final String basePath)
	{
		this.basePath = basePath;
	}

	public final void load(final String fileName)
	{
		int thisLength;
		InputStreamReader stream;
		char[] readBuffer;
		StringBuffer text;
		
		stream = openResource(fileName);
		// The resource is read in 32-character chunks until read signals end of stream by
		// returning -1.
		readBuffer = new char[32];
		text = new StringBuffer();

		// An IOException while reading leaves any entries from an earlier load in place.
		try
		{
			while ((thisLength = stream.read(readBuffer, 0, readBuffer.length)) >= 0)
				text.append(readBuffer, 0, thisLength);
			stream.close();

			entries = PropertyParser.parse(text.toString(), '=');
		}
		catch (IOException ex) {}
	}
	
	// A missing resource makes the reader constructor throw, which moves on to the next candidate path,
	// as does a locale shorter than the base path
	private InputStreamReader openResource(String filename)
	{
		try 
		{
			return new InputStreamReader(getClass().getResourceAsStream("/" + locale + filename.trim()));
		}
		catch (NullPointerException e) 
		{
			try 
			{
				// The second candidate keeps only the first basePath.length() characters of the
				// locale, e.g. locale "en-US" with base path "en" gives "/en" followed by the file
				// name.
				return new InputStreamReader(getClass().getResourceAsStream("/" + locale.substring(0, basePath.length()).trim() + filename.trim()));
			} 
			catch (RuntimeException e2) 
			{
				// If this last candidate is also missing, the NullPointerException escapes into
				// load, which catches only IOException.
				return new InputStreamReader(getClass().getResourceAsStream("/" + basePath + filename.trim()));
			}
		} 
		catch (Exception ex) 
		{
			return new InputStreamReader(getClass().getResourceAsStream("/" + basePath + filename.trim()));
		}
	}
	
	public final String translate(final String key)
	{
		int thisCount = entries.size();
		Property thisProp;
		
		for (int i = 0; i < thisCount; i++)
		{
			thisProp = (Property)entries.elementAt(i);
			
			// Keys are compared lowercased on both sides and the first match in file order wins; a
			// key with no match is returned as it was passed in.
			if (thisProp.getKey().equals(key.toLowerCase()))
				return thisProp.getValue();
		}
		
		return key;
	}	
}
