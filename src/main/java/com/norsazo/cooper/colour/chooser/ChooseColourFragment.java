package com.norsazo.cooper.colour.chooser;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norsazo.colour.ColourDataRepository;
import com.norsazo.colour.collection.Collection;
import com.norsazo.colour.collection.CollectionsRepository;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseListFragment;
import com.norsazo.cooper.base.ColourPicking;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.colour.ColourDetailFragment;
import com.norsazo.cooper.colour.ColourPaletteFragment;
import com.norsazo.cooper.colour.PhotoSourceFragment;
import com.norsazo.cooper.colour.capsure.CapsureHomeFragment;
import com.norsazo.cooper.colour.collection.SmallCollections;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * The colour chooser: a list of sections with the actions (browse, pick from photo, Capsure,
 * search), the main palettes, the collections and the recent colours. When opened for picking,
 * the screens it opens pick too and the colour goes back through ColourPicking; otherwise a
 * colour opens its detail screen.
 */
public class ChooseColourFragment extends BaseListFragment
        implements ChooseColourSectionListener, ColourPicking.ColourPickingReceiver {

    @Inject ColourDataRepository colourRepo;
    @Inject CollectionsRepository collectionsRepo;
    @Inject SavedItemsRepository savedItemsRepo;
    @Inject DataLocalization dataLocalization;

    private List<String> paletteIds;
    private SectionAdapter sectionAdapter;

    @Override
    public String getTitle() {
        return getString(R.string.title_tab_colours);
    }

    @Override
    public String getAnalyticsName() {
        return "ChooseColour";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ids are resolved once from the main palette keys. onBrowsePalette reads the first
        // one, so at least one is expected.
        paletteIds = colourRepo.getPaletteIds(getResources().getStringArray(R.array.mainPaletteKeys));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose_colour_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter starts empty. onResume fills it, and it runs after this method.
        sectionAdapter = new SectionAdapter();
        setListAdapter(sectionAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Built again on every return, because the recent colours change on the other screens.
        sectionAdapter.setSections(createSections());
    }

    private List<ChooseColourSection> createSections() {
        Context context = getActivity();
        List<ChooseColourSection> sections = Lists.newArrayList();

        // A single palette is opened by the browse button (browse type 1); several get a row.
        sections.add(new ChooseColourSectionActions(context, paletteIds.size(), this));
        if (paletteIds.size() > 1) {
            sections.add(new ChooseColourSectionPalettes(context, paletteIds, this));
        }

        // Each top-level collection with sub-collections is a row of them.
        for (Collection collection : collectionsRepo.getCollections()) {
            if (collection.getType() == Collection.CollectionType.PARENT) {
                sections.add(new ChooseColourSectionCollection(context, this, collection, dataLocalization));
            }
        }

        // The recent section is only shown when at least one recent colour exists.
        if (!savedItemsRepo.getRecentColoursSortedByDate().isEmpty()) {
            sections.add(new ChooseColourSectionRecentColours(context, this, savedItemsRepo, dataLocalization));
        }
        return sections;
    }

    /**
     * Opens a screen to find a colour in, handing the picking mode on.
     */
    private void showColourSource(Fragment fragment) {
        if (ColourPicking.shouldProvideColourResult(this)) {
            // The opened screen is told to pick too. Its colour then comes back through
            // receivedPickedColourId.
            ColourPicking.setFragmentShouldProvideColourResult(fragment);
        }
        listener.transitionToFragment(fragment);
    }

    @Override
    public void onBrowsePalette() {
        showColourSource(ColourPaletteFragment.newInstance(paletteIds.get(0), null));
    }

    @Override
    public void onPickColour() {
        showColourSource(new PhotoSourceFragment());
    }

    @Override
    public void onConnectCapsure() {
        showColourSource(new CapsureHomeFragment());
    }

    @Override
    public void onSearch() {
        // Search is handed to the host activity, which handles the colour found.
        listener.onSearch();
    }

    @Override
    public void onPalettePickedWithId(String paletteId) {
        showColourSource(ColourPaletteFragment.newInstance(paletteId, null));
    }

    @Override
    public void onCollectionPicked(Collection collection) {
        // SmallCollections decides which screen fits this collection.
        showColourSource(SmallCollections.fragmentForCollection(collection, getAnalytics()));
    }

    @Override
    public void onColourPickedWithId(int colourId) {
        if (ColourPicking.shouldProvideColourResult(this)) {
            // When picking, the id goes to this fragment's caller. Otherwise the colour's detail
            // screen opens.
            ColourPicking.onFragmentFinishedWithColourId(this, colourId);
        } else {
            listener.transitionToFragment(ColourDetailFragment.newInstance(colourId));
        }
    }

    /**
     * Forwards a colour picked on a screen opened from here to this fragment's own caller.
     */
    @Override
    public void receivedPickedColourId(int colourId) {
        ColourPicking.onFragmentFinishedWithColourId(this, colourId);
    }

    /**
     * One row per section. The rows are not selectable: their buttons and cells take the taps.
     */
    private static class SectionAdapter extends BaseAdapter {

        /**
         * The list is empty until the first onResume sets the sections.
         */
        private List<ChooseColourSection> sections = Collections.emptyList();

        void setSections(List<ChooseColourSection> sections) {
            this.sections = sections;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return sections.size();
        }

        @Override
        public ChooseColourSection getItem(int position) {
            return sections.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids. They are not stable, because the sections are rebuilt on
            // every resume.
            return position;
        }

        /**
         * The actions row has its own layout; the other sections share list_choose_colour_item.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Views are recycled per type. Type 0 is the actions row and type 1 covers every other
            // section, so the values must stay below getViewTypeCount.
            return getItem(position) instanceof ChooseColourSectionActions ? 0 : 1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // No row takes a tap itself. Only the buttons and cells inside a row react.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItem(position).getView(convertView, parent);
        }
    }
}
