/*
 * Turns a prefixed resource spec into an object: a prefetched MIDI or WAV Player, a text string,
 * an ImageHolder, or a MapLoader parsed from comma-separated text. The result is stored through
 * setValue and returned, and an unknown prefix returns whatever the previous load left.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MediaLoader extends Loader {
	public final Object load(String spec) {
		if (spec.startsWith("mid:") || spec.startsWith("wav:")) {
			final boolean isMidi = spec.startsWith("mid:");
			// substring(4) strips the four-character prefix, so "wav:/a.wav" becomes "/a.wav".
			final InputStream resourceAsStream = this.getClass().getResourceAsStream(spec.substring(4));
			Player player;
			try {
				player = Manager.createPlayer(resourceAsStream, isMidi ? "audio/midi" : "audio/x-wav");
				player.realize();
				player.prefetch();
			} catch (IOException ex) {
				// When realizing or prefetching fails, null becomes the value.
				player = null;
			} catch (MediaException ex) {
				player = null;
			}
			this.setValue(player);
		} else if (spec.startsWith("txt:")) {
			final InputStreamReader inputStreamReader = new InputStreamReader(this.getClass().getResourceAsStream(spec.substring(4).trim()));
			final char[] cbuf = new char[32];
			final StringBuffer sb = new StringBuffer();
			try {
				int read;
				while ((read = inputStreamReader.read(cbuf, 0, cbuf.length)) >= 0) {
					sb.append(cbuf, 0, read);
				}
				inputStreamReader.close();
			} catch (IOException ex) {
			}
			this.setValue(sb.toString());
		} else if (spec.startsWith("img:")) {
			final ImageHolder imageHolder = new ImageHolder();
			imageHolder.loadImage(spec.substring(4));
			this.setValue(imageHolder);
		} else if (spec.startsWith("map:")) {
			// Reuses the txt: branch to read the file, which leaves the text as the value before
			// it is split.
			this.load(new StringBuffer().append("txt:").append(spec.substring(4)).toString());
			final MapLoader mapLoader = new MapLoader();
			mapLoader.parse(split((String) this.getValue(), ','));
			this.setValue(mapLoader);
		}
		return this.getValue();
	}

	/**
	 * Appends c so the last piece is terminated too, counts separators to size the array, then
	 * cuts each piece off the front. "1,2" gives "1" and "2". Empty pieces are kept, so ",a" gives
	 * "" and "a".
	 */
	public static String[] split(String s, final char c) {
		int count = 0;
		s = new StringBuffer().append(s).append(c).toString();
		for (int i = 0; i < s.length(); ++i) {
			if (s.charAt(i) == c) {
				++count;
			}
		}
		final String[] parts = new String[count];
		int index = 0;
		for (int j = 0; j < s.length(); ++j) {
			if (s.charAt(j) == c) {
				parts[index++] = s.substring(0, j);
				s = s.substring(j + 1);
				// restart at the first character of the remaining text
				j = -1;
			}
		}
		return parts;
	}
}
