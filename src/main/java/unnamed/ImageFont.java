/*
 * Draws text from a bitmap font whose glyphs sit at arbitrary horizontal positions in one image,
 * with the image split vertically into equal bands chosen through setRow. A caller-supplied table
 * gives each supported character an x offset in column 0 and a width in column 1. glyphData maps a
 * character to its table row, and measureChars sums widths. drawText clips to each glyph cell and
 * draws the whole image shifted so that cell lands at the pen position. The wrapping drawText
 * splits on spaces and draws line by line through the single-line form.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageFont implements TextRenderer
{
	private Image image;
	private int rows;
	private int row;
	private int cellHeight;
	/**
	 * Indexed by glyph number; each entry needs at least two ints, offset then width.
	 */
	private int[][] glyphs;
	/**
	 * Column read for advance and clip width, while column 0 supplies the source x offset.
	 */
	private int column = 1;

	public static ImageFont create(final String fontImage, final int[][] glyphCoords, final int rows)
	{
		final Image image;
		try { image = Image.createImage(fontImage); }
		catch(final Throwable e) { throw new IllegalArgumentException("Could not locate font: " + fontImage + " : " + e); }
		return new ImageFont(image, glyphCoords, rows);
	}

	private ImageFont(final Image image, final int[][] glyphCoords, final int rows)
	{
		this.image = image;
		this.glyphs = glyphCoords;
		this.rows = rows;
		// Integer division: a 50-pixel-high image with 4 rows gives cellHeight 12, and the last 2
		// pixel rows are never shown.
		cellHeight = this.image.getHeight() / rows;
		row = 0;
	}

	public final int getRowCount()
	{
		return rows;
	}

	/**
	 * Picks which band is drawn; a band starting at or past the image height falls back to band 0.
	 */
	public final void setRow(final int row)
	{
		if (row * cellHeight >= image.getHeight())
			this.row = 0;
		else
			this.row = row;
	}

	public final int getCellHeight()
	{
		return cellHeight;
	}

	private int glyphData(final char symbol, final int property)
	{
		// Without a table every character measures 0 wide and is drawn at offset 0.
		if (glyphs == null)
			return 0;
		
		// A space uses the same entry as 'a', so it advances by that glyph's width.
		if (symbol == ' ')
			return glyphs[10][property];

		// Only digits, lowercase letters and ':' are mapped; anything else, capitals included,
		// gets 0, so it has no width and its zero-width clip draws nothing.
		switch (symbol)
		{
			case '0' : return glyphs[ 0][property];
			case '1' : return glyphs[ 1][property];
			case '2' : return glyphs[ 2][property];
			case '3' : return glyphs[ 3][property];
			case '4' : return glyphs[ 4][property];
			case '5' : return glyphs[ 5][property];
			case '6' : return glyphs[ 6][property];
			case '7' : return glyphs[ 7][property];
			case '8' : return glyphs[ 8][property];
			case '9' : return glyphs[ 9][property];
			case 'a' : return glyphs[10][property];
			case 'b' : return glyphs[11][property];
			case 'c' : return glyphs[12][property];
			case 'd' : return glyphs[13][property];
			case 'e' : return glyphs[14][property];
			case 'f' : return glyphs[15][property];
			case 'g' : return glyphs[16][property];
			case 'h' : return glyphs[17][property];
			case 'i' : return glyphs[18][property];
			case 'j' : return glyphs[19][property];
			case 'k' : return glyphs[20][property];
			case 'l' : return glyphs[21][property];
			case 'm' : return glyphs[22][property];
			case 'n' : return glyphs[23][property];
			case 'o' : return glyphs[24][property];
			case 'p' : return glyphs[25][property];
			case 'q' : return glyphs[26][property];
			case 'r' : return glyphs[27][property];
			case 's' : return glyphs[28][property];
			case 't' : return glyphs[29][property];
			case 'u' : return glyphs[30][property];
			case 'v' : return glyphs[31][property];
			case 'w' : return glyphs[32][property];
			case 'x' : return glyphs[33][property];
			case 'y' : return glyphs[34][property];
			case 'z' : return glyphs[35][property];
			case ':' : return glyphs[36][property];
			default : return 0;
		}
	}

	private int glyphAt(final char symbol)
	{
		return glyphData(symbol, column);
	}

	private int measureChars(final char[] text)
	{
		int width;

		width = 0;
		for (int i = 0; i < text.length; i++)
			width += glyphAt(text[i]);

		return width;
	}

	public final void drawText(final Graphics g, final String text, int x, int y, final int anchor)
	{
		char character;
		final char[] chars;
		final int textLength;
		int clipX;
		int clipY;
		int clipW;
		int clipH;

		chars = text.toCharArray();
		textLength = text.length();

		// RIGHT shifts the start left by the full text width and HCENTER by half of it; otherwise
		// x is kept.
		if ((anchor & Graphics.RIGHT) != 0)
			x -= measureChars(chars);

		else if ((anchor & Graphics.HCENTER) != 0)
			x -= measureChars(chars) >> 1;

		// The vertical anchors treat one cell height as the height of the text.
		if ((anchor & Graphics.BOTTOM) != 0)
			y -= cellHeight;

		else if ((anchor & Graphics.VCENTER) != 0)
			y -= cellHeight >> 1;

		// The caller's clip is saved here and restored after the loop, since each glyph replaces
		// it.
		clipX = g.getClipX();
		clipY = g.getClipY();
		clipW = g.getClipWidth();
		clipH = g.getClipHeight();

		for (int i = 0; i < textLength; i++)
		{
			character = chars[i];

			if (character == ' ')
			{
			}
			else
			{
				// Example: a glyph at offset 24 and width 8, drawn at x 10 in row 1 with
				// cellHeight 12, clips x 10 to 18 and draws the image at x -14, y - 12, so only
				// that glyph shows.
				g.setClip(x, y, glyphAt(character), cellHeight);
				g.drawImage
				(
					image,
					x - glyphData(character, 0),
					y - row * cellHeight,
					Graphics.LEFT | Graphics.TOP
				);
			}

			// Spaces skip drawing but still advance the pen.
			x += glyphAt(character);
		}

		g.setClip(clipX, clipY, clipW, clipH);
	}

	public final int measureText(final String text)
	{
		return measureChars(text.toCharArray());
	}

	/**
	 * Returns the y just below the last line drawn, so further text can be stacked under it.
	 */
	public final int drawText(final Graphics g, final String text, final int x, int y, final int wrapLength, final int anchor)
	{
		final String[] words;
		String line;
		int size;

		words = (MediaLoader.split(text.trim(), ' '));
		size = words.length;
		line = "";

		for (int i = 0; i < size; i++)
		{
			// The candidate includes the trailing space of the previous word, and reaching exactly
			// wrapLength already wraps. A word too wide for an empty line stays on it.
			if (line.length() > 0 && measureText(line + words[i]) >= wrapLength)
			{
				drawText(g, line.trim(), x, y, anchor);
				line = "";
				// Each wrapped line moves down exactly one cell height.
				y += cellHeight;
			}

			line = line + words[i] + ' ';
		}

		// The words still held after the loop form the final line.
		drawText(g, line.trim(), x, y, anchor);
		y += cellHeight;

		return y;
	}
}
