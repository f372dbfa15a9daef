/*
 * Lets Dagger build and fill a StockistMapFragment. attach resolves three bindings through the
 * linker, and getDependencies reports all of them as member-injection dependencies. injectMembers
 * copies the geocoder and the main-thread executor into the fragment's fields, then hands the
 * fragment to the SupportMapFragment members binding. get creates a fragment with its no-argument
 * constructor and runs the same injection. attach must run before get or injectMembers, because
 * until then the binding fields are null.
 */
package com.norsazo.cooper.stockist;

import com.norsazo.cooper.infrastructure.GeocodeService;
import com.google.android.gms.maps.SupportMapFragment;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;
import java.util.concurrent.Executor;

public final class StockistMapFragment$$InjectAdapter extends Binding<StockistMapFragment> {
  private Binding<GeocodeService> geocoder;
  private Binding<Executor> mainThreadExecutor;
  private Binding<SupportMapFragment> supertype;

  public StockistMapFragment$$InjectAdapter() {
    // The first key is the provider key and the second the members-injection key; false marks the
    // binding as not a singleton.
    super("com.norsazo.cooper.stockist.StockistMapFragment",
    "members/com.norsazo.cooper.stockist.StockistMapFragment",
    false, StockistMapFragment.class);
  }

  @Override public void attach(Linker linker) {
    geocoder = (Binding<GeocodeService>)
        linker.requestBinding("com.norsazo.cooper.infrastructure.GeocodeService", StockistMapFragment.class, getClass().getClassLoader());

    mainThreadExecutor = (Binding<Executor>)
        linker.requestBinding("@com.norsazo.cooper.base.Threading$MainThread()/java.util.concurrent.Executor", StockistMapFragment.class, getClass().getClassLoader());

    supertype = (Binding<SupportMapFragment>) linker.requestBinding("members/com.google.android.gms.maps.SupportMapFragment", StockistMapFragment.class,
        getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(geocoder);
    injectMembersBindings.add(mainThreadExecutor);
    injectMembersBindings.add(supertype);
  }

  @Override public StockistMapFragment get() {
    StockistMapFragment adapter = new StockistMapFragment();
    injectMembers(adapter);
    return adapter;
  }

  @Override public void injectMembers(StockistMapFragment seenObjects) {
    seenObjects.geocoder = geocoder.get();
    seenObjects.mainThreadExecutor = mainThreadExecutor.get();
    // Supertype injection runs after this class's own fields, so SupportMapFragment's members are
    // filled as well.
    supertype.injectMembers(seenObjects);
  }
}
