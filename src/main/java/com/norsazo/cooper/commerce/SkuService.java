/*
 * Fetches a product's SKUs from the commerce API and turns them into ProductSku objects keyed by
 * SKU id. The constructor builds a Retrofit client for the private web-service interface from the
 * account RestAdapter. getSkus() chains the request through RxJava: results are observed on the
 * Android main thread, and only the first response object is used. Its entries are then streamed
 * out, converted, and collected into one map that is emitted when the stream completes. A response
 * whose type is "error" surfaces as a ServerSpecifiedError through the observable's error path.
 */
package com.norsazo.cooper.commerce;

import com.norsazo.colour.Colour;
import com.norsazo.cooper.account.errors.ServerSpecifiedError;
import com.norsazo.product.ProductSku;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Query;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class SkuService {

    private interface SkuWebService {

        /**
         * The product code is sent as the "code" query parameter, and caching is turned off for
         * this request.
         */
        @GET("/api/skus")
        @Headers("Cache-Control: no-cache")
        Observable<List<SkuResponse>> getSkus(@Query("code") String basketId);
    }

    /**
     * Gson maps the JSON response onto these fields; SerializedName gives the JSON key where it
     * differs from the field name.
     */
    public class SkuResponse {
        public class SkuEntry {
            @SerializedName("itemid")
            public String itemId = "";
            @SerializedName("pack_size")
            public String packSize = "";
            @SerializedName("price_ex_vat")
            public double priceExcVat = 0.0d;
            @SerializedName("price_inc_vat")
            public double priceIncVat = 0.0d;
            public String name = "";

            public String colour = "";

            @SerializedName("is_price_inc_vat")
            public boolean isPriceIncludingVat = false;
        }

        public String type;

        @SerializedName("errormessage")
        public String errorMessage;

        @SerializedName("skus")
        public SkuEntry[] skuEntries;
    }

    private SkuWebService webService;

    @Inject
    public SkuService(@CommerceModule.Account RestAdapter restAdapter) {
        // Retrofit generates the implementation of the HTTP interface from its annotations.
        webService = restAdapter.create(SkuWebService.class);
    }

    public Observable<Map<String,ProductSku>> getSkus(final String productCode) {
        // observeOn comes before the operators, so the flatMap, map and toMap steps, and the
        // subscriber, all run on the main thread.
        return  webService.getSkus(productCode)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<List<SkuResponse>, Observable<SkuResponse.SkuEntry>>() {
                    @Override
                    public Observable<SkuResponse.SkuEntry> call(List<SkuResponse> skuResponses) {
                        // Only the first response in the list is read. If its type is anything
                        // other than "error", its SKU entries are emitted one by one; otherwise
                        // the server's error message is thrown.
                        if (skuResponses.size() >= 1 && !"error".equals(skuResponses.get(0).type)) {
                            return Observable.from(skuResponses.get(0).skuEntries);
                        } else {
                            throw new ServerSpecifiedError(skuResponses.get(0).errorMessage);
                        }
                    }
                }).map(new Func1<SkuResponse.SkuEntry, ProductSku>() {
                    @Override
                    public ProductSku call(SkuResponse.SkuEntry skuEntry) {
                        // Each SKU gets Colour.NONE, a quantity of 1 and the current time. The
                        // server's colour text goes into the colour group, and both prices are
                        // converted from double to BigDecimal.
                        ProductSku sku = new ProductSku.Builder(productCode, skuEntry.itemId, Colour.NONE.getId(), skuEntry.name, 1, new Date().getTime())
                                .colourGroup(skuEntry.colour).packSize(skuEntry.packSize).priceExcVat(BigDecimal.valueOf(skuEntry.priceExcVat)).priceIncVat(BigDecimal.valueOf(skuEntry.priceIncVat)).build();
                        return sku;

                    }
                }).toMap(new Func1<ProductSku, String>() {
                    @Override
                    public String call(ProductSku sku) {
                        return sku.getSkuId();
                    }
                });
    }
}
