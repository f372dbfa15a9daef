/*
 * Provides the list of product attributes that search uses, read from a string-array resource.
 * Each entry is converted to a Product.Attribute constant by its exact name.
 */
package com.norsazo.cooper.search;

import android.content.Context;

import com.norsazo.cooper.R;
import com.norsazo.product.Product;
import com.google.common.base.Enums;
import com.google.common.collect.Lists;

import dagger.Module;
import dagger.Provides;

import java.util.Arrays;
import java.util.List;

import javax.inject.Named;

@Module(complete = true, library = true)
public class SearchModule {

    private final Context appContext;

    public SearchModule(final Context appContext) {
        this.appContext = appContext;
    }

    @Provides
    @Named("SearchableProductAttributes")
    List<Product.Attribute> provideSearchableProductAttributes() {
        // Lists.transform returns a lazy view, so each string is converted every time it is read.
        // A resource entry that names no constant throws IllegalArgumentException at that read,
        // not when the list is provided.
        return Lists.transform(Arrays.asList(appContext.getResources().getStringArray(R.array.searchProductAttributes)),
                Enums.<Product.Attribute>stringConverter(Product.Attribute.class));
    }
}
