/*
 * Lists the colours available for one product code, grouped into sticky-header sections. onCreate
 * reads the product code that newInstance stored in the arguments. onViewCreated keeps only the
 * colours whose availability is in the product's availability groups, sorts them by range and then
 * by localized name, and gives them to ColourListAdapter. Tapping a row either returns the colour
 * to a caller that is picking one, saving it as recent, or opens its detail fragment. The adapter
 * builds its sections from the same range selector the sort uses, so each range appears as one
 * contiguous block of rows.
 */
package com.norsazo.cooper.colour;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.norsazo.colour.Colour;
import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseStickyHeaderListFragment;
import com.norsazo.cooper.base.ColourPicking;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.norsazo.cooper.views.PaintColourView;
import com.norsazo.product.ProductRepository;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;

import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ColourListFragment extends BaseStickyHeaderListFragment {

    @Inject ColourDataRepository colourRepo;
    @Inject ProductRepository productRepository;
    @Inject DataLocalization dataLocalization;
    @Inject SavedItemsRepository savedItemsRepo;

    private String productCode;
    private ColourListAdapter colourListAdapter;

    public static ColourListFragment newInstance(String productCode) {
        ColourListFragment fragment = new ColourListFragment();
        Bundle arguments = new Bundle();
        arguments.putString("com.norsazo.cooper.PRODUCT_CODE", productCode);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments, productCode stays null, and that null is what onViewCreated passes to
        // getAvailabilityGroupsForProductCode.
        if (arguments != null) productCode = arguments.getString("com.norsazo.cooper.PRODUCT_CODE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_colour_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Set<String> availabilityGroups = productRepository.getAvailabilityGroupsForProductCode(productCode);
        List<Colour> colours = colourRepo.getColours();

        // A colour with no range maps to "", so all such colours share one section. Under natural
        // string order "" sorts before any other range, so that section comes first.
        Function<Colour, String> sectionSelector = new Function<Colour, String>() {
            @Override public String apply(Colour colour) {
                String range = colour.getRange();
                return range == null ? "" : range;
            }
        };
        Ordering<Colour> ordering = Ordering.natural().onResultOf(sectionSelector);

        // Ties within a range are broken by the localized name. For example, inside range "A",
        // "Blue" comes before "Red".
        ordering = ordering.compound(Ordering.natural()
                .onResultOf(new Function<Colour, String>() {
                    @Override public String apply(Colour colour) {
                        return dataLocalization.getLocalizedColourName(colour);
                    }
        }));

        // The filter runs before the sort, so colours whose availability is outside the product's
        // groups never reach the adapter or its section keys.
        ImmutableList<Colour> sortedColours = FluentIterable.from(colours)
                .filter(new Predicate<Colour>() {
                    @Override public boolean apply(Colour input) {
                        return availabilityGroups.contains(input.getAvailability());
                    }})
                .toSortedList(ordering);

        // The same sectionSelector is passed to the adapter so that the section headers line up
        // with the grouping the ordering produced.
        colourListAdapter = new ColourListAdapter(getActivity(), sortedColours,
                sectionSelector, dataLocalization, R.array.keyvalue_colourHues);

        getListView().setAdapter(colourListAdapter);
        // The fragment itself handles row clicks through its onItemClick override.
        getListView().setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        pickColour(colourListAdapter.getItem(position));
    }

    private void pickColour(Colour colour) {
        // In picking mode the colour is saved as recent before its id is sent back, so the recents
        // list is updated before the fragment finishes.
        if (ColourPicking.shouldProvideColourResult(this)) {
            savedItemsRepo.saveRecentColour(colour);
            ColourPicking.onFragmentFinishedWithColourId(this, colour.getId());
        } else {
            ColourDetailFragment colourDetailFragment = ColourDetailFragment.newInstance(colour.getId());
            listener.transitionToFragment(colourDetailFragment);
        }
    }

    @Override
    public String getAnalyticsName() {
        return "ColourList";
    }


    @Override
    public String getTitle() {
        return getString(R.string.title_activity_colours_list);
    }

    /**
     * Serves the sorted colours as rows. It also supplies sticky headers and a SectionIndexer,
     * both built on sectionKeys: the distinct range keys in list order.
     */
    private static class ColourListAdapter
            extends ArrayAdapter<Colour>
            implements StickyListHeadersAdapter, SectionIndexer {

        private final Function<Colour, String> sectionSelector;
        private final ImmutableList<String> sectionKeys;
        private final int sectionHeaderArrayId;
        private final DataLocalization dataLocalization;

        public ColourListAdapter(Context context, List<Colour> colours, Function<Colour,String> sectionSelector, DataLocalization dataLocalization, int sectionHeaderArrayId) {
            super(context, 0, colours);
            this.dataLocalization = dataLocalization;
            this.sectionSelector = sectionSelector;
            this.sectionHeaderArrayId = sectionHeaderArrayId;
            sectionKeys = indexSections(colours, sectionSelector);
        }

        private static ImmutableList<String> indexSections(Iterable<Colour> colours, Function<Colour,String> sectionSelector) {
            // ImmutableSet drops duplicates and keeps first-occurrence order. Sorted keys ["",
            // "A", "A", "B"] therefore become ["", "A", "B"], and a key's index is its section
            // number.
            return ImmutableSet.copyOf(Iterables.transform(colours, sectionSelector)).asList();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Colour colour = getItem(position);
            PaintColourView chip;
            // The chip size is set only when a row is first inflated, so recycled rows keep LARGE
            // and only need their colour set again.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.list_colour_item, parent, false);
                chip = (PaintColourView)convertView.findViewById(R.id.chip);
                chip.setSize(PaintColourView.ChipSize.LARGE);
            } else {
                chip = (PaintColourView)convertView.findViewById(R.id.chip);
            }
            chip.setColour(dataLocalization, colour);
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            String sectionKey = getSectionKey(position);
            // Rows in the same range share one header id, their range's index in sectionKeys. With
            // keys ["", "A", "B"], every row in range "B" gets id 2.
            return sectionKeys.indexOf(sectionKey);
        }

        private String getSectionKey(int position) {
            Colour colour = getItem(position);
            String sectionKey = sectionSelector.apply(colour);
            return sectionKey;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.list_section_header, parent, false);
            }

            String sectionKey = getSectionKey(position);
            // The raw range key is turned into display text through the hue key/value array
            // resource passed to the constructor.
            String sectionHeaderText = dataLocalization.localizedValue(sectionKey, sectionHeaderArrayId);
            ((TextView)convertView.findViewById(android.R.id.title)).setText(sectionHeaderText);

            return convertView;
        }

        @Override
        public int getPositionForSection(int section) {

            // Out-of-range section numbers are clamped to the first or last section rather than
            // rejected.
            if (section >= sectionKeys.size()) section = sectionKeys.size()-1;
            else if (section < 0) section = 0;

            String sectionKey = sectionKeys.get(section);
            // The scan returns the first row with the key. Because rows are sorted by range, that
            // row is the start of the section's block.
            for (int index=0, count = getCount(); index < count; index++) {
                if (sectionKey.equals(getSectionKey(index))) {
                    return index;    // matching index found.
                }
            }
            // No colour in the list belongs to this section.
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            return sectionKeys.indexOf(getSectionKey(position));   // -1 if not found.
        }

        @Override
        public Object[] getSections() {
            // Labels are built in sectionKeys order, so array index i matches section i from
            // getSectionForPosition.
            Object[] sections = new Object[sectionKeys.size()];
            for (int index=0; index<sections.length; index++) {
                String sectionHeaderText = dataLocalization.localizedValue(sectionKeys.get(index), sectionHeaderArrayId);
                // Labels are cut to at most two characters: "Blues" becomes "Bl", and "A" stays
                // "A".
                sections[index] = sectionHeaderText.substring(0, Math.min(sectionHeaderText.length(), 2));
            }
            return sections;
        }
    }
}
