package com.norsazo.cooper.product;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Binding qualifier to get an instance of products.
 */
@Qualifier
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface ProductQualifier {
}
