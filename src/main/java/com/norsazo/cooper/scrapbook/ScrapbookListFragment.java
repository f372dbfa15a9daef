/*
 * Shows the scrapbook account's saved colours and products in a sticky-header list, or a log-in
 * prompt when no credentials are stored. Its injected fields are filled by
 * ScrapbookListFragment$$InjectAdapter, which sets the five dependencies and then runs
 * ProgressFragment's member injection. A LogInFragment child reports success through
 * onLogInSuccess, and log-out finishes in startLogOut; both lead to updateViewsForLoggedInState,
 * which switches the visible panel and, when logged in, calls renewAdapter. renewAdapter loads
 * items asynchronously and builds a new ScrapbookListAdapter whose row listener sends log-out,
 * save toggles and visualize requests back to this fragment. A tap on a list row opens a colour or
 * product detail screen through showItemDetails.
 */
package com.norsazo.cooper.scrapbook;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.norsazo.colour.Colour;
import com.norsazo.cooper.ErrorEvent;
import com.norsazo.cooper.R;
import com.norsazo.cooper.account.AccountController;
import com.norsazo.cooper.account.AccountControllerFactory;
import com.norsazo.cooper.account.AccountType;
import com.norsazo.cooper.account.LogInFragment;
import com.norsazo.cooper.account.ProgressFragment;
import com.norsazo.cooper.account.errors.UserDisplayableError;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.colour.ColourDetailFragment;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.norsazo.cooper.product.ProductDetailsFragment;
import com.norsazo.cooper.visualizer.LaunchInfo;
import com.norsazo.cooper.visualizer.LaunchingActivity;
import com.norsazo.saveditems.Saveable;
import com.google.common.collect.Lists;
import com.squareup.otto.Bus;

import java.util.List;

import javax.inject.Inject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Show list of user's Project Scrapbooks
 */
public class ScrapbookListFragment extends ProgressFragment implements LogInFragment.LogInFragmentListener {
    /**
     * Request code given to the log-in child together with this fragment as its target.
     */
    private static final int LOG_IN_REQUEST = 2345;


    /**
     * Package-private rather than private so the generated inject adapter in the same package can
     * assign these fields directly.
     */
    @Inject
    DataLocalization dataLocalization;
    @Inject
    AccountControllerFactory accountControllerFactory;
    @Inject
    ScrapbookDataController scrapbookDataController;
    @Inject
    SavedItemsRepository savedItemsRepository;
    @Inject
    Bus bus;

    private StickyListHeadersListView listView;
    /**
     * Stays null until the first renewAdapter load finishes, and is replaced on every later load.
     */
    private ScrapbookListAdapter adapter;

