/*
 * Lets the user build a three-colour scheme from a base colour passed in the arguments plus two
 * wells, which are filled by tapping chips on stripe cards built from lists of coordinating colour
 * ids. schemeColours holds the base at index 0 and the two wells at 1 and 2, with Colour.NONE
 * marking an empty well, and currentWell decides which well the next tap fills. State changes end
 * in updateViewStates, which derives chip, background, remove-icon and Continue visibility from
 * those fields. Removing a colour goes through a contextual action mode, and Continue passes the
 * chosen ids to the host activity and moves on to ColourSchemeDetailFragment.
 */
package com.norsazo.cooper.colour;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsazo.colour.Colour;
import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.views.PaintColourView;
import com.norsazo.cooper.views.StripeCardView;
import com.google.common.collect.ImmutableList;
import com.google.common.primitives.Ints;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class StripeSchemeFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, ActionMode.Callback
{
    /**
     * Used whenever the host activity does not implement the listener interface, so
     * acceptColourScheme can call the listener without a null check.
     */
    private static final StripeSchemeFragmentListener   DUMMY_LISTENER = new StripeSchemeFragmentListener()
    {
        @Override
        public void onStripeSchemeColoursSelected(List<Integer> colourIds)
        {

        }
    };

    /**
     * Bundle keys for the two well colour ids and the current well, written in onSaveInstanceState
     * and read back in onCreate.
     */
    public static final String                          SAVED_STATE_FIRST_COLOUR_ID = "First Colour ID";
    public static final String                          SAVED_STATE_SECOND_COLOUR_ID = "Second Colour ID";
    public static final String                          SAVED_STATE_CURRENT_WELL = "Current Well";

    /**
     * Index 0 is the base colour, and 1 and 2 are the first and second wells; Colour.NONE means
     * the slot is empty. For a well at index i, 3 - i gives the other well.
     */
    private Colour[]                                    schemeColours = new Colour[] { Colour.NONE, Colour.NONE, Colour.NONE };
    /**
     * Each inner list holds the colour ids of one stripe card, in card order; onCreate replaces it
     * with the list from the fragment arguments.
     */
    private List<List<Integer>>                         coordinatingStripes = new ArrayList<List<Integer>>();
    /**
     * Cards kept in the same order as coordinatingStripes; stripeWithColour searches them to place
     * the arrows for a restored colour.
     */
    private List<StripeCardView>                        stripeCards = new ArrayList<StripeCardView>();
    private PaintWells                                  currentWell = PaintWells.First;

    private PaintColourView                             baseChip;
    private RelativeLayout                              firstLayout;
    private TextView                                    firstLabel;
    private PaintColourView                             firstChip;
    private RelativeLayout                              secondLayout;
    private TextView                                    secondLabel;
    private PaintColourView                             secondChip;
    private LinearLayout                                stripeCardLayout;
    private ImageView                                   currentWellMarker;
    private ImageView                                   firstStripeArrows;
    private ImageView                                   secondStripeArrows;
    private ImageButton                                 continueButton;
    private ImageView                                   firstChipRemove;
    private ImageView                                   secondChipRemove;
    private ImageView                                   firstWellBackground;
    private ImageView                                   secondWellBackground;

    /**
     * Non-null only while the delete contextual bar is showing. While set it disables taps on
     * stripes, hides the remove icons and Continue, and shows the overlay.
     */
    private ActionMode                                  mActionMode;

    @Inject DataLocalization                            dataLocalization;
    @Inject ColourDataRepository                        colourRepository;

    @Override
    public String getAnalyticsName()
    {
        return "StripeScheme";
    }

    @Override
    public String getTitle()
    {
        return getString(R.string.title_activity_stripe_scheme);
    }

    /**
     * Bundle.putSerializable needs a Serializable, so a list that already is one is passed as it
     * stands. Any other list is shallowly copied into a Guava ImmutableList, which rejects null
     * elements.
     */
    private static <T> Serializable asSerializable(List<T> serializeList)
    {
        if (serializeList instanceof Serializable)
        {
            return (Serializable)serializeList;
        }
        return ImmutableList.copyOf(serializeList);
    }

    /**
     * Stores the base colour id and the stripe lists in the fragment arguments; onCreate reads
     * both back.
     */
    public static StripeSchemeFragment newInstance(int baseColourId, List<List<Integer>> coordinatingStripes)
    {
        StripeSchemeFragment fragment = new StripeSchemeFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("com.norsazo.cooper.COLOUR_ID", baseColourId);
        arguments.putSerializable("com.azkonobel.cooper.COORDINATING_STRIPES", asSerializable(coordinatingStripes));

        fragment.setArguments(arguments);
        return fragment;
    }

    public interface StripeSchemeFragmentListener
    {
        public void onStripeSchemeColoursSelected(List<Integer> colourIds);
    }

    /**
     * Replaced by the host activity in onAttach when it implements the interface, and reset to the
     * no-op listener in onDetach so a detached fragment never calls its old activity.
     */
    private StripeSchemeFragmentListener stripeSchemeListener = DUMMY_LISTENER;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (activity instanceof StripeSchemeFragmentListener)
        {
            stripeSchemeListener = (StripeSchemeFragmentListener)activity;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        stripeSchemeListener = DUMMY_LISTENER;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // colourRepository must already be injected at this point, since the base colour and any
        // restored well colours are looked up through it.
        Bundle arguments = getArguments();
        if (arguments != null)
        {
            int baseColourId = arguments.getInt("com.norsazo.cooper.COLOUR_ID");
            schemeColours[0] = colourRepository.getColourWithId(baseColourId);

            coordinatingStripes = (List<List<Integer>>) arguments.get("com.azkonobel.cooper.COORDINATING_STRIPES");
        }

        if (savedInstanceState != null)
        {
            // A stored 0 means First and any other value means Second; with no stored value the
            // default 0 keeps the first well current.
            currentWell = savedInstanceState.getInt(SAVED_STATE_CURRENT_WELL, 0) == 0 ? PaintWells.First : PaintWells.Second;
            // A missing key falls back to looking up id -1.
            schemeColours[1] = colourRepository.getColourWithId(savedInstanceState.getInt(SAVED_STATE_FIRST_COLOUR_ID, -1));
            schemeColours[2] = colourRepository.getColourWithId(savedInstanceState.getInt(SAVED_STATE_SECOND_COLOUR_ID, -1));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_stripe_scheme, container, false);
    }

    @Override
    public void onViewCreated(final View fragmentView, Bundle savedInstanceState)
    {
        super.onViewCreated(fragmentView, savedInstanceState);

        baseChip = (PaintColourView) fragmentView.findViewById(R.id.baseColourChip);

        firstLayout = (RelativeLayout)fragmentView.findViewById(R.id.firstCustomColourLayout);
        firstLabel = (TextView) fragmentView.findViewById(R.id.firstCustomColourText);
        firstChip = (PaintColourView) fragmentView.findViewById(R.id.firstCustomColourChip);

        secondLayout = (RelativeLayout)fragmentView.findViewById(R.id.secondCustomColourLayout);
        secondLabel =(TextView)fragmentView.findViewById(R.id.secondCustomColourText);
        secondChip = (PaintColourView)fragmentView.findViewById(R.id.secondCustomColourChip);

        currentWellMarker = (ImageView)fragmentView.findViewById(R.id.selectedCustomColourMarker);

        stripeCardLayout =(LinearLayout)fragmentView.findViewById(R.id.stripeCardLayout);

        firstStripeArrows = (ImageView)fragmentView.findViewById(R.id.firstCustomColourStripeArrows);
        secondStripeArrows = (ImageView)fragmentView.findViewById(R.id.secondCustomColourStripeArrows);

        continueButton = (ImageButton) fragmentView.findViewById(R.id.continueButton);

        firstChipRemove = (ImageView) fragmentView.findViewById(R.id.firstChipRemove);
        secondChipRemove = (ImageView) fragmentView.findViewById(R.id.secondChipRemove);

        firstWellBackground = (ImageView)fragmentView.findViewById(R.id.firstCustomColourWell);
        secondWellBackground = (ImageView)fragmentView.findViewById(R.id.secondCustomColourWell);


        // Tapping a well's layout goes through onClick, which may make that well current.
        firstLayout.setOnClickListener(this);
        secondLayout.setOnClickListener(this);

        // The remove icon first makes its well current through onClick, then opens the action mode
        // whose delete item clears the current well. updateViewStates then hides the remove icons
        // and Continue and shows the overlay.
        firstChipRemove.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                StripeSchemeFragment.this.onClick(firstLayout);
                mActionMode = getActivity().startActionMode(StripeSchemeFragment.this);
                updateViewStates();
            }
        });

        secondChipRemove.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same sequence as the first remove icon, applied to the second well.
                StripeSchemeFragment.this.onClick(secondLayout);
                mActionMode = getActivity().startActionMode(StripeSchemeFragment.this);
                updateViewStates();
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The analytics label is built from the colours of every non-empty slot, base
                // first.
                getAnalytics().trackEvent(Analytics.EventCategory.BUTTON, "StripeSchemeAccepted", Analytics.getLabelForColours(colourRepository.getColoursWithIds(Ints.asList(getSchemeColourIds()))));
                acceptColourScheme();
            }
        });

        baseChip.setColour(dataLocalization, schemeColours[0]);

        // The stripe cards are created now, but their positions and sizes are only known after
        // layout, so placing the marker and arrows waits for the global layout callback.
        generateStripes();
        updateViewStates();

        fragmentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Removed first so the callback runs only on the first layout pass instead of
                // repositioning the marker after every later layout.
                fragmentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // Called again here because setCurrentWell reads the well layouts' positions and
                // sizes, which are zero before layout. This also places the marker for a well
                // restored from saved state.
                setCurrentWell(currentWell);
                setMarkerPositions();
                updateViewStates();
            }
        });
    }

    /**
     * Derives the visibilities from mActionMode and schemeColours, so it must run after any change
     * to either. A well's background image shows only while the well is empty; its chip and arrows
     * show only while it holds a colour, and its remove icon only then and outside action mode.
     */
    private void updateViewStates()
    {
        final boolean inActionMode = mActionMode != null;

        getView().findViewById(R.id.overlay_view).setVisibility(inActionMode ? View.VISIBLE : View.GONE);

        // Continue needs at least one of the two wells to be filled; the base colour alone does
        // not count.
        final boolean hasColourScheme = schemeColours[1] != Colour.NONE || schemeColours[2] != Colour.NONE;
        continueButton.setVisibility(!inActionMode && hasColourScheme ? View.VISIBLE : View.INVISIBLE);

        firstChip.setColour(dataLocalization, schemeColours[1]);
        final boolean firstCustomColourSelected = schemeColours[1] != Colour.NONE;
        firstChip.setVisibility(firstCustomColourSelected ? View.VISIBLE : View.INVISIBLE);
        firstChipRemove.setVisibility(!inActionMode && firstCustomColourSelected ? View.VISIBLE : View.INVISIBLE);
        firstStripeArrows.setVisibility(firstCustomColourSelected ? View.VISIBLE : View.INVISIBLE);
        firstWellBackground.setVisibility(firstCustomColourSelected ? View.INVISIBLE : View.VISIBLE);

        secondChip.setColour(dataLocalization, schemeColours[2]);
        final boolean secondCustomColourSelected = schemeColours[2] != Colour.NONE;
        secondChipRemove.setVisibility(!inActionMode && secondCustomColourSelected ? View.VISIBLE : View.INVISIBLE);
        secondChip.setVisibility(secondCustomColourSelected ? View.VISIBLE : View.INVISIBLE);
        secondStripeArrows.setVisibility(secondCustomColourSelected ? View.VISIBLE : View.INVISIBLE);
        secondWellBackground.setVisibility(secondCustomColourSelected ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The current well is saved as 0 or 1 and each well colour as its id; an empty well saves
        // Colour.NONE's id.
        outState.putInt(SAVED_STATE_CURRENT_WELL, currentWell == PaintWells.First ? 0 : 1);
        outState.putInt(SAVED_STATE_FIRST_COLOUR_ID, schemeColours[1].getId());
        outState.putInt(SAVED_STATE_SECOND_COLOUR_ID, schemeColours[2].getId());
    }

    /**
     * Sets the two prompt texts and stretches currentWellMarker over the chosen well's layout,
     * inset by 2dp on every side. For example, at density 2 a layout at left 100 with width 300
     * gives a margin of 4, leftMargin 104 and width 292. It reads laid-out positions, so
     * onViewCreated only calls it inside the global layout callback.
     */
    private void setCurrentWell(PaintWells well)
    {
        final int margin = convertDipToPixels(2);
        RelativeLayout relativeLayout= null;
        switch (well)
        {
            case First:
                firstLabel.setText(getString(R.string.button_choose_colour_below));
                secondLabel.setText(getString(R.string.button_tap_to_change_colour));
                relativeLayout = firstLayout;
                break;

            case Second:
                firstLabel.setText(getString(R.string.button_tap_to_change_colour));
                secondLabel.setText(getString(R.string.button_choose_colour_below));
                relativeLayout = secondLayout;
                break;
        }

        if (relativeLayout != null)
        {
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) currentWellMarker.getLayoutParams();
            relativeParams.leftMargin = relativeLayout.getLeft() + margin;
            relativeParams.width = relativeLayout.getWidth() - margin * 2;
            relativeParams.topMargin = relativeLayout.getTop() + margin;
            relativeParams.height = relativeLayout.getHeight() - margin * 2;
            currentWellMarker.setLayoutParams(relativeParams);
        }

        currentWell = well;
    }

    /**
     * Rounds density × dip to the nearest pixel; for example, 7dp at density 2.625 is 18.375,
     * which gives 18.
     */
    private int convertDipToPixels(int dip)
    {
        float scale = getResources().getDisplayMetrics().density;
        return Math.round(scale * dip);
    }

    private void generateStripes()
    {
        // Each card is a third of the screen width minus 24dp; for example, 1080px at density 3
        // gives 360 - 72 = 288px. One shared LayoutParams object also gives every card a 10dp
        // margin on each side and the full height of the layout.
        int stripeWidth = getResources().getDisplayMetrics().widthPixels / 3 - convertDipToPixels(24);
        LinearLayout.LayoutParams stripeCardLayoutParams = new LinearLayout.LayoutParams(stripeWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        stripeCardLayoutParams.setMargins(convertDipToPixels(10), convertDipToPixels(10), convertDipToPixels(10), convertDipToPixels(10));

        stripeCards.clear();

        // Each id list becomes one card that shows its colours with names, and the fragment
        // receives that card's touches through onTouch.
        for (List<Integer> stripe : coordinatingStripes)
        {
            List<Colour> stripeColours = new ArrayList<Colour>();
            for (int colourId : stripe)
            {
                stripeColours.add(colourRepository.getColourWithId(colourId));
            }

            StripeCardView stripeCard = new StripeCardView(getActivity());
            stripeCard.setLayoutParams(stripeCardLayoutParams);
            stripeCard.setAddColourNames(true);
            stripeCard.setColours(dataLocalization, stripeColours);
            stripeCard.setOnTouchListener(this);

            stripeCardLayout.addView(stripeCard);
            stripeCards.add(stripeCard);
        }

    }

    /**
     * Places the arrows of each filled well on the chip of its colour, using the first card that
     * contains it. Runs after layout so that restored selections are shown.
     */
    private void setMarkerPositions()
    {
        for (int iWell = 1; iWell < schemeColours.length; iWell++)
        {
            if (schemeColours[iWell] != Colour.NONE)
            {
                StripeCardView stripe = stripeWithColour(schemeColours[iWell]);
                int index = stripe.getIndexOfColour(schemeColours[iWell]);

                PaintWells well = iWell == 1 ? PaintWells.First : PaintWells.Second;
                setChipArrowsPosition(well, stripe, index);
            }
        }
    }

    /**
     * Fills the current well with the tapped colour and moves that well's arrows to the tapped
     * chip. If the other well (3 - iWell, so 1 gives 2 and 2 gives 1) is still empty it becomes
     * current, so a pick into an empty first well moves on to the second. If the other well is
     * already full, the current well stays current and later taps replace its colour.
     */
    private void selectColourFromStripe(StripeCardView stripe, Colour selectedColour)
    {
        int iWell = 0;
        switch (currentWell)
        {
            case First:
                getAnalytics().trackEvent(Analytics.EventCategory.BUTTON, "CoordinatingColourAddedToFirstWell", Analytics.getLabelForColour(selectedColour));
                iWell = 1;
                break;

            case Second:
                getAnalytics().trackEvent(Analytics.EventCategory.BUTTON, "CoordinatingColourAddedToSecondWell", Analytics.getLabelForColour(selectedColour));
                iWell = 2;
                break;
        }
        if (iWell > 0)
        {
            setChipArrowsPosition(currentWell, stripe, stripe.getIndexOfColour(selectedColour));

            schemeColours[iWell] = selectedColour;
            if (schemeColours[3 - iWell] == Colour.NONE)
            {
                // Now set next well as the current well if there isn't already a colour in it
                setCurrentWell(currentWell == PaintWells.First ? PaintWells.Second : PaintWells.First);
            }
            updateViewStates();
        }
    }

    /**
     * Frames the chip at the given index with the well's arrows image. The chip rect is offset by
     * the card's left and top and widened by 7dp on each side, keeping the chip's top and height.
     * For example, a card at left 50 with a chip from 20 to 80 at density 2 gives leftMargin 56
     * and width 88.
     */
    private void setChipArrowsPosition(PaintWells well, StripeCardView stripe, int index)
    {
        Rect chipRect = stripe.getRectOfChipAtIndex(index);

        ImageView stripeArrows = well == PaintWells.First ? firstStripeArrows : secondStripeArrows;
        RelativeLayout.LayoutParams arrowsLayoutParameters = (RelativeLayout.LayoutParams) stripeArrows.getLayoutParams();
        arrowsLayoutParameters.leftMargin = stripe.getLeft() + chipRect.left - convertDipToPixels(7);
        arrowsLayoutParameters.width = chipRect.width() + convertDipToPixels(14);
        arrowsLayoutParameters.topMargin = stripe.getTop() + chipRect.top;
        arrowsLayoutParameters.height = chipRect.height();
        stripeArrows.setLayoutParams(arrowsLayoutParameters);
        stripeArrows.setVisibility(View.VISIBLE);
    }

    /**
     * Clears whichever well is current and logs the colour it held. It is called only from the
     * action mode's delete item, after a remove icon has made that well current.
     */
    private void removeColourFromCurrentWell()
    {
        switch (currentWell)
        {
            case First:
                getAnalytics().trackEvent(Analytics.EventCategory.BUTTON, "CoordinatingColourRemoved", Analytics.getLabelForColour(schemeColours[1]));
                schemeColours[1] = Colour.NONE;
                break;

            case Second:
                getAnalytics().trackEvent(Analytics.EventCategory.BUTTON, "CoordinatingColourRemoved", Analytics.getLabelForColour(schemeColours[2]));
                schemeColours[2] = Colour.NONE;
                break;
        }

        updateViewStates();
    }

    /**
     * Reports the non-empty colour ids, base first, to the activity listener, then hands the same
     * ids to ColourSchemeDetailFragment through the inherited transition listener.
     */
    private void acceptColourScheme()
    {
        int[] schemeColourIds = getSchemeColourIds();

        stripeSchemeListener.onStripeSchemeColoursSelected(Ints.asList(schemeColourIds));

        Fragment fragment = new ColourSchemeDetailFragment();
        fragment.setArguments(ColourSchemeDetailFragment.createColourSelectionArgsBundle(getSchemeColourIds()));
        listener.transitionToFragment(fragment);
    }

    /**
     * Collects ids in slot order and skips Colour.NONE; for example, a base with only the second
     * well filled gives a two-element array with the base id first and the second-well id after
     * it.
     */
    private int[] getSchemeColourIds()
    {
        List<Integer> colourIds = new ArrayList<Integer>();
        for (Colour colour : schemeColours)
        {
            if (colour != Colour.NONE)
            {
                colourIds.add(colour.getId());
            }
        }
        return Ints.toArray(colourIds);
    }

    /**
     * Returns the first card whose colours include the given one, or null when no card does.
     */
    private StripeCardView stripeWithColour(Colour colour)
    {
        for (StripeCardView card : stripeCards)
        {
            if (card.contains(colour))
            {
                return card;
            }
        }
        return null;
    }

    /**
     * The two user-filled wells: First maps to schemeColours[1] and Second maps to
     * schemeColours[2].
     */
    private enum PaintWells
    {
        First,
        Second
    }

    /**
     * Switches the current well only when the other, non-current well is tapped. During action
     * mode an empty well cannot become current, while outside action mode either well can be
     * chosen.
     */
    @Override
    public void onClick(View v)
    {
        if (v == firstLayout
                && currentWell == PaintWells.Second
                && (firstChip.getColour() != Colour.NONE || mActionMode == null))
        {
            getAnalytics().trackEvent(Analytics.EventCategory.BUTTON, "CoordinatingColourIndexSelected", "1");
            setCurrentWell(PaintWells.First);
        }
        else if (v == secondLayout
                && currentWell == PaintWells.First
                && (secondChip.getColour() != Colour.NONE || mActionMode == null))
        {
            getAnalytics().trackEvent(Analytics.EventCategory.BUTTON, "CoordinatingColourIndexSelected", "2");
            setCurrentWell(PaintWells.Second);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Stripe taps are ignored while the delete bar is open, and returning false leaves the
        // event to other handlers.
        if (mActionMode != null)
        {
            return false;
        }

        // Only ACTION_DOWN selects a colour, and returning true consumes that event.
        if (v instanceof StripeCardView && event.getAction() == MotionEvent.ACTION_DOWN)
        {
            StripeCardView stripe = (StripeCardView)v;
            Colour selectedColour = stripe.getColourOfChipAt(event.getX(), event.getY());
            selectColourFromStripe(stripe, selectedColour);

            return true;
        }

        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
        // Shows the delete menu; returning true lets the action mode start.
        mode.getMenuInflater().inflate(R.menu.create_scheme_context_bar, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
        // Returning false tells the framework the menu needed no update.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
        if (item.getItemId() == R.id.menu_delete)
        {
            removeColourFromCurrentWell();
            // finish leads to onDestroyActionMode, which clears mActionMode and refreshes the
            // views.
            mActionMode.finish();
            return true;
        }

        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode)
    {
        // Runs when the bar closes, either after delete or when the user dismisses it. Clearing
        // mActionMode re-enables stripe taps and brings back the remove icons of filled wells and,
        // when a well is filled, Continue.
        mActionMode = null;
        updateViewStates();
    }
}
