package br.com.valtetec.game.hungry;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.TextRenderer;

/**
 * Stands in the game's font fields: draws through the real font and keeps each text drawn, as
 * "text@x,y".
 */
final class Recorder implements TextRenderer {
    final Vector drawn = new Vector();
    private final TextRenderer font;

    private Recorder(TextRenderer font) {
        this.font = font;
    }

    /** Puts a recorder in front of the game's font field. */
    static Recorder on(String fontField) {
        Recorder recorder = new Recorder((TextRenderer) Phone.get(Phone.game(), fontField));
        Phone.set(Phone.game(), fontField, recorder);
        return recorder;
    }

    /** Forgets what was drawn, then waits for new frames. */
    Vector fresh() throws InterruptedException {
        drawn.removeAllElements();
        Thread.sleep(200);
        return drawn;
    }

    public void setRow(int row) {
        font.setRow(row);
    }

    public int drawText(Graphics g, String text, int x, int y, int width, int anchor) {
        drawn.addElement(text + "@" + x + "," + y);
        return font.drawText(g, text, x, y, width, anchor);
    }

    public int getCellHeight() {
        return font.getCellHeight();
    }

    public int measureText(String text) {
        return font.measureText(text);
    }

    public void drawText(Graphics g, String text, int x, int y, int anchor) {
        drawn.addElement(text + "@" + x + "," + y);
        font.drawText(g, text, x, y, anchor);
    }

    public int getRowCount() {
        return font.getRowCount();
    }
}
