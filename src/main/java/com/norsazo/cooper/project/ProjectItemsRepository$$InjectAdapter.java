/*
 * Builds ProjectItemsRepository instances for the Dagger object graph. attach asks the linker for
 * the ProjectsDb binding, getDependencies reports that binding so the graph can link it, and get
 * constructs a repository from the database the binding supplies. attach must run before get,
 * because the database field is null until then.
 */
package com.norsazo.cooper.project;

import com.norsazo.cooper.project.persistence.ProjectsDb;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing a class's dependencies.
 * This binding includes
 * injectable constructor, fields and methods.
 */
public final class ProjectItemsRepository$$InjectAdapter extends Binding<ProjectItemsRepository> {
  private Binding<ProjectsDb> database;

  public ProjectItemsRepository$$InjectAdapter() {
    // The third argument marks the binding as a singleton, which matches the @Singleton annotation
    // on ProjectItemsRepository.
    super("com.norsazo.cooper.project.ProjectItemsRepository", "members/com.norsazo.cooper.project.ProjectItemsRepository", true, ProjectItemsRepository.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    database = (Binding<ProjectsDb>) linker.requestBinding("com.norsazo.cooper.project.persistence.ProjectsDb", ProjectItemsRepository.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
    get.add(database);
  }

  @Override
  public ProjectItemsRepository get() {
    ProjectItemsRepository result = new ProjectItemsRepository(database.get());
    return result;
  }

}
