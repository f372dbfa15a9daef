/*
 * Dagger binding that creates NewsGridFragment and fills its injected repository and event bus
 * fields. attach resolves the repository, the Otto Bus and the BaseGridFragment members binding by
 * key, and getDependencies reports all three as members dependencies. get and injectMembers read
 * those bindings, so attach must run first.
 */
package com.norsazo.cooper.news;

import com.norsazo.cooper.base.BaseGridFragment;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class NewsGridFragment$$InjectAdapter extends Binding<NewsGridFragment> {
  private Binding<NewsRepository> newsRepo;
  private Binding<Bus> bus;
  private Binding<BaseGridFragment> supertype;

  public NewsGridFragment$$InjectAdapter() {
    // The false argument marks the binding as not a singleton, so each get builds a new fragment.
    super("com.norsazo.cooper.news.NewsGridFragment", "members/com.norsazo.cooper.news.NewsGridFragment", false,
        NewsGridFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    newsRepo = (Binding<NewsRepository>) linker.requestBinding("com.norsazo.cooper.news.NewsRepository", NewsGridFragment.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", NewsGridFragment.class, getClass().getClassLoader());
    supertype = (Binding<BaseGridFragment>) linker.requestBinding("members/com.norsazo.cooper.base.BaseGridFragment", NewsGridFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(newsRepo);
    injectMembersBindings.add(bus);
    injectMembersBindings.add(supertype);
  }

  @Override
  public NewsGridFragment get() {
    NewsGridFragment result = new NewsGridFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(NewsGridFragment object) {
    object.newsRepo = newsRepo.get();
    object.bus = bus.get();
    // The repository and bus fields are set first, then the supertype binding injects the
    // BaseGridFragment members.
    supertype.injectMembers(object);
  }

}
