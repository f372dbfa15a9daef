/*
 * Basket screen that lists the SKUs saved in the local basket, shows an empty-state or subtotal
 * view, and starts checkout. It registers itself on the event bus from onCreate to onDestroy. Its
 * list adapter is registered only while the view exists, so basket-change and price-update events
 * trigger a redraw. Quantity changes flow from the adapter's buttons back into
 * onChangeItemQuantity: a positive quantity is written straight to the basket, while zero first
 * asks for confirmation. Tapping a row hands the SKU's product and colour to
 * SelectedSaveableFragment and closes the activity.
 */
package com.norsazo.cooper.commerce;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.colour.Colour;
import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.infrastructure.AlertDialogs;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.norsazo.cooper.saveditems.SelectedSaveableFragment;
import com.norsazo.product.ProductRepository;
import com.norsazo.product.ProductSku;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

public class SavedSkusFragment extends CheckoutFragment implements SavedSkusListAdapter.SavedSkuListAdapterListener {

    /**
     * Filled by SavedSkusFragment$$InjectAdapter before onCreate uses them.
     */
    @Inject
    Bus bus;
    @Inject
    LocalBasketRepository basketRepository;
    @Inject
    ProductRepository productRepo;
    @Inject
    ColourDataRepository colourDataRepo;
    @Inject
    DataLocalization dataLocalization;
    @Inject
    SelectedSaveableFragment selectedSaveableFragment;

    @Override
    public String getAnalyticsName() {
        // Fixed screen name reported for analytics.
        return "CommerceYourBasket";
    }

    private SavedSkusListAdapter adapter;

    public SavedSkusFragment() {
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_commerce_your_basket);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so bus events can arrive while no view
        // exists; updateViews guards against that.
        bus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_saved_skus, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new adapter is built for each view. It reads the basket live, so it needs no copy of
        // the data.
        adapter = new SavedSkusListAdapter(getActivity(), basketRepository, productRepo, colourDataRepo, dataLocalization, this);
        // Paired with unregister in onDestroyView, so a discarded adapter stops receiving basket
        // events.
        bus.register(adapter);

        ListView list = (ListView) view.findViewById(R.id.list_view);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Converts the tapped SKU into a product-plus-colour selection. When the SKU has
                // no colour, the lookup by its id returns Colour.NONE rather than a real colour.
                ProductSku selectedSku = adapter.getItem(i);
                String productCode = selectedSku.getProductCode();
                SavedItemsRepository.ProductWithColour productWithColour = new SavedItemsRepository.ProductWithColour(productCode);
                Colour colour = colourDataRepo.getColourWithId(selectedSku.getColourId());
                productWithColour.colour = colour;
                selectedSaveableFragment.setSaveable(productWithColour);
                // Closes the hosting activity once the selection is stored.
                getActivity().finish();
            }
        });

        view.findViewById(R.id.checkout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checkout start is delegated to the listener held by CheckoutFragment.
                checkoutControlListener.onStartCheckout();
            }
        });

        // Draws the initial empty/total state; later refreshes come from the bus subscribers.
        updateViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        bus.unregister(adapter);
    }

    @Override
    public void onChangeItemQuantity(final SavedSkusListAdapter listAdapter, final ProductSku productSku, int newQuantity) {
        // Example: at quantity 3 the down button asks for 2, which is saved directly; at quantity
        // 1 it asks for 0, which opens the confirmation dialog instead.
        if(newQuantity>0) {
            listAdapter.getBasketRepository().updateBasketItemQuantity(productSku, newQuantity);
        } else {
            AlertDialogs.newThemedBuilder(getActivity()).setMessage(getString(R.string.alert_message_delete_sku_item, productSku.getSkuTitle()))
                    .setPositiveButton(R.string.button_confirm_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Removes the whole line only after the user confirms; the list and
                            // totals then refresh through the basket-change event.
                            listAdapter.getBasketRepository().removeBasketItem(productSku);
                        }
                    }).setNegativeButton(R.string.button_reject_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Declining just closes the dialog, so the quantity stays at its old value.
                    dialogInterface.cancel();
                }
            }).create().show();
        }
    }

    @Subscribe
    public void onBasketContentsChanged(LocalBasketRepository.CommerceBasketChangedContentsEvent basketChangedEvent) {
        // Fired when the local basket's contents change.
        updateViews();
    }

    @Subscribe
    public void onOnlineBasketUpdatedPrices(DDCOnlineBasketController.OnlineBasketUpdatedPrices updatedPrices) {
        // Fired when online prices are refreshed, so the subtotal is redrawn with the new values.
        updateViews();
    }


    private void updateViews() {
        View v = getView();
        // getView() is null before onViewCreated and after the view is destroyed, yet bus events
        // can still arrive then. The check skips drawing in that case, and it also protects the
        // adapter, which is only set once a view exists.
        if(v!=null) {
            // With zero items the empty message shows and the totals panel hides; otherwise the
            // reverse.
            v.findViewById(R.id.basket_empty).setVisibility(basketRepository.getItemCount()==0 ? View.VISIBLE : View.GONE);
            v.findViewById(R.id.totals_view).setVisibility(basketRepository.getItemCount()==0 ? View.GONE : View.VISIBLE);

            ((TextView) v.findViewById(R.id.sub_total)).setText(basketRepository.getFormattedTotal(productRepo));
            // Makes the list re-query the basket for counts and rows.
            adapter.notifyDataSetChanged();
        }
    }


}
