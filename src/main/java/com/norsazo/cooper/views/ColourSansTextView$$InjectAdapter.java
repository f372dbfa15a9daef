/*
 * Supplies member injection for ColourSansTextView: attach resolves the TypefaceRepository binding
 * through the linker, getDependencies declares it for members injection, and injectMembers assigns
 * the resolved instance to the view's field. injectMembers relies on attach having run first.
 */
package com.norsazo.cooper.views;

import com.norsazo.cooper.infrastructure.TypefaceRepository;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link ColourSansTextView}.
 */
public final class ColourSansTextView$$InjectAdapter extends Binding<ColourSansTextView> {

    private Binding<TypefaceRepository> typefaceRepository;

    public ColourSansTextView$$InjectAdapter() {
        // Members-only key: no provide key and not a singleton.
        super(null, "members/com.norsazo.cooper.views.ColourSansTextView", false, ColourSansTextView.class);
    }

    @Override
    public void attach(Linker linker) {
        typefaceRepository = (Binding<TypefaceRepository>)linker.requestBinding(
            "com.norsazo.cooper.infrastructure.TypefaceRepository", ColourSansTextView.class,
            getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Declared under members injection because the view is built elsewhere and only has its
        // field filled here.
        injectMembersBindings.add(typefaceRepository);
    }

    @Override
    public void injectMembers(ColourSansTextView object) {
        object.typefaceRepository = typefaceRepository.get();
    }
}
