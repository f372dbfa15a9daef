/*
 * Supplies FullScreenColourActivity instances to Dagger's object graph and fills their injected
 * fields. attach asks the Linker for the localization binding, the repository binding and the
 * members binding of BaseActivity; getDependencies reports all three for linking. get constructs
 * an activity and passes it to injectMembers. attach must run before get or injectMembers, because
 * the binding fields start out null.
 */
package com.norsazo.cooper.colour;

import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.base.BaseActivity;
import com.norsazo.cooper.base.DataLocalization;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code com.norsazo.cooper.colour.FullScreenColourActivity}.
 */
public final class FullScreenColourActivity$$InjectAdapter extends Binding<FullScreenColourActivity> {
  private Binding<DataLocalization> dataLocalization;
  private Binding<ColourDataRepository> colourRepo;
  private Binding<BaseActivity> supertype;

  public FullScreenColourActivity$$InjectAdapter() {
    // The false flag marks the binding as non-singleton, so each get() returns a new instance.
    super("com.norsazo.cooper.colour.FullScreenColourActivity", "members/com.norsazo.cooper.colour.FullScreenColourActivity", false, FullScreenColourActivity.class);
  }
  @Override public void attach(Linker linker) {
    dataLocalization = (Binding<DataLocalization>) linker.requestBinding("com.norsazo.cooper.base.DataLocalization", FullScreenColourActivity.class, getClass().getClassLoader());
    colourRepo = (Binding<ColourDataRepository>) linker.requestBinding("com.norsazo.colour.ColourDataRepository", FullScreenColourActivity.class, getClass().getClassLoader());
    // The "members/" key requests the field injector of BaseActivity, so its inherited injected
    // fields can be filled.
    supertype = (Binding<BaseActivity>) linker.requestBinding("members/com.norsazo.cooper.base.BaseActivity", FullScreenColourActivity.class, getClass().getClassLoader(), false, true);
  }
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(dataLocalization);
    injectMembersBindings.add(colourRepo);
    injectMembersBindings.add(supertype);
  }
  @Override public FullScreenColourActivity get() {
    FullScreenColourActivity result = new FullScreenColourActivity();
    injectMembers(result);
    return result;
  }
  @Override public void injectMembers(FullScreenColourActivity object) {
    object.dataLocalization = dataLocalization.get();
    object.colourRepo = colourRepo.get();
    // Inherited fields are filled after this class's own two fields.
    supertype.injectMembers(object);
  }
}
