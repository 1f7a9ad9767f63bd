/*
 * Draws monospaced text from a sprite sheet laid out as 128 equal-width cells side by side, one
 * per character code, with the image split vertically into equal bands chosen through setRow. The
 * constructor derives the cell size from the image dimensions and estimates a baseline from pixel
 * counts, which is used only for underlining. drawText clips to one cell per character and draws
 * the whole image shifted so that character's cell lands at the pen. For the bold and slanted
 * style bits it repeats the draw with pixel offsets. The wrapping form splits on spaces and stacks
 * lines through the single-line form.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteFont implements TextRenderer
{
	/**
	 * Bit flags: 1 bold, 2 slanted, 4 underlined; they may be combined.
	 */
	private int style;
	/**
	 * Pixel row inside a cell found by findBaseline; the underline sits two pixels below it.
	 */
	private int baseline;
	private int cellHeight;
	/**
	 * Image width divided by 128, e.g. a 768-pixel-wide sheet gives 6.
	 */
	private int charWidth;
	private Image image;
	private int rows;
	private int row;

	
	public static SpriteFont create(final String fontPath, final int style, final int scanline, final int rows)
	{
		final Image fontImage;
		try 
		{
			fontImage = Image.createImage(fontPath);
		}
		catch(final Throwable e) 
		{
			throw new IllegalArgumentException("Could not locate font: " + fontPath + " : " + e);
		}
		
		return new SpriteFont(fontImage, style, scanline, rows);
	}
	
	private SpriteFont(final Image image, final int style, final int scanline, final int rows)
	{
		this.image = image;
		this.style = style;
		this.rows = rows;
		this.row = 0;
		// A zero row count divides by zero here, and like any failure while reading pixels it
		// surfaces as IllegalArgumentException.
		try
		{
			this.cellHeight = this.image.getHeight() / this.rows;
			this.charWidth  = this.image.getWidth() / 128;
			this.baseline = findBaseline();
		}
		catch(Throwable t)
		{
			throw new IllegalArgumentException("Specified font is invalid: " + t);
		}
	}
	
	private int findBaseline()
	{
		int baselinePosition = cellHeight;
		int highestPixelCount = 0;
		int scanlineWidth = image.getWidth();
		int topLeftPixel;
		int currentPixelCount;
		int[] scanline = new int[scanlineWidth];
		
		// The top-left pixel is taken as the background colour, and every other colour counts as
		// ink.
		image.getRGB(scanline, 0, 1, 0, 0, 1, 1);
		topLeftPixel = scanline[0];
		
		//look for the line with the most pixels in the bottom half of each cell
		for (int i = cellHeight / 2; i < cellHeight; i++)
		{
			currentPixelCount = 0;
			// Only the first band is sampled, across all 128 cells. Example: with cellHeight 12,
			// rows 6 to 11 are checked and the first with the strictly highest ink count is kept;
			// with no ink at all the result stays at cellHeight.
			image.getRGB(scanline, 0, scanlineWidth, 0, i, scanlineWidth, 1);
			
			for (int j = 0; j < scanlineWidth; j++)
			{
				if (scanline[j] != topLeftPixel)
					currentPixelCount++;
			}
			
			if (currentPixelCount > highestPixelCount)
			{
				baselinePosition = i;
				highestPixelCount = currentPixelCount;
			}
		}
		
		return baselinePosition;
	}

	public final int getRowCount()
	{
		return rows;
	}

	public final void setRow(final int row)
	{
		if (row * cellHeight >= image.getHeight()) {
			this.row = 0;
		} else  {
			this.row = row;
		}
	}

	public final int getCellHeight()
	{
		return cellHeight;
	}

	public final int measureText(final String text)
	{
		// Every character has the same width, e.g. "abc" at charWidth 6 measures 18.
		return text.length() * charWidth;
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
		int calcX;
		int calcY;
		int drawY;

		chars = text.toCharArray();
		textLength = text.length();
		calcX = x;
		calcY = y;

		// RIGHT moves back the full width and HCENTER half of it; BOTTOM and VCENTER use one cell
		// height.
		if ((anchor & Graphics.RIGHT) != 0)
			calcX -= textLength * charWidth;

		else if ((anchor & Graphics.HCENTER) != 0)
			calcX -= textLength * charWidth >> 1;

		if ((anchor & Graphics.BOTTOM) != 0)
			calcY -= cellHeight;

		else if ((anchor & Graphics.VCENTER) != 0)
			calcY -= cellHeight >> 1;

		clipX = g.getClipX();
		clipY = g.getClipY();
		clipW = g.getClipWidth();
		clipH = g.getClipHeight();

		for (int i = 0; i < textLength; i++)
		{
			character = chars[i];

			// Selects the band: for row 2 and cellHeight 12 the image is drawn 24 pixels higher,
			// so band 2 lines up with calcY.
			drawY = calcY - (row * cellHeight);

			if ((style & 2) != 0)
			{
				//Slanted: the upper half is drawn one pixel further right than the lower half
				g.setClip(calcX + 1, calcY, charWidth, cellHeight >> 1);
				// The character code picks the cell: 'A' (65) at charWidth 6 draws the image 390
				// pixels left of the pen.
				g.drawImage
				(
					image,
					calcX - (charWidth * character) + 1,
					drawY,
					Graphics.LEFT | Graphics.TOP
				);
				
				// The lower half is left unshifted, which produces the slant.
				g.setClip(calcX, calcY + (cellHeight >> 1), charWidth, cellHeight >> 1);
				g.drawImage
				(
					image,
					calcX - (charWidth * character),
					drawY,
					Graphics.LEFT | Graphics.TOP
				);

				if ((style & 1) != 0)
				{
					//Also bold: both halves drawn again one pixel further right
					g.setClip(calcX, calcY, charWidth, cellHeight >> 1);
					g.drawImage
					(
						image,
						calcX - (charWidth * character) + 2,
						drawY,
						Graphics.LEFT | Graphics.TOP
					);
					
					g.setClip(calcX, calcY + (cellHeight >> 1), charWidth, cellHeight >> 1);
					g.drawImage
					(
						image,
						calcX - (charWidth * character) + 1,
						drawY,
						Graphics.LEFT | Graphics.TOP
					);
				}
			}
			
			else
			{
				//Upright glyph
				g.setClip(calcX, calcY, charWidth, cellHeight);
				g.drawImage
				(
					image,
					calcX - (charWidth * character),
					drawY,
					Graphics.LEFT | Graphics.TOP
				);
				
				// The extra draw keeps the same clip, so its shifted right edge is cut off at the
				// cell boundary.
				if ((style & 1) != 0)
				{
					//Bold: drawn again one pixel further right
					g.drawImage
					(
						image,
						calcX - (charWidth * character) + 1,
						drawY,
						Graphics.LEFT | Graphics.TOP
					);
				}
			}
			
			if ((style & 4) != 0)
			{
				//Line just below the baseline
				g.drawLine(calcX, calcY + baseline + 2, calcX + charWidth, calcY + baseline + 2);
			}

			// Each character advances by exactly one cell, whatever its style.
			calcX += charWidth;
		}

		// Restores the caller's clip saved before the loop.
		g.setClip(clipX, clipY, clipW, clipH);
	}

	/**
	 * Wraps before a word whose addition, counted with the trailing space, would reach wrapLength,
	 * and returns y one cell below the last line drawn.
	 */
	public final int drawText(final Graphics g, final String text, final int startX, int y, final int wrapLength, final int anchor)
	{
		final String[] words;
		String line;
		int size;

		words = (MediaLoader.split(text.trim(), ' '));
		size = words.length;
		line = "";

		for (int i = 0; i < size; i++)
		{
			if (line.length() > 0 && measureText(line + words[i]) >= wrapLength)
			{
				drawText(g, line.trim(), startX, y, anchor);
				line = "";
				y += cellHeight;
			}

			line = line + words[i] + ' ';
		}

		drawText(g, line.trim(), startX, y, anchor);
		y += cellHeight;

		return y;
	}
}
