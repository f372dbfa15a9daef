/*
 * Declares reading the product filters and replacing them together with a hash.
 */
package com.norsazo.base;

import com.norsazo.product.CategoryEntry;

public interface ProductFiltersRepository {
   CategoryEntry getProductFilters();
   
   void updateProductFilters(String hash, CategoryEntry productFilters);
}
