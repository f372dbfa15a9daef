/*
 * Plays a fly-to animation. A bitmap snapshot of a source view is overlaid on the root view at the
 * same screen position. The snapshot then arcs along a cubic curve toward the centre of a target
 * view while it shrinks and fades, and it is removed at the end. animateToView checks that the
 * animation can run, then animate builds the overlay with createSnapshotOfView and
 * layoutParametersForAbsolutePosition and runs an AnimatorSet whose end notifies the caller's
 * CompletionListener.
 */
package com.norsazo.cooper.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public final class ViewAnimator {

    private ViewAnimator() {
        // Should not instantiate a util class.
    }

    /**
     * Calls onCompletion exactly once, either when the animation ends or at once when the root is
     * not a ViewGroup or there is no target view (an action bar item moved to the overflow menu).
     */
    public static void animateToView(final View fromView, final View toView, final CompletionListener onCompletion) {
        // The window root hosts the overlay, so the snapshot can move outside the source view's
        // own parents.
        final View rootView = fromView.getRootView();
        if (rootView instanceof ViewGroup && toView != null) {
            final ViewGroup contentView = (ViewGroup) rootView;

            // Now animate the transition
            animate(fromView, contentView, toView, onCompletion);
        }
        else {
            // We couldn't perform an animation, but we can still inform that the animation is finished.
            onCompletion.finished();
        }
    }

    private static void animate(final View fromView, final ViewGroup contentView, final View toView, final CompletionListener completion) {
        final ImageView fakeImageView = new ImageView(fromView.getContext());

        // The source must already be laid out; a zero width or height makes Bitmap.createBitmap
        // throw.
        final Bitmap wholeBitmap = createSnapshotOfView(fromView);

        fakeImageView.setImageBitmap(wholeBitmap);

        // Add the image to the layout
        contentView.addView(fakeImageView, layoutParametersForAbsolutePosition(fromView, contentView));

        //figure out what the difference in locations is
        final int[] destinationLocation = new int[2];
        // Screen coordinates for both views keep the delta correct even though the views have
        // different parents.
        toView.getLocationOnScreen(destinationLocation);

        int[] sourceLocation = new int[2];
        fromView.getLocationOnScreen(sourceLocation);

        // Distance between the two view centres in pixels. A source at x 100 with width 40 and a
        // target at x 300 with width 20 give 310 - 120 = 190. Integer division halves the sizes
        // before the sum is widened to float.
        final float xDelta = destinationLocation[0] + toView.getWidth()/2 - (sourceLocation[0] + fromView.getWidth()/2);
        final float yDelta = destinationLocation[1] + toView.getHeight()/2 - (sourceLocation[1] + fromView.getHeight()/2);


        final AnimatorPath path = new AnimatorPath();
        // Points are translations from the overlay's starting place, so the path starts at 0, 0.
        path.moveTo(0, 0);
        // Both control points sit half the source height above the start, so the overlay first
        // rises and then arcs down to the target centre.
        path.curveTo(0, -fromView.getHeight()/2, 0, -fromView.getHeight()/2, xDelta, yDelta);

        // ObjectAnimator finds setImageLoc by reflection for the imageLoc property, and each point
        // it receives becomes the overlay's translation.
        Object fakeImageViewLocHolder = new Object() {
            @SuppressWarnings("UnusedDeclaration")
            public void setImageLoc(PathPoint newLoc) {
                fakeImageView.setTranslationX(newLoc.mX);
                fakeImageView.setTranslationY(newLoc.mY);

            }
        };

        final AnimatorSet animator = new AnimatorSet();
        // Fades to half opacity and shrinks to 2% scale while following the path, all over the
        // same duration.
        animator.playTogether(
                ObjectAnimator.ofFloat(fakeImageView, "alpha", 1f, 0.5f),
                ObjectAnimator.ofFloat(fakeImageView, "scaleX", 1f, 0.02f),
                ObjectAnimator.ofFloat(fakeImageView, "scaleY", 1f, 0.02f),
                ObjectAnimator.ofObject(fakeImageViewLocHolder, "imageLoc", new PathEvaluator(), path.getPoints().toArray())
        );

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // The overlay is removed before notifying. onAnimationEnd also runs after a
                // cancel, so completion is still reported.
                contentView.removeView(fakeImageView);
                completion.finished();
            }
        });

        // The one-second duration applies to every child animator in the set.
        animator.setDuration(1000).start();
    }

    /**
     * Draws the view at its current size into a new ARGB_8888 bitmap.
     */
    private static Bitmap createSnapshotOfView(View view) {
        final Bitmap wholeBitmap = Bitmap.createBitmap(
                view.getWidth(),
                view.getHeight(),
                Bitmap.Config.ARGB_8888
        );

        final Canvas canvas = new Canvas(wholeBitmap);
        view.draw(canvas);
        return wholeBitmap;
    }


    private static FrameLayout.LayoutParams layoutParametersForAbsolutePosition(View actualView, ViewGroup root) {
        // The overlay takes the source's size. Its margins are the source's screen offset from the
        // root, so a source at screen y 300 in a root at y 50 gets topMargin 250.
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(actualView.getWidth(), actualView.getHeight());

        int[] absoluteActualViewLocation = new int[2];
        actualView.getLocationOnScreen(absoluteActualViewLocation);

        int[] rootLocation = new int[2];
        root.getLocationOnScreen(rootLocation);

        layoutParams.leftMargin = absoluteActualViewLocation[0] - rootLocation[0];
        layoutParams.topMargin = absoluteActualViewLocation[1] - rootLocation[1];

        return layoutParams;
    }

    /**
     * Notified once the transition has ended or has been skipped.
     */
    public interface CompletionListener {
        public void finished();
    }
}
