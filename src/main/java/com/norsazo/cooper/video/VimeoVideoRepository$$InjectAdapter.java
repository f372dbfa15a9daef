/*
 * Dagger binding that builds VimeoVideoRepository through its constructor. attach resolves the
 * SharedPreferences bound under the name Default and the app Resources. get() passes both to the
 * constructor.
 */
package com.norsazo.cooper.video;

import android.content.SharedPreferences;
import android.content.res.Resources;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binder} of {@link VimeoVideoRepository}'s constructor dependencies.
 */
public  final class VimeoVideoRepository$$InjectAdapter
    extends Binding<VimeoVideoRepository>
    
      {
          private Binding<SharedPreferences> sharedPreferences;
          private Binding<Resources> resources;
    
  /**
   * Creates a binding to {@link VimeoVideoRepository}'s constructor dependencies.
   */
  public VimeoVideoRepository$$InjectAdapter() {
    // The true flag marks the binding as a singleton, so every injection point shares one
    // repository and its cached video list.
    super("com.norsazo.cooper.video.VimeoVideoRepository", 
          "members/com.norsazo.cooper.video.VimeoVideoRepository", 
          true,
          VimeoVideoRepository.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
              // The key carries the Named qualifier, so only the SharedPreferences bound as
              // Default matches.
              sharedPreferences = (Binding<SharedPreferences>) linker.requestBinding(
        "@javax.inject.Named(value=Default)/android.content.SharedPreferences", 
        VimeoVideoRepository.class, getClass().getClassLoader());
              resources = (Binding<Resources>) linker.requestBinding(
        "android.content.res.Resources", 
        VimeoVideoRepository.class, getClass().getClassLoader());
      }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
      // These are constructor arguments, so they go in the get set rather than the members set.
      getBindings.add(sharedPreferences);
      getBindings.add(resources);
      }

  @Override
  public VimeoVideoRepository get() {
    return new VimeoVideoRepository(
          sharedPreferences.get(),
          resources.get());
      }

  }
