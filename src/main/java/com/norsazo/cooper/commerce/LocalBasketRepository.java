/*
 * Presents the locally saved basket on top of ProductRepository's saved SKUs: each change writes
 * through the repository and then posts a shared change event on the bus. Reads return SKUs in a
 * fixed sort order, the total quantity, and a price total formatted with the injected currency
 * formatter.
 */
package com.norsazo.cooper.commerce;

import com.norsazo.cooper.base.BaseActivity;
import com.norsazo.product.ProductRepository;
import com.norsazo.product.ProductSku;
import com.google.common.collect.FluentIterable;
import com.squareup.otto.Bus;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LocalBasketRepository implements BaseActivity.OrderableItemsContainer {
    /**
     * One instance is reused for every post because the event class has no fields.
     */
    private static final CommerceBasketChangedContentsEvent CHANGED_CONTENTS_EVENT = new CommerceBasketChangedContentsEvent();
    private final Bus bus;
    private final ProductRepository productRepo;
    private final NumberFormat currencyFormatter;

    @Inject
    public LocalBasketRepository(final Bus bus, final ProductRepository productRepo, final NumberFormat currencyFormatter) {
        this.bus = bus;
        this.productRepo = productRepo;
        this.currencyFormatter = currencyFormatter;
    }

    public void addBasketItem(final ProductSku skuToAdd) {
        // A SKU already saved with the same SKU ID and colour ID has its quantity raised by one,
        // whatever skuToAdd's own quantity is; otherwise skuToAdd is inserted as given.
        final ProductSku savedSkuItem = productRepo.getSavedSku(skuToAdd.getSkuId(), skuToAdd.getColourId());
        if (savedSkuItem != ProductSku.NONE) {
            updateBasketItemQuantity(savedSkuItem, savedSkuItem.getQuantity() + 1);
        } else {
            productRepo.insertSavedSku(skuToAdd);
        }
        bus.post(CHANGED_CONTENTS_EVENT);
    }

    public void removeBasketItem(final ProductSku sku) {
        productRepo.deleteSavedSku(sku);
        bus.post(CHANGED_CONTENTS_EVENT);
    }

    public void updateBasketItemQuantity(final ProductSku sku, final int newQuantity) {
        productRepo.updateSavedSkuQuantity(sku, newQuantity);
        bus.post(CHANGED_CONTENTS_EVENT);
    }

    public List<ProductSku> getSavedSkus() {
        // Sorted by product code, then SKU ID, then timestamp, so callers that take the first
        // element get a stable choice.
        return FluentIterable.from(productRepo.getSavedSkus()).toSortedList(
                ProductSku.PROD_CODE_ORDER.compound(ProductSku.SKU_ID_ORDER).compound(ProductSku.TIME_STAMP_ORDER));
    }

    @Override
    public int getItemCount() {
        // Sums quantities instead of counting SKUs: 2 of one SKU and 3 of another give 5.
        int itemCount = 0;
        for (final ProductSku sku : productRepo.getSavedSkus()) {
            itemCount += sku.getQuantity();
        }
        return itemCount;
    }

    public NumberFormat getCurrencyFormatter() {
        return currencyFormatter;
    }

    public String getFormattedTotal(final ProductRepository productRepository) {
        BigDecimal total = BigDecimal.ZERO;
        // Reads from the repository passed in, not the injected one; each line adds quantity times
        // VAT-inclusive price, e.g. 2 × 4.50 = 9.00, and an empty basket formats zero.
        for (final ProductSku sku : productRepository.getSavedSkus()) {
            total = total.add(new BigDecimal(sku.getQuantity()).multiply(sku.getPriceIncVat()));
        }
        return currencyFormatter.format(total);
    }

    public static class CommerceBasketChangedContentsEvent {};
}
