package com.norsazo.product;

import com.norsazo.colour.Colour;
import com.google.common.collect.ListMultimap;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

/**
 * The products, their categories and availability, and the product SKUs saved in the basket.
 */
public interface ProductRepository {

    /**
     * How colours are picked for a product: from a palette (HIGH), from the list of colours of its
     * availability groups (LOW), from a colour collection (COLLECTION), or not at all (NONE).
     */
    enum ProductColourAvailability {
        NONE,
        LOW,
        HIGH,
        COLLECTION
    }

    /**
     * @param attributes the attributes to load, in the configured language
     * @return the product, or null if there is none with the code.
     */
    Product getProductByCode(String code, Set<Product.Attribute> attributes);

    boolean containsProductWithCode(String code);

    /**
     * @param colour Colour.NONE for all live products, otherwise only the products available in
     *               the colour's availability group
     * @return category name to product codes, in category order.
     */
    ListMultimap<String, String> getCategorisedProductCodesForColour(Colour colour);

    /**
     * @param uniqueId a {@link CategoryEntry#getUniqueID()}, or null for the root category
     * @return the category of the configured language, or null if there is none.
     */
    CategoryEntry getCategoryById(String uniqueId);

    Set<String> getAvailabilityGroupsForProductCode(String code);

    ProductColourAvailability getColourAvailabilityForProductCode(String code);

    /**
     * @return the name of the colour collection the product's colours are picked from.
     */
    String getAvailabilityCollectionNameForProductCode(String code);

    /**
     * @return the product code, or null if no product has the barcode.
     */
    String getProductCodeForBarcode(String barcode);

    List<String> getProductCodesForNamesContaining(String text);

    void insertOrUpdateProduct(String language, Product product);

    void removeAllProductsNotIn(String language, List<Product> products);

    void updateProductAvailability(ProductAvailability availability);

    void updateProductCategories(String language, CategoryEntry rootCategory);

    /**
     * @return the saved SKU, or ProductSku.NONE.
     */
    ProductSku getSavedSku(String skuId, int colourId);

    List<ProductSku> getSavedSkus();

    void insertSavedSku(ProductSku sku);

    void deleteSavedSku(ProductSku sku);

    void updateSavedSkuQuantity(ProductSku sku, int quantity);

    void updateSavedSkuPrices(String skuId, BigDecimal priceExcVat, BigDecimal priceIncVat);
}
