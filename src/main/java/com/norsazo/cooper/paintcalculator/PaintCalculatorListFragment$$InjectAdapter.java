/*
 * Builds a PaintCalculatorListFragment and fills its injected fields through Dagger. attach asks
 * the Linker for the PaintCalculator binding, the UnitType binding and the BaseListFragment
 * members binding. getDependencies reports all three as members-injection dependencies. get
 * creates the fragment with its no-argument constructor and then runs injectMembers. attach must
 * run before get or injectMembers, because the three binding fields are null until then.
 */
package com.norsazo.cooper.paintcalculator;

import com.norsazo.cooper.base.BaseListFragment;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class PaintCalculatorListFragment$$InjectAdapter extends Binding<PaintCalculatorListFragment> {
  private Binding<PaintCalculator> paintCalculator;
  private Binding<PaintCalculator.UnitType> unitType;
  private Binding<BaseListFragment> supertype;

  /**
   * The first key is the provider key and the second the members-injection key; false marks the
   * binding as not a singleton, so each get returns a new fragment.
   */
  public PaintCalculatorListFragment$$InjectAdapter() {
    super("com.norsazo.cooper.paintcalculator.PaintCalculatorListFragment", "members/com.norsazo.cooper.paintcalculator.PaintCalculatorListFragment", false, PaintCalculatorListFragment.class);
  }
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    paintCalculator = (Binding<PaintCalculator>)linker.requestBinding("com.norsazo.cooper.paintcalculator.PaintCalculator", PaintCalculatorListFragment.class, getClass().getClassLoader());
    unitType = (Binding<PaintCalculator.UnitType>)linker.requestBinding("com.norsazo.cooper.paintcalculator.PaintCalculator$UnitType", PaintCalculatorListFragment.class, getClass().getClassLoader());
    // This requests the superclass's members key rather than a provider key, so only the fields
    // declared on BaseListFragment are filled and no second object is created.
    supertype = (Binding<BaseListFragment>)linker.requestBinding("members/com.norsazo.cooper.base.BaseListFragment", PaintCalculatorListFragment.class, getClass().getClassLoader(), false, true);
  }
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(paintCalculator);
    injectMembersBindings.add(unitType);
    injectMembersBindings.add(supertype);
  }
  /**
   * Construction and injection are separate steps so that the injectMembers path also serves
   * fragments the platform creates itself.
   */
  @Override public PaintCalculatorListFragment get() {
    PaintCalculatorListFragment result = new PaintCalculatorListFragment();
    injectMembers(result);
    return result;
  }
  @Override public void injectMembers(PaintCalculatorListFragment object) {
    object.paintCalculator = paintCalculator.get();
    object.unitType = unitType.get();
    // This class's own fields are set first; the inherited fields are filled afterwards by the
    // superclass binding.
    supertype.injectMembers(object);
  }
}
