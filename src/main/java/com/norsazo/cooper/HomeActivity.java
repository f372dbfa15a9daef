/*
 * Builds a navigation drawer from the section keys in R.array.globalTabOrder and shows each
 * section's root fragment in R.id.main_frame, with deeper screens pushed on the fragment back
 * stack above it. Fragments steer navigation through the CooperFragmentListener callbacks, and a
 * back stack listener keeps the title in step with whatever fragment is on top. The event bus is
 * registered only between onResume and onPause, so fragments posted on it open here only while the
 * screen is in front. Only on a first creation is the first section shown and the rating prompt
 * and promotional dialog set up; search results come back through onActivityResult and open a
 * colour or product detail.
 */
package com.norsazo.cooper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.cooper.base.BaseActivity;
import com.norsazo.cooper.base.CooperFragment;
import com.norsazo.cooper.base.CooperFragmentListener;
import com.norsazo.cooper.base.Extras;
import com.norsazo.cooper.colour.ColourDetailFragment;
import com.norsazo.cooper.colour.chooser.ChooseColourFragment;
import com.norsazo.cooper.commerce.specialoffers.SpecialOffersFragment;
import com.norsazo.cooper.connect.ConnectFragment;
import com.norsazo.cooper.connect.SocialEngagement;
import com.norsazo.cooper.infrastructure.PromotionalDialog;
import com.norsazo.cooper.news.NewsGridFragment;
import com.norsazo.cooper.product.ProductDetailsFragment;
import com.norsazo.cooper.product.ProductsFragment;
import com.norsazo.cooper.project.ChooseProjectFragment;
import com.norsazo.cooper.project.ProjectPicking;
import com.norsazo.cooper.rate.RateAppPrompt;
import com.norsazo.cooper.rate.RateAppPromptDialogFragment;
import com.norsazo.cooper.scrapbook.ScrapbookListFragment;
import com.norsazo.cooper.stockist.FindStockistFragment;
import com.norsazo.cooper.video.VideoListFragment;
import com.norsazo.cooper.visualizer.VisualizerHomeFragment;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

/**
 * The home screen: a navigation drawer with one row per section of R.array.globalTabOrder, and the
 * frame in which each section's fragments are shown.
 */
