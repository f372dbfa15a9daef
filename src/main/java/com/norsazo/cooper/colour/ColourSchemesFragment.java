/*
 * Shows one paint colour above a child list fragment of coordinating colours. newInstance stores
 * the colour id in the arguments, and onCreate reads it back. onViewCreated fills the colour view
 * when the id is non-negative and adds ColourSchemesListFragment to its frame only if none is
 * already there. The child receives the same argument bundle.
 */
package com.norsazo.cooper.colour;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.views.PaintColourView;

import javax.inject.Inject;

public class ColourSchemesFragment extends BaseFragment {
    /**
     * Stays 0 when the fragment has no arguments. It becomes -1 only when arguments exist but lack
     * COLOUR_ID.
     */
    private int colourId;

    @Inject
    ColourDataRepository colourRepository;

    @Inject
    DataLocalization dataLocalization;

    @Override
    public String getTitle() {
        return getString(R.string.title_activity_coordinating_colours);
    }

    public static ColourSchemesFragment newInstance(int colourId) {
        ColourSchemesFragment fragment = new ColourSchemesFragment();
        Bundle args = new Bundle();
        args.putInt("com.norsazo.cooper.COLOUR_ID", colourId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The -1 default makes onViewCreated skip the colour label.
            colourId = args.getInt("com.norsazo.cooper.COLOUR_ID", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_colour_schemes, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        PaintColourView colourDesc = (PaintColourView) view.findViewById(R.id.paintColourView);
        // Show the colour name in the PaintColourView if one is given
        if (colourId >= 0) {
            colourDesc.setColour(dataLocalization, colourRepository.getColourWithId(colourId));
        }

        ColourSchemesListFragment colourList = (ColourSchemesListFragment) getChildFragmentManager().findFragmentById(R.id.coordinating_colours_frame);
        // findFragmentById finds a child that was restored with the fragment, so recreating the
        // view does not add a second list fragment.
        if (colourList == null) {
            ColourSchemesListFragment fragment = new ColourSchemesListFragment();
            // The whole argument bundle is passed on, so the list sees the same COLOUR_ID.
            fragment.setArguments(getArguments());
            getChildFragmentManager().beginTransaction().add(R.id.coordinating_colours_frame, fragment).commit();
        }
    }

    @Override
    public String getAnalyticsName() {
        // This is the name analytics uses for the screen.
        return "ColourScheme";
    }

}
