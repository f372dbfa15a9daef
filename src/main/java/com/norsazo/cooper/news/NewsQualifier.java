/*
 * Runtime-retained javax.inject qualifier that marks injected values of the same type as
 * news-specific.
 */
package com.norsazo.cooper.news;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Qualifier
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface NewsQualifier {
}
