package com.norsazo.cooper.animation;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A path of moves and cubic curves whose points are animated through with a PathEvaluator.
 */
public class AnimatorPath {

  private final ArrayList<PathPoint> mPoints = new ArrayList<PathPoint>();

  public void moveTo(float x, float y) {
    mPoints.add(PathPoint.moveTo(x, y));
  }

  /**
   * Cubic Bezier curve from the previous point to (x, y) through the two control points.
   */
  public void curveTo(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
    mPoints.add(PathPoint.curveTo(c0X, c0Y, c1X, c1Y, x, y));
  }

  public Collection<PathPoint> getPoints() {
    // Returns the live list, not a copy: points added later appear in it, and changes made by
    // callers change the path.
    return mPoints;
  }
}
