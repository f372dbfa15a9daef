/*
 * Hosts the colour chooser screens in a frame created in code. On a fresh start the chooser
 * fragment is added, and later screens replace it on the back stack. Each back stack change sets
 * the activity title from the fragment now shown. A picked colour, from a screen or from search,
 * either finishes with the colour id or opens the detail screen, depending on picking mode.
 */
package com.norsazo.cooper.colour.chooser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.FrameLayout;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseActivity;
import com.norsazo.cooper.base.ColourPicking;
import com.norsazo.cooper.base.CooperFragment;
import com.norsazo.cooper.base.CooperFragmentListener;
import com.norsazo.cooper.base.Extras;
import com.norsazo.cooper.colour.ColourDetailFragment;
import com.norsazo.cooper.search.SearchActivity;

/**
 * Hosts the colour chooser in a frame built in code. Started with
 * {@link com.norsazo.cooper.base.Intents#ACTION_CHOOSE_COLOUR} it finishes with the picked colour
 * id ({@link Extras#COLOUR_ID}); otherwise it is a plain colour browser.
 */
public class ChooseColourActivity extends BaseActivity
        implements CooperFragmentListener, ColourPicking.ColourPickingListener,
        FragmentManager.OnBackStackChangedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frame = new FrameLayout(this);
        // The id lets the fragment transactions target this frame and lets the fragment manager
        // restore its screens into it after recreation.
        frame.setId(R.id.fragment_frame);
        setContentView(frame);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(this);

        // After recreation the fragment manager restores the screens itself.
        if (savedInstanceState == null) {
            ChooseColourFragment fragment = new ChooseColourFragment();
            ColourPicking.applyChooseColourIntentAction(this, fragment);
            fragmentManager.beginTransaction().add(R.id.fragment_frame, fragment).commit();
            // Runs the add now, so refreshTitle below already finds the chooser in the frame.
            fragmentManager.executePendingTransactions();
        }
        refreshTitle();
    }

    @Override
    public boolean isModalWorkflow() {
        return ColourPicking.shouldProvideColourResult(this);
    }

    @Override
    public String getAnalyticsName() {
        // The fragments track their own views.
        return null;
    }

    @Override
    public void onFragmentFinishedWithColourId(int colourId) {
        if (ColourPicking.shouldProvideColourResult(this)) {
            Extras.finishWithResultFromColourId(this, colourId);
        } else {
            transitionToFragment(ColourDetailFragment.newInstance(colourId));
        }
    }

    @Override
    public void transitionToFragment(Fragment fragment) {
        // Adding to the back stack lets back return to the previous screen, and onBackStackChanged
        // then restores its title.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onFragmentFinished() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack();
        // Pops now, so the previous fragment is back in the frame before this call returns.
        fragmentManager.executePendingTransactions();
    }

    /**
     * Searches colours only; the colour found is handled like one picked in the chooser.
     */
    @Override
    public void onSearch() {
        startActivityForResult(SearchActivity.createIntent(this, SearchActivity.SourceScreen.VISUALIZER), REQUEST_SEARCH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SEARCH) {
            // A colour id of -1 means the search returned no colour, and the result is ignored.
            if (resultCode == RESULT_OK && Extras.colourIdFromResult(data) != -1) {
                onFragmentFinishedWithColourId(Extras.colourIdFromResult(data));
            }
        } else {
            // Any other request code is left to the base activity.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackStackChanged() {
        refreshTitle();
    }

    @Override
    public void refreshTitle() {
        // The top fragment is whatever sits in the frame. A fragment that is not a CooperFragment,
        // or that has a null title, leaves the current title unchanged.
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
        if (top instanceof CooperFragment) {
            String title = ((CooperFragment) top).getTitle();
            if (title != null) {
                setTitle(title);
            }
        }
    }
}
