package com.norsazo.cooper.rate;

import com.norsazo.cooper.base.BaseDialogFragment;
import com.norsazo.cooper.connect.SocialEngagement;

import dagger.internal.Binding;
import dagger.internal.Linker;

/**
 * A class responsible for injecting the {@link com.norsazo.cooper.rate.RateAppPromptDialogFragment}
 *
 * @generated
 */
public final class RateAppPromptDialogFragment$$InjectAdapter extends Binding<RateAppPromptDialogFragment> {

    private Binding<SocialEngagement> socialEngagement;

    private Binding<BaseDialogFragment> supertype;

    /** Constructor */
    public RateAppPromptDialogFragment$$InjectAdapter() {
        super("com.norsazo.cooper.rate.RateAppPromptDialogFragment", "members/com.norsazo.cooper.rate.RateAppPromptDialogFragment", false, RateAppPromptDialogFragment.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        socialEngagement = (Binding<SocialEngagement>)linker.requestBinding("com.norsazo.cooper.connect.SocialEngagement",  RateAppPromptDialogFragment.class, getClass().getClassLoader());
        supertype = (Binding<BaseDialogFragment>)linker.requestBinding("members/com.norsazo.cooper.base.BaseDialogFragment", RateAppPromptDialogFragment.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(java.util.Set<Binding<?>> injectableBindings, java.util.Set<Binding<?>> dependedOnBindings) {
        dependedOnBindings.add(socialEngagement);
        dependedOnBindings.add(supertype);
    }

    @Override
    public RateAppPromptDialogFragment get() {
        RateAppPromptDialogFragment result = new RateAppPromptDialogFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(RateAppPromptDialogFragment object) {
        object.socialEngagement = socialEngagement.get();
        supertype.injectMembers(object);
    }

}
