/*
 * Dagger binding that creates and injects PaintCalculatorActivity. attach looks up bindings for
 * its two injected fields and for BaseActivity's members, and injectMembers fills the fields from
 * them and then hands the object to the BaseActivity binding. attach must run before get or
 * injectMembers, because the binding fields stay null until it does.
 */
package com.norsazo.cooper.paintcalculator;

import com.norsazo.cooper.base.BaseActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class PaintCalculatorActivity$$InjectAdapter
        extends Binding<PaintCalculatorActivity> {

    private Binding<PaintCalculator> paintCalculator;
    private Binding<PaintCalculator.UnitType> unitType;
    private Binding<com.norsazo.cooper.base.BaseActivity> supertype;

    public PaintCalculatorActivity$$InjectAdapter() {
        super("com.norsazo.cooper.paintcalculator.PaintCalculatorActivity", "members/com.norsazo.cooper.paintcalculator.PaintCalculatorActivity", false, PaintCalculatorActivity.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        paintCalculator = (Binding<PaintCalculator>) linker.requestBinding("com.norsazo.cooper.paintcalculator.PaintCalculator", PaintCalculatorActivity.class, getClass().getClassLoader());
        unitType = (Binding<PaintCalculator.UnitType>) linker.requestBinding("com.norsazo.cooper.paintcalculator.PaintCalculator$UnitType", PaintCalculatorActivity.class, getClass().getClassLoader());
        // The members/ key asks for field injection into an existing BaseActivity, not for a new
        // instance.
        supertype = (Binding<com.norsazo.cooper.base.BaseActivity>) linker.requestBinding("members/com.norsazo.cooper.base.BaseActivity", PaintCalculatorActivity.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Used internally to get dependencies at run time according to
     * their dependency graph.
     */
    @Override
    public void getDependencies(Set<Binding<?>> injectable, Set<Binding<?>> injectableBindings) {
        // All three go in injectableBindings, and nothing is added to injectable.
        injectableBindings.add(paintCalculator);
        injectableBindings.add(unitType);
        injectableBindings.add(supertype);
    }

    @Override
    public PaintCalculatorActivity get() {
        PaintCalculatorActivity result = new PaintCalculatorActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(PaintCalculatorActivity object) {
        // The subclass fields are set before the supertype binding injects BaseActivity's own
        // members.
        object.paintCalculator = paintCalculator.get();
        object.unitType = unitType.get();
        supertype.injectMembers(object);
    }

}
