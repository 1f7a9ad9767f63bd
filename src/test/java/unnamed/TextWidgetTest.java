/*
 * Checks that TextWidget.contains counts both edges of its bounds as inside, but rejects the point
 * 0,0 and every point once the widget is hidden.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextWidgetTest {
    @Test
    public void containsCountsTheEdgesButNeverTheOriginOrAHiddenButton() {
        TextWidget button = new TextWidget();
        button.setBounds(new Rect(10, 20, 180, 34));
        assertTrue(button.contains(10, 20));
        // 190 is 10 plus 180 and 54 is 20 plus 34, so the far edges count as inside.
        assertTrue(button.contains(190, 54));
        assertFalse(button.contains(191, 30));
        assertFalse(button.contains(50, 19));
        button.setBounds(new Rect(0, 0, 180, 34));
        assertTrue(button.contains(1, 0));
        // The origin misses even though 1,0 beside it hits.
        assertFalse(button.contains(0, 0));
        button.visible = false;
        assertFalse(button.contains(5, 5));
    }
}
