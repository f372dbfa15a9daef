/*
 * Shows a search screen that filters colours and products as the user types, with two check boxes
 * choosing which kinds of result to include. The launching intent carries a source-screen ordinal,
 * which sets the screen orientation and the starting state of the check boxes. Every text edit or
 * check-box change calls search(). That method records the current term, hides the result views
 * and starts the adapter's filter. A SearchFilterListener then shows either the list or the
 * no-results text, and only when its term still matches the current one. Tapping a result hands
 * the chosen colour id or product code to Extras.
 */
package com.norsazo.cooper.search;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsazo.colour.Colour;
import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.BaseActivity;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.base.Extras;
import com.norsazo.product.Product;
import com.norsazo.product.ProductRepository;
import com.squareup.otto.Bus;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SearchActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemClickListener, TextWatcher {

    /**
     * Holds the ordinal of a SourceScreen, not its name, so reordering the enum constants changes
     * how existing intents are read.
     */
    private static final String SOURCE_SCREEN_EXTRA = "com.norsazo.cooper.SOURCE_SCREEN";

    @Inject
    ColourDataRepository colourRepo;
    @Inject
    ProductRepository productRepo;
    @Inject
    DataLocalization dataLocalization;
    @Inject
    Bus bus;
    @Inject
    SearchDataSource searchDataSource;
    @Inject
    @Named("SearchableProductAttributes")
    List<Product.Attribute> searchableProductAttributes;

    private SearchResultsAdapter adapter;
    private ProgressBar progressBar;
    private RelativeLayout stickyListWrapper;
    private EditText searchBox;
    private CheckBox productsCheckBox;
    private CheckBox coloursCheckBox;
    private TextView noResultsText;

    /**
     * The term given to the most recent filter request. Listeners compare their own term against
     * it to drop stale results.
     */
    private String searchTerm = "";

    public static enum SourceScreen { VISUALIZER, OTHER }

    /**
     * A large screen always gets sensor landscape. Otherwise, an intent extra equal to
     * VISUALIZER's ordinal allows any sensor orientation. A missing extra reads as -1, matches
     * nothing and falls through to portrait.
     */
    @Override
    public int getPreferredOrientation() {

        Bundle extras = getIntent().getExtras();

        boolean largeLandscape = getResources().getBoolean(R.bool.large_screen);

        if (largeLandscape) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }
        else if ((extras != null) && (extras.getInt(SOURCE_SCREEN_EXTRA, -1) == SourceScreen.VISUALIZER.ordinal())) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        }

        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public static Intent createIntent(Context context, SourceScreen sourceScreen) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(SOURCE_SCREEN_EXTRA, sourceScreen.ordinal());
        return intent;
    }

    @Override
    public String getAnalyticsName() {
        return "Search";
    }

    @Override
    public boolean isModalWorkflow() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        searchBox = viewById(R.id.editText_search);
        searchBox.addTextChangedListener(this);

        TextView.OnEditorActionListener editorActionListener =
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
                        }
                        return true;
                    }
                };
        searchBox.setOnEditorActionListener(editorActionListener);


        View searchControls = viewById(R.id.checkbox_container);
        coloursCheckBox = viewById(R.id.checkBox_search_colours);
        productsCheckBox = viewById(R.id.checkBox_search_products);
        Bundle extras = getIntent().getExtras();

        // With no colours, the screen is forced to products only and the toggles are hidden,
        // whatever the source screen is.
        if (colourRepo.isEmpty()) {
            coloursCheckBox.setChecked(false);
            productsCheckBox.setChecked(true);
            searchControls.setVisibility(View.GONE);
            searchBox.setHint(R.string.hint_search_no_colour);
        }
        else if (extras != null) {
            // A missing extra defaults to ordinal 0, which is VISUALIZER as the enum is declared.
            // An ordinal outside the enum range throws ArrayIndexOutOfBoundsException. When extras
            // is null, the check boxes keep their layout defaults.
            SourceScreen src = SourceScreen.values()[extras.getInt(SOURCE_SCREEN_EXTRA, 0)];

            switch (src) {
                case VISUALIZER:
                    searchBox.setHint(R.string.hint_search_colours_only);
                    coloursCheckBox.setChecked(true);
                    productsCheckBox.setChecked(false);
                    searchControls.setVisibility(View.GONE);
                    break;

                case OTHER:
                    coloursCheckBox.setChecked(true);
                    productsCheckBox.setChecked(true);
                    break;
            }
        }

        progressBar = viewById(R.id.progressBar);
        stickyListWrapper = viewById(R.id.listwrapper);

        StickyListHeadersListView stickyListView = viewById(R.id.list);
        // The adapter has to exist before the check-box listeners are attached, because those
        // listeners call search(), and search() uses it.
        adapter = new SearchResultsAdapter(this, searchDataSource, dataLocalization, searchableProductAttributes);
        stickyListView.setAdapter(adapter);
        stickyListView.setOnItemClickListener(this);

        noResultsText = viewById(R.id.text_no_results);

        // The listeners are attached only after the checked states above are set, so the setup
        // does not fire analytics events or a search.
        coloursCheckBox.setOnCheckedChangeListener(this);
        productsCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bus registration is paired with the unregister call in onPause, so the activity is
        // registered only while it is in the foreground.
        bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {

        boolean ret = super.onPrepareOptionsMenu(menu);

        // The search menu item is hidden on this screen. Returning true makes sure the menu is
        // shown whenever that item exists.
        MenuItem item = menu.findItem(R.id.menu_search);
        if (item != null) {
            item.setVisible(false);
            ret = true;
        }

        return ret;
    }

    /**
     * Filter runs the query off the UI thread and reports back later. This listener keeps the term
     * it was created for, so a result that arrives late can be told apart from the current one.
     */
    private class SearchFilterListener implements Filter.FilterListener {

        private String filterTerm;

        public SearchFilterListener(String filterTerm) {
            this.filterTerm = filterTerm;
        }

        /**
         * For example, if the user types "re" and then "red", and the "re" filter finishes
         * afterwards, its count is ignored. Otherwise the views would flash the results for "re".
         */
        @Override
        public void onFilterComplete(int i) {
            // Ignore results for a term that is no longer the current one
            if (filterTerm.equals(searchTerm)) {
                progressBar.setVisibility(View.GONE);
                // The parameter is the number of filtered results. Zero shows the no-results text
                // in place of the list.
                if (i > 0) {
                    stickyListWrapper.setVisibility(View.VISIBLE);
                }
                else {
                    noResultsText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void search() {

        searchTerm = searchBox.getText().toString();

        // All three result views are hidden first, so the listener that completes can switch
        // exactly one of them back on.
        stickyListWrapper.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        noResultsText.setVisibility(View.GONE);

        // The include flags are pushed to the adapter before filtering, so the filter reads the
        // current check-box state.
        adapter.setIncludeColours(coloursCheckBox.isChecked());
        adapter.setIncludeProducts(productsCheckBox.isChecked());

        adapter.getFilter().filter(searchTerm, new SearchFilterListener(searchTerm));

        // An empty term still runs the filter but shows no spinner and logs no analytics event.
        // Its listener still reveals the list or the no-results text.
        if (searchTerm.length() > 0) {
            getAnalytics().trackEvent(Analytics.EventCategory.BUTTON, "SearchTextChanged", searchTerm);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == coloursCheckBox) {
            getAnalytics().trackEvent(Analytics.EventCategory.BUTTON, "SearchColoursCheckboxChanged",
                    isChecked ? "selected" : "deselected");
        }
        else if (buttonView == productsCheckBox) {
            getAnalytics().trackEvent(Analytics.EventCategory.BUTTON, "SearchProductsCheckboxChanged",
                    isChecked ? "selected" : "deselected");
        }

        // Either check box changing reruns the search with the current text and the new include
        // flags.
        search();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        SearchResultsItem item = adapter.getItem(position);

        // The two type checks are independent. An item that matches neither type is ignored and
        // the activity stays open.
        if (item instanceof SearchResultsAdapter.ColourSearchResultsItem) {
            Colour colour = ((SearchResultsAdapter.ColourSearchResultsItem)item).getColour();
            getAnalytics().trackEvent(Analytics.EventCategory.VIEW_ITEM, "ColourFromSearch", Analytics.getLabelForColour(colour));
            Extras.finishWithResultFromColourId(this, colour.getId());
        }

        if (item instanceof SearchResultsAdapter.ProductSearchResultsItem) {
            Product product = ((SearchResultsAdapter.ProductSearchResultsItem)item).getProduct();
            getAnalytics().trackEvent(Analytics.EventCategory.VIEW_ITEM, "ProductFromSearch", Analytics.getLabelForProduct(product, Colour.NONE));
            Extras.finishWithResultFromProductCode(this, product.getProductCode());
        }
    }

    /**
     * Only afterTextChanged reacts to edits. These two TextWatcher callbacks are required by the
     * interface but do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every edit, so each keystroke starts a new filter request.
        search();
    }
}
