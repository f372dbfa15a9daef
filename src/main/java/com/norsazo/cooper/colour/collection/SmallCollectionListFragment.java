/*
 * Lists the sub-collections of a parent collection and opens the one the user chooses. Like the
 * leaf screen, it stores the collection name in its arguments and looks the collection up in
 * onCreate. onViewCreated wraps the sub-collections in an ArrayAdapter that draws each row either
 * as an icon with a localized name or as a masked picture. A tapped row becomes a new fragment
 * through SmallCollections, and the colour-picking flag is carried forward to it. A colour id
 * delivered to receivedPickedColourId is forwarded as this fragment's own result.
 */
package com.norsazo.cooper.colour.collection;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.colour.collection.Collection;
import com.norsazo.colour.collection.CollectionsRepository;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseListFragment;
import com.norsazo.cooper.base.ColourPicking;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.infrastructure.BitmapMasker;
import com.norsazo.cooper.infrastructure.LocalBitmapLoader;
import com.google.common.base.Preconditions;
import com.squareup.picasso.Picasso;

import java.util.List;

import javax.inject.Inject;

public class SmallCollectionListFragment extends BaseListFragment
        implements ColourPicking.ColourPickingReceiver {

    /**
     * These fields are package-visible because the inject adapter assigns them directly.
     */
    @Inject CollectionsRepository collectionsRepo;
    @Inject DataLocalization dataLocalization;

    /**
     * Looked up in onCreate; getTitle and onViewCreated dereference it, so the fragment must be
     * created through newInstance.
     */
    private Collection collection;
    private SmallCollectionListAdapter listAdapter;

    @Override
    public String getTitle() {
        return dataLocalization.localizedValue(
                collection.getName(),
                R.array.keyvalue_collectionNames);
    }

    public static SmallCollectionListFragment newInstance(String collectionName) {
        SmallCollectionListFragment fragment = new SmallCollectionListFragment();

        Bundle arguments = new Bundle();
        // This must match the key that onCreate reads back; the leaf fragment uses the same
        // string.
        arguments.putString("com.azkonobel.cooper.COLLECTION_NAME", collectionName);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            String collectionName =
                    Preconditions.checkNotNull(
                            arguments.getString("com.azkonobel.cooper.COLLECTION_NAME"),
                            "Collection name passed in via SmallCollectionListFragment arguments must not be null" );
            collection =
                    collectionsRepo.findCollectionWithName(
                            collectionName);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new adapter over the parent's sub-collection list is built each time the view is
        // created.
        listAdapter =
                new SmallCollectionListAdapter(
                        getActivity(),
                        collection.getSubCollections(),
                        dataLocalization);
        setListAdapter(listAdapter);
    }

    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
        super.onListItemClick(listView, v, position, id);

        Object object =
                listView.getItemAtPosition(position);

        // The instanceof check also skips a null item at that position.
        if (object instanceof Collection) {
            Collection collection =
                    (Collection) object;
            Fragment fragment =
                    SmallCollections.fragmentForCollection(collection, getAnalytics());
            // Propagates picking mode to the child, so a leaf screen opened from here returns its
            // colour instead of opening colour details.
            if (ColourPicking
                    .shouldProvideColourResult(this)) {
                ColourPicking.setFragmentShouldProvideColourResult(fragment);
            }
            listener.transitionToFragment(fragment);
        }
    }

    @Override
    public void receivedPickedColourId(int colourId) {
        // Forwards the received id unchanged through ColourPicking as this fragment's own result,
        // so a pick can pass up through nested lists.
        ColourPicking.onFragmentFinishedWithColourId(
                this,
                colourId);
    }

    @Override
    public String getAnalyticsName() {
        return "CollectionList";
    }

    /**
     * Static, so it holds no reference to the fragment; it gets the localization helper through
     * its constructor instead.
     */
    private static class SmallCollectionListAdapter
            extends ArrayAdapter<Collection> {

        private final DataLocalization dataLocalization;

        public SmallCollectionListAdapter(
                Context context,
                List<Collection> entries,
                DataLocalization dataLocalization) {
            // Resource id 0 is passed because getView inflates its own row layout rather than
            // using ArrayAdapter's default one.
            super(context, 0, entries);
            this.dataLocalization = dataLocalization;
        }

        @Override
        public View getView(
                int position, View convertView, ViewGroup parent) {

            Collection collection =
                    getItem(position);

            // Rows are recycled, so each branch below sets the visibility of all three views;
            // otherwise a reused row could keep an earlier row's state.
            if (convertView == null) {
                convertView =
                        LayoutInflater.from(getContext()).inflate(
                                R.layout.list_collection_item, parent, false);
            }

            // The URI is built for every row, although the ICON branch loads it only when the path
            // is non-empty.
            Uri imageUri =
                    LocalBitmapLoader.getUriForBitmapFromAssets(
                            getContext(),
                            collection.getImagePath());

            ImageView iconImageView =
                    (ImageView) convertView.findViewById(R.id.collectionIcon);

            ImageView pictureImageView =
                    (ImageView) convertView.findViewById(R.id.collectionImage);

            TextView nameTextView =
                    (TextView) convertView.findViewById(R.id.collectionName);

            switch (collection.getDisplayStyle()) {
                case ICON:
                    // An image path of length 0 hides the icon, so the row shows only the
                    // localized name.
                    if (collection.getImagePath().length() > 0) {
                        iconImageView.setVisibility(View.VISIBLE);
                        Picasso.with(getContext())
                                .load(imageUri)
                                .into(iconImageView);
                    } else {
                        iconImageView.setVisibility(View.GONE);
                    }
                    pictureImageView.setVisibility(View.GONE);

                    nameTextView.setVisibility(View.VISIBLE);
                    nameTextView.setText(
                            dataLocalization.localizedValue(
                                    collection.getName(),
                                    R.array.keyvalue_collectionNames));
                    break;
                // Any display style other than ICON shows only the picture, loaded through a
                // BitmapMasker transform, and hides both the icon and the name.
                default:
                    iconImageView.setVisibility(View.GONE);
                    pictureImageView.setVisibility(View.VISIBLE);
                    nameTextView.setVisibility(View.GONE);

                    Picasso.with(getContext())
                            .load(imageUri)
                            .transform(new BitmapMasker(getContext()))
                            .into(pictureImageView);
                    break;
            }

            return convertView;
        }
    }
}
