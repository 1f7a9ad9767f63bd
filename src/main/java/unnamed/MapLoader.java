/*
 * Builds a tile grid from a string array of fields. Field 1 gives the column count, field 4 gives
 * the number of tiles, and each tile's linear position comes from fields 7, 9, 11 and so on. Each
 * position becomes a column and row within the grid.
 */
package unnamed;

public final class MapLoader extends TileMap
{
    public final void parse(final String[] array) {
        this.columns = Integer.parseInt(array[1]);
        Integer.parseInt(array[2]);
        final char[] digits = array[3].toCharArray();
        final int[] values = new int[digits.length];
        int n = 0;
        for (int length = digits.length, i = 0; i < length; ++i, ++n) {
            // Each character is read as one hex digit, so "1F" gives 1 and then 15.
            values[n] = Integer.parseInt(String.valueOf(digits[i]), 16);
        }
        this.rows = Integer.parseInt(array[4]);
        this.tiles = new Tile[this.rows];
        int index = this.tiles.length;
        while (--index >= 0) {
            this.tiles[index] = new Tile();
            // Tile i reads field 7+2i. Position 10 with 4 columns becomes column 2, row 2. Fields
            // parsed without keeping the result still throw NumberFormatException on non-numeric
            // text.
            final int position = Integer.parseInt(array[7 + (index << 1)]);
            Integer.parseInt(array[8 + (index << 1)]);
            this.tiles[index].setLocation(position % this.columns, position / this.columns);
        }
        Integer.parseInt(array[5]);
    }
}
