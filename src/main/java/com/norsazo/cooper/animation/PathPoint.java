package com.norsazo.cooper.animation;

/**
 * One point of an AnimatorPath: where the path goes and how it gets there from the previous point.
 */
public class PathPoint {

  public static final int MOVE = 0;
  public static final int LINE = 1;
  public static final int CURVE = 2;

  /** End point of this segment. */
  public float mX, mY;

  /** Control points of a CURVE segment. */
  public float mControl0X, mControl0Y;
  public float mControl1X, mControl1Y;

  /** MOVE, LINE or CURVE. */
  public int mOperation;

  /**
   * The constructors are private, so a point is made only through moveTo or curveTo and mOperation
   * always matches the fields set.
   */
  private PathPoint(int operation, float x, float y) {
    mOperation = operation;
    mX = x;
    mY = y;
  }

  /**
   * Only CURVE points set the control fields; for MOVE points they stay 0.
   */
  private PathPoint(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
    this(CURVE, x, y);
    mControl0X = c0X;
    mControl0Y = c0Y;
    mControl1X = c1X;
    mControl1Y = c1Y;
  }

  public static PathPoint moveTo(float x, float y) {
    return new PathPoint(MOVE, x, y);
  }

  public static PathPoint curveTo(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
    return new PathPoint(c0X, c0Y, c1X, c1Y, x, y);
  }
}