public class HomeActivity extends BaseActivity implements CooperFragmentListener,
        RateAppPromptDialogFragment.RateAppPromptDialogListener, ProjectPicking.ProjectPickingListener {

    /**
     * A section of the app: its key in R.array.globalTabOrder, its title, icon and colour.
     */
    enum Section {
        /**
         * Each constant holds the resource ids of its drawer title, icon and row background
         * colour.
         */
        COLOURS(R.string.title_tab_colours, R.drawable.ic_tab_colours, R.color.navigation_bg_colours),
        VISUALIZER(R.string.title_tab_visualizer, R.drawable.ic_tab_visualizer, R.color.navigation_bg_visualiser),
        PRODUCTS(R.string.title_tab_products, R.drawable.ic_tab_products, R.color.navigation_bg_products),
        PROJECTS(R.string.title_tab_projects, R.drawable.ic_tab_projects, R.color.navigation_bg_projects),
        STOCKISTS(R.string.title_tab_stockists, R.drawable.ic_tab_stockists, R.color.navigation_bg_stockists),
        SCRAPBOOK(R.string.title_tab_scrapbook, R.drawable.ic_tab_scrapbook, R.color.navigation_bg_scrapbook),
        SPECIAL_OFFERS(R.string.title_tab_special_offers, R.drawable.ic_tab_special_offers, R.color.navigation_bg_special_offers),
        NEWS(R.string.title_tab_news, R.drawable.ic_tab_news, R.color.navigation_bg_news),
        VIDEOS(R.string.title_tab_videos, R.drawable.ic_tab_videos, R.color.navigation_bg_videos),
        CONNECT(R.string.title_tab_connect, R.drawable.ic_tab_connect, R.color.navigation_bg_connect);

        final int title;
        final int icon;
        final int colour;

        Section(int title, int icon, int colour) {
            this.title = title;
            this.icon = icon;
            this.colour = colour;
        }

        /**
         * Builds a new fragment on every call; any constant without its own case falls to the
         * default, so a newly added section opens ConnectFragment until it is given a case here.
         */
        Fragment createRootFragment() {
            switch (this) {
                case COLOURS: return new ChooseColourFragment();
                case VISUALIZER: return new VisualizerHomeFragment();
                case PRODUCTS: return new ProductsFragment();
                case PROJECTS: return new ChooseProjectFragment();
                case STOCKISTS: return FindStockistFragment.newInstance();
                case SCRAPBOOK: return new ScrapbookListFragment();
                case SPECIAL_OFFERS: return new SpecialOffersFragment();
                case NEWS: return new NewsGridFragment();
                case VIDEOS: return new VideoListFragment();
                default: return new ConnectFragment();
            }
        }
    }

    /**
     * Thresholds handed to RateAppPrompt on a first creation only; what it does with them is left
     * to that class.
     */
    private static final long MIN_LAUNCHES_UNTIL_RATING_PROMPT = 5;
    private static final long MIN_DAYS_UNTIL_RATING_PROMPT = 3;

    @Inject SocialEngagement socialEngagement;
    @Inject Bus bus;

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ListView navigationList;
    private RateAppPrompt rateAppPrompt;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        drawerLayout = viewById(R.id.drawer_layout);
        navigationList = viewById(R.id.navigation_list);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer,
                R.string.hint_open_drawer, R.string.hint_close_drawer);
        drawerLayout.addDrawerListener(drawerToggle);
        // Fires after every push and pop, including those made by the back button, so the title
        // follows the fragment that ends up on top.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override public void onBackStackChanged() {
                refreshTitle();
            }
        });

        // The array's order sets the drawer order, and its first key is the section shown on a
        // first start; an empty array would make sections[0] throw there.
        String[] keys = getResources().getStringArray(R.array.globalTabOrder);
        final Section[] sections = new Section[keys.length];
        for (int i = 0; i < keys.length; i++) {
            // valueOf matches the constant name exactly, case included, so a key with no matching
            // constant throws IllegalArgumentException and onCreate fails.
            sections[i] = Section.valueOf(keys[i]);
        }
        navigationList.setAdapter(new ArrayAdapter<Section>(this, R.layout.list_navigation_item, sections) {
            @Override public View getView(int position, View convertView, ViewGroup parent) {
                // The cast holds only while list_navigation_item's root view is a TextView; the
                // text set below replaces the constant name that ArrayAdapter would show by
                // default.
                TextView row = (TextView) super.getView(position, convertView, parent);
                Section section = getItem(position);
                row.setText(section.title);
                row.setCompoundDrawablesWithIntrinsicBounds(section.icon, 0, 0, 0);
                row.setBackgroundResource(section.colour);
                return row;
            }
        });
        navigationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same array the adapter was built from, so row and section
                // always agree.
                showSection(sections[position]);
                drawerLayout.closeDrawer(navigationList);
            }
        });

        // savedInstanceState is null only on a first creation; after a recreation the restored
        // fragments stay as they are and rateAppPrompt stays null, which onClick allows for.
        if (savedInstanceState == null) {
            showSection(sections[0]);
            rateAppPrompt = new RateAppPrompt(this, socialEngagement);
            rateAppPrompt.setMinLaunchesUntilPrompt(MIN_LAUNCHES_UNTIL_RATING_PROMPT);
            rateAppPrompt.setMinDaysUntilPrompt(MIN_DAYS_UNTIL_RATING_PROMPT);
            rateAppPrompt.setDebug(getResources().getBoolean(R.bool.alwaysShowRatingPrompt));
            rateAppPrompt.init();
            if (PromotionalDialog.shouldDisplay(this)) {
                PromotionalDialog.display(this, getAnalytics());
            }
        }
    }

    @Override protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Run after the restore so the drawer indicator matches the drawer's restored open or
        // closed state.
        drawerToggle.syncState();
    }

    /**
     * The home button opens and closes the drawer instead of finishing the home screen.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override protected void onResume() {
        super.onResume();
        // Registration and unregistration must stay paired with onPause; the bus rejects
        // registering the same object twice.
        bus.register(this);
    }

    @Override protected void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    /**
     * A saved item tapped in SavedItemsActivity (SelectedSaveableFragment) opens here.
     */
    @Subscribe public void onFragmentForSaveable(Fragment fragment) {
        transitionToFragment(fragment);
    }

    /**
     * Shows the root fragment of the section, with an empty back stack under it.
     */
    void showSection(Section section) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Passing null with POP_BACK_STACK_INCLUSIVE pops every entry, so screens pushed in the
        // previous section are dropped; the replace below is not added to the back stack, so back
        // from a root fragment leaves the screen.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().replace(R.id.main_frame, section.createRootFragment()).commit();
        // Runs the replace now so refreshTitle finds the new fragment; the back stack listener
        // does not fire for this unstacked replace, hence the explicit refreshTitle call.
        fragmentManager.executePendingTransactions();
        refreshTitle();
    }

    @Override public void transitionToFragment(Fragment fragment) {
        // Added to the back stack so back, or onFragmentFinished, returns to the previous
        // fragment; the title is then updated by the back stack listener.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_frame, fragment)
                .addToBackStack(null)
                .commit();
        // Makes the new fragment current before this returns, so a caller looking it up in the
        // frame finds it.
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override public void onFragmentFinished() {
        getSupportFragmentManager().popBackStackImmediate();
    }

    @Override public void onSearch() {
        startSearch();
    }

    @Override public void refreshTitle() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_frame);
        // A fragment that is not a CooperFragment, or has no title, leaves the previous title
        // showing.
        if (fragment instanceof CooperFragment && ((CooperFragment) fragment).getTitle() != null) {
            setTitle(((CooperFragment) fragment).getTitle());
        }
    }

    /**
     * A search result opens the colour or the product that was picked.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SEARCH || resultCode != RESULT_OK || data == null) {
            return;
        }
        // When both extras are present the colour wins; the default 0 is never used, since
        // hasExtra is checked first.
        if (data.hasExtra(Extras.COLOUR_ID)) {
            transitionToFragment(ColourDetailFragment.newInstance(data.getIntExtra(Extras.COLOUR_ID, 0)));
        } else if (data.hasExtra(Extras.PRODUCT_CODE)) {
            transitionToFragment(ProductDetailsFragment.newInstance(data.getStringExtra(Extras.PRODUCT_CODE)));
        }
    }

    /**
     * The project picked by a fragment goes back to the fragment that asked for it.
     */
    @Override public void onFragmentFinishedWithProjectId(int requestCode, int resultCode, long projectId) {
        // The pop comes first so that the fragment which asked for a project is back on top;
        // otherwise findFragmentById would return the picker itself.
        onFragmentFinished();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_frame);
        if (fragment instanceof ProjectPicking.ProjectPickingReceiver) {
            ((ProjectPicking.ProjectPickingReceiver) fragment).receivedPickedProjectId(requestCode, resultCode, projectId);
        }
    }

    @Override public void onClick(DialogFragment dialog, RateAppPromptDialogFragment.SelectedOption option) {
        // Created on demand because a prompt dialog can outlive a recreation, after which onCreate
        // leaves rateAppPrompt null; init is not called on this path.
        if (rateAppPrompt == null) {
            rateAppPrompt = new RateAppPrompt(this, socialEngagement);
        }
        rateAppPrompt.onClick(dialog, option);
    }

    @Override public String getAnalyticsName() {
        return "Home";
    }
}
