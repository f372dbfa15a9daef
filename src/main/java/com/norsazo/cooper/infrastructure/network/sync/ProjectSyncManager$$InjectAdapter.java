/*
 * Builds ProjectSyncManager instances for the Dagger dependency graph. attach looks up six
 * bindings from the Linker by key. getDependencies reports them in two groups: those needed to
 * construct the object and those set on its fields. get calls the three-argument constructor and
 * then injectMembers, so the three field-injected collaborators are present only once get returns.
 * attach must run before get or injectMembers, since both read the bindings it fills.
 */
package com.norsazo.cooper.infrastructure.network.sync;

import com.norsazo.cooper.infrastructure.network.SessionHandler;
import com.norsazo.cooper.infrastructure.network.http.WebClient;
import com.norsazo.cooper.project.ProjectItemsRepository;
import com.norsazo.cooper.project.overview.SurfaceItemsRepository;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;
import java.util.concurrent.Executor;

/**
 * A binding for {@code ProjectSyncManager}.
 */
public final class ProjectSyncManager$$InjectAdapter extends Binding<ProjectSyncManager> {
  /**
   * Each field holds the binding for one dependency, and all stay null until attach runs.
   */
  private Binding<ProjectItemsRepository> projectItemsRepository;
  private Binding<SurfaceItemsRepository> surfaceItemsRepository;
  private Binding<SurfaceSyncManager> surfaceSyncManager;
  private Binding<WebClient> webClient;
  private Binding<SessionHandler> sessionManager;
  private Binding<Executor> mainThreadExecutor;

  public ProjectSyncManager$$InjectAdapter() {
    super("com.norsazo.cooper.infrastructure.network.sync.ProjectSyncManager", "members/com.norsazo.cooper.infrastructure.network.sync.ProjectSyncManager", true, ProjectSyncManager.class);
  }

  /** Used internally to link bindings/providers together at run time. */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    webClient = (Binding<WebClient>) linker.requestBinding("com.norsazo.cooper.infrastructure.network.http.WebClient", ProjectSyncManager.class, getClass().getClassLoader());
    sessionManager = (Binding<SessionHandler>) linker.requestBinding("com.norsazo.cooper.infrastructure.network.SessionHandler", ProjectSyncManager.class, getClass().getClassLoader());
    // The key carries the @MainThread qualifier, so this binding resolves to the main-thread
    // Executor and not to an unqualified Executor.
    mainThreadExecutor = (Binding<Executor>) linker.requestBinding("@com.norsazo.cooper.base.Threading$MainThread()/java.util.concurrent.Executor", ProjectSyncManager.class, getClass().getClassLoader());
    surfaceSyncManager = (Binding<SurfaceSyncManager>) linker.requestBinding("com.norsazo.cooper.infrastructure.network.sync.SurfaceSyncManager", ProjectSyncManager.class, getClass().getClassLoader());
    surfaceItemsRepository = (Binding<SurfaceItemsRepository>) linker.requestBinding("com.norsazo.cooper.project.overview.SurfaceItemsRepository", ProjectSyncManager.class, getClass().getClassLoader());
    projectItemsRepository = (Binding<ProjectItemsRepository>) linker.requestBinding("com.norsazo.cooper.project.ProjectItemsRepository", ProjectSyncManager.class, getClass().getClassLoader());
  }

  /** Used internally to link bindings/providers together at run time. */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Constructor arguments are reported as get bindings and field-injected ones as
    // members-injection bindings, matching how get and injectMembers use them.
    getBindings.add(webClient);
    getBindings.add(sessionManager);
    getBindings.add(mainThreadExecutor);
    injectMembersBindings.add(surfaceSyncManager);
    injectMembersBindings.add(surfaceItemsRepository);
    injectMembersBindings.add(projectItemsRepository);
  }

  @Override
  public ProjectSyncManager get() {
    // Constructor dependencies are resolved first and the fields are filled afterwards, so the
    // constructor body cannot use the injected fields.
    ProjectSyncManager result = new ProjectSyncManager(webClient.get(), sessionManager.get(), mainThreadExecutor.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ProjectSyncManager object) {
    object.surfaceSyncManager = surfaceSyncManager.get();
    object.surfaceItemsRepository = surfaceItemsRepository.get();
    object.projectItemsRepository = projectItemsRepository.get();
  }

}
