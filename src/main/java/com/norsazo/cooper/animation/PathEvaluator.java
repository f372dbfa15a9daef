/*
 * Gives the point at fraction t of one path segment for property animation. The operation code on
 * the end point picks the formula: a cubic curve, a straight line, or a jump.
 */
package com.norsazo.cooper.animation;

import android.animation.TypeEvaluator;

public class PathEvaluator implements TypeEvaluator<PathPoint> {
  @Override
  public PathPoint evaluate(float t, PathPoint startValue,
      PathPoint endValue) {
    float x;
    float y;

    // Operation 2: cubic Bezier curve, operation 1: straight line
    if (endValue.mOperation == 2) {
      float oneMinusT = 1 - t;
      x = oneMinusT * oneMinusT * oneMinusT * startValue.mX
          + 3 * oneMinusT * oneMinusT * t * endValue.mControl0X
          + 3 * oneMinusT * t * t * endValue.mControl1X
          + t * t * t * endValue.mX;
      y = oneMinusT * oneMinusT * oneMinusT * startValue.mY
          + 3 * oneMinusT * oneMinusT * t * endValue.mControl0Y
          + 3 * oneMinusT * t * t * endValue.mControl1Y
          + t * t * t * endValue.mY;
    } else if (endValue.mOperation == 1) {
      // Linear interpolation: going from x 0 to x 100 at t 0.25 gives 25.
      x = startValue.mX + t * (endValue.mX - startValue.mX);
      y = startValue.mY + t * (endValue.mY - startValue.mY);
    } else {
      // Any other code jumps straight to the end point for the whole segment.
      x = endValue.mX;
      y = endValue.mY;
    }
    return PathPoint.moveTo(x, y);
  }
}
