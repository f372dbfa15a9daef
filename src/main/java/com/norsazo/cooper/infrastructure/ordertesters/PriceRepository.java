/*
 * Reads prices and per-delivery unit counts from price_list.json, loaded on the first lookup and
 * then kept in memory for the life of the instance. Entries are found by suffixing a delivery key
 * with -price or -qty, or by the fixed tester-price key. Missing price entries read as zero and
 * missing quantities as 0.
 */
package com.norsazo.cooper.infrastructure.ordertesters;

import com.norsazo.base.JsonFileAccess;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PriceRepository {
    /**
     * Null until the first lookup; once loaded it is never reloaded.
     */
    private HashMap<String, Object> priceList;
    private final JsonFileAccess json;

    @Inject
    public PriceRepository(JsonFileAccess json) {
        this.json = json;
    }

    private HashMap<String, Object> getPriceList() {
        if (this.priceList == null) {
            this.priceList = json.readRequiredJson("price_list.json", new TypeToken<
                    HashMap<String, Object>>() { });
        }
        return priceList;
    }

    /**
     * Only string values are parsed; a missing key, a null value or a value of any other JSON type
     * gives zero, while a string that is not a number makes the BigDecimal constructor throw
     * NumberFormatException.
     */
    private BigDecimal bigDecimalFromKey(String key) {
        BigDecimal result = new BigDecimal(0);

        if (getPriceList().containsKey(key)) {
            Object value = getPriceList().get(key);
            if (value != null && value instanceof String) {
                result = new BigDecimal((String) value);
            }
        }
        return result;
    }

    public BigDecimal getTesterPrice() {
        return bigDecimalFromKey("tester-price");
    }

    public BigDecimal getPriceForDeliveryOption(String delivery) {
        return bigDecimalFromKey(delivery + "-price");
    }

    /**
     * A missing key gives 0, which DeliveryOption treats as one delivery for any quantity; a
     * present value must be a numeric string, or the cast or Integer.parseInt throws.
     */
    public int getUnitsPerDeliveryOption(String delivery) {
        int result = 0;
        String key = delivery + "-qty";

        if (getPriceList().containsKey(key)) {
            String value = (String) getPriceList().get(key);
            result = Integer.parseInt(value);
        }
        return result;
    }
}
