/*
 * Dagger binding that builds the single NewsRepository through its constructor. attach resolves
 * the main-thread Executor, the WebClient and the feed URL by their qualified keys.
 * getDependencies lists them as construction dependencies, and get passes their values to the
 * constructor, so attach must run before get.
 */
package com.norsazo.cooper.news;

import com.norsazo.cooper.infrastructure.network.http.WebClient;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.net.URL;
import java.util.Set;
import java.util.concurrent.Executor;

public final class NewsRepository$$InjectAdapter extends Binding<NewsRepository> {
  private Binding<Executor> mainThreadExecutor;
  private Binding<WebClient> webClient;
  private Binding<URL> newsUrl;

  public NewsRepository$$InjectAdapter() {
    // true marks the binding as a singleton, matching the Singleton annotation on NewsRepository.
    super("com.norsazo.cooper.news.NewsRepository", "members/com.norsazo.cooper.news.NewsRepository", true,
        NewsRepository.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mainThreadExecutor = (Binding<Executor>) linker.requestBinding("@com.norsazo.cooper.base.Threading$MainThread()/java.util.concurrent.Executor", NewsRepository.class, getClass().getClassLoader());
    webClient = (Binding<WebClient>) linker.requestBinding("com.norsazo.cooper.infrastructure.network.http.WebClient", NewsRepository.class, getClass().getClassLoader());
    // The key carries the Named qualifier, so only the URL bound under the name NewsFeedURL
    // satisfies it.
    newsUrl = (Binding<URL>) linker.requestBinding("@javax.inject.Named(value=NewsFeedURL)/java.net.URL", NewsRepository.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // These are reported as get bindings, not members bindings, because NewsRepository receives
    // them through its constructor.
    getBindings.add(mainThreadExecutor);
    getBindings.add(webClient);
    getBindings.add(newsUrl);
  }

  @Override
  public NewsRepository get() {
    NewsRepository result = new NewsRepository(mainThreadExecutor.get(), webClient.get(), newsUrl.get());
    return result;
  }

}
