/*
 * Shows the user's saved visualizations, colours, colour schemes, colour selections and products
 * in one sectioned list, and lets rows be checked for deletion or tester ordering through a
 * contextual action bar. The fragment creates SavedItemsListAdapter, whose rows are
 * SavedItemListItem subclasses that each inflate and bind their own layout and keep their own
 * checked flag. Ticking a checkbox calls back into the fragment, which starts, refreshes or
 * finishes the action mode, and finishing it unchecks every row. The adapter rebuilds its whole
 * row list from SavedItemsRepository on every notifyDataSetChanged, which onResume, deletion and
 * unchecking all trigger. Tapping a visualization opens its detail screen, while tapping any other
 * saved item stores it in SelectedSaveableFragment and finishes the activity.
 */
package com.norsazo.cooper.saveditems;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.colour.Colour;
import com.norsazo.colour.ColourDataRepository;
import com.norsazo.colour.ColourScheme;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.BaseListFragment;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.infrastructure.ProductImageTransform;
import com.norsazo.cooper.infrastructure.Uris;
import com.norsazo.cooper.infrastructure.saveditems.Saveables;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.norsazo.cooper.ordertesters.OrderTestersActivity;
import com.norsazo.cooper.ordertesters.ShoppingBasket;
import com.norsazo.cooper.views.ColourSchemeView;
import com.norsazo.cooper.views.PaintColourView;
import com.norsazo.cooper.visualizer.VisualizationDetailActivity;
import com.norsazo.product.Product;
import com.norsazo.product.ProductRepository;
import com.norsazo.saveditems.Saveable;
import com.google.common.collect.Lists;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Acts as its own ActionMode callback for the checked-row bar and as the click listener handed to
 * the order-testers header row.
 */
public class SavedItemsListFragment extends BaseListFragment implements ActionMode.Callback, View.OnClickListener {

    /**
     * Chooses whether getModelObjects returns the model of every row or only of the checked rows.
     */
    public enum SelectionMode {ALL, SELECTED_ONLY}

    /**
     * Non-null only while the contextual action bar is open; onDestroyActionMode resets it to
     * null.
     */
    private ActionMode mActionMode;

    private SavedItemsListAdapter listAdapter;

    /**
     * Fields marked Inject are assigned by the Dagger members binding; they must be set before
     * onActivityCreated, which passes three of them into the adapter.
     */
    @Inject
    Bus bus;

    @Inject
    ColourDataRepository colourRepository;

    @Inject
    ProductRepository productRepository;

    @Inject
    SavedItemsRepository savedItemsRepository;

    @Inject
    DataLocalization dataLocalization;

    @Inject
    ShoppingBasket basket;

    /**
     * Holder through which a tapped non-visualization item is handed back to the calling activity.
     */
    @Inject
    SelectedSaveableFragment selectedSaveableFragment;

    @Override
    public String getAnalyticsName() {
        return "SavedItems";
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_activity_saved_items);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // add footer view
        View headerView = View.inflate(getActivity(), R.layout.list_saved_items_footer, null);
        // Passing false as isSelectable keeps the footer from receiving list-item clicks; on older
        // platform versions footers had to be added before the adapter was set.
        getListView().addFooterView(headerView, null, false);

        // The fragment itself is passed as the listener, so the header row's order-testers button
        // ends up in onClick.
        listAdapter = new SavedItemsListAdapter(getActivity(), colourRepository, productRepository, savedItemsRepository, this);
        setListAdapter(listAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration is paired with the unregister call in onPause.
        bus.register(this);
        // Rebuilding the rows here picks up items saved or removed while the fragment was not
        // showing; the rebuilt rows all start unchecked, so an open action bar is finished next to
        // match them.
        getListAdapter().notifyDataSetChanged();

        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Handle the click within the order testers header view
        OrderTestersActivity.startOrderingTesters(getActivity(), getAnalytics());
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Header and title rows are disabled through isEnabled and the footer is not selectable,
        // so clicks arrive only for saved-item rows, whose model object is non-null.
        Saveable modelObject = listAdapter.getSavedItem(position);
        if (modelObject instanceof SavedItemsRepository.Visualization)
        {
            // Show visualization.
            startActivity(VisualizationDetailActivity.createIntent(getActivity(), (SavedItemsRepository.Visualization)modelObject));
        }
        else
        {
            // Hand the selection back to the calling activity.
            selectedSaveableFragment.setSaveable(modelObject);
            // The chosen item stays in SelectedSaveableFragment after the host activity closes.
            getActivity().finish();
        }
    }

