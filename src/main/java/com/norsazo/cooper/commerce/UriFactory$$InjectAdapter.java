/*
 * Dagger binding that builds the singleton UriFactory. It passes in the string bound under the
 * name "CommerceDomain", which attach() must resolve before get() runs.
 */
package com.norsazo.cooper.commerce;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dependency-injection adapter for {@link UriFactory}.
 */
public final class UriFactory$$InjectAdapter extends Binding<UriFactory> {

    /** Stored dependencies */
    private Binding<String> commerceDomain;

    public UriFactory$$InjectAdapter() {
        // true marks this binding as a singleton, matching the @Singleton on UriFactory, so one
        // instance is shared.
        super("com.norsazo.cooper.commerce.UriFactory", "members/com.norsazo.cooper.commerce.UriFactory", true, UriFactory.class);
    }

    /** Binds the class' dependencies */
    @Override
    public void attach(Linker linker) {
        // The key combines the Named qualifier with String, so only the string bound under the
        // name "CommerceDomain" is used.
        commerceDomain = (Binding<String>) linker.requestBinding(
                "@javax.inject.Named(value=CommerceDomain)/java.lang.String", UriFactory.class, getClass().getClassLoader());
    }

    /** Adds the dependencies */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Listed as a get dependency because it is passed to the constructor.
        getBindings.add(commerceDomain);
    }

    /** Creates an instance and injects its dependencies */
    @Override
    public UriFactory get() {
        return new UriFactory(commerceDomain.get());
    }
}
