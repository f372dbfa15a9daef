/*
 * Keeps the screen in step with the injected ShoppingBasket by registering as its listener from
 * onResume to onPause. Basket callbacks rebuild the delivery radio buttons and the tester list and
 * totals. User actions go back to the basket, not to the views. Views are created in onCreateView.
 * Resume then pushes the current basket state into them, because changes made while paused were
 * not delivered.
 */
package com.norsazo.cooper.ordertesters;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norsazo.colour.Colour;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.infrastructure.AlertDialogs;
import com.norsazo.cooper.infrastructure.ordertesters.DeliveryOption;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.squareup.otto.Bus;

import java.math.BigDecimal;
import java.util.List;

import javax.inject.Inject;

/**
 * First step of ordering testers: the testers in the basket (one per colour) with their price, a
 * button adding the saved colours, removal of a tester, the delivery options and the totals. A
 * payment button posts {@link ChooseTestersFinishedEvent} on the bus.
 */
public class ChooseTestersFragment extends BaseFragment implements ShoppingBasket.ShoppingBasketListener,
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Posted when a payment button is tapped; it carries the chosen payment option.
     */
    public static class ChooseTestersFinishedEvent {
        public final ShoppingBasket.PaymentOption paymentOption;

        public ChooseTestersFinishedEvent(ShoppingBasket.PaymentOption paymentOption) {
            this.paymentOption = paymentOption;
        }
    }

    @Inject Bus bus;
    @Inject ShoppingBasket basket;
    @Inject SavedItemsRepository savedItemsRepo;
    @Inject DataLocalization dataLocalization;

    private TestersAdapter adapter;
    private View noItemsView;
    private RadioGroup deliveryOptionsGroup;
    /**
     * The delivery options the radio buttons were last built from. Null forces the next
     * onInvalidateDeliveryOptions to rebuild them.
     */
    private List<DeliveryOption> shownDeliveryOptions;
    private TextView testersPriceView;
    private TextView deliveryPriceView;
    private TextView totalPriceView;
    private View creditCardButton;
    private View paypalButton;

    @Override
    public String getTitle() {
        return getString(R.string.title_testers_order_testers);
    }

    @Override
    public String getAnalyticsName() {
        return "ChooseTesters";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_testers, container, false);

        ListView listView = (ListView) view.findViewById(R.id.list_view);
        View header = inflater.inflate(R.layout.list_choose_testers_header, listView, false);
        View footer = inflater.inflate(R.layout.list_choose_testers_footer, listView, false);
        // Passing false marks the header and footer as not selectable. Only tester rows behave as
        // list items.
        listView.addHeaderView(header, null, false);
        listView.addFooterView(footer, null, false);
        adapter = new TestersAdapter();
        listView.setAdapter(adapter);

        noItemsView = header.findViewById(R.id.no_items);
        header.findViewById(R.id.add_saved_colours_button).setOnClickListener(this);

        deliveryOptionsGroup = (RadioGroup) footer.findViewById(R.id.delivery_opts_group);
        deliveryOptionsGroup.setOnCheckedChangeListener(this);
        // Reset because this view hierarchy has an empty radio group. Without the reset, an equal
        // options list from an earlier view would skip building the buttons into the new group.
        shownDeliveryOptions = null;
        footer.findViewById(R.id.delivery_info_button).setOnClickListener(this);
        testersPriceView = (TextView) footer.findViewById(R.id.testers_price);
        deliveryPriceView = (TextView) footer.findViewById(R.id.delivery_price);
        totalPriceView = (TextView) footer.findViewById(R.id.total_price);
        creditCardButton = footer.findViewById(R.id.button_credit_card);
        creditCardButton.setOnClickListener(this);
        paypalButton = footer.findViewById(R.id.button_paypal);
        paypalButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is set before syncing, and the sync then covers anything the basket changed
        // while the fragment was paused.
        basket.setListener(this);
        onInvalidateDeliveryOptions(basket);
        onInvalidateTotals(basket);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so basket changes while paused do not touch views that may be gone.
        basket.setListener(null);
    }

    private String format(BigDecimal price) {
        return basket.currencyFormatter.format(price);
    }

    @Override
    public void onInvalidateDeliveryOptions(ShoppingBasket shoppingBasket) {
        // Read before any rebuild, so the saved choice can be checked again on the new buttons.
        DeliveryOption selected = shoppingBasket.getSelectedDeliveryOption();
        List<DeliveryOption> options = shoppingBasket.getEnabledDeliveryOptions();

        // The buttons are made again only when the options change, not when one is checked.
        if (!options.equals(shownDeliveryOptions)) {
            shownDeliveryOptions = options;
            deliveryOptionsGroup.removeAllViews();
            for (DeliveryOption option : options) {
                // RadioGroup gives each added child without an id a generated one, which check and
                // onCheckedChanged rely on.
                RadioButton button = new RadioButton(getActivity());
                button.setText(option.name);
                button.setTag(option);
                deliveryOptionsGroup.addView(button);
            }
        }

        // findViewWithTag compares tags with equals, so the selected option must equal one of the
        // enabled options. If none matches, the group's check is left as it was.
        View selectedButton = deliveryOptionsGroup.findViewWithTag(selected);
        if (selectedButton != null) {
            // check only fires onCheckedChanged if the checked id actually changes. That call
            // hands the same option back to the basket.
            deliveryOptionsGroup.check(selectedButton.getId());
        }
    }

    @Override
    public void onInvalidateTotals(ShoppingBasket shoppingBasket) {
        List<Colour> items = shoppingBasket.getItems();
        // The whole list is replaced on each totals change. Every row also shows the current
        // single-item price.
        adapter.clear();
        adapter.addAll(items);

        noItemsView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        // With an empty basket, the placeholder shows and both payment buttons are disabled, so no
        // finish event can be posted without testers.
        creditCardButton.setEnabled(!items.isEmpty());
        paypalButton.setEnabled(!items.isEmpty());

        testersPriceView.setText(format(shoppingBasket.getItemSubtotal()));
        deliveryPriceView.setText(format(shoppingBasket.getDeliverySubtotal()));
        totalPriceView.setText(format(shoppingBasket.getGrandTotal()));

        updateMenuIcons();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId is -1 when the group's check is cleared. findViewById then returns null, and
        // the basket's choice is left unchanged.
        View button = group.findViewById(checkedId);
        if (button != null) {
            basket.setSelectedDeliveryOption((DeliveryOption) button.getTag());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.add_saved_colours_button) {
            // Adds every saved colour in the order the repository returns them. Whether a colour
            // already in the basket is added again is up to the basket.
            for (Colour colour : savedItemsRepo.getSavedItemsSortedByDate(Colour.class)) {
                basket.addItem(colour);
            }
        } else if (id == R.id.delivery_info_button) {
            // The dialog text is the delivery info the module passed into ShoppingBasket, and OK
            // simply dismisses it.
            AlertDialogs.newCustomTitleBuilder(getActivity(), getString(R.string.alert_title_delivery_info),
                    android.R.drawable.ic_dialog_info)
                    .setMessage(basket.getDeliveryInfo())
                    .setPositiveButton(R.string.button_delivery_info_ok, null)
                    .create().show();
        } else if (id == R.id.button_credit_card) {
            bus.post(new ChooseTestersFinishedEvent(ShoppingBasket.PaymentOption.CREDIT_CARD));
        } else if (id == R.id.button_paypal) {
            bus.post(new ChooseTestersFinishedEvent(ShoppingBasket.PaymentOption.PAYPAL));
        }
    }

    /**
     * The tester is removed only on the positive button. The negative button and dismissing the
     * dialog leave the basket as it is.
     */
    private void confirmRemoval(final Colour colour) {
        AlertDialogs.newCustomTitleBuilder(getActivity(), getString(R.string.order_testers_confirm_remove_title),
                android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.order_testers_confirm_remove_message)
                .setPositiveButton(R.string.order_testers_confirm_remove_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        basket.removeItem(colour);
                    }
                })
                .setNegativeButton(R.string.order_testers_confirm_remove_no, null)
                .create().show();
    }

    /**
     * One row per tester: the tester pot over the colour, the colour's name, the price and a
     * remove button.
     */
    private class TestersAdapter extends ArrayAdapter<Colour> {

        TestersAdapter() {
            // Resource id 0 is never used, because getView inflates its own row layout and never
            // calls the superclass version.
            super(getActivity(), 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, so every field and listener below must be set again for
            // this position.
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.list_choose_testers_item, parent, false);
            }

            // Final so the remove listener captures this row's colour. The listener is replaced on
            // every bind, so a recycled row never removes the colour it showed before.
            final Colour colour = getItem(position);
            view.findViewById(R.id.paint_tester).setBackgroundColor(
                    Color.rgb(colour.getRed(), colour.getGreen(), colour.getBlue()));
            ((TextView) view.findViewById(R.id.colour_name)).setText(dataLocalization.getLocalizedColourName(colour));
            ((TextView) view.findViewById(R.id.price)).setText(format(basket.getSingleItemPrice()));
            view.findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmRemoval(colour);
                }
            });
            return view;
        }
    }
}
