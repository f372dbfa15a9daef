/*
 * Supplies ColourSchemesListFragment instances to Dagger's object graph and fills their injected
 * fields. attach asks the Linker for the repository binding, the localization binding and the
 * members binding of BaseListFragment; getDependencies reports all three so the graph can link
 * them. get builds a new fragment and passes it to injectMembers. attach must have run before get
 * or injectMembers, or the binding fields are still null.
 */
package com.norsazo.cooper.colour;

import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.base.BaseListFragment;
import com.norsazo.cooper.base.DataLocalization;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code com.norsazo.cooper.colour.ColourSchemesListFragment}.
 */
public final class ColourSchemesListFragment$$InjectAdapter extends Binding<ColourSchemesListFragment> {
  private Binding<ColourDataRepository> colourRepository;
  private Binding<DataLocalization> dataLocalization;
  private Binding<BaseListFragment> supertype;

  public ColourSchemesListFragment$$InjectAdapter() {
    // The false flag marks the binding as non-singleton, so each get() builds a separate fragment.
    super("com.norsazo.cooper.colour.ColourSchemesListFragment", "members/com.norsazo.cooper.colour.ColourSchemesListFragment", false, ColourSchemesListFragment.class);
  }
  @Override public void attach(Linker linker) {
    colourRepository = (Binding<ColourDataRepository>) linker.requestBinding("com.norsazo.colour.ColourDataRepository", ColourSchemesListFragment.class, getClass().getClassLoader());
    dataLocalization = (Binding<DataLocalization>) linker.requestBinding("com.norsazo.cooper.base.DataLocalization", ColourSchemesListFragment.class, getClass().getClassLoader());
    // The "members/" key asks for the parent class's field injector rather than a provider, so
    // fields inherited from BaseListFragment can be filled.
    supertype = (Binding<BaseListFragment>) linker.requestBinding("members/com.norsazo.cooper.base.BaseListFragment", ColourSchemesListFragment.class, getClass().getClassLoader(), false, true);
  }
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(colourRepository);
    injectMembersBindings.add(dataLocalization);
    injectMembersBindings.add(supertype);
  }
  @Override public ColourSchemesListFragment get() {
    ColourSchemesListFragment result = new ColourSchemesListFragment();
    injectMembers(result);
    return result;
  }
  @Override public void injectMembers(ColourSchemesListFragment object) {
    object.colourRepository = colourRepository.get();
    object.dataLocalization = dataLocalization.get();
    // The subclass fields are set first, and then the parent binding fills the inherited fields on
    // the same object.
    supertype.injectMembers(object);
  }
}
