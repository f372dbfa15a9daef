/*
 * Dagger binding that builds a ChooseProjectFragment and fills its injected fields. attach
 * resolves one binding per field through the Linker, and getDependencies reports those bindings.
 * get and injectMembers copy each resolved instance into the fragment's package-private fields,
 * then hand the same object to the BaseFragment members binding. attach must run before get or
 * injectMembers, because every binding field stays null until then.
 */
package com.norsazo.cooper.project;

import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.infrastructure.network.SessionHandler;
import com.norsazo.cooper.infrastructure.network.http.WebClient;
import com.norsazo.cooper.infrastructure.network.sync.ProjectSyncManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;
import java.util.concurrent.Executor;

/**
 * This code is generated using dagger-compiler and should not be edited.
 */
public final class ChooseProjectFragment$$InjectAdapter extends Binding<ChooseProjectFragment> {
  private Binding<ProjectItemsRepository> projectItemsRepository;
  private Binding<DataLocalization> dataLocalization;
  private Binding<Executor> mtExecutor;
  private Binding<WebClient> webClient;
  private Binding<ProjectSyncManager> projectSyncManager;
  private Binding<SessionHandler> sessionManager;
  private Binding<BaseFragment> supertype;

  public ChooseProjectFragment$$InjectAdapter() {
    // Passes the provider key and the members key for the fragment. The false flag marks the
    // binding as not a singleton, so each get call builds a new fragment.
    super("com.norsazo.cooper.project.ChooseProjectFragment", "members/com.norsazo.cooper.project.ChooseProjectFragment", false, ChooseProjectFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    projectItemsRepository = (Binding<ProjectItemsRepository>) linker.requestBinding("com.norsazo.cooper.project.ProjectItemsRepository", ChooseProjectFragment.class, getClass().getClassLoader());
    dataLocalization = (Binding<DataLocalization>) linker.requestBinding("com.norsazo.cooper.base.DataLocalization", ChooseProjectFragment.class, getClass().getClassLoader());
    // The key carries the Threading$MainThread qualifier, so only the executor bound under that
    // annotation satisfies this field.
    mtExecutor = (Binding<Executor>) linker.requestBinding("@com.norsazo.cooper.base.Threading$MainThread()/java.util.concurrent.Executor", ChooseProjectFragment.class, getClass().getClassLoader());
    webClient = (Binding<WebClient>) linker.requestBinding("com.norsazo.cooper.infrastructure.network.http.WebClient", ChooseProjectFragment.class, getClass().getClassLoader());
    projectSyncManager = (Binding<ProjectSyncManager>) linker.requestBinding("com.norsazo.cooper.infrastructure.network.sync.ProjectSyncManager", ChooseProjectFragment.class, getClass().getClassLoader());
    sessionManager = (Binding<SessionHandler>) linker.requestBinding("com.norsazo.cooper.infrastructure.network.SessionHandler", ChooseProjectFragment.class, getClass().getClassLoader());
    // The members/ prefix asks for field injection into the superclass, not a way to construct it.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.norsazo.cooper.base.BaseFragment", ChooseProjectFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into the members set and none into getBindings, because the fragment is
    // built with its no-argument constructor and gets all of its values through fields.
    injectMembersBindings.add(projectItemsRepository);
    injectMembersBindings.add(dataLocalization);
    injectMembersBindings.add(mtExecutor);
    injectMembersBindings.add(webClient);
    injectMembersBindings.add(projectSyncManager);
    injectMembersBindings.add(sessionManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ChooseProjectFragment get() {
    // Construction and injection are separate steps, so callers that already hold a fragment can
    // use injectMembers alone.
    ChooseProjectFragment result = new ChooseProjectFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ChooseProjectFragment object) {
    object.projectItemsRepository = projectItemsRepository.get();
    object.dataLocalization = dataLocalization.get();
    object.mtExecutor = mtExecutor.get();
    object.webClient = webClient.get();
    object.projectSyncManager = projectSyncManager.get();
    object.sessionManager = sessionManager.get();
    // Superclass fields are filled after this class's own fields, on the same object.
    supertype.injectMembers(object);
  }

}
