/*
 * Starts loading all colours and all products in the background as soon as it is constructed, and
 * exposes the two pending results as futures. Each product is fetched with a fixed pair of
 * attributes plus the configured searchable ones. Callers block on, or poll, getColoursFuture()
 * and getProductsFuture(). Because the class is a singleton, both loads run once per graph.
 */
package com.norsazo.cooper.search;

import com.norsazo.colour.Colour;
import com.norsazo.colour.ColourDataRepository;
import com.norsazo.product.Product;
import com.norsazo.product.ProductRepository;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
public class SearchDataSource {

    private final Future<List<Colour>> coloursFuture;
    private final Future<List<Product>> productsFuture;

    @Inject
    public SearchDataSource(final ColourDataRepository colourRepo,
                            final ProductRepository productRepo,
                            @Named("SearchableProductAttributes") final List<Product.Attribute> searchableProductAttributes) {

        // A single-thread executor runs the two tasks one after the other, in the order submitted.
        // The products load therefore starts only after the colours load has finished.
        ExecutorService exec = Executors.newSingleThreadExecutor();
        coloursFuture = exec.submit(new Callable<List<Colour>>() {
            @Override
            public List<Colour> call() throws Exception {
                return colourRepo.getColours();
            }
        });

        productsFuture = exec.submit(new Callable<List<Product>>() {
            @Override
            public List<Product> call() throws Exception {

                List<Product> products = Lists.newArrayList();

                // The name and small packshot URL are always requested, and the searchable
                // attributes are added on top of them. Being an EnumSet, it ignores any attribute
                // that appears twice.
                EnumSet<Product.Attribute> attributes = EnumSet.of(
                        Product.Attribute.PRODUCT_NAME,
                        Product.Attribute.SMALL_PACKSHOT_URL);

                attributes.addAll(searchableProductAttributes);

                // Only the values of the returned map are used, and they are product codes. A code
                // that appears under more than one key is fetched and added once for each
                // appearance.
                Collection<String> productCodes = productRepo.getCategorisedProductCodesForColour(Colour.NONE).values();

                for (String productCode : productCodes) {
                    products.add(productRepo.getProductByCode(productCode, attributes));
                }

                return products;
            }
        });
    }

    public Future<List<Colour>> getColoursFuture() {
        return coloursFuture;
    }

    public Future<List<Product>> getProductsFuture() {
        return productsFuture;
    }
}
