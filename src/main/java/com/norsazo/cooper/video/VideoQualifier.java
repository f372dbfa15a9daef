/*
 * Runtime-visible javax.inject qualifier for telling apart bindings of one type related to videos.
 */
package com.norsazo.cooper.video;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Documented
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface VideoQualifier {}
