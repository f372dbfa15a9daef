/*
 * Hosts a ColourFromPhotoFragment for a photo given by URI and relays its outcome. createIntent
 * packs the URI into the extras using the fragment's own argument bundle. onCreate passes a new
 * fragment to setFragmentArgsFromIntent and applies ColourPicking's choose-colour action to it.
 * When the fragment reports a colour id, the activity returns it as a result if ColourPicking says
 * one should be provided, and otherwise just finishes. transitionToFragment and onFragmentFinished
 * push and pop fragments on the same frame.
 */
package com.norsazo.cooper.colour;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.FrameLayout;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseActivity;
import com.norsazo.cooper.base.ColourPicking;
import com.norsazo.cooper.base.CooperFragmentListener;
import com.norsazo.cooper.base.Extras;

public class ColourFromPhotoActivity extends BaseActivity implements CooperFragmentListener, ColourPicking.ColourPickingListener
{
    public static Intent createIntent(Context context, Uri photoUri)
    {
        final Intent result = new Intent(context, ColourFromPhotoActivity.class);
        result.putExtras(ColourFromPhotoFragment.createArgsBundle(photoUri));
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final FrameLayout parent = new FrameLayout(this);
        // The frame needs an id so that fragment transactions and state restoration can find it.
        parent.setId(R.id.fragment_frame);
        setContentView(parent);

        // After recreation the fragment manager restores the existing fragment, so a new one is
        // only added on first creation.
        if (savedInstanceState == null)
        {
            ColourFromPhotoFragment fragment = new ColourFromPhotoFragment();

            setFragmentArgsFromIntent(fragment);
            ColourPicking.applyChooseColourIntentAction(this, fragment);

            getSupportFragmentManager().beginTransaction().add(R.id.fragment_frame, fragment).commit();
        }
    }

    @Override
    public void onFragmentFinishedWithColourId(int colourId)
    {
        if (ColourPicking.shouldProvideColourResult(this))
        {
            Extras.finishWithResultFromColourId(this, colourId);
        }
        else
        {
            finish();
        }
    }

    @Override
    public void transitionToFragment(Fragment fragment)
    {
        // Each replacement goes onto the back stack, so onFragmentFinished or Back can return to
        // the previous fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame, fragment, null).addToBackStack(null).commit();
    }

    @Override
    public void onFragmentFinished()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack();
        // Runs the pop immediately rather than waiting for a later pass of the main thread.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onSearch()
    {

    }

    @Override
    public int getPreferredOrientation()
    {
        // Follows the device sensor, so rotation recreates the activity; the savedInstanceState
        // check in onCreate handles that recreation.
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    }

    @Override
    public String getAnalyticsName()
    {
        return null;
    }

    @Override
    public void refreshTitle()
    {

    }
}
