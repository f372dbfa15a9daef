package unnamed;

import android.graphics.Point;

/**
 * Class encapsulating everything we know about the place where we found a
 * candidate.
 * 
 */
public final class Candidate implements Comparable {

	/** The screen size scanned */
	private Point screenSize;

	/** The range of the scanned screen */
	private ViewportRect range;

	/** Score of the candidate */
	private float distance;

	/** Vertical view angle in degrees */
	private float verticalAngle;

	/** Horizontal view angle in degrees */
	private float horizontalAngle;

	/** The center of the candidate */
	private Point center;

	/** The bounds of the candidate */
	private ViewportRect bounds;

	/**
	 * Computes the vertical and horizontal view angle in degrees from the
	 * given fields of view in degrees.
	 * 
	 */
	private void computeAngles(float horizontalFOV, float verticalFOV) {
		// compute the tangents of the vertical and horizontal half FOV
		float verticalHalfFOV = (float) Math.tan(verticalFOV * Math.PI / 360.0);
		// The tangent of half the FOV: degrees times PI/360 is the half angle in radians, e.g. 90
		// degrees gives tan(45) = 1.
		float horizontalHalfFOV = (float) Math.tan(horizontalFOV * Math.PI / 360.0);

		float fovAspect = horizontalHalfFOV / verticalHalfFOV;
		// A zero screen height divides to infinity or NaN, so screenSize must be nonzero before
		// the angles are computed.
		float screenAspect = (float) screenSize.x / (float) screenSize.y;

		// if the FOV aspect is less than the screen aspect
		if (fovAspect < screenAspect)
			// scale down the vertical half FOV
			verticalHalfFOV = verticalHalfFOV * (fovAspect / screenAspect);

		// otherwise
		else
			// scale down the horizontal half FOV
			horizontalHalfFOV = horizontalHalfFOV * (screenAspect / fovAspect);

		// compute the vertical and horizontal half angles of the range
		// (IN RADIANS)
		float verticalOffset = (float) range.size.y / (float) screenSize.y;
		float horizontalOffset = (float) range.size.x / (float) screenSize.x;

		// atan of the scaled tangent gives the half angle for the part of the screen that range
		// covers.
		double maxVerticalAngle = Math.atan(verticalHalfFOV * verticalOffset);
		double maxHorizontalAngle = Math.atan(horizontalHalfFOV * horizontalOffset);

		// convert the half angles to full angles in degrees
		horizontalAngle = (float) (maxHorizontalAngle * (360.0 / Math.PI));
		verticalAngle = (float) (maxVerticalAngle * (360.0 / Math.PI));
	}

	/**
	 * Creates a new, empty candidate.
	 * 
	 */
	public Candidate() {
		Point zero = new Point(0, 0);
		// Both fields share one Point instance, so changing it in place changes all of them.
		ViewportRect nullRect = new ViewportRect(zero, zero);
		screenSize = zero;
		range = nullRect;
		center = zero;
		bounds = nullRect;
		horizontalAngle = 0;
		// verticalAngle is never set here and stays at its default of 0.
		horizontalAngle = 0;
		distance = 0;
	}

	/**
	 * Creates a new candidate.
	 */
	public Candidate(Point screenSize, ViewportRect range, float distance,
			float horizontalFOV, float verticalFOV, ViewportRect bounds,
			Point center) {
		this.screenSize = screenSize;
		this.range = range;
		this.center = center;
		this.bounds = bounds;
		this.distance = distance;
		computeAngles(horizontalFOV, verticalFOV);
	}

	/** Returns the score of this candidate */
	public final float getDistance() {
		return distance;
	}

	/**
	 * Resets the candidate with a zero score and the default field of view.
	 * The three float arguments are ignored.
	 * 
	 * @param screenSize
	 *                The screen size
	 * @param range
	 *                The range of the image size
	 */
	public final void reset(Point screenSize, ViewportRect range,
			float scale, float compensation, float locationOffset,
			ViewportRect bounds, Point center) {
		this.screenSize = screenSize;
		this.range = range;
		this.center = center;
		this.bounds = bounds;
		this.distance = 0.0f;
		// Uses fixed FOV values of 58 horizontal and 45 vertical degrees.
		computeAngles(58f, 45f);
	}

	/** Returns the screen size */
	public final Point getScreenSize() {
		return screenSize;
	}

	/** Returns the range */
	public final ViewportRect getRange() {
		return range;
	}

	/** Compares Candidates by their score, highest first */
	@Override
	public final int compareTo(Object other) {
		Candidate otherCandidate = (Candidate) other;
		// The order is reversed so that sorting puts the highest distance first; NaN compares
		// equal to everything.
		if (distance < otherCandidate.distance) {
			return 1;
		} else if (distance > otherCandidate.distance) {
			return -1;
		}
		return 0;
	}

	/** Returns the center of the found candidate to scan */
	public final Point getCenter() {
		return center;
	}

	/** Returns the bounds of the found candidate to scan */
	public final ViewportRect getBounds() {
		return bounds;
	}

	/** Gets the horizontal view angle of the candidate, in degrees */
	public final float getHorizontalAngle() {
		return horizontalAngle;
	}

	/** Gets the vertical view angle of the candidate, in degrees */
	public final float getVerticalAngle() {
		return verticalAngle;
	}

}
