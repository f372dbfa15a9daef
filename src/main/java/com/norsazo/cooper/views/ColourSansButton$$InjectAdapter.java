/*
 * Performs member injection for ColourSansButton: attach looks up the TypefaceRepository binding
 * through the linker, getDependencies reports it, and injectMembers copies its value into the
 * button's package-private field. attach must run before injectMembers, as the binding field is
 * null until then.
 */
package com.norsazo.cooper.views;

import com.norsazo.cooper.infrastructure.TypefaceRepository;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link ColourSansButton}.
 */
public final class ColourSansButton$$InjectAdapter extends Binding<ColourSansButton> {

    private Binding<TypefaceRepository> typefaceRepository;

    public ColourSansButton$$InjectAdapter() {
        // The key marks a members-only binding, with no provide key and no singleton scope.
        super(null, "members/com.norsazo.cooper.views.ColourSansButton", false, ColourSansButton.class);
    }

    @Override
    public void attach(Linker linker) {
        typefaceRepository = (Binding<TypefaceRepository>)linker.requestBinding(
            "com.norsazo.cooper.infrastructure.TypefaceRepository", ColourSansButton.class,
            getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Listed only as a members-injection dependency, since this binding never constructs the
        // button.
        injectMembersBindings.add(typefaceRepository);
    }

    @Override
    public void injectMembers(ColourSansButton object) {
        object.typefaceRepository = typefaceRepository.get();
    }
}
