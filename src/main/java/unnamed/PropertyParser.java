/*
 * Splits text into lines, and each line at its last '=' into a trimmed key and value, returned in
 * input order.
 */
package unnamed;

import java.util.Vector;

public final class PropertyParser
{
	public static Vector parse(final String source, final char delimiter)
	{
		// The appended newline makes sure the final line is emitted.
		String thisLine = source.trim() + '\n';
		int pos = 0;
		String key = "";
		String value;
		Vector result = new Vector();
		
		for (int i = 0; i < thisLine.length(); i++)
		{
			if (thisLine.charAt(i) == '=')
			{
				// A later '=' on the same line overrides an earlier one, so "a=b=c" yields key
				// "a=b" and value "c".
				key = thisLine.substring(0, i).trim();
				pos = i + 1;
			}

			if (thisLine.charAt(i) == '\n')
			{
				// A line with no '=' keeps key "" and takes the whole trimmed line as its value;
				// an empty inner line yields an empty pair.
				value = thisLine.substring(pos, i).trim();
				result.addElement(new Property(key, value));
				thisLine = thisLine.substring(i + 1);
				// The loop's increment then starts at the first character of the next line.
				i = -1;
				key = "";
				pos = 0;
			}
		}
		
		return result;
	}
}
