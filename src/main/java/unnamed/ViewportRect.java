/*
 * Holds a mutable rectangle as a top-left Point and a Point size.
 */
package unnamed;

import android.graphics.Point;

public final class ViewportRect {
    public Point position;
    public Point size;

    public ViewportRect(Point position, Point size) {
        super();
        this.position = position;
        this.size = size;
    }
}
