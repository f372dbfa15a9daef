/*
 * Shows a set of paint colours as a row of chips under a label for a base colour, with save,
 * share, visualizer and local-order actions for that set. The argument bundle comes from one of
 * the two static factories. onCreate reads the ids from it and picks a Saveable to match.
 * onViewCreated wires the buttons, hides the actions that resources or ordering ability rule out,
 * records the colours as recent and adds the chips. The save button's icon and title follow the
 * Saveable: they are refreshed on resume and after each toggle. Clicking a chip opens that
 * colour's detail fragment.
 */
package com.norsazo.cooper.colour;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsazo.colour.Colour;
import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.InterfaceStyle;
import com.norsazo.cooper.R;
import com.norsazo.cooper.animation.ViewAnimator;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.infrastructure.SharingService;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.norsazo.cooper.ordertesters.OrderTestersActivity;
import com.norsazo.cooper.ordertesters.ShoppingBasket;
import com.norsazo.cooper.views.ColourSchemeView;
import com.norsazo.cooper.views.CooperActionButton;
import com.norsazo.cooper.views.PaintColourView;
import com.norsazo.cooper.visualizer.LaunchInfo;
import com.norsazo.cooper.visualizer.LaunchingActivity;
import com.norsazo.saveditems.Saveable;
import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;

import java.util.List;

import javax.inject.Inject;

