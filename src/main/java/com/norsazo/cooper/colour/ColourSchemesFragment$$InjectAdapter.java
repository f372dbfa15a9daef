/*
 * Connects ColourSchemesFragment to Dagger's object graph. attach looks up bindings for the colour
 * repository, the data localization and BaseFragment's members. injectMembers sets the two fields
 * and then runs the superclass injection. attach must run first, because the binding fields stay
 * null until then.
 */
package com.norsazo.cooper.colour;

import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.base.DataLocalization;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ColourSchemesFragment$$InjectAdapter extends Binding<ColourSchemesFragment> {
  private Binding<ColourDataRepository> colourRepository;
  private Binding<DataLocalization> dataLocalization;
  private Binding<BaseFragment> supertype;

  public ColourSchemesFragment$$InjectAdapter() {
    // A provide key and a members key for the class; false means the binding is not a singleton.
    super("com.norsazo.cooper.colour.ColourSchemesFragment", "members/com.norsazo.cooper.colour.ColourSchemesFragment", false, ColourSchemesFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    colourRepository = (Binding<ColourDataRepository>) linker.requestBinding("com.norsazo.colour.ColourDataRepository", ColourSchemesFragment.class, getClass().getClassLoader());
    dataLocalization = (Binding<DataLocalization>) linker.requestBinding("com.norsazo.cooper.base.DataLocalization", ColourSchemesFragment.class, getClass().getClassLoader());
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.norsazo.cooper.base.BaseFragment", ColourSchemesFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go into the members set, because construction uses the no-argument constructor and
    // needs no injected values.
    injectMembersBindings.add(colourRepository);
    injectMembersBindings.add(dataLocalization);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ColourSchemesFragment get() {
    ColourSchemesFragment result = new ColourSchemesFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ColourSchemesFragment object) {
    object.colourRepository = colourRepository.get();
    object.dataLocalization = dataLocalization.get();
    // BaseFragment's fields are injected after this class's two fields.
    supertype.injectMembers(object);
  }
}
