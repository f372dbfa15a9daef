/*
 * Tells Dagger how to build ProjectOverviewFragment and fill in its injected fields. The linker
 * first calls attach, which looks up one Binding for each injected field by its key string. Those
 * keys include qualified keys for the main-thread Executor and the surface-wizard filter
 * repository, plus the members binding of BaseGridFragment. getDependencies reports all of those
 * bindings so the graph can be checked and linked. get and injectMembers then copy a value from
 * each stored binding into the fragment's package-visible fields, so attach must run before either
 * of them, or the binding fields are still null.
 */
package com.norsazo.cooper.project.overview;

import com.norsazo.base.ProductFiltersRepository;
import com.norsazo.cooper.base.BaseGridFragment;
import com.norsazo.cooper.infrastructure.ProductMappingRepository;
import com.norsazo.cooper.infrastructure.network.SessionHandler;
import com.norsazo.cooper.infrastructure.network.http.WebClient;
import com.norsazo.cooper.infrastructure.network.sync.ProjectSyncManager;
import com.norsazo.cooper.infrastructure.network.sync.SurfaceSyncManager;
import com.norsazo.cooper.project.ProjectItemsRepository;
import com.norsazo.product.ProductRepository;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Injector to build ProjectOverviewFragment.
 */
public final class ProjectOverviewFragment$$InjectAdapter extends Binding<ProjectOverviewFragment> {

    /**
     * Each field holds the Binding that attach finds for the fragment field of the same role, and
     * stays null until attach has run.
     */
    private Binding<ProjectItemsRepository> projectItemsRepository;
    private Binding<SurfaceItemsRepository> surfaceItemsRepository;
    private Binding<Executor> mainThreadExecutor;
    private Binding<ProductRepository> productRepo;
    private Binding<WebClient> webClient;
    private Binding<ProductFiltersRepository> wizardFilterRepo;
    private Binding<ProductMappingRepository> productMappingRepo;
    private Binding<ProjectSyncManager> projectSyncManager;
    private Binding<SurfaceSyncManager> surfaceSyncManager;
    private Binding<SessionHandler> sessionManager;
    /**
     * Members binding of the superclass, used to inject BaseGridFragment's own fields once this
     * class's fields are set.
     */
    private Binding<BaseGridFragment> supertype;

    /**
     * Creates the members binding for ProjectOverviewFragment.
     */
    public ProjectOverviewFragment$$InjectAdapter() {
        // The first key names the fragment for provision and the second, with the members/ prefix,
        // for field injection. false marks the binding as not a singleton, so each call to get
        // builds a new fragment.
        super("com.norsazo.cooper.project.overview.ProjectOverviewFragment", 
                "members/com.norsazo.cooper.project.overview.ProjectOverviewFragment",
                false, ProjectOverviewFragment.class);
    }

