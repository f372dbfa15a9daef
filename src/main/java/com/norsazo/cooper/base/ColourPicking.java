package com.norsazo.cooper.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Colour picking workflows. A screen that wants a colour marks the picker fragment with
 * {@link #setFragmentShouldProvideColourResult} and shows it through
 * {@link CooperFragmentListener#transitionToFragment}; when a colour is picked, the picker calls
 * {@link #onFragmentFinishedWithColourId}, which goes back to the previous fragment and hands it
 * the colour if it is a {@link ColourPickingReceiver}. A picker with nothing before it hands the
 * colour to its activity, if that is a {@link ColourPickingListener}.
 */
public final class ColourPicking {

    private static final String PROVIDE_COLOUR_RESULT = "com.norsazo.cooper.PROVIDE_COLOUR_RESULT";

    private ColourPicking() {
    }

    /**
     * Implemented by activities that take the colour picked in their first fragment.
     */
    public interface ColourPickingListener {
        void onFragmentFinishedWithColourId(int colourId);
    }

    /**
     * Implemented by fragments that open a picker and take its colour.
     */
    public interface ColourPickingReceiver {
        void receivedPickedColourId(int colourId);
    }

    /**
     * Marks the fragment (before it is shown) as picking a colour rather than browsing.
     */
    public static void setFragmentShouldProvideColourResult(Fragment fragment) {
        Bundle args = fragment.getArguments();
        // Existing arguments are kept and only the flag is added. Arguments can be set only before
        // the fragment is added, hence "before it is shown".
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }
        args.putBoolean(PROVIDE_COLOUR_RESULT, true);
    }

    public static boolean shouldProvideColourResult(Fragment fragment) {
        Bundle args = fragment.getArguments();
        return args != null && args.getBoolean(PROVIDE_COLOUR_RESULT, false);
    }

    /**
     * True when the activity was started with {@link Intents#ACTION_CHOOSE_COLOUR}.
     */
    public static boolean shouldProvideColourResult(Activity activity) {
        // A null action gives false, since equals is called on the constant.
        return Intents.ACTION_CHOOSE_COLOUR.equals(activity.getIntent().getAction());
    }

    /**
     * Marks the activity's first fragment as a picker when the activity was started to choose a
     * colour.
     */
    public static void applyChooseColourIntentAction(Activity activity, Fragment fragment) {
        if (shouldProvideColourResult(activity))
            setFragmentShouldProvideColourResult(fragment);
    }

    public static void onFragmentFinishedWithColourId(Fragment fragment, int colourId) {
        // Read before popping, because popping can remove the picker, and after that its activity
        // and manager are no longer reachable through it.
        Activity activity = fragment.getActivity();
        FragmentManager fragmentManager = fragment.getFragmentManager();

        if (fragmentManager.getBackStackEntryCount() > 0) {
            // Read before the pop, while the picker still occupies the container; afterwards the
            // same id finds the fragment the pop restored.
            int containerId = fragment.getId();
            // The pop is immediate, so the previous fragment is in place before findFragmentById
            // looks it up.
            fragmentManager.popBackStackImmediate();
            Fragment previous = fragmentManager.findFragmentById(containerId);
            // A previous fragment that is not a receiver falls through to the activity, as does a
            // picker with no back stack.
            if (previous instanceof ColourPickingReceiver) {
                ((ColourPickingReceiver) previous).receivedPickedColourId(colourId);
                return;
            }
        }

        if (activity instanceof ColourPickingListener)
            ((ColourPickingListener) activity).onFragmentFinishedWithColourId(colourId);
    }
}