public class ColourSchemeDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Looked up from the COLOUR_ID argument, which the factories set to the first id of the array.
     * It is used only for the title label.
     */
    private Colour baseColour;
    /**
     * Filled from whichever array key the arguments carry. The list order is the chip order.
     */
    private List<Integer> colourIds;
    private ColourSchemeView colourSchemeView;

    @Inject
    ColourDataRepository colourRepository;

    @Inject
    SavedItemsRepository savedItemsRepository;

    @Inject
    SharingService sharingService;

    /**
     * A stored scheme from the repository for COLOUR_SCHEME arguments, or a ColourSelection
     * wrapping the ids for COLOUR_SELECTION arguments. Saving toggles it, and updateSaveIcon
     * checks it.
     */
    private Saveable saveable;

    @Inject
    DataLocalization dataLocalization;

    @Inject
    ShoppingBasket shoppingBasket;

    @Override
    public String getTitle() {
        return getString(R.string.title_activity_coordinating_colours_info);
    }

    /**
     * For {12, 40, 7} the bundle holds that array under COLOUR_SCHEME and 12 under COLOUR_ID. An
     * empty array throws at colourIds[0].
     */
    public static Bundle createSchemeArgsBundle(int[] colourIds) {
        Bundle bundle = new Bundle();
        bundle.putIntArray("com.norsazo.cooper.COLOUR_SCHEME", colourIds);
        bundle.putInt("com.norsazo.cooper.COLOUR_ID", colourIds[0]);
        return bundle;
    }

    /**
     * Same layout as the scheme bundle, but under COLOUR_SELECTION. onCreate then wraps the ids in
     * a ColourSelection instead of looking up a stored scheme.
     */
    public static Bundle createColourSelectionArgsBundle(int[] colourIds) {
        Bundle bundle = new Bundle();
        bundle.putIntArray("com.norsazo.cooper.COLOUR_SELECTION", colourIds);
        bundle.putInt("com.norsazo.cooper.COLOUR_ID", colourIds[0]);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Without a COLOUR_ID entry, -1 is passed to the repository.
            baseColour = colourRepository.getColourWithId(args.getInt("com.norsazo.cooper.COLOUR_ID", -1));
            // The scheme key is tested first, so a bundle holding both arrays is treated as a
            // scheme.
            if (args.containsKey("com.norsazo.cooper.COLOUR_SCHEME")) {
                // Ints.asList returns a fixed-size list view backed by the int array.
                colourIds = Ints.asList(args.getIntArray("com.norsazo.cooper.COLOUR_SCHEME"));
                saveable = colourRepository.getSchemeWithIds(colourIds);
            } else if (args.containsKey("com.norsazo.cooper.COLOUR_SELECTION")) {
                colourIds = Ints.asList(args.getIntArray("com.norsazo.cooper.COLOUR_SELECTION"));
                saveable = new SavedItemsRepository.ColourSelection(colourIds);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_colour_scheme_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView title = (TextView) view.findViewById(R.id.title);
        colourSchemeView = (ColourSchemeView) view.findViewById(R.id.colour_scheme_view);

        view.findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveColourScheme();
            }
        });

        view.findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareColourScheme();
            }
        });

        view.findViewById(R.id.launch_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ids are copied into a new modifiable ArrayList before being handed to
                // LaunchInfo.
                LaunchInfo launchInfo = LaunchInfo.newChooserInstance(Lists.newArrayList(colourIds));
                LaunchingActivity.launchVisualizer(getActivity(), launchInfo);
            }
        });

        /* Local ordering */
        view.findViewById(R.id.order_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderColours();
            }
        });


        // The visualizer button stays visible only when the globalTabOrder string-array resource
        // contains the entry "VISUALIZER".
        if (!Lists.newArrayList(getResources().getStringArray(R.array.globalTabOrder)).contains("VISUALIZER")) {
            view.findViewById(R.id.launch_button).setVisibility(View.GONE);
        }

        // The order button is kept only when the tester ordering ability is
        // LOCAL_ORDER_PREPARATION.
        if (OrderTestersActivity.getTesterOrderingAbility(getActivity()) != OrderTestersActivity.TesterOrderingAbility.LOCAL_ORDER_PREPARATION) {
            view.findViewById(R.id.order_button).setVisibility(View.GONE);
        }

        // Set the padding
        int paddingBetweenPaintChips = InterfaceStyle.from(getActivity()).getColourSchemeChipSpacing();
        // Only the bottom padding is set; the other three sides become zero.
        colourSchemeView.setPadding(0, 0, 0, paddingBetweenPaintChips);

        // Both format strings go with baseColour into formatChipLabel to build the title text.
        String chipLabelSingle = getResources().getString(R.string.chipLabelSingle);
        String lrvTemplate = getResources().getString(R.string.lrvTemplate);

        // Set the title using the data localization
        title.setText(PaintColourView.formatChipLabel(dataLocalization, chipLabelSingle, lrvTemplate, baseColour));

        // Add the colour ids to recents
        for (int colourId : Lists.reverse(colourIds)) {
            // The loop walks the ids from last to first, so the first id of the scheme is the
            // final one passed to saveRecentColour.
            savedItemsRepository.saveRecentColour(colourId);
        }

        // Add the PaintColourViews
        addChipsToColourSchemeView(colourSchemeView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on each resume, because the saved state may have changed while the fragment
        // was in the background.
        updateSaveIcon();
    }

    /**
     * Each chip gets zero width and weight 1, so all chips split the row equally; three ids give a
     * third each. One params object is shared by every chip. This fragment is each chip's click
     * listener, and the method fills both the on-screen view and the off-screen view used for
     * sharing.
     */
    private void addChipsToColourSchemeView(ColourSchemeView view) {
        LinearLayout.LayoutParams paramsForChip = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        paramsForChip.weight = 1;
        for (int colourId : colourIds) {
            PaintColourView colourView = new PaintColourView(getActivity(), null);
            colourView.setOnClickListener(this);
            colourView.setSize(PaintColourView.ChipSize.MEDIUM);
            // Each colour is fetched from the repository by its own id.
            colourView.setColour(dataLocalization, colourRepository.getColourWithId(colourId));

            view.addView(colourView, paramsForChip);
        }
    }

    private void updateSaveIcon() {
        // getView is non-null only while the fragment has a view. Both callers, onResume and the
        // save button handler, run in that window.
        CooperActionButton saveButton = (CooperActionButton) getView().findViewById(R.id.save_button);
        if (savedItemsRepository.isItemSaved(saveable)) {
            saveButton.setIconDrawable(getResources().getDrawable(R.drawable.ic_saveable_saveditems_saved));
            saveButton.setTitle(getString(R.string.button_saved_colour_scheme));
        } else {
            saveButton.setIconDrawable(getResources().getDrawable(R.drawable.ic_saveable_saveditems_normal));
            saveButton.setTitle(getString(R.string.button_save_colour_scheme));
        }
    }

    private void saveColourScheme() {
        // toggleSaveable saves the item or removes it. The callback reports which one happened,
        // and each outcome logs its own analytics action with a label built from all the scheme's
        // colours.
        savedItemsRepository.toggleSaveable(saveable, new AnimatedSaveCallback(colourSchemeView) {
            @Override
            public void onSaved() {
                getAnalytics().trackEvent(Analytics.EventCategory.SAVED_ITEM, "SaveScheme", Analytics.getLabelForColours(colourRepository.getColoursWithIds(colourIds)));
            }

            @Override
            public void onRemoved() {
                getAnalytics().trackEvent(Analytics.EventCategory.SAVED_ITEM, "RemoveScheme", Analytics.getLabelForColours(colourRepository.getColoursWithIds(colourIds)));
            }
        });
        // The button is refreshed from isItemSaved right after the toggle call returns.
        updateSaveIcon();
    }

    private void shareColourScheme() {

        getAnalytics().trackEvent(Analytics.EventCategory.SHARE_ITEM, "Scheme", Analytics.getLabelForColours(colourRepository.getColoursWithIds(colourIds)));

        // A separate horizontal ColourSchemeView is never attached to the screen. It gets its own
        // chips and is drawn into the bitmap, so the shared image does not depend on the on-screen
        // layout.
        ColourSchemeView hiddenView = new ColourSchemeView(getActivity(), null);
        hiddenView.setOrientation(LinearLayout.HORIZONTAL);
        addChipsToColourSchemeView(hiddenView);
        Bitmap imageToShare = SharingService.drawViewToSharingBitmap(getResources(), hiddenView);
        // The application context is passed to the sharing service, not the activity.
        Intent shareIntent = sharingService.createIntentForSharing(imageToShare, getString(R.string.title_share_colour_scheme_body), getString(R.string.title_how_to_share), getActivity().getApplicationContext());
        startActivity(shareIntent);
    }

    private void orderColours() {

        // Each colour is tracked and added to the basket separately, so the basket gets one item
        // per id.
        for (Colour colour : colourRepository.getColoursWithIds(colourIds)) {
            getAnalytics().trackEvent(Analytics.EventCategory.ORDER_ITEM, "AddColour", Analytics.getLabelForColour(colour));
            shoppingBasket.addItem(colour);
        }

        // After the items are added, the scheme view animates toward the order-items menu entry.
        // When it finishes, the menu icons are updated and the ordering screen starts. getActivity
        // can be null by then if the fragment has detached during the animation.
        ViewAnimator.animateToView(colourSchemeView, getActivity().findViewById(R.id.menu_orderitems), new ViewAnimator.CompletionListener() {
            @Override
            public void finished() {
                // This runs before the null check, whatever the state of the activity.
                updateMenuIcons();
                if (getActivity() != null) {
                    OrderTestersActivity.startOrderingTesters(getActivity(), getAnalytics());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Clicking on the coloured chips will show the details of the corresponding colour
        if (view instanceof PaintColourView) {
            Colour colour = ((PaintColourView) view).getColour();
            getAnalytics().trackEvent(Analytics.EventCategory.VIEW_ITEM, "ColourFromScheme", Analytics.getLabelForColour(colour));
            // The detail fragment is keyed by the clicked chip's colour id. The listener field
            // inherited from BaseFragment performs the transition.
            ColourDetailFragment colourFrag = ColourDetailFragment.newInstance(colour.getId());
            listener.transitionToFragment(colourFrag);
        }
    }

    @Override
    public String getAnalyticsName() {
        // This is the name analytics uses for the screen.
        return "ColourSchemeDetail";
    }
}
