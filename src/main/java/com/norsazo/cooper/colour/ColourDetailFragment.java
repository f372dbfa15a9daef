/*
 * Shows one paint colour in detail and offers actions on it: save, share, open in the visualizer,
 * order testers, show the colour-accuracy warning, and see related products and colour schemes.
 * newInstance stores a colour id in the arguments, and onCreate turns it into the colour field
 * that every later step reads. Because onCreate reads colourRepository, the injected fields must
 * already be set when it runs. onViewCreated wires the buttons, hides what the colour or
 * configuration doesn't support, embeds product and scheme lists on large screens and records the
 * colour as recent. onResume and saveColour keep the save button in step with the saved-items
 * repository.
 */
package com.norsazo.cooper.colour;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norsazo.colour.Colour;
import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.InterfaceStyle;
import com.norsazo.cooper.R;
import com.norsazo.cooper.animation.ViewAnimator;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.infrastructure.ColourReproductionWarning;
import com.norsazo.cooper.infrastructure.SharingService;
import com.norsazo.cooper.infrastructure.TypefaceRepository;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.norsazo.cooper.ordertesters.OrderTestersActivity;
import com.norsazo.cooper.ordertesters.ShoppingBasket;
import com.norsazo.cooper.product.ProductListForColourFragment;
import com.norsazo.cooper.product.ProductListFragment;
import com.norsazo.cooper.views.CooperActionButton;
import com.norsazo.cooper.views.PaintColourView;
import com.norsazo.cooper.visualizer.CompatibilityManager;
import com.norsazo.cooper.visualizer.LaunchInfo;
import com.norsazo.cooper.visualizer.LaunchingActivity;
import com.norsazo.product.ProductRepository;
import com.google.common.collect.Lists;

import java.util.List;

import javax.inject.Inject;

public class ColourDetailFragment extends BaseFragment
{
    @Inject
    SavedItemsRepository savedItemsRepository;
    @Inject
    ShoppingBasket shoppingBasket;
    @Inject
    ColourReproductionWarning reproductionWarning;
    @Inject
    TypefaceRepository typefaceRepository;
    @Inject
    SharingService sharingService;
    @Inject
    DataLocalization dataLocalization;
    @Inject
    ColourDataRepository colourRepository;
    @Inject
    ProductRepository productRepository;
    @Inject
    CompatibilityManager compatibilityManager;
    @Inject
    InterfaceStyle interfaceStyle;

    /**
     * Stays Colour.NONE when the fragment was created without arguments. Every method below reads
     * this field.
     */
    private Colour colour = Colour.NONE;
    /**
     * Set in assembleInterfaceFromView. The order animation starts from this on-screen chip, and
     * the save callback is built around it.
     */
    private PaintColourView paintColourView;

    @Override
    public String getTitle()
    {
        // Needs both the injected localization and the colour resolved in onCreate; before
        // onCreate it names Colour.NONE.
        return dataLocalization.getLocalizedColourName(colour);
    }

    @Override
    public String getAnalyticsName()
    {
        return "ColourDetail";
    }

    /**
     * onCreate reads the colour id back under this same key, so the two keys must stay identical.
     */
    public static ColourDetailFragment newInstance(int colourId)
    {
        final ColourDetailFragment result = new ColourDetailFragment();

        final Bundle args = new Bundle();
        args.putInt("com.norsazo.cooper.COLOUR_ID", colourId);
        result.setArguments(args);

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        final Bundle args = getArguments();
        if (args != null)
        {
            // A missing id becomes -1 and is still passed to the repository. What the repository
            // returns for an unknown id decides which colour is shown.
            final int colourId = args.getInt("com.norsazo.cooper.COLOUR_ID", -1);
            colour = colourRepository.getColourWithId(colourId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_colour_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        assembleInterfaceFromView(view);
        hideColourSchemesIfUnavailable(view);
        hideProductsIfUnavailable(view);
        final boolean hideVisualizerButton = hideVisualizerButtonIfUnavailable(view);
        final boolean hideOrderTestersButton = hideOrderTestersButtonIfUnavailable(view);
        // True when the launch button, the order button or both are gone; any of these cases leads
        // to the widened layout below.
        final boolean displayOnlyTwoActionButtons = hideVisualizerButton || hideOrderTestersButton;

        if (getResources().getBoolean(R.bool.large_screen))
        {
            // The child fragment manager keeps child fragments across view recreation. A list is
            // only added when its frame is empty, so a second copy is never stacked on top.
            if (getChildFragmentManager().findFragmentById(R.id.colour_schemes_frame) == null)
            {
                final ColourSchemesListFragment fragment = ColourSchemesListFragment.newInstance(colour, getString(R.string.subtitle_colour_details_colour_schemes));
                getChildFragmentManager().beginTransaction().add(R.id.colour_schemes_frame, fragment).commit();
            }

            if (getChildFragmentManager().findFragmentById(R.id.product_list_frame) == null)
            {
                final ProductListFragment fragment = ProductListFragment.newInstance(colour, getString(R.string.subtitle_colour_details_products));
                getChildFragmentManager().beginTransaction().add(R.id.product_list_frame, fragment).commit();
            }

            if (displayOnlyTwoActionButtons)
            {
                // The save button's params object is reused for all four buttons, so they end up
                // sharing one width. For example, a width of 90 becomes (int) (90 × 1.333) = (int)
                // 119.97 = 119.
                final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.findViewById(R.id.save_button).getLayoutParams();
                layoutParams.width = (int) (layoutParams.width * 1.333);
                view.findViewById(R.id.save_button).setLayoutParams(layoutParams);
                view.findViewById(R.id.share_button).setLayoutParams(layoutParams);
                view.findViewById(R.id.launch_button).setLayoutParams(layoutParams);
                view.findViewById(R.id.order_button).setLayoutParams(layoutParams);
            }
        }

        // Runs on every view creation, including a return from the back stack, so revisiting the
        // colour records it again.
        savedItemsRepository.saveRecentColour(colour);
    }

    /**
     * Finds the chip and action buttons in the inflated layout and attaches click handlers. The
     * products and schemes buttons are only wired on small screens, because on large screens the
     * lists are embedded instead.
     */
    private void assembleInterfaceFromView(View view)
    {
        paintColourView = (PaintColourView) view.findViewById(R.id.paint_colour_view);

        paintColourView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleFullScreen();
            }
        });

