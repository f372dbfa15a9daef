/*
 * Supplies ColourListFragment to Dagger's object graph and fills its injected fields. attach asks
 * the Linker for one binding per injected field and for the members binding of
 * BaseStickyHeaderListFragment. getDependencies reports all five as member-injection dependencies.
 * get and injectMembers then read values from those bindings. attach must run before get or
 * injectMembers, because the binding fields stay null until it does.
 */
package com.norsazo.cooper.colour;

import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.base.BaseStickyHeaderListFragment;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.norsazo.product.ProductRepository;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ColourListFragment$$InjectAdapter extends Binding<ColourListFragment> {
	private Binding<ColourDataRepository> colourRepo;
	private Binding<ProductRepository> productRepository;
	private Binding<DataLocalization> dataLocalization;
	private Binding<SavedItemsRepository> savedItemsRepo;
	private Binding<BaseStickyHeaderListFragment> supertype;

	public ColourListFragment$$InjectAdapter() {
		// The first key is the one used to request the fragment itself and the second the one used
		// to only inject an existing instance. false marks the binding as not a singleton, so each
		// get creates a new fragment.
		super("com.norsazo.cooper.colour.ColourListFragment", "members/com.norsazo.cooper.colour.ColourListFragment", false, ColourListFragment.class);
	}

	@Override
	public void attach(Linker linker) {
		colourRepo = (Binding<ColourDataRepository>) linker.requestBinding("com.norsazo.colour.ColourDataRepository", ColourListFragment.class, getClass().getClassLoader());
		productRepository = (Binding<ProductRepository>) linker.requestBinding("com.norsazo.product.ProductRepository", ColourListFragment.class, getClass().getClassLoader());
		dataLocalization = (Binding<DataLocalization>) linker.requestBinding("com.norsazo.cooper.base.DataLocalization", ColourListFragment.class, getClass().getClassLoader());
		savedItemsRepo = (Binding<SavedItemsRepository>) linker.requestBinding("com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository", ColourListFragment.class, getClass().getClassLoader());
		// The "members/" key asks only for injection of the superclass's own fields, so those
		// fields are filled on this object without constructing a second one.
		supertype = (Binding<BaseStickyHeaderListFragment>) linker.requestBinding("members/com.norsazo.cooper.base.BaseStickyHeaderListFragment", ColourListFragment.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Every binding is a member-injection dependency and none is a get dependency, because the
		// fragment is built with its no-argument constructor and all values arrive through fields.
		injectMembersBindings.add(colourRepo);
		injectMembersBindings.add(productRepository);
		injectMembersBindings.add(dataLocalization);
		injectMembersBindings.add(savedItemsRepo);
		injectMembersBindings.add(supertype);
	}

	@Override
	public ColourListFragment get() {
		ColourListFragment result = new ColourListFragment();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(ColourListFragment object) {
		object.colourRepo = colourRepo.get();
		object.productRepository = productRepository.get();
		object.dataLocalization = dataLocalization.get();
		object.savedItemsRepo = savedItemsRepo.get();
		// The superclass members are injected after this class's four fields, on the same object.
		supertype.injectMembers(object);
	}
}
