/*
 * Builds the row of action buttons at the top of the colour chooser (browse, pick colour, connect
 * and search), each coloured from one ButtonColourIterator and wired to one listener callback. The
 * constructor decides whether browse is shown, and getView decides the rest from a device-name
 * string resource and two screen-size booleans. A running count of actions, started from the
 * layout's child count, lets phones drop the search button when space is short. Large screens
 * instead give every button a fixed width.
 */
package com.norsazo.cooper.colour.chooser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norsazo.cooper.R;
import com.norsazo.cooper.infrastructure.ButtonColourIterator;
import com.norsazo.cooper.views.CooperActionButton;
import com.google.common.collect.Lists;

public class ChooseColourSectionActions extends ChooseColourSection {

    /**
     * Defaults to true, but the constructor always overwrites it.
     */
    boolean shouldShowBrowseButton = true;

    public ChooseColourSectionActions(Context context, int browseType,
            ChooseColourSectionListener listener) {
        super(context, listener);
        // Only a browseType of exactly 1 shows the browse button; any other value hides it in
        // getView.
        this.shouldShowBrowseButton = (browseType == 1);
    }

    View getView(View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.list_choose_colour_actions, parent, false);
        }

        // Starts as the number of children in the actions layout and is decremented once for each
        // of the browse and connect buttons hidden below.
        int numActions = ((ViewGroup) view).getChildCount();

        String formulatorDeviceName = getContext().getString(R.string.capsureDeviceName);
        // An empty device-name string hides the connect button and also skips the 0.8 width
        // reduction on large screens.
        boolean hasFormulatorDeviceName = formulatorDeviceName.length() > 0;

        // A new iterator is created on each getView call and asked once per button, in the order
        // browse, pick, connect, search, so reordering those calls can change which colour each
        // button receives.
        ButtonColourIterator buttonColourIterator = new ButtonColourIterator(getContext().getResources());

        // Browse button

        CooperActionButton browseButton = (CooperActionButton) view.findViewById(R.id.browse_range_button);

        browseButton.setBackgroundColor(buttonColourIterator.nextColourWithFallback(R.color.action_button_browse_colours_bg));

        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListener().onBrowsePalette();
            }
        });
        if(!shouldShowBrowseButton)
        {
            browseButton.setVisibility(View.GONE);
            // Keeps the count in step with the buttons actually displayed, which the phone branch
            // relies on.
            numActions--;
        }

        // Pick colour button

        CooperActionButton pickColourButton = (CooperActionButton) view.findViewById(R.id.pick_colour_button);

        pickColourButton.setBackgroundColor(buttonColourIterator.nextColourWithFallback(R.color.action_button_pick_bg));

        pickColourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListener().onPickColour();
            }
        });

        // Connect/Formulate button

        CooperActionButton formulatorButton = (CooperActionButton) view.findViewById(R.id.connect_capsure_button);

        formulatorButton.setBackgroundColor(buttonColourIterator.nextColourWithFallback(R.color.action_button_capsure_bg));

        // The device name is formatted into the title string resource, so the connect title
        // carries whatever capsureDeviceName holds.
        formulatorButton.setTitle(getContext().getString(R.string.action_button_title_connect_capsure, formulatorDeviceName));

        formulatorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListener().onConnectCapsure();
            }
        });

        if (!hasFormulatorDeviceName) {

            formulatorButton.setVisibility(View.GONE);

            numActions--;

        }

        // Search button

        CooperActionButton searchButton = (CooperActionButton) view.findViewById(R.id.search_colour_button);

        searchButton.setBackgroundColor(buttonColourIterator.nextColourWithFallback(R.color.action_button_search_bg));

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getListener().onSearch();
            }
        });

        Boolean useLargeLayout = getContext().getResources().getBoolean(R.bool.large_screen);
        if (useLargeLayout) {
            int desiredWidth = getContext().getResources().getDimensionPixelSize(
                    R.dimen.choose_colour_actions_button_width);

            if (hasFormulatorDeviceName && !getContext().getResources().getBoolean(R.bool.ten_inch_screen)) {
                // Compound assignment on an int narrows the product back to int by truncation, so
                // 203 px becomes 162.4 and then 162.
                desiredWidth *= 0.8; // narrower buttons when the connect button is shown on smaller large screens
            }

            // Hidden buttons also get the width but stay GONE, and weight 0 makes each button use
            // its fixed width instead of sharing the row.
            for (CooperActionButton button : Lists.newArrayList(browseButton, pickColourButton, formulatorButton, searchButton)) {

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
                params.width = desiredWidth;
                params.weight = 0;
                button.setLayoutParams(params);
            }
        } else {
            // on phones the buttons share the available width, so the search
            // button is hidden when more than two actions are shown
            if (numActions > 2) {
                // With, say, four children, browse hidden and connect shown, the count is 3 and
                // search is hidden. If connect is hidden as well, the count drops to 2 and search
                // stays.
                searchButton.setVisibility(View.GONE);
            }
        }

        return view;

    }

}
