package com.norsazo.cooper.colour;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * A runtime-retained qualifier that tells injected bindings of the same type apart.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ColourSchemeQualifier {
}
