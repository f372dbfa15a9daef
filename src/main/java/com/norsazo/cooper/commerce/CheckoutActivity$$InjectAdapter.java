package com.norsazo.cooper.commerce;

import com.norsazo.cooper.base.BaseActivity;
import com.norsazo.cooper.commerce.account.AccountController;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Dagger adapter for com.norsazo.cooper.commerce.CheckoutActivity. This code resolves the dependencies needed to
 * inject fields, which are based on the @Inject annotations inside the class.
 */
public final class CheckoutActivity$$InjectAdapter extends Binding<CheckoutActivity> {
    private Binding<Bus> bus;
    private Binding<AccountController> accountController;
    private Binding<OnlineBasketController> onlineBasketController;
    private Binding<BaseActivity> supertype;

    public CheckoutActivity$$InjectAdapter() {
        // The first key is the provided type and the second the members-injection key; false means
        // the class is not a singleton.
        super("com.norsazo.cooper.commerce.CheckoutActivity",
              "members/com.norsazo.cooper.commerce.CheckoutActivity", false,
              CheckoutActivity.class);
    }

    /**
     * Requests the bindings for the Bus, AccountController and OnlineBasketController fields and for the
     * BaseActivity members, so that CheckoutActivity can be injected.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // Every binding is requested with CheckoutActivity as the requester and this adapter's
        // class loader, so the linker can find the classes.
        bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", CheckoutActivity.class, this.getClass()
                                                                                                        .getClassLoader());
        accountController = (Binding<AccountController>) linker.requestBinding(
            "com.norsazo.cooper.commerce.account.AccountController", CheckoutActivity.class,
            this.getClass().getClassLoader());
        onlineBasketController = (Binding<OnlineBasketController>) linker.requestBinding(
            "com.norsazo.cooper.commerce.OnlineBasketController", CheckoutActivity.class,
            this.getClass().getClassLoader());
        // Requests the members binding of BaseActivity so that the superclass's own injected
        // fields are filled too.
        supertype =
            (Binding<BaseActivity>)
                linker.requestBinding("members/com.norsazo.cooper.base.BaseActivity", CheckoutActivity.class, this
                    .getClass().getClassLoader(), false, true);
    }

    /**
     * Adds the bindings needed to inject the members of this class.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All four bindings are members-injection dependencies because the activity is built by
        // its no-arg constructor, not by constructor injection.
        injectMembersBindings.add(bus);
        injectMembersBindings.add(accountController);
        injectMembersBindings.add(onlineBasketController);
        injectMembersBindings.add(supertype);
    }

    /**
     * Creates a new CheckoutActivity and injects its members.
     *
     * @return the injected CheckoutActivity
     */
    @Override
    public CheckoutActivity get() {
        // Android normally creates activities itself; this path exists only so the binding is
        // complete.
        CheckoutActivity result = new CheckoutActivity();
        injectMembers(result);
        return result;
    }

    /**
     * Injects the bus, accountController and onlineBasketController into CheckoutActivity, then the BaseActivity
     * members.
     *
     * @param object The object to inject the dependencies into
     */
    @Override
    public void injectMembers(CheckoutActivity object) {
        // The fields are assigned directly, so they must stay non-private and in this package.
        object.bus = bus.get();
        object.accountController = accountController.get();
        object.onlineBasketController = onlineBasketController.get();
        // Superclass members are injected after this class's own fields.
        supertype.injectMembers(object);
    }
}