        view.findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveColour();
            }
        });

        view.findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                shareColour();
            }
        });

        view.findViewById(R.id.launch_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The visualizer is launched with a one-element list holding this colour's id.
                final LaunchInfo launchInfo = LaunchInfo.newChooserInstance(Lists.newArrayList(colour.getId()));
                LaunchingActivity.launchVisualizer(getActivity(), launchInfo);
            }
        });

        view.findViewById(R.id.order_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                orderColour();
            }
        });

        final Button dataButton = (Button) view.findViewById(R.id.colour_accuracy_button);
        dataButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                displayColourAccuracy();
            }
        });
        dataButton.setTypeface(typefaceRepository.getTypefaceForTitle(TypefaceRepository.TypefaceVariant.NORMAL));

        if (!getResources().getBoolean(R.bool.large_screen))
        {
            view.findViewById(R.id.find_products_button).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    findProducts();
                }
            });

            view.findViewById(R.id.find_colour_schemes_button).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    findColourSchemes();
                }
            });
        }

        // The chip is painted last, using the colour resolved in onCreate.
        paintColourView.setColour(dataLocalization, colour);
    }

    /**
     * Returns true when the button was hidden. The visualizer counts as available only when the
     * globalTabOrder string array contains the exact entry VISUALIZER.
     */
    private boolean hideVisualizerButtonIfUnavailable(View view)
    {
        final List<String> tabs = Lists.newArrayList(getResources().getStringArray(R.array.globalTabOrder));
        final boolean isEnabled = tabs.contains("VISUALIZER");

        if (!isEnabled)
        {
            view.findViewById(R.id.launch_button).setVisibility(View.GONE);
        }

        return !isEnabled;
    }

    /**
     * Returns true when the button was hidden. Only the two abilities listed here keep the order
     * button, and these are the same two that orderColour acts on; any other value hides it.
     */
    private boolean hideOrderTestersButtonIfUnavailable(View view)
    {
        switch (OrderTestersActivity.getTesterOrderingAbility(getActivity(), colour))
        {
            case COLOUR_SPECIFIC_WEBSITE:
            case LOCAL_ORDER_PREPARATION:
                return false;

            default:
                view.findViewById(R.id.order_button).setVisibility(View.GONE);
                return true;
        }
    }

    /**
     * A colour with no schemes loses the embedded schemes frame on large screens, or the find
     * button on small ones.
     */
    private void hideColourSchemesIfUnavailable(View view)
    {
        if (colourRepository.getSchemesForColourId(colour.getId()).isEmpty())
        {
            if (getResources().getBoolean(R.bool.large_screen))
            {
                view.findViewById(R.id.colour_schemes_frame).setVisibility(View.GONE);
            }
            else
            {
                view.findViewById(R.id.find_colour_schemes_button).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same rule as the schemes check, but keyed on whether the colour has any categorised product
     * codes.
     */
    private void hideProductsIfUnavailable(View view)
    {
        if (productRepository.getCategorisedProductCodesForColour(colour).isEmpty())
        {
            if (getResources().getBoolean(R.bool.large_screen))
            {
                view.findViewById(R.id.product_list_frame).setVisibility(View.GONE);
            }
            else
            {
                view.findViewById(R.id.find_products_button).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The activity is attached by this point. Whether a warning actually appears is decided
        // inside displayWarningIfNeeded.
        reproductionWarning.displayWarningIfNeeded(getActivity());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The button shows the repository's current state each time the fragment returns to the
        // foreground.
        updateSavedIcon();
    }

    /**
     * Uses getView, so it must only run while the view exists, as it does from onResume and from a
     * save click.
     */
    private void updateSavedIcon()
    {
        final CooperActionButton actionButton = (CooperActionButton) getView().findViewById(R.id.save_button);
        if (savedItemsRepository.isItemSaved(colour))
        {
            actionButton.setIconDrawable(getResources().getDrawable(R.drawable.ic_saveable_saveditems_saved));
            actionButton.setTitle(getString(R.string.action_button_title_saved_colour));
        }
        else
        {
            actionButton.setIconDrawable(getResources().getDrawable(R.drawable.ic_saveable_saveditems_normal));
            actionButton.setTitle(getString(R.string.action_button_title_save_colour));
        }
    }

    private void findProducts()
    {
        // Passes a null second argument, unlike the subtitle given to the embedded product list on
        // large screens.
        final ProductListForColourFragment fragment = ProductListForColourFragment.newInstance(colour, null);
        // listener comes from BaseFragment, and the host decides how the new fragment is shown.
        listener.transitionToFragment(fragment);
    }

    private void findColourSchemes()
    {
        listener.transitionToFragment(ColourSchemesFragment.newInstance(colour.getId()));
    }

    private void displayColourAccuracy()
    {
        reproductionWarning.displayWarning(getActivity());
    }

    private void saveColour()
    {
        // Toggles the colour: it is saved if unsaved and removed if saved. The callback's two
        // hooks log which of these happened.
        savedItemsRepository.toggleSaveable(colour, new AnimatedSaveCallback(paintColourView)
        {
            @Override
            public void onSaved()
            {
                getAnalytics().trackEvent(Analytics.EventCategory.SAVED_ITEM, "SaveColour", Analytics.getLabelForColour(colour));
            }

            @Override
            public void onRemoved()
            {
                getAnalytics().trackEvent(Analytics.EventCategory.SAVED_ITEM, "RemoveColour", Analytics.getLabelForColour(colour));
            }
        });
        // Refreshes the icon as soon as the toggle call returns.
        updateSavedIcon();
    }

    private void orderColour()
    {
        // Logged before the ability check, so a tap is counted even when neither ordering path
        // runs.
        getAnalytics().trackEvent(Analytics.EventCategory.ORDER_ITEM, "AddColour", Analytics.getLabelForColour(colour));

        switch (OrderTestersActivity.getTesterOrderingAbility(getActivity(), colour))
        {
            case LOCAL_ORDER_PREPARATION:
                // The colour is added to the basket before the animation starts. The ordering
                // screen opens only once the animation finishes.
                shoppingBasket.addItem(colour);
                ViewAnimator.animateToView(paintColourView, getActivity().findViewById(R.id.menu_orderitems), new ViewAnimator.CompletionListener()
                {
                    @Override
                    public void finished()
                    {
                        updateMenuIcons();

                        // The animation completes later, when the fragment may already be detached
                        // and getActivity returns null.
                        if (getActivity() != null)
                        {
                            OrderTestersActivity.startOrderingTesters(getActivity(), getAnalytics(), colour);
                        }
                    }
                });
                break;

            case COLOUR_SPECIFIC_WEBSITE:
                // No basket entry and no animation on this path; ordering starts at once.
                OrderTestersActivity.startOrderingTesters(getActivity(), getAnalytics(), colour);
                break;

            default:
                break;
        }
    }

    private void shareColour()
    {
        getAnalytics().trackEvent(Analytics.EventCategory.SHARE_ITEM, "Colour", Analytics.getLabelForColour(colour));
        // A separate, detached chip is built and painted for the share image instead of drawing
        // the on-screen one.
        final PaintColourView view = new PaintColourView(getActivity(), null);
        view.setColour(dataLocalization, colour);

        final Bitmap chip = SharingService.drawViewToSharingBitmap(getResources(), view);
        // formatChipLabel builds the body text from two string templates and the colour.
        final String body = PaintColourView.formatChipLabel(dataLocalization, getString(R.string.title_share_colour_body), getString(R.string.lrvTemplate), colour);
        final Intent intent = sharingService.createIntentForSharing(chip, body, getString(R.string.title_how_to_share), getActivity().getApplicationContext());
        startActivity(intent);
    }

    private void toggleFullScreen()
    {
        // Each tap on the chip starts FullScreenColourActivity for the current colour.
        startActivity(FullScreenColourActivity.createIntent(getActivity(), colour));
    }
}
