/*
 * Dagger binding that builds SelectedSaveableFragment through its constructor from an Otto bus, an
 * analytics tracker and a colour repository. The linker first calls attach to look up the three
 * bindings by key, getDependencies reports them so the graph can resolve them, and get then passes
 * their values to the constructor, so get must not run before attach.
 */
package com.norsazo.cooper.saveditems;

import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.base.Analytics;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<SelectedSaveableFragment>} for use with dagger.
 */
public final class SelectedSaveableFragment$$InjectAdapter extends Binding<SelectedSaveableFragment>
{
    private Binding<Bus> bus;
    private Binding<Analytics> analytics;
    private Binding<ColourDataRepository> colourRepo;

    public SelectedSaveableFragment$$InjectAdapter()
    {
        // The true flag marks the binding as a singleton, matching the class's annotation.
        super("com.norsazo.cooper.saveditems.SelectedSaveableFragment"
            , "members/com.norsazo.cooper.saveditems.SelectedSaveableFragment"
            , true
            , SelectedSaveableFragment.class
        );
    }

    @Override
    public void attach(Linker linker)
    {
        bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", SelectedSaveableFragment.class, getClass().getClassLoader());
        analytics = (Binding<Analytics>) linker.requestBinding("com.norsazo.cooper.base.Analytics", SelectedSaveableFragment.class, getClass().getClassLoader());
        colourRepo = (Binding<ColourDataRepository>) linker.requestBinding("com.norsazo.colour.ColourDataRepository", SelectedSaveableFragment.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // Only constructor dependencies are reported; there is no member injection, so the second
        // set is left untouched.
        getBindings.add(bus);
        getBindings.add(analytics);
        getBindings.add(colourRepo);
    }

    @Override
    public SelectedSaveableFragment get()
    {
        return new SelectedSaveableFragment(
            bus.get()
            , analytics.get()
            , colourRepo.get()
        );
    }
}
