/*
 * Dagger binding that creates a ProjectDetailsFragment with its no-argument constructor. It fills
 * the fragment's single repository field and then passes the object to the BaseFragment members
 * binding. attach must run first so that both bindings are set.
 */
package com.norsazo.cooper.project;

import com.norsazo.cooper.base.BaseFragment;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * This code is generated using dagger-compiler and should not be edited.
 */
public final class ProjectDetailsFragment$$InjectAdapter extends Binding<ProjectDetailsFragment> {
  private Binding<ProjectItemsRepository> projectItemsRepository;
  private Binding<BaseFragment> supertype;

  public ProjectDetailsFragment$$InjectAdapter() {
    super("com.norsazo.cooper.project.ProjectDetailsFragment", "members/com.norsazo.cooper.project.ProjectDetailsFragment", false, ProjectDetailsFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    projectItemsRepository = (Binding<ProjectItemsRepository>) linker.requestBinding("com.norsazo.cooper.project.ProjectItemsRepository", ProjectDetailsFragment.class, getClass().getClassLoader());
    // The members/ key asks only for field injection into BaseFragment, not for constructing one.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/com.norsazo.cooper.base.BaseFragment", ProjectDetailsFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(projectItemsRepository);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ProjectDetailsFragment get() {
    ProjectDetailsFragment result = new ProjectDetailsFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ProjectDetailsFragment object) {
    // The repository is assigned before the superclass members are injected. onCreate reads this
    // field, so it must be set before the fragment is created.
    object.projectItemsRepository = projectItemsRepository.get();
    supertype.injectMembers(object);
  }

}
