package com.norsazo.cooper.base;

import android.support.v4.app.Fragment;

/**
 * Implemented by the host (activity or parent fragment) of the base fragments, which navigate
 * through it.
 */
public interface CooperFragmentListener {

    /**
     * Show the given fragment in place of the current one, so that Back returns to it.
     */
    void transitionToFragment(Fragment fragment);

    /**
     * The current fragment is done; go back to the previous one.
     */
    void onFragmentFinished();

    /**
     * The user asked to search.
     */
    void onSearch();

    /**
     * The current fragment's title changed; show it again.
     */
    void refreshTitle();
}
