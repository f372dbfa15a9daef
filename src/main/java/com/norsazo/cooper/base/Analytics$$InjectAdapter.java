/*
 * Dagger 1 binding that builds Analytics by constructor injection: attach resolves the three
 * constructor dependencies by key through the Linker, getDependencies reports them so the graph
 * can link and validate them, and get calls the constructor with their current values. attach must
 * run before get, since the binding fields stay null until then.
 */
package com.norsazo.cooper.base;

import android.content.SharedPreferences;

import com.google.android.gms.analytics.GoogleAnalytics;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger Adapter.
 */
public final class Analytics$$InjectAdapter extends Binding<Analytics> {

    private Binding<GoogleAnalytics> googleAnalytics;

    private Binding<String> usageStatsKey;

    private Binding<SharedPreferences> prefs;

    public Analytics$$InjectAdapter() {
        // Registered under both a provide key and a members key; the false flag marks the binding
        // as not a singleton, so each get builds a new Analytics.
        super("com.norsazo.cooper.base.Analytics", "members/com.norsazo.cooper.base.Analytics", false, Analytics.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        googleAnalytics = (Binding<GoogleAnalytics>) linker.requestBinding("com.google.android.gms.analytics.GoogleAnalytics", Analytics.class, getClass().getClassLoader());
        // The plain String key has no qualifier, so whatever String the graph binds is used as the
        // usage-stats preference key.
        usageStatsKey = (Binding<String>) linker.requestBinding("java.lang.String", Analytics.class, getClass().getClassLoader());
        prefs = (Binding<SharedPreferences>) linker.requestBinding("android.content.SharedPreferences", Analytics.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(googleAnalytics);
        getBindings.add(usageStatsKey);
        getBindings.add(prefs);
    }

    @Override
    public Analytics get() {
        return new Analytics(googleAnalytics.get(), usageStatsKey.get(), prefs.get());
    }
}
