package com.norsazo.cooper.visualizer;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

/**
 * Turns {@link Rotatable} views with an animation that stays applied after it ends.
 */
public final class Rotatables {
    private static final int ROTATION_DURATION_MS = 300;

    private Rotatables() {
    }

    /**
     * Animates from the view's current orientation to the angle; the view stores the new angle
     * itself afterwards. The same angle is applied at once, with no visible animation.
     */
    public static void rotateWithAnimation(View view, int angle) {
        int from = ((Rotatable) view).getOrientation();
        // Pivots about the view's centre, half its own width and height.
        RotateAnimation animation = new RotateAnimation(from, angle,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(from == angle ? 0 : ROTATION_DURATION_MS);
        // Keeps the end angle once the animation is over. Without this, the view would be drawn
        // unrotated again.
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * A hidden view drops its rotation, which would otherwise keep drawing it; it gets it back when
     * shown again.
     */
    public static void setVisibility(View view, int visibility) {
        if (visibility == View.VISIBLE) {
            // From and to are the same angle, so the stored rotation is applied at once.
            rotateWithAnimation(view, ((Rotatable) view).getOrientation());
        } else {
            view.clearAnimation();
        }
    }
}
