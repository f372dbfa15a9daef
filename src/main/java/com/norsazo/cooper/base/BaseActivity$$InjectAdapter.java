/*
 * Dagger 1 members-injection binding for BaseActivity: it never constructs the activity and
 * instead fills six injected fields on an instance that already exists. attach resolves each
 * dependency by class name through the Linker, getDependencies lists them all as members-injection
 * dependencies, and injectMembers copies each one's current value into the matching field. attach
 * must run before injectMembers, because the binding fields are null until then.
 */
package com.norsazo.cooper.base;

import com.norsazo.cooper.commerce.LocalBasketRepository;
import com.norsazo.cooper.commerce.account.AccountController;
import com.norsazo.cooper.infrastructure.TypefaceRepository;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.norsazo.cooper.ordertesters.ShoppingBasket;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger Adapter.
 */
public final class BaseActivity$$InjectAdapter extends Binding<BaseActivity> {
    /**
     * One binding per injected field of BaseActivity, each filled by attach.
     */
    private Binding<Analytics> analytics;
    private Binding<SavedItemsRepository> savedItemsRepository;
    private Binding<ShoppingBasket> shoppingBasket;
    private Binding<LocalBasketRepository> localBasketRepository;
    private Binding<TypefaceRepository> typefaceRepository;
    private Binding<AccountController> accountController;

    public BaseActivity$$InjectAdapter() {
        // The null provide key means the graph can inject into a BaseActivity but never create one
        // through get; false marks the binding as not a singleton.
        super(null, "members/com.norsazo.cooper.base.BaseActivity", false, BaseActivity.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        analytics = (Binding<Analytics>) linker.requestBinding("com.norsazo.cooper.base.Analytics", BaseActivity.class, getClass().getClassLoader());
        savedItemsRepository = (Binding<SavedItemsRepository>) linker.requestBinding("com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository", BaseActivity.class, getClass().getClassLoader());
        shoppingBasket = (Binding<ShoppingBasket>) linker.requestBinding("com.norsazo.cooper.ordertesters.ShoppingBasket", BaseActivity.class, getClass().getClassLoader());
        localBasketRepository = (Binding<LocalBasketRepository>) linker.requestBinding("com.norsazo.cooper.commerce.LocalBasketRepository", BaseActivity.class, getClass().getClassLoader());
        typefaceRepository = (Binding<TypefaceRepository>) linker.requestBinding("com.norsazo.cooper.infrastructure.TypefaceRepository", BaseActivity.class, getClass().getClassLoader());
        accountController = (Binding<AccountController>) linker.requestBinding("com.norsazo.cooper.commerce.account.AccountController", BaseActivity.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Listed as members-injection dependencies instead of getBindings, since they feed fields
        // rather than a constructor.
        injectMembersBindings.add(analytics);
        injectMembersBindings.add(savedItemsRepository);
        injectMembersBindings.add(shoppingBasket);
        injectMembersBindings.add(localBasketRepository);
        injectMembersBindings.add(typefaceRepository);
        injectMembersBindings.add(accountController);
    }

    @Override
    public void injectMembers(BaseActivity object) {
        // get is called on every injection, so whether activities share an instance depends on how
        // each dependency is bound.
        object.analytics = analytics.get();
        object.savedItemsRepository = savedItemsRepository.get();
        object.shoppingBasket = shoppingBasket.get();
        object.localBasketRepository = localBasketRepository.get();
        object.typefaceRepository = typefaceRepository.get();
        object.accountController = accountController.get();
    }
}
