package com.norsazo.cooper.project.overview;

import com.norsazo.cooper.project.persistence.SurfacesDb;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Binding for SurfaceItemsRepository
 */
public final class SurfaceItemsRepository$$InjectAdapter extends Binding<SurfaceItemsRepository> {

    private Binding<SurfacesDb> database;

    /**
     * Constructor for SurfaceItemsRepository.
     */
    public SurfaceItemsRepository$$InjectAdapter() {
        // Keys are the fully qualified class name, plain and with the members/ prefix; true makes
        // the binding a singleton, matching @Singleton on SurfaceItemsRepository.
        super("com.norsazo.cooper.project.overview.SurfaceItemsRepository", "members/com.norsazo.cooper.project.overview.SurfaceItemsRepository", true, SurfaceItemsRepository.class);
    }

    /**
     * Retrieves all the required dependencies for the Binding and links them to their respective
     * bindings.
     *
     * @param linker  used to create the dependencies of this Binding and link it to them.
     */
    @Override
    public void attach(Linker linker) {
        // The key string must name SurfacesDb exactly; renaming that class without updating it
        // leaves the dependency unresolved.
        database = (Binding<SurfacesDb>)linker.requestBinding("com.norsazo.cooper.project.persistence.SurfacesDb", SurfaceItemsRepository.class, getClass().getClassLoader());
    }

    /**
     * Lets Dagger know all of the other Binding objects that this Binding depends on.
     *
     * @param getBindings a compilation of the injectable fields of this Binding.
     * @param injectMembersBindings a compilation of the injectable fields on {@code injectableType}.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Constructor dependencies go in getBindings; this class has no injected fields.
        getBindings.add(database);
    }

    /**
     * Creates a new SurfaceItemsRepository through its injectable constructor.
     *
     * @return the SurfaceItemsRepository that is injected.
     */
    @Override
    public SurfaceItemsRepository get() {
        SurfaceItemsRepository result = new SurfaceItemsRepository(database.get());
        return result;
    }

}
