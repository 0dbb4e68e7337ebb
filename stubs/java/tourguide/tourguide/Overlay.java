// Stands in for the Overlay of the tutorial overlay library TourGuide (customised form; see
// TourGuide): the dimmed layer and the hole cut out of it.
package tourguide.tourguide;

import android.view.View;

/**
 * The hole surrounds the hole target (the view the guide plays on, unless setTarget names another),
 * widened by the padding; it is a circle (of the given radius, or around the target when no radius
 * is set) or a rectangle. setHoleType takes the style as a number: 0 Circle, 1 Rectangle. The
 * background colour is given as a colour resource id; without one the overlay is a translucent
 * black.
 */
public class Overlay {

    public enum Style {
        Circle, Rectangle
    }

    static final int DEFAULT_BACKGROUND = 0x99000000;

    Style style = Style.Circle;
    int holeRadius;
    int paddingLeft;
    int paddingTop;
    int paddingRight;
    int paddingBottom;
    View target;
    int backgroundColorRes;

    public Overlay setStyle(Style style) {
        this.style = style;
        return this;
    }

    public Overlay setHoleType(int type) {
        this.style = type == 1 ? Style.Rectangle : Style.Circle;
        return this;
    }

    public Overlay setHoleRadius(int holeRadius) {
        this.holeRadius = holeRadius;
        return this;
    }

    public Overlay setHolePadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
        return this;
    }

    public Overlay setTarget(View target) {
        this.target = target;
        return this;
    }

    public Overlay setBackgroundColorResource(int colorRes) {
        this.backgroundColorRes = colorRes;
        return this;
    }
}