    /**
     * Asks the factory again on each call; callers never keep the controller.
     */
    private AccountController getAccountController() {
        return accountControllerFactory.getAccountControllerWithType(AccountType.SCRAPBOOK);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_scrapbook_list, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentManager fragmentManager = getChildFragmentManager();
        // The log-in prompt is added only once; after a configuration change the restored child is
        // reused instead of being stacked.
        if (fragmentManager.findFragmentById(R.id.not_logged_in_view) == null) {
            LogInFragment logInFragment = LogInFragment.newInstance(AccountType.SCRAPBOOK);
            logInFragment.setTargetFragment(this, LOG_IN_REQUEST);
            fragmentManager
                    .beginTransaction()
                    .add(R.id.not_logged_in_view, logInFragment)
                    .commit();
        }

        listView = (StickyListHeadersListView) view.findViewById(R.id.list_view);
        // The adapter is read when the tap happens, not when the listener is registered, so it
        // sees whichever adapter the latest load installed.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showItemDetails(adapter.getItem(position));
            }
        });
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_scrapbook_list);
    }

    @Override
    public String getAnalyticsName() {
        return "ScrapbookList";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows read the saved state from savedItemsRepository in each getView, so a redraw brings
        // the save icons up to date with changes made on other screens; there is nothing to redraw
        // before the first load.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Progress is shown before the request and hidden in the callback, on both the success path
     * and the error path.
     */
    private void renewAdapter() {
        showProgress(getString(R.string.santamaria_scrapbook_loading));

        scrapbookDataController.retrieveScrapbookItems(new ScrapbookDataController.ScrapbookItemHandler() {
            @Override
            public void onFinish(List<ScrapbookDataController.ScrapbookItem> items,
                    @Nullable UserDisplayableError error) {
                hideProgress();

                if (error != null) {
                    // On error the returned list is ignored and an empty one is used, so the list
                    // is cleared rather than left showing stale rows, and the adapter always gets
                    // a non-null list.
                    items = Lists.newArrayList();
                    bus.post(new ErrorEvent(getActivity(), error.getLocalisedErrorDescription(getResources())));
                }

                // Each load builds a new adapter instead of updating the old one, and the listener
                // here is the only route by which row buttons reach this fragment.
                adapter = new ScrapbookListAdapter(getActivity(), dataLocalization, items, savedItemsRepository,
                        new ScrapbookListItem.ScrapbookListItemListener() {
                            @Override
                            public void onLogOut() {
                                startLogOut();
                            }

                            @Override
                            public void onSaveItem(Saveable saveable, View sharedElement) {
                                saveSaveable(saveable, sharedElement);
                            }

                            @Override
                            public void onVisualize(Colour colour) {
                                // The visualizer chooser is started with a one-element list
                                // holding just this colour's id.
                                LaunchInfo chosenInfo = LaunchInfo
                                        .newChooserInstance(Lists.newArrayList(colour.getId()));
                                LaunchingActivity.launchVisualizer(getActivity(), chosenInfo);
                            }
                        });
                listView.setAdapter(adapter);
            }
        });
    }

    @Override
    public void onLogInSuccess() {
        updateViewsForLoggedInState();
    }

    private void startLogOut() {
        showProgress(getString(R.string.log_out_progress_message));
        // After the controller finishes it re-checks the stored credentials; if they are gone, the
        // log-in prompt comes back.
        getAccountController().logOut(new AccountController.LogOutHandler() {
            @Override
            public void onFinish() {
                getAnalytics().trackEvent(Analytics.EventCategory.ACCOUNT, "LogOutSuccess", null);
                hideProgress();
                updateViewsForLoggedInState();
            }
        });
    }


    private void saveSaveable(final Saveable saveable, View sharedElement) {
        // toggleSaveable saves or removes the item. Only the matching callback fires, and it logs
        // an event named for the item's type; a Saveable that is neither Colour nor
        // ProductWithColour is toggled without any analytics event.
        savedItemsRepository.toggleSaveable(saveable, new AnimatedSaveCallback(sharedElement) {
            @Override
            public void onRemoved() {
                if (saveable instanceof Colour) {
                    getAnalytics()
                            .trackEvent(Analytics.EventCategory.SAVED_ITEM, "RemoveColour", Analytics.getLabelForColour((Colour) saveable));
                } else if (saveable instanceof SavedItemsRepository.ProductWithColour) {
                    getAnalytics()
                            .trackEvent(Analytics.EventCategory.SAVED_ITEM, "RemoveProduct", Analytics.getLabelForProduct((SavedItemsRepository.ProductWithColour) saveable));
                }
            }

            @Override
            public void onSaved() {
                if (saveable instanceof Colour) {
                    getAnalytics().trackEvent(Analytics.EventCategory.SAVED_ITEM, "SaveColour", Analytics.getLabelForColour((Colour) saveable));
                } else if (saveable instanceof SavedItemsRepository.ProductWithColour) {
                    getAnalytics().trackEvent(Analytics.EventCategory.SAVED_ITEM, "SaveProduct", Analytics.getLabelForProduct((SavedItemsRepository.ProductWithColour) saveable));
                }
            }
        });
    }

    /**
     * Only colour and product rows open a detail screen; any other row, such as the log-out row,
     * leaves fragment null and nothing happens.
     */
    private void showItemDetails(ScrapbookListItem listItem) {
        BaseFragment fragment = null;

        if (listItem instanceof ScrapbookListItemColour) {
            Colour colour = ((ScrapbookListItemColour) listItem).getColour();
            getAnalytics()
                    .trackEvent(Analytics.EventCategory.VIEW_ITEM, "ColourFromScrapbook", Analytics.getLabelForColour(colour));

            fragment = ColourDetailFragment.newInstance(colour.getId());

        } else if (listItem instanceof ScrapbookListItemProduct) {
            ScrapbookDataController.ScrapbookItem scrapbookItem = ((ScrapbookListItemProduct) listItem)
                    .getScrapbookItem();

            getAnalytics()
                    .trackEvent(Analytics.EventCategory.VIEW_ITEM, "ProductFromScrapbook", Analytics.getLabelForProduct(scrapbookItem.product, scrapbookItem.colour));

            // The product screen is given both the product code and the chosen colour id, so it
            // opens on the same pairing that was saved.
            fragment = ProductDetailsFragment.newInstance(scrapbookItem.product.getProductCode(),
                    scrapbookItem.colour.getId());
        }

        if (fragment != null) {
            listener.transitionToFragment(fragment);
        }

    }

    private void updateViewsForLoggedInState() {
        // Log-in and log-out callbacks can arrive after the view has been destroyed; in that case
        // this does nothing.
        if (getView() != null) {
            View loggedInView = getView().findViewById(R.id.logged_in_view);
            FrameLayout logInPromptView = (FrameLayout) getView().findViewById(R.id.not_logged_in_view);
            final AccountController accountController = getAccountController();

            // A reload runs every time stored credentials are found, so each log-in fetches a
            // fresh list.
            if (accountController.hasStoredCredentials()) {
                loggedInView.setVisibility(View.VISIBLE);
                logInPromptView.setVisibility(View.GONE);

                renewAdapter();
            } else {
                loggedInView.setVisibility(View.GONE);
                logInPromptView.setVisibility(View.VISIBLE);
            }
        }
    }
}
