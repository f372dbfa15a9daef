/*
 * Defines two javax.inject qualifier annotations that let dependency injection tell apart two
 * bindings of the same type, one for the product wizard and one for the surface wizard.
 */
package com.norsazo.cooper.base;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

public final class ProductFilters {

    private ProductFilters() {
    }

    @Documented
    @Qualifier
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ProductWizard {
    }

    @Documented
    @Qualifier
    @Retention(RetentionPolicy.RUNTIME)
    public @interface SurfaceWizard {
    }


}
