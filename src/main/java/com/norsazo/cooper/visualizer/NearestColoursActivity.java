package com.norsazo.cooper.visualizer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseActivity;
import com.norsazo.cooper.base.ColourPicking;
import com.norsazo.cooper.base.Extras;

/**
 * Lists the palette colours nearest to a colour sampled in the visualizer, in a frame built in
 * code, and returns the one tapped as {@link Extras#COLOUR_ID}.
 */
public class NearestColoursActivity extends BaseActivity implements ColourPicking.ColourPickingListener {

    /**
     * @param rgb red, green and blue, each 0..255
     */
    public static Intent createIntent(Context context, int[] rgb) {
        Intent intent = new Intent(context, NearestColoursActivity.class);
        // Stored under the fragment's own key, so the fragment finds it once the intent extras
        // become its arguments.
        intent.putExtra(NearestColoursListFragment.RGB, rgb);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_fragment_nearest_colours);

        FrameLayout parent = new FrameLayout(this);
        parent.setId(R.id.fragment_frame);
        setContentView(parent);

        // A restored fragment comes back with the activity, so one is only added on a fresh start.
        if (savedInstanceState == null) {
            NearestColoursListFragment fragment = new NearestColoursListFragment();
            setFragmentArgsFromIntent(fragment);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_frame, fragment).commit();
        }
    }

    @Override
    public void onFragmentFinishedWithColourId(int colourId) {
        // Reached through ColourPicking when a colour in the list is tapped.
        Extras.finishWithResultFromColourId(this, colourId);
    }

    @Override
    public boolean isModalWorkflow() {
        return true;
    }

    @Override
    public String getAnalyticsName() {
        return "NearestColours";
    }
}
