package com.norsazo.cooper.dataupdate;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Dagger annotation for differentiating web data queries from local data queries.  For use with components of the data
 * query infrastructure that have separate local and web implementations.
 */
@Documented
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface Web {
}
