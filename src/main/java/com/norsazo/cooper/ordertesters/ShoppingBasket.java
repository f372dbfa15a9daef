/*
 * Holds the tester basket: an ordered, duplicate-free list of colours, saved as comma-separated
 * IDs in shared preferences, plus the delivery options built from definitions in the constructor.
 * Each add or remove rewrites the saved IDs and re-checks that the selected delivery option is
 * still enabled for the new item count. It then tells the optional listener to refresh the options
 * and totals. Totals are the tester price times the item count, plus the selected option's price
 * for that count. The order request is built as query parameters that depend on the payment
 * option, and the order ID is read back from the success URL.
 */
package com.norsazo.cooper.ordertesters;

import android.content.SharedPreferences;

import com.norsazo.colour.Colour;
import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.base.BaseActivity;
import com.norsazo.cooper.infrastructure.ordertesters.DeliveryAddress;
import com.norsazo.cooper.infrastructure.ordertesters.DeliveryOption;
import com.norsazo.cooper.infrastructure.ordertesters.PriceRepository;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ShoppingBasket implements BaseActivity.OrderableItemsContainer {
    /**
     * Preference key for the saved item IDs; it is read once in the constructor and rewritten on
     * every change.
     */
    private static final String SAVED_COLOURS_KEY = "SavedBasketColours";
    private final PriceRepository priceRepo;
    private final ColourDataRepository colourRepo;
    private final SharedPreferences preferences;
    public enum PaymentOption { CREDIT_CARD, PAYPAL }

    public enum DeliveryOptionKey { CODE, NAME, CAPPED }

    public interface ShoppingBasketListener {
        void onInvalidateDeliveryOptions(ShoppingBasket shoppingBasket);
        void onInvalidateTotals(ShoppingBasket shoppingBasket);
    }

    /**
     * Optional. While it is null, which includes the whole of construction, changes happen without
     * notifications.
     */
    private ShoppingBasketListener listener = null;
    private List<DeliveryOption> deliveryOptions = Lists.newArrayList();
    private List<Colour> items = Lists.newArrayList();
    /**
     * Null until it is set or first read through the getter, which then defaults it to the first
     * enabled option.
     */
    private DeliveryOption selectedDeliveryOption;
    public final NumberFormat currencyFormatter;
    /**
     * Starts as the template; the constructor fills in its courier price placeholder.
     */
    private String deliveryInfo;
    private DeliveryAddress deliveryAddress;

    public ShoppingBasket(PriceRepository priceRepository,
                   String deliveryInfoTemplate,
                   NumberFormat currencyFormatter,
                   ArrayList<HashMap<DeliveryOptionKey, String>> deliveryOptionDefinitions,
                   SharedPreferences preferences, ColourDataRepository colourDataRepository) {
        this.priceRepo = Preconditions.checkNotNull(priceRepository);
        this.currencyFormatter = Preconditions.checkNotNull(currencyFormatter);
        this.deliveryInfo = Preconditions.checkNotNull(deliveryInfoTemplate);
        this.preferences = Preconditions.checkNotNull(preferences);
        this.colourRepo = Preconditions.checkNotNull(colourDataRepository);

        // Each definition must have a CAPPED entry, because its value is lower-cased without a
        // null check. The option counts as capped only if that value reads true in any letter
        // case.
        for (HashMap<DeliveryOptionKey, String> deliveryOptionDefinition : deliveryOptionDefinitions) {
            String code = deliveryOptionDefinition.get(DeliveryOptionKey.CODE);
            String name = deliveryOptionDefinition.get(DeliveryOptionKey.NAME);
            boolean capped = deliveryOptionDefinition.get(DeliveryOptionKey.CAPPED).toLowerCase(Locale.US).equals("true");
            DeliveryOption option = new DeliveryOption(priceRepository, code, name, capped);
            this.deliveryOptions.add(option);
            // An option whose name contains courier fills the placeholder with its one-item price,
            // formatted as currency. Once replaced, the placeholder is gone, so only the first
            // such option's price appears.
            if (option.name.toLowerCase(Locale.US).contains("courier")) {
                this.deliveryInfo = this.deliveryInfo.replace("{capped_courier_price}", currencyFormatter.format(option.getPrice(1)));
            }
        }

        // Runs last, after the options exist, because adding each saved item checks the enabled
        // delivery options.
        loadBasketColours();
    }

    private void loadBasketColours() {
        String rawColours = preferences.getString(SAVED_COLOURS_KEY, "");
        if (rawColours.length() > 0) {
            // The stored value looks like 12,40,7. Each part must parse as an int or parseInt
            // throws. Items are re-added in that order, and addItem drops duplicates.
            String[] rawColourArray = rawColours.split(",");
            for (String rawColour : rawColourArray) {
                int colourId = Integer.parseInt(rawColour);
                Colour colour = colourRepo.getColourWithId(colourId);
                addItem(colour);
            }
        }
    }

    private void saveBasketColours() {
        List<String> colourValues = Lists.newArrayList();
        for (Colour colour : getItems()) {
            colourValues.add(String.valueOf(colour.getId()));
        }

        // commit writes synchronously, so the stored list matches the basket when this returns. An
        // empty basket stores an empty string, which loading treats as no items.
        preferences.edit().putString(SAVED_COLOURS_KEY, Joiner.on(",").join(colourValues)).commit();
    }

    public void setListener(ShoppingBasketListener listener) {
        this.listener = listener;
    }

    public void setDeliveryAddress(DeliveryAddress address) {
        this.deliveryAddress = address;
    }

    public void setSelectedDeliveryOption(DeliveryOption selectedDeliveryOption) {
        // Identity check: selecting the option that is already selected fires no notifications.
        if (this.selectedDeliveryOption == selectedDeliveryOption) return;
        this.selectedDeliveryOption = selectedDeliveryOption;

        if (listener != null) {
            listener.onInvalidateDeliveryOptions(this);
            listener.onInvalidateTotals(this);
        }
    }

    public DeliveryOption getSelectedDeliveryOption() {
        if (selectedDeliveryOption == null) {
            // Needs at least one defined delivery option; otherwise the enabled list is empty and
            // get(0) throws.
            setSelectedDeliveryOption(getEnabledDeliveryOptions().get(0));
        }

        return selectedDeliveryOption;
    }

    public void addItem(Colour colour) {
        // contains uses equals, so a colour already in the basket leaves the list, the preferences
        // and the listener untouched.
        if (items.contains(colour)) { return; }

        items.add(colour);
        saveBasketColours();
        keepSelectedDeliveryOptionEnabled();

        if (listener != null) {
            listener.onInvalidateDeliveryOptions(this);
            listener.onInvalidateTotals(this);
        }
    }

    public void removeItem(Colour colour) {
        if (!items.contains(colour)) { return; }

        items.remove(colour);
        saveBasketColours();
        keepSelectedDeliveryOptionEnabled();

        if (listener != null) {
            listener.onInvalidateDeliveryOptions(this);
            listener.onInvalidateTotals(this);
        }
    }

    /**
     * Adding or removing an item changes the item count and so the prices, which can disable a
     * capped option that was selected; fall back to the first enabled one. The size check avoids
     * get(0) on an empty list.
     */
    private void keepSelectedDeliveryOptionEnabled() {
        List<DeliveryOption> enabledOptions = getEnabledDeliveryOptions();
        if (enabledOptions.size() > 0 && !enabledOptions.contains(getSelectedDeliveryOption())) {
            setSelectedDeliveryOption(enabledOptions.get(0));
        }
    }

    public void removeAllItems() {
        items.clear();
        saveBasketColours();

        if (listener != null) {
            listener.onInvalidateDeliveryOptions(this);
            listener.onInvalidateTotals(this);
        }
    }

    public boolean hasItem(Colour paintColour) {
        return items.contains(paintColour);
    }

    /**
     * Returns a new list on each call, so callers can change it without affecting the basket's
     * options.
     */
    public List<DeliveryOption> getAvailableDeliveryOptions() {
        ArrayList<DeliveryOption> options = Lists.newArrayList();
        for (DeliveryOption option : deliveryOptions) {
            options.add(option);
        }

        return options;
    }

    public List<DeliveryOption> getEnabledDeliveryOptions() {
        // Finds the lowest price among all options for the current item count, starting from a
        // ceiling above any realistic price. A capped option is enabled only if it costs no more
        // than that minimum; uncapped options are always enabled. For example, with a capped
        // option at 5.00 and an uncapped one at 3.00, the minimum is 3.00 and the capped option is
        // left out.
        BigDecimal maxPrice = new BigDecimal(Float.MAX_VALUE);
        for (DeliveryOption option : deliveryOptions) {
            maxPrice = maxPrice.min(option.getPrice(items.size()));
        }

        List<DeliveryOption> enabledOptions = Lists.newArrayList();
        for (DeliveryOption option : deliveryOptions) {
            if (option.capped) {
                if (option.getPrice(items.size()).compareTo(maxPrice) <= 0) {
                    enabledOptions.add(option);
                }
            } else {
                enabledOptions.add(option);
            }
        }

        return enabledOptions;
    }

    public List<Colour> getItems() {
        // A snapshot copy that cannot be modified; later basket changes don't show up in it.
        return ImmutableList.copyOf(items);
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    public String getDeliveryInfo() {
        return deliveryInfo;
    }

    public BigDecimal getSingleItemPrice() {
        return priceRepo.getTesterPrice();
    }

    public BigDecimal getItemSubtotal() {
        // For example, three testers at 1.50 each give 4.50.
        BigDecimal itemCount = new BigDecimal(getItemCount());
        return priceRepo.getTesterPrice().multiply(itemCount);
    }

    public BigDecimal getDeliverySubtotal() {
        // Priced for the current item count; this read may also pick a default option and notify
        // the listener.
        return getSelectedDeliveryOption().getPrice(getItemCount());
    }

    public BigDecimal getGrandTotal() {
        return getItemSubtotal().add(getDeliverySubtotal());
    }

    public boolean areDeliveryDetailsNeeded(PaymentOption option) {
        return option == PaymentOption.CREDIT_CARD;
    }

    private String getPaintColourId(Colour colour) {
        // For example, a colour named Pale Sky Blue becomes pale_sky_blue; only spaces are
        // replaced.
        return colour.getName().toLowerCase(Locale.US).replaceAll(" ", "_");
    }

    private String getBasketItemsParameter() {
        List<String> paintColourIds = Lists.newArrayList();
        for (Colour colour : getItems()) {
            paintColourIds.add(getPaintColourId(colour));
        }

        return Joiner.on(",").join(paintColourIds);
    }

    private Map<String, String> getQueryStringParamsForDeliveryDetails() {
        // Empty when no address has been set, so a credit-card request then carries no delivery
        // fields. The company name is always sent as --.
        Map<String, String> addresses = Maps.newHashMap();
        if (deliveryAddress != null) {
            addresses.put("title", deliveryAddress.title);
            addresses.put("firstname", deliveryAddress.firstName);
            addresses.put("lastname", deliveryAddress.lastName);
            addresses.put("companyname", "--");
            addresses.put("email", deliveryAddress.email);
            addresses.put("address", deliveryAddress.street);
            addresses.put("town", deliveryAddress.town);
            addresses.put("county", deliveryAddress.county);
            addresses.put("postcode", deliveryAddress.postcode);
        }

        return addresses;
    }

    private Map<String, String> getQueryStringParamsForOrder() {
        Map<String, String> params = Maps.newHashMap();
        params.put("siteId", "EUKDLX");
        params.put("action", "multiadd");
        params.put("ItemType", "sku");
        params.put("ItemIDs", getBasketItemsParameter());
        params.put("additionalinfo", "iPhone");
        params.put("Submit", "Submit");
        params.put("reset", "Y");
        // Reads the field rather than the getter, so an option must already be selected. The value
        // is Y only when the name equals Courier ignoring case, not when it merely contains it.
        params.put("courier", selectedDeliveryOption.name.equalsIgnoreCase("Courier") ? "Y" : "N");
        params.put("ff", "3");
        return params;
    }

    public Map<String, String> getQueryStringParameters(PaymentOption paymentOption) {
        Map<String, String> params = getQueryStringParamsForOrder();
        // Both payment options share the order parameters and the fail page. Only the credit-card
        // flow adds delivery details, which matches areDeliveryDetailsNeeded.
        switch (paymentOption) {
            case CREDIT_CARD:
                params.put("successURL", "/mobile/checkout/confirm_details.jsp");
                params.put("failURL", "/mobile/checkout/checkout_fail.jsp");
                params.putAll(getQueryStringParamsForDeliveryDetails());
                break;
            case PAYPAL:
                params.put("successURL", "/mobile/checkout/paypal_mobile_checkout.jsp");
                params.put("failURL", "/mobile/checkout/checkout_fail.jsp");
                break;
            default:
                break;
        }

        return params;
    }

    public String orderIdFromUrl(String url) {
        if (url.toLowerCase(Locale.US).contains("/mobile/checkout/iphone_success.jsp")) {
            // Returns the value of the first query parameter. For
            // .../iphone_success.jsp?id=42&step=2 it takes id=42 and returns 42. The path match
            // ignores case.
            return url.split("\\?")[1].split("&")[0].split("=")[1];
        } else {
            return null;
        }
    }
}
