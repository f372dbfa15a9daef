/*
 * Dagger binding for StripeSchemeFragment. It can create the fragment with its no-argument
 * constructor and fill its two injected fields. It then hands the same object to the BaseFragment
 * members binding, so the inherited fields are injected too. The linker must call attach before
 * get or injectMembers, because the three binding fields stay null until then.
 */
package com.norsazo.cooper.colour;

import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.base.DataLocalization;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class StripeSchemeFragment$$InjectAdapter extends Binding<StripeSchemeFragment>
{
	private Binding<ColourDataRepository> colourRepository;
	private Binding<DataLocalization> dataLocalization;
	private Binding<BaseFragment> supertype;

	public StripeSchemeFragment$$InjectAdapter()
	{
		// The binding is registered under both the provide key and the members key. The false
		// argument makes it not a singleton, so each get builds a new fragment.
		super("com.norsazo.cooper.colour.StripeSchemeFragment", "members/com.norsazo.cooper.colour.StripeSchemeFragment",
			  false, StripeSchemeFragment.class);
	}

	@Override
	public void attach(Linker linker)
	{
		colourRepository = (Binding<ColourDataRepository>) linker.requestBinding("com.norsazo.colour.ColourDataRepository", StripeSchemeFragment.class,
												 getClass().getClassLoader());
		dataLocalization = (Binding<DataLocalization>) linker.requestBinding("com.norsazo.cooper.base.DataLocalization", StripeSchemeFragment.class,
												 getClass().getClassLoader());
		supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.norsazo.cooper.base.BaseFragment", StripeSchemeFragment.class,
										  getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		injectMembersBindings.add(colourRepository);
		injectMembersBindings.add(dataLocalization);
		injectMembersBindings.add(supertype);
	}

	@Override
	public StripeSchemeFragment get()
	{
		StripeSchemeFragment result = new StripeSchemeFragment();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(StripeSchemeFragment object)
	{
		object.colourRepository = colourRepository.get();
		object.dataLocalization = dataLocalization.get();
		// Superclass members are injected after this class's own two fields.
		supertype.injectMembers(object);
	}
}