    @Override
    public SavedItemsListAdapter getListAdapter() {
        // Narrows the inherited return type; the cast holds because onActivityCreated sets a
        // SavedItemsListAdapter.
        return (SavedItemsListAdapter) super.getListAdapter();
    }

    /**
     * Called after each checkbox toggle with whether any row is checked: the first check opens the
     * bar, clearing the last check finishes it, and otherwise an open bar is invalidated so
     * onPrepareActionMode re-evaluates the order-samples item.
     */
    private void displayActionModeMenu(boolean display) {
        if (display && mActionMode == null) {
            mActionMode = getActivity().startActionMode(this);
        } else if (!display && mActionMode != null) {
            mActionMode.finish();
        }
        if (mActionMode != null) {
            mActionMode.invalidate();
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        MenuInflater inflater = actionMode.getMenuInflater();
        inflater.inflate(R.menu.saved_items_context_bar, menu);
        // Returning true lets the action mode start with the delete and order-samples items from
        // the inflated menu.
        return true;
    }

    /**
     * Shows the order-samples item only when the checked items yield at least one colour and the
     * ordering ability is local preparation or a colour-specific website. A single colour is
     * checked against its own ability, while two or more use the ability without a colour. For
     * example, checking only products yields no colours and hides the item. Returns true only when
     * the visibility actually flipped, telling the framework the menu changed.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // It's always possible to delete items.
        boolean visible = false;

        // If the selected colours can be ordered then
        // enable the order samples menu item.
        List<Colour> colours = getSelectedColours();
        if (colours.size() > 0) {
            OrderTestersActivity.TesterOrderingAbility abilty;
            if (colours.size() == 1) {
                abilty = OrderTestersActivity.getTesterOrderingAbility(getActivity(), colours.get(0));
            } else {
                abilty = OrderTestersActivity.getTesterOrderingAbility(getActivity());
            }
            switch (abilty) {
                case LOCAL_ORDER_PREPARATION:
                case COLOUR_SPECIFIC_WEBSITE:
                    visible = true;
                    break;
            }
        }
        MenuItem orderSamplesMenuItem = menu.findItem(R.id.menu_order_samples);
        boolean updated = false;
        if (orderSamplesMenuItem.isVisible() != visible) {
            orderSamplesMenuItem.setVisible(visible);
            updated = true;
        }
        return updated;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // Respond to clicks on the actions in the CAB
        if (menuItem.getItemId() == R.id.menu_delete) {
            // Deletion removes the checked rows from the repository and rebuilds the list;
            // finishing the bar then unchecks what remains through onDestroyActionMode.
            listAdapter.deleteSelectedItems();
            mActionMode.finish(); // Action picked, so close the CAB
            return true;
        } else if (menuItem.getItemId() == R.id.menu_order_samples) {

            // The ability is worked out the same way as in onPrepareActionMode, so the action
            // taken agrees with when the item was visible.
            List<Colour> colours = getSelectedColours();
            OrderTestersActivity.TesterOrderingAbility abilty;
            if (colours.size() == 1) {
                abilty = OrderTestersActivity.getTesterOrderingAbility(getActivity(), colours.get(0));
            } else {
                abilty = OrderTestersActivity.getTesterOrderingAbility(getActivity());
            }
            switch (abilty) {
                case LOCAL_ORDER_PREPARATION:
                    // Add selected items to basket.
                    addSelectedColoursToBasket();
                    // Start ordering testers.
                    OrderTestersActivity.startOrderingTesters(getActivity(), getAnalytics());
                    break;
                // Only the first selected colour is passed on to the ordering screen.
                case COLOUR_SPECIFIC_WEBSITE:
                    // Start ordering testers for the selected colour.
                    OrderTestersActivity.startOrderingTesters(getActivity(), getAnalytics(), colours.get(0));
                    break;
            }
            // Any other ability does nothing here, yet the click still counts as handled; this
            // branch leaves the bar open.
            return true;
        }
        // Item ids other than delete and order samples are reported as not handled.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Runs whenever the bar closes, whether from the delete action, from onResume or from the
        // user dismissing it; unchecking also rebuilds the rows.
        listAdapter.uncheckAllItems();
        // Cleared so that the next check starts a new action mode.
        mActionMode = null;

    }

    /**
     * Collects the checked rows' model objects and lets Saveables resolve the colours among them
     * with the colour repository; the list is empty when nothing checked yields a colour.
     */
    private List<Colour> getSelectedColours()
    {
        List<Saveable> saveables = getListAdapter().getModelObjects(SelectionMode.SELECTED_ONLY);
        return Saveables.getAllSavedColours(saveables, colourRepository);
    }

    /**
     * Resolves the selection afresh and adds each resolved colour to the basket in list order.
     */
    private void addSelectedColoursToBasket() {
        List<Colour> colours = getSelectedColours();
        for (Colour colour : colours) {
            basket.addItem(colour);
        }
    }

    /**
     * Row kinds whose ordinals serve as the adapter's view types, so adding a constant raises
     * getViewTypeCount to match.
     */
    private enum ListItemType {
        TITLE,
        SAVED_COLOUR,
        SAVED_SCHEME,
        SAVED_SELECTION,
        SAVED_PRODUCT,
        SAVED_VISUALIZATION,
        HEADER_VIEW
    }

    /**
     * Flattens the repository's saved items into one list of row objects; each row knows its view
     * type, layout, binding and checked state, and the adapter methods delegate to the row at a
     * position.
     */
    public class SavedItemsListAdapter extends BaseAdapter {
        private final Context ctx;
        private final SavedItemsRepository savedItemsRepository;
        private final ProductRepository productRepository;
        private final ColourDataRepository colourRepository;
        private final View.OnClickListener listener;

        /**
         * Replaced as a whole by populateSavedItems; check state lives in these row objects and is
         * lost on each rebuild.
         */
        private List<SavedItemListItem> savedItemListItems;

        public SavedItemsListAdapter(Context ctx, ColourDataRepository colourRepository, ProductRepository productRepository,
                                     SavedItemsRepository savedItemsRepository, View.OnClickListener listener) {
            this.ctx = ctx;
            this.colourRepository = colourRepository;
            this.productRepository = productRepository;
            this.savedItemsRepository = savedItemsRepository;
            this.listener = listener;

            // Filling the rows in the constructor makes getCount valid as soon as the adapter is
            // set.
            populateSavedItems();
        }

        /**
         * The order is fixed: header, then visualizations, colours, schemes, selections and
         * products, each section led by a title only when it has items. For example, with no
         * visualizations and two colours the list starts header, colours title, colour, colour.
         */
        private void populateSavedItems() {
            List<SavedItemListItem> items = Lists.newArrayList();

            // Place order item first in list.
            items.add(new OrderTestersItem(listener));

            populateSavedVisualizations(items);
            populateSavedColours(items);
            populateSavedColourSchemes(items);
            populateSavedColourSelections(items);
            populateSavedProducts(items);

            // The new list replaces the old one in a single assignment once it is complete.
            this.savedItemListItems = items;
        }

        /**
         * Each populate method follows one pattern: fetch one saved type sorted by date, and if it
         * is non-empty append a localized section title followed by one row per item in the
         * returned order.
         */
        private void populateSavedVisualizations(List<SavedItemListItem> items) {
            List<SavedItemsRepository.Visualization> visualizations = savedItemsRepository.getSavedItemsSortedByDate(SavedItemsRepository.Visualization.class);
            int size = visualizations.size();
            if (size > 0) {
                items.add(new CategoryTitleItem(ctx.getResources().getString(R.string.title_saved_visualizations)));
                for (int i = 0; i < size; i++) {
                    items.add(new SavedVisualizationItem(visualizations.get(i)));
                }
            }
        }

        private void populateSavedColours(List<SavedItemListItem> items) {
            List<Colour> colours = savedItemsRepository.getSavedItemsSortedByDate(Colour.class);
            int size = colours.size();
            if (size > 0) {
                items.add(new CategoryTitleItem(ctx.getResources().getString(R.string.title_saved_colours)));
                for (int i = 0; i < size; i++) {
                    items.add(new SavedColourItem(colours.get(i)));
                }
            }
        }

        private void populateSavedColourSchemes(List<SavedItemListItem> items) {
            List<ColourScheme> colourSchemes = savedItemsRepository.getSavedItemsSortedByDate(ColourScheme.class);
            int size = colourSchemes.size();
            if (size > 0) {
                items.add(new CategoryTitleItem(ctx.getResources().getString(R.string.title_saved_colour_schemes)));
                for (int i = 0; i < size; i++) {
                    items.add(new SavedColourSchemeItem(colourSchemes.get(i)));
                }
            }
        }

        private void populateSavedColourSelections(List<SavedItemListItem> items) {
            List<SavedItemsRepository.ColourSelection> colourSelections = savedItemsRepository.getSavedItemsSortedByDate(SavedItemsRepository.ColourSelection.class);
            int size = colourSelections.size();
            if (size > 0) {
                items.add(new CategoryTitleItem(ctx.getResources().getString(R.string.title_saved_colour_selections)));
                for (int i = 0; i < size; i++) {
                    items.add(new SavedColourSelectionItem(colourSelections.get(i)));
                }
            }
        }

        /**
         * Each product row looks up its product when built, so every rebuild repeats one
         * repository lookup per saved product.
         */
        private void populateSavedProducts(List<SavedItemListItem> items) {
            List<SavedItemsRepository.ProductWithColour> products = savedItemsRepository.getSavedItemsSortedByDate(SavedItemsRepository.ProductWithColour.class);
            int size = products.size();
            if (size > 0) {
                items.add(new CategoryTitleItem(ctx.getResources().getString(R.string.title_saved_products)));
                for (int i = 0; i < size; i++) {
                    items.add(new SavedProductItem(products.get(i)));
                }
            }
        }

        @Override
        public int getViewTypeCount() {
            // Seven view types, one per ListItemType constant, so ListView only recycles a
            // convertView into a row of the same kind.
            return ListItemType.values().length;
        }

        @Override
        public int getItemViewType(int position) {
            // The row's enum ordinal stays between 0 and getViewTypeCount minus 1, as the platform
            // requires.
            return getItem(position).getItemViewType().ordinal();
        }

        @Override
        public int getCount() {
            return savedItemListItems.size();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False makes ListView consult isEnabled per row, so the header and title rows are not
            // clickable.
            return false;
        }

        @Override
        public SavedItemListItem getItem(int position) {
            return savedItemListItems.get(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return getItem(position).isSelectable();
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, and hasStableIds returning false tells the list they do not
            // follow items across rebuilds.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row inflates its layout only when no recycled view is given, and it always
            // rebinds.
            return getItem(position).getView(convertView, parent);
        }

        public Saveable getSavedItem(int position) {
            SavedItemsListAdapter.SavedItemListItem listItem = getItem(position);
            // Null for the header and title rows.
            return listItem.getModelObject();
        }

        @Override
        public void notifyDataSetChanged() {
            // Rebuilding before notifying makes every refresh reread the repository and reset all
            // checks.
            populateSavedItems();
            super.notifyDataSetChanged();
        }

        public boolean areAnyItemsSelected() {
            // Scans every row without stopping early; the result is true when at least one row is
            // checked.
            boolean hasSelectedItems = false;
            for (SavedItemListItem item : savedItemListItems) {
                if (item.isChecked()) {
                    hasSelectedItems = true;
                }
            }
            return hasSelectedItems;
        }

        private void notifyChecksChanged()
        {
            // Drives the contextual bar from the current check state after each toggle.
            displayActionModeMenu(areAnyItemsSelected());
        }

        public void uncheckAllItems() {
            for (SavedItemListItem item : savedItemListItems) {
                // A null checkbox updates only the flag; the rebuild that follows recreates the
                // rows anyway.
                item.setChecked(null, false);
            }
            notifyDataSetChanged();
        }

        public void deleteSelectedItems() {

            // Only rows that wire a checkbox in onBindView can become checked, so the header and
            // title rows never reach removeItem; each analytics event is sent before its item is
            // removed.
            for (SavedItemListItem item : savedItemListItems) {
                if (item.isChecked()) {
                    item.trackDeleteItemForAnalytics();
                    savedItemsRepository.removeItem(item.getModelObject());
                }
            }
            notifyDataSetChanged();
        }

        public List<Saveable> getModelObjects(SelectionMode selectionMode) {
            List<Saveable> modelObjectList = Lists.newArrayList();
            Saveable modelObject;
            for (SavedItemListItem item : savedItemListItems) {
                // With ALL every row contributes, including null from the header and title rows;
                // with SELECTED_ONLY only checked rows do. The result keeps list order.
                if (selectionMode == SelectionMode.ALL || item.isChecked()) {
                    modelObject = item.getModelObject();
                    modelObjectList.add(modelObject);
                }
            }
            return modelObjectList;
        }

        /**
         * Base for one list row: subclasses supply layout, view type, model and binding, and rows
         * with a checkbox call setUpCheckBoxListener from onBindView, which makes the row itself
         * the checkbox listener.
         */
        private abstract class SavedItemListItem implements View.OnClickListener {
            /**
             * Held on the row object rather than the view, so it survives view recycling but not a
             * rebuild.
             */
            private boolean checked = false;

            public abstract ListItemType getItemViewType();

            protected abstract int getLayoutId();

            /**
             * Final so every row follows create-if-needed then bind; onBindView must reset
             * everything it shows, because a recycled view still carries the previous row's
             * content.
             */
            public final View getView(View view, ViewGroup parent) {
                if (view == null) {
                    view = onCreateView(parent);
                }
                onBindView(view);
                return view;
            }

            public abstract Saveable getModelObject();

            protected View onCreateView(ViewGroup parent) {
                // Inflated with the parent for layout params but not attached, since ListView
                // attaches the returned view itself.
                View view = LayoutInflater.from(ctx).inflate(getLayoutId(), parent, /* attachToRoot */ false);
                return view;
            }

            protected abstract void onBindView(View view);

            public abstract boolean isSelectable();

            public abstract void trackDeleteItemForAnalytics();

            public boolean isChecked() {
                return checked;
            }

            /**
             * Updates the flag and, when a checkbox is given, its image. The on and off images
             * come from the theme's checkOnDrawable and checkOffDrawable attributes, falling back
             * to the dark drawables when the theme lacks them, and the TypedArray is recycled
             * right after reading.
             */
            public void setChecked(ImageView checkBox, boolean newValue) {

                if (checkBox != null) {
                    final int[] attrs = {
                            R.attr.checkOffDrawable,
                            R.attr.checkOnDrawable,
                    };
                    final TypedArray ta = ctx.getTheme().obtainStyledAttributes(attrs);
                    // Indices 0 and 1 follow the order of the attrs array.
                    int checkOffDrawable = ta.getResourceId(0, R.drawable.btn_check_off_dark);
                    int checkOnDrawable = ta.getResourceId(1, R.drawable.btn_check_on_dark);
                    ta.recycle();

                    checkBox.setImageResource(newValue ? checkOnDrawable : checkOffDrawable);
                }
                this.checked = newValue;

            }

            @Override
            public void onClick(View view) {
                // This listener is only registered on the row's checkbox ImageView, so the clicked
                // view is that image.
                ImageView checkBox = (ImageView) view;
                setChecked(checkBox, !checked);
                // Notified after the flag flips, so areAnyItemsSelected sees the new state.
                notifyChecksChanged();
            }

            protected void setUpCheckBoxListener(View view) {
                ImageView checkBox = (ImageView) view.findViewById(R.id.checkbox);
                checkBox.setOnClickListener(this);
                // Reapplies this row's own state so a recycled checkbox does not show the previous
                // row's tick.
                setChecked(checkBox, checked);
            }
        }

        /**
         * First row of every list; it is not selectable and has no model object.
         */
        private class OrderTestersItem extends SavedItemsListAdapter.SavedItemListItem {

            private View.OnClickListener listener;

            public OrderTestersItem(View.OnClickListener listener) {
                this.listener = listener;
            }

            @Override
            protected int getLayoutId() {
                return R.layout.list_saved_items_header;
            }

            @Override
            public ListItemType getItemViewType() {
                return ListItemType.HEADER_VIEW;
            }

            @Override
            protected void onBindView(View view) {
                Button orderTestersButton = (Button) view.findViewById(R.id.button_order_testers);
                // The button appears only for the generic-website ability; otherwise the row stays
                // in the list with the button gone.
                if (OrderTestersActivity.getTesterOrderingAbility(ctx) == OrderTestersActivity.TesterOrderingAbility.GENERIC_WEBSITE) {
                    orderTestersButton.setOnClickListener(listener);
                    orderTestersButton.setVisibility(View.VISIBLE);
                } else {
                    orderTestersButton.setVisibility(View.GONE);
                }
            }

            @Override
            public Saveable getModelObject() {
                return null;
            }

            @Override
            public boolean isSelectable() {
                return false;
            }

            @Override
            public void trackDeleteItemForAnalytics() {
                // Order testers item is not removable.
            }
        }

        private class CategoryTitleItem extends SavedItemsListAdapter.SavedItemListItem {
            private final String title;

            public CategoryTitleItem(String title) {
                this.title = title;
            }

            @Override
            protected int getLayoutId() {
                return R.layout.list_section_header;
            }

            @Override
            public ListItemType getItemViewType() {
                return ListItemType.TITLE;
            }

            @Override
            protected void onBindView(View view) {
                // The section header layout is expected to hold a TextView with the platform title
                // id.
                TextView textView = (TextView) view.findViewById(android.R.id.title);
                textView.setText(title);
            }

            @Override
            public Saveable getModelObject() {
                return null;
            }

            @Override
            public boolean isSelectable() {
                return false;
            }

            @Override
            public void trackDeleteItemForAnalytics() {
                // Titles are not removable.
            }
        }

        private class SavedColourItem extends SavedItemsListAdapter.SavedItemListItem {
            private final Colour colour;

            public SavedColourItem(Colour colour) {
                this.colour = colour;
            }

            @Override
            protected int getLayoutId() {
                return R.layout.list_saved_colour_item;
            }

            @Override
            public ListItemType getItemViewType() {
                return ListItemType.SAVED_COLOUR;
            }

            @Override
            public Colour getModelObject() {
                return colour;
            }

            @Override
            protected void onBindView(View view) {
                // The chip container is cleared before a fresh view is added, so a recycled row
                // does not pile up colour chips.
                LinearLayout chip = (LinearLayout) view.findViewById(R.id.chip);
                chip.removeAllViews();
                PaintColourView paintColourView = new PaintColourView(view.getContext(), null);
                paintColourView.setSize(PaintColourView.ChipSize.LARGE);
                paintColourView.setColour(dataLocalization, colour);
                chip.addView(paintColourView);

                setUpCheckBoxListener(view);
            }

            @Override
            public boolean isSelectable() {
                return true;
            }

            @Override
            public void trackDeleteItemForAnalytics() {
                // Labels the event with the removed colour.
                getAnalytics().trackEvent(Analytics.EventCategory.SAVED_ITEM, "RemoveColourFromSavedItems", Analytics.getLabelForColour(getModelObject()));
            }
        }

        private class SavedColourSchemeItem extends SavedItemsListAdapter.SavedItemListItem {
            private final ColourScheme scheme;

            public SavedColourSchemeItem(ColourScheme scheme) {
                this.scheme = scheme;
            }

            @Override
            protected int getLayoutId() {
                return R.layout.list_saved_colour_scheme_item;
            }

            @Override
            public ListItemType getItemViewType() {
                return ListItemType.SAVED_SCHEME;
            }

            @Override
            public ColourScheme getModelObject() {
                return scheme;
            }

            @Override
            protected void onBindView(View view) {
                ColourSchemeView colourSchemeView = (ColourSchemeView) view.findViewById(R.id.scheme);
                colourSchemeView.removeAllViews();

                // Zero width with weight 1 gives each chip an equal share of the row; the same
                // params object is passed for every child.
                LinearLayout.LayoutParams colourSchemeLayout = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                // One medium chip per coordinating colour id, each resolved through the colour
                // repository.
                for (int colourId : scheme.getCoordinatingColourIdsByRow()) {
                    PaintColourView colourView = new PaintColourView(view.getContext(), null);
                    colourView.setSize(PaintColourView.ChipSize.MEDIUM);
                    colourView.setColour(dataLocalization, colourRepository.getColourWithId(colourId));
                    colourSchemeView.addView(colourView, colourSchemeLayout);
                }

                setUpCheckBoxListener(view);
            }

            @Override
            public boolean isSelectable() {
                return true;
            }

            @Override
            public void trackDeleteItemForAnalytics() {
                getAnalytics().trackEvent(Analytics.EventCategory.SAVED_ITEM, "RemoveColourSchemeFromSavedItems", Analytics.getLabelForColours(colourRepository.getColoursWithIds(getModelObject().getCoordinatingColourIdsByRow())));
            }
        }

        private class SavedColourSelectionItem extends SavedItemsListAdapter.SavedItemListItem {
            private final SavedItemsRepository.ColourSelection selection;

            public SavedColourSelectionItem(SavedItemsRepository.ColourSelection selection) {
                this.selection = selection;
            }

            @Override
            protected int getLayoutId() {
                // Reuses the scheme layout; this row differs from a scheme row only in where its
                // colour ids come from.
                return R.layout.list_saved_colour_scheme_item;
            }

            @Override
            public ListItemType getItemViewType() {
                return ListItemType.SAVED_SELECTION;
            }

            @Override
            public SavedItemsRepository.ColourSelection getModelObject() {
                return selection;
            }

            @Override
            protected void onBindView(View view) {
                ColourSchemeView colourSchemeView = (ColourSchemeView) view.findViewById(R.id.scheme);
                colourSchemeView.removeAllViews();

                LinearLayout.LayoutParams colourSchemeLayout = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                // The ids are read straight from the selection's colourSelection field.
                for (int colourId : selection.colourSelection) {
                    PaintColourView colourView = new PaintColourView(view.getContext(), null);
                    colourView.setSize(PaintColourView.ChipSize.MEDIUM);
                    colourView.setColour(dataLocalization, colourRepository.getColourWithId(colourId));
                    colourSchemeView.addView(colourView, colourSchemeLayout);
                }

                setUpCheckBoxListener(view);
            }

            @Override
            public boolean isSelectable() {
                return true;
            }

            @Override
            public void trackDeleteItemForAnalytics() {
                getAnalytics().trackEvent(Analytics.EventCategory.SAVED_ITEM, "RemoveColourSelectionFromSavedItems", Analytics.getLabelForColours(colourRepository.getColoursWithIds(getModelObject().colourSelection)));
            }
        }

        private class SavedVisualizationItem extends SavedItemsListAdapter.SavedItemListItem {
            private final SavedItemsRepository.Visualization visualization;

            public SavedVisualizationItem(SavedItemsRepository.Visualization visualization) {
                this.visualization = visualization;
            }

            @Override
            protected int getLayoutId() {
                return R.layout.list_saved_visualization_item;
            }

            @Override
            public ListItemType getItemViewType() {
                return ListItemType.SAVED_VISUALIZATION;
            }

            @Override
            public SavedItemsRepository.Visualization getModelObject() {
                return visualization;
            }

            @Override
            protected void onBindView(View view) {

                // Load image.
                ImageView imageView = (ImageView) view.findViewById(R.id.visualization_image);
                File thumbnail = visualization.getThumbnailImageFile();
                Drawable placeholder = new ColorDrawable(Color.TRANSPARENT);
                // Picasso loads the thumbnail file asynchronously, and the transparent placeholder
                // shows until it arrives, replacing whatever image a recycled view held.
                Picasso.with(ctx).load(thumbnail).placeholder(placeholder).into(imageView);

                LinearLayout.LayoutParams colourSchemeLayout = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                ColourSchemeView colourSchemeView = (ColourSchemeView) view.findViewById(R.id.colour_scheme_view);
                colourSchemeView.removeAllViews();
                List<Integer> uniqueColourIds = visualization.getUniqueColourIds();

                // Pad to at least three colours.
                while (uniqueColourIds.size() < 3)
                {
                    // For example, ids [12, 40] become [12, 40, -1], so three chips are drawn; -1
                    // is looked up like any other id. The list returned by getUniqueColourIds is
                    // itself extended.
                    uniqueColourIds.add(-1);
                }

                for (int colourId : uniqueColourIds) {
                    PaintColourView colourView = new PaintColourView(view.getContext(), null);
                    colourView.setSize(PaintColourView.ChipSize.MEDIUM);
                    colourView.setColour(dataLocalization, colourRepository.getColourWithId(colourId));
                    colourSchemeView.addView(colourView, colourSchemeLayout);
                }

                setUpCheckBoxListener(view);
            }

            @Override
            public boolean isSelectable() {
                return true;
            }

            @Override
            public void trackDeleteItemForAnalytics() {
                // The label uses getColourIds rather than the unique ids used for display.
                getAnalytics().trackEvent(Analytics.EventCategory.SAVED_ITEM, "RemoveVisualizationFromSavedItems", Analytics.getLabelForColours(colourRepository.getColoursWithIds(getModelObject().getColourIds())));
            }
        }

        private class SavedProductItem extends SavedItemsListAdapter.SavedItemListItem {
            private final SavedItemsRepository.ProductWithColour productWithColour;
            private final Product product;

            public SavedProductItem(SavedItemsRepository.ProductWithColour productWithColour) {
                this.productWithColour = productWithColour;
                // The product is fetched once per row with only the attributes this row shows.
                this.product = productRepository.getProductByCode(
                        productWithColour.productCode, EnumSet.of(
                                Product.Attribute.PRODUCT_NAME,
                                Product.Attribute.LARGE_PACKSHOT_URL,
                                Product.Attribute.MEDIUM_PACKSHOT_URL,
                                Product.Attribute.SMALL_PACKSHOT_URL));
            }

            @Override
            protected int getLayoutId() {
                return R.layout.list_saved_product_item;
            }

            @Override
            public ListItemType getItemViewType() {
                return ListItemType.SAVED_PRODUCT;
            }

            @Override
            public SavedItemsRepository.ProductWithColour getModelObject() {
                return productWithColour;
            }

            @Override
            protected void onBindView(View view) {
                TextView productNameTextView = (TextView) view.findViewById(R.id.productName);
                productNameTextView.setText(product.getAttributeValue(Product.Attribute.PRODUCT_NAME));

                // Show the not-available message if the product is no longer live.
                view.findViewById(R.id.notAvailableMessage).setVisibility(
                        product.isLive() ? View.GONE : View.VISIBLE);

                ImageView productImageView = (ImageView) view.findViewById(R.id.productImage);
                String packShotUrl = product.getPackShotUrl(Product.PackShotPreference.PREFER_MEDIUM);
                // The transform receives the image view's layout width and height and whether the
                // product is not live; the product placeholder shows until the image arrives.
                Picasso.with(ctx).load(Uris.getUriFromUrl(packShotUrl)).placeholder(
                        R.drawable.product_placeholder).transform(
                        new ProductImageTransform(productImageView.getLayoutParams().width,
                                productImageView.getLayoutParams().height,
                                !product.isLive(),
                                getResources())).into(productImageView);

                // Product colours.
                PaintColourView paintColourView = (PaintColourView) view.findViewById(R.id.productColour);
                paintColourView.setColour(dataLocalization, productWithColour.colour);
                // The chip is always given the colour but is hidden when that colour is
                // Colour.NONE.
                paintColourView.setVisibility(productWithColour.colour != Colour.NONE ? View.VISIBLE : View.GONE);

                // Estimated Quantity.
                TextView quantityTextView = (TextView) view.findViewById(R.id.estimatedQuantity);
                if (productWithColour.volume != null) {
                    // The factor is parsed from a string resource on each bind. For example, a
                    // volume of 2.5 with a factor of 2 gives 5.0, formatted with one decimal in
                    // the default locale and followed by the units string.
                    double factor = Double.parseDouble(getString(R.string.paintCalculatorVolumeQuantityFactor));
                    double quantity = productWithColour.volume * factor;
                    String quantityUnits = String.format(Locale.getDefault(), "%.1f%s", quantity, getString(R.string.paintCalculatorVolumeQuantityUnits));
                    quantityTextView.setText(getString(R.string.paint_calc_estimated_quantity, quantityUnits));
                    quantityTextView.setVisibility(View.VISIBLE);
                } else {
                    // Rows without a volume hide the quantity line, which a recycled view may
                    // still show from an earlier row.
                    quantityTextView.setVisibility(View.GONE);
                }

                setUpCheckBoxListener(view);
            }

            @Override
            public boolean isSelectable() {
                return true;
            }

            @Override
            public void trackDeleteItemForAnalytics() {
                // Labels the event with the saved product-and-colour pair.
                getAnalytics().trackEvent(Analytics.EventCategory.SAVED_ITEM, "RemoveProductFromSavedItems", Analytics.getLabelForProduct(getModelObject()));
            }
        }
    }
}