    /**
     * Attach this binding with its dependencies.
     */
    @Override
    public void attach(Linker linker) {
        // Keys are fully qualified type names. ProjectOverviewFragment.class is passed as the
        // class that requires each binding, and this adapter's class loader is passed for loading
        // matching bindings.
        this.projectItemsRepository = (Binding<ProjectItemsRepository>) linker.requestBinding(
                "com.norsazo.cooper.project.ProjectItemsRepository", ProjectOverviewFragment.class,
                getClass().getClassLoader());
        this.surfaceItemsRepository = (Binding<SurfaceItemsRepository>) linker.requestBinding(
                "com.norsazo.cooper.project.overview.SurfaceItemsRepository", ProjectOverviewFragment.class,
                getClass().getClassLoader());
        // A qualifier annotation becomes part of the key as @Annotation()/Type, so only an
        // Executor bound with Threading.MainThread matches here, not an unqualified Executor.
        this.mainThreadExecutor = (Binding<Executor>) linker.requestBinding(
                "@com.norsazo.cooper.base.Threading$MainThread()/java.util.concurrent.Executor",
                ProjectOverviewFragment.class, getClass().getClassLoader());
        this.productRepo = (Binding<ProductRepository>) linker.requestBinding(
                "com.norsazo.product.ProductRepository", ProjectOverviewFragment.class,
                getClass().getClassLoader());
        this.webClient = (Binding<WebClient>) linker.requestBinding(
                "com.norsazo.cooper.infrastructure.network.http.WebClient", ProjectOverviewFragment.class,
                getClass().getClassLoader());
        // The SurfaceWizard qualifier is likewise part of the key, so a ProductFiltersRepository
        // bound without it does not match this field.
        this.wizardFilterRepo = (Binding<ProductFiltersRepository>) linker.requestBinding(
                "@com.norsazo.cooper.base.ProductFilters$SurfaceWizard()/com.norsazo.base.ProductFiltersRepository",
                ProjectOverviewFragment.class, getClass().getClassLoader());
        this.productMappingRepo = (Binding<ProductMappingRepository>) linker.requestBinding(
                "com.norsazo.cooper.infrastructure.ProductMappingRepository", ProjectOverviewFragment.class,
                getClass().getClassLoader());
        this.projectSyncManager = (Binding<ProjectSyncManager>) linker.requestBinding(
                "com.norsazo.cooper.infrastructure.network.sync.ProjectSyncManager",
                ProjectOverviewFragment.class, getClass().getClassLoader());
        this.surfaceSyncManager = (Binding<SurfaceSyncManager>) linker.requestBinding(
                "com.norsazo.cooper.infrastructure.network.sync.SurfaceSyncManager",
                ProjectOverviewFragment.class, getClass().getClassLoader());
        this.sessionManager = (Binding<SessionHandler>) linker.requestBinding(
                "com.norsazo.cooper.infrastructure.network.SessionHandler", ProjectOverviewFragment.class,
                getClass().getClassLoader());
        // Requested by its members key, so only BaseGridFragment's field injection is looked up.
        // The trailing flags are Dagger's mustHaveInjections false and library true, so the
        // superclass need not declare injected members of its own.
        this.supertype = (Binding<BaseGridFragment>) linker.requestBinding(
                "members/com.norsazo.cooper.base.BaseGridFragment",
                ProjectOverviewFragment.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Adds the member bindings this binding depends on.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, 
            Set<Binding<?>> injectMembersBindings) {
        // All eleven bindings go into the members set and getBindings is left untouched, because
        // the fragment is built with its no-argument constructor and every dependency arrives
        // through a field.
        injectMembersBindings.add(this.projectItemsRepository);
        injectMembersBindings.add(this.surfaceItemsRepository);
        injectMembersBindings.add(this.mainThreadExecutor);
        injectMembersBindings.add(this.productRepo);
        injectMembersBindings.add(this.webClient);
        injectMembersBindings.add(this.wizardFilterRepo);
        injectMembersBindings.add(this.productMappingRepo);
        injectMembersBindings.add(this.projectSyncManager);
        injectMembersBindings.add(this.surfaceSyncManager);
        injectMembersBindings.add(this.sessionManager);
        injectMembersBindings.add(this.supertype);
    }

    /**
     * Get a new ProjectOverviewFragment with injected members.
     */
    @Override
    public ProjectOverviewFragment get() {
        // Builds a new instance on every call, then fills it exactly as injectMembers does for an
        // instance created elsewhere.
        ProjectOverviewFragment result = new ProjectOverviewFragment();
        injectMembers(result);
        return result;
    }

    /**
     * Called in order to inject members in ProjectOverviewFragment.
     */
    @Override
    public void injectMembers(ProjectOverviewFragment object) {
        // Each binding's get() runs at injection time, so whether two fragments share a value
        // depends on how that binding is scoped, not on this adapter.
        object.projectItemsRepository = this.projectItemsRepository.get();
        object.surfaceItemsRepository = this.surfaceItemsRepository.get();
        object.mainThreadExecutor = this.mainThreadExecutor.get();
        object.productRepo = this.productRepo.get();
        object.webClient = this.webClient.get();
        object.wizardFilterRepo = this.wizardFilterRepo.get();
        object.productMappingRepo = this.productMappingRepo.get();
        object.projectSyncManager = this.projectSyncManager.get();
        object.surfaceSyncManager = this.surfaceSyncManager.get();
        object.sessionManager = this.sessionManager.get();
        // Superclass fields are injected last, after the ten fields declared for this class.
        this.supertype.injectMembers(object);
    }
}
