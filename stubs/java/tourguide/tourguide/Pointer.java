// Stands in for the Pointer of the tutorial overlay library TourGuide (customised form; see
// TourGuide): where the tap pointer is drawn and how big.
package tourguide.tourguide;

import android.view.View;

/**
 * Positions are taken from the top-left corner of the pointer target (the view the guide plays on,
 * unless setTarget names another): int values in pixels, float values as fractions of the target's
 * width and height. setPosition places the pointer's top-left corner there, setCenterPosition its
 * centre. Without a position the pointer sits on the target's centre.
 */
public class Pointer {
    View target;
    int width;
    int height;
    float x;
    float y;
    boolean positioned;
    boolean relative;
    boolean centered;

    public Pointer setPosition(int x, int y) {
        return place(x, y, false, false);
    }

    public Pointer setCenterPosition(int x, int y) {
        return place(x, y, false, true);
    }

    public Pointer setPosition(float x, float y) {
        return place(x, y, true, false);
    }

    public Pointer setCenterPosition(float x, float y) {
        return place(x, y, true, true);
    }

    /** Size of the drawn pointer in pixels. */
    public Pointer setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /** The view the position is measured from. */
    public Pointer setTarget(View target) {
        this.target = target;
        return this;
    }

    private Pointer place(float x, float y, boolean relative, boolean centered) {
        this.x = x;
        this.y = y;
        this.positioned = true;
        this.relative = relative;
        this.centered = centered;
        return this;
    }
}
