/*
 * Lets Dagger fill the four injected fields of CooperApplication. attach looks up a Binding for
 * each field type by its key, getDependencies reports those bindings to the graph, and
 * injectMembers copies each binding's value into the matching field. attach must run before get or
 * injectMembers, because the binding fields stay null until then.
 */
package com.norsazo.cooper;

import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.infrastructure.NetworkReceiver;
import com.norsazo.cooper.video.VimeoVideoRepository;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding to inject members into CooperApplication.  This should be invoked by a call
 * to {@code ObjectGraph.inject(CooperApplication)} when the application starts up.
 */
public final class CooperApplication$$InjectAdapter extends Binding<CooperApplication> {
  /**
   * Set by attach, and each one is read once per injectMembers call.
   */
  private Binding<NetworkReceiver> networkReceiver;
  private Binding<Bus> bus;
  private Binding<ColourDataRepository> colourData;
  private Binding<VimeoVideoRepository> vimeoVideoRepository;

  public CooperApplication$$InjectAdapter() {
    // The class name is the key for providing the type, and the "members/" form is the key for
    // injecting fields. The false flag leaves the binding unscoped, so each call to get builds a
    // new instance.
    super("com.norsazo.cooper.CooperApplication", "members/com.norsazo.cooper.CooperApplication", false, CooperApplication.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Each key must equal the fully qualified name of the field's type. CooperApplication.class is
    // passed as the requester, so a missing binding is reported against it.
    networkReceiver = (Binding<NetworkReceiver>) linker.requestBinding("com.norsazo.cooper.infrastructure.NetworkReceiver", CooperApplication.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", CooperApplication.class, getClass().getClassLoader());
    colourData = (Binding<ColourDataRepository>) linker.requestBinding("com.norsazo.colour.ColourDataRepository", CooperApplication.class, getClass().getClassLoader());
    vimeoVideoRepository = (Binding<VimeoVideoRepository>) linker.requestBinding("com.norsazo.cooper.video.VimeoVideoRepository", CooperApplication.class, getClass().getClassLoader());
  }

  /**
   * Used internally to collect dependencies of bindings/providers.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four go into the members-injection set and none into getBindings, because the object is
    // created without constructor arguments.
    injectMembersBindings.add(networkReceiver);
    injectMembersBindings.add(bus);
    injectMembersBindings.add(colourData);
    injectMembersBindings.add(vimeoVideoRepository);
  }

  @Override
  public CooperApplication get() {
    // Uses the no-argument constructor and then fills the fields. Nothing is cached, so two calls
    // give two distinct objects.
    CooperApplication result = new CooperApplication();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(CooperApplication object) {
    // The fields are assigned directly, so in CooperApplication they must stay visible within the
    // package rather than private.
    object.networkReceiver = networkReceiver.get();
    object.bus = bus.get();
    object.colourData = colourData.get();
    object.vimeoVideoRepository = vimeoVideoRepository.get();
  }

}
