package com.norsazo.base;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Qualifies the language code in which localized data (filters, palettes) is loaded.
 */
@Documented
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigurationLanguage {
}
