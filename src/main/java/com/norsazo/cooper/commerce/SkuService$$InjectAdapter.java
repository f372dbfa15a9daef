/*
 * Dagger binding that builds SkuService through its constructor. It passes in the RestAdapter
 * bound under the CommerceModule.Account qualifier, which attach() must resolve before get() runs.
 */
package com.norsazo.cooper.commerce;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import retrofit.RestAdapter;

/**
 * Dependency-injection adapter for {@link SkuService}.
 */
public final class SkuService$$InjectAdapter extends Binding<SkuService> {

    /** Stored dependencies */
    private Binding<RestAdapter> restAdapter;

    public SkuService$$InjectAdapter() {
        // false: each get() creates a new SkuService.
        super("com.norsazo.cooper.commerce.SkuService", "members/com.norsazo.cooper.commerce.SkuService", false, SkuService.class);
    }

    /** Binds the class' dependencies */
    @Override
    public void attach(Linker linker) {
        // The key includes the Account qualifier annotation, so it selects that specific
        // RestAdapter binding rather than an unqualified one.
        restAdapter = (Binding<RestAdapter>) linker.requestBinding(
                "@com.norsazo.cooper.commerce.CommerceModule$Account()/retrofit.RestAdapter", SkuService.class, getClass().getClassLoader());
    }

    /** Adds the dependencies */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Goes in the get set because it is a constructor argument, not an injected field.
        getBindings.add(restAdapter);
    }

    /** Creates an instance and injects its dependencies */
    @Override
    public SkuService get() {
        return new SkuService(restAdapter.get());
    }
}
