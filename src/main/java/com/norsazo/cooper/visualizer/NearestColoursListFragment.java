/*
 * Looks up the palette colours closest to an RGB triple passed in its arguments and shows them as
 * large colour chips. On a tap it records the colour as a recent one and hands its id to the host
 * through ColourPicking. NearestColoursActivity supplies the triple under RGB and returns the
 * chosen id to its caller.
 */
package com.norsazo.cooper.visualizer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norsazo.colour.Colour;
import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseListFragment;
import com.norsazo.cooper.base.ColourPicking;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.norsazo.cooper.views.PaintColourView;

import java.util.List;

import javax.inject.Inject;

/**
 * The palette colours nearest to the RGB colour in the arguments, nearest first. A tapped colour
 * is handed to the host through ColourPicking.
 */
public class NearestColoursListFragment extends BaseListFragment {
    /**
     * Package-private so NearestColoursActivity.createIntent can store the triple under this key.
     */
    static final String RGB = "com.norsazo.cooper.RGB";
    /**
     * Upper bound on how many colours the repository is asked for.
     */
    private static final int NUMBER_OF_COLOURS = 10;

    @Inject ColourDataRepository colourRepo;
    @Inject DataLocalization dataLocalization;
    @Inject SavedItemsRepository savedItemsRepo;

    @Override
    public String getAnalyticsName() {
        return "NearestColours";
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_fragment_nearest_colours);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must hold this array with at least three entries, read as red, green and
        // blue.
        int[] rgb = getArguments().getIntArray(RGB);
        List<Colour> colours = colourRepo.getClosestColoursForRGB(rgb[0], rgb[1], rgb[2], NUMBER_OF_COLOURS);

        setListAdapter(new ArrayAdapter<Colour>(getActivity(), 0, colours) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Chip size is set only when a row is inflated, since recycled rows keep it;
                    // the colour is set on every bind.
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_colour_item, parent, false);
                    ((PaintColourView) convertView.findViewById(R.id.chip)).setSize(PaintColourView.ChipSize.LARGE);
                }
                ((PaintColourView) convertView.findViewById(R.id.chip)).setColour(dataLocalization, getItem(position));
                return convertView;
            }
        });
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        Colour colour = (Colour) getListAdapter().getItem(position);
        // Recorded as a recent colour before the id is handed to the host.
        savedItemsRepo.saveRecentColour(colour);
        ColourPicking.onFragmentFinishedWithColourId(this, colour.getId());
    }
}
