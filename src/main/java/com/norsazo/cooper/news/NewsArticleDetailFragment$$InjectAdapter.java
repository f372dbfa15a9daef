/*
 * Dagger binding that creates NewsArticleDetailFragment and fills its injected field. attach looks
 * up the repository binding and the base-fragment members binding by key, and getDependencies
 * reports both as members dependencies. get and injectMembers read those bindings, so attach must
 * run before either of them.
 */
package com.norsazo.cooper.news;

import com.norsazo.cooper.base.BaseFragment;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class NewsArticleDetailFragment$$InjectAdapter extends Binding<NewsArticleDetailFragment> {
  private Binding<NewsRepository> newsRepo;
  private Binding<BaseFragment> supertype;

  public NewsArticleDetailFragment$$InjectAdapter() {
    // The false argument marks the binding as not a singleton, so each get builds a new fragment.
    super("com.norsazo.cooper.news.NewsArticleDetailFragment", "members/com.norsazo.cooper.news.NewsArticleDetailFragment", false,
        NewsArticleDetailFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    newsRepo = (Binding<NewsRepository>) linker.requestBinding("com.norsazo.cooper.news.NewsRepository", NewsArticleDetailFragment.class, getClass().getClassLoader());
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.norsazo.cooper.base.BaseFragment", NewsArticleDetailFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(newsRepo);
    injectMembersBindings.add(supertype);
  }

  @Override
  public NewsArticleDetailFragment get() {
    NewsArticleDetailFragment result = new NewsArticleDetailFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(NewsArticleDetailFragment object) {
    object.newsRepo = newsRepo.get();
    // This class's own field is set first, then the supertype binding injects the BaseFragment
    // members.
    supertype.injectMembers(object);
  }

}
