/*
 * Shows the surfaces of one project in a grid and lets the user add, edit, select and delete them,
 * and it downloads a PDF specification for the project. The project id arrives in the arguments
 * written by newInstance, onCreate loads the Project, and onResume builds the adapters once and
 * then starts a server sync. The sync callback reloads the project and refreshes the grid. Surface
 * changes are written to the local repository first and then pushed through SurfaceSyncManager;
 * the volatile isAllowedUpdating flag is cleared during such a push, so a project sync that
 * finishes meanwhile does not refresh the grid. Selection drives a contextual ActionMode, and the
 * SurfaceFilterDialogFragment callbacks route filtered painting systems into a product grid
 * fragment.
 */
package com.norsazo.cooper.project.overview;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.norsazo.base.ProductFiltersRepository;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.BaseGridFragment;
import com.norsazo.cooper.base.PDFTools;
import com.norsazo.cooper.base.ProductFilters;
import com.norsazo.cooper.base.Threading;
import com.norsazo.cooper.infrastructure.ProductMappingRepository;
import com.norsazo.cooper.infrastructure.network.SessionHandler;
import com.norsazo.cooper.infrastructure.network.http.WebClient;
import com.norsazo.cooper.infrastructure.network.sync.JsonSyncResponseHandler;
import com.norsazo.cooper.infrastructure.network.sync.ProjectSyncManager;
import com.norsazo.cooper.infrastructure.network.sync.SurfaceSyncManager;
import com.norsazo.cooper.product.ProductDetailsFragment;
import com.norsazo.cooper.project.BaseModel;
import com.norsazo.cooper.project.OnItemDeleteListener;
import com.norsazo.cooper.project.Project;
import com.norsazo.cooper.project.ProjectDetailsFragment;
import com.norsazo.cooper.project.ProjectItemsRepository;
import com.norsazo.cooper.project.ProjectListener;
import com.norsazo.cooper.project.ProjectPicking;
import com.norsazo.cooper.project.PullRefreshContainerView;
import com.norsazo.cooper.project.spec.SpecificationFileHandler;
import com.norsazo.product.CategoryEntry;
import com.norsazo.product.ProductRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.Executor;

import javax.inject.Inject;

public class ProjectOverviewFragment extends BaseGridFragment implements 
        OnItemDeleteListener<Surface>,
        ActionMode.Callback, ProjectListener<Surface>, SurfaceFilterDialogFragment.SurfaceFilterDialogListener, 
        SurfaceProductGridAdapter.SurfaceProductListener, ProjectPicking.ProjectPickingReceiver {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String PROJECT_ITEM_DATA = "ProjectItemData";
    private static final String PROJECT_BACKGROUND_DATA = "ProjectBackgroundData";
    /**
     * Cached project, loaded in onCreate and loaded again after syncs, deletions and edits.
     * getTitle, the spec download and the surface save paths all read it, so it must be set before
     * any of them runs.
     */
    private Project item;
    private long projectId;
    private ProjectOverviewSurfacesAdapter surfacesAdapter;
    private SurfaceProductGridAdapter productAdapter;

    @Inject ProjectItemsRepository projectItemsRepository;
    @Inject SurfaceItemsRepository surfaceItemsRepository;
    @Threading.MainThread @Inject Executor mainThreadExecutor;
    @Inject ProductRepository productRepo;
    @Inject WebClient webClient;
    @ProductFilters.SurfaceWizard @Inject ProductFiltersRepository wizardFilterRepo;
    @Inject ProductMappingRepository productMappingRepo;
    @Inject ProjectSyncManager projectSyncManager;
    @Inject SurfaceSyncManager surfaceSyncManager;
    @Inject SessionHandler sessionManager;
    /**
     * Product grid fragment shown through the listener after a filter dialog completes. It is
     * created once in onResume around productAdapter and dismissed once a surface has been saved.
     */
    private SurfaceProductGridFragment surfaceFilterGridDialog;
    private ActionMode mActionMode;
    private View progressView;
    private ImageView backgroundLayout;
    /**
     * Drawable resource id taken from the arguments, or -1 when none was given. It is also passed
     * on when the project is edited.
     */
    private int backgroundDrawableId;
    private Button btnGenerateSpec;

    /**
     * Gate for the project-sync callbacks: syncSurfaceData sets it true, and
     * onIncludeInSpecification sets it false until its own surface call answers. Being volatile, a
     * write made on one thread is seen by callbacks that run on another.
     */
    private volatile boolean isAllowedUpdating = false;


    /**
     * Rejects a negative id with IllegalArgumentException. A null background leaves its key out,
     * so onCreate falls back to -1 and onCreateView sets no image; for example newInstance(7,
     * null) stores only the id 7.
     */
    public static ProjectOverviewFragment newInstance(long projectId, Integer backgroundDrawable) {
        if (projectId < 0) {
            throw new IllegalArgumentException("The project Id must be provided and cannot be negative");
        }
        
        ProjectOverviewFragment fragment = new ProjectOverviewFragment();
        Bundle args = new Bundle();
        args.putLong(PROJECT_ITEM_DATA, projectId);

        if (backgroundDrawable != null) {
            args.putInt(PROJECT_BACKGROUND_DATA, backgroundDrawable);
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        // Reads item, so it needs onCreate to have loaded a non-null project first.
        return String.format(Locale.getDefault(), getString(R.string.project_details_project_name), item.getTitle());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapters and the product grid fragment are built only on the first resume and reused
        // afterwards. The surfaces adapter starts from the project's current surfaces, with
        // BaseModel.LAST_MODIFIED_DATE_ORDERING passed in as its ordering.
        if (surfacesAdapter == null) {
            List<Surface> adapterItems = getAdapterItems();
            surfacesAdapter = new ProjectOverviewSurfacesAdapter(getActivity(), adapterItems, this, BaseModel.LAST_MODIFIED_DATE_ORDERING, getAnalytics());
            surfacesAdapter.setOnDeleteListener(this);
        }

        if (productAdapter == null) {
            productAdapter = new SurfaceProductGridAdapter(getActivity(), productRepo, null, this, surfaceItemsRepository, productMappingRepo);
        }

        if (surfaceFilterGridDialog == null) {
            surfaceFilterGridDialog = SurfaceProductGridFragment.newInstance(productAdapter);
        }

        // The grid is shown at once from local data before the server sync below answers.
        refreshViews(surfacesAdapter.getItems());
        setAdapter(surfacesAdapter);

        // Each resume starts a fresh server sync, which makes the progress bar visible until
        // updateSurfaces hides it.
        syncSurfaceData();

        // An action mode left open from before the pause is closed, with its selection cleared.
        if (mActionMode != null) {
            surfacesAdapter.uncheckAllItems();
            mActionMode.finish();
        }
    }

    /**
     * Starts the contextual bar when asked to show and none exists, and finishes it when asked to
     * hide. invalidate then reruns onPrepareActionMode, so the edit entry follows the current
     * selection.
     */
    private void displayActionModeMenu(boolean show) {
        if (show && mActionMode == null) {
            mActionMode = getActivity().startActionMode(this);
        } else if (!show && mActionMode != null) {
            mActionMode.finish();
        }

        if (mActionMode != null) {
            mActionMode.invalidate();
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        MenuInflater menuInflater = actionMode.getMenuInflater();
        menuInflater.inflate(R.menu.surface_items_context_bar, menu);
        // Returning true lets the action mode start with the inflated surface menu.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // -1 is the default that means no background. projectId stays 0 when there are no
            // arguments, and the project lookup below runs either way.
            backgroundDrawableId = bundle.getInt(PROJECT_BACKGROUND_DATA, -1);
            projectId = bundle.getLong(PROJECT_ITEM_DATA);
        }
        this.item = projectItemsRepository.findProjectWithId(projectId);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.activity_main_project_overview, container, false);
        progressView = view.findViewById(R.id.progress_bar);

        final Context parent = this.getActivity();

        btnGenerateSpec = ((Button) view.findViewById(R.id.generate_spec_button));
        btnGenerateSpec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until the login check calls back, so repeated taps do
                // not fire while a check is pending. It is enabled again whether or not the login
                // succeeded.
                v.setEnabled(false);
                // parent is the activity captured when the view was created, and it is also used
                // for the download.
                sessionManager.ensureLoggedIn(parent);
                sessionManager.isLoggedIn(new SessionHandler.SessionCallback() {
                    @Override
                    public void handleCallback(boolean success) {
                        if (success) {
                            downloadSpecification(parent);
                        }
                        btnGenerateSpec.setEnabled(true);
                    }
                });
            }
        });

        backgroundLayout = (ImageView) view.findViewById(R.id.choose_project_list_bg_image);
        // Only a positive id is applied, which skips the -1 default.
        if (backgroundDrawableId > 0) {
            this.backgroundLayout.setImageResource(backgroundDrawableId);
        }

        return view;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        MenuItem editItem = menu.findItem(R.id.menu_edit);

        if (editItem != null) {
            // Edit works on one surface, so it is shown only when at least one item is selected
            // and no more than one.
            editItem.setVisible(surfacesAdapter.hasSelected() && !surfacesAdapter.hasMultipleSelected());
        }

        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Pulling the grid down starts the same sync that onResume starts.
        PullRefreshContainerView pullRefresh = (PullRefreshContainerView) view.findViewById(R.id.pull_refresh);
        pullRefresh.setList((AbsListView)view.findViewById(R.id.gridView));
        pullRefresh.setActionListener(new PullRefreshContainerView.OnActionListener() {
            public void performListPullAction() {
                syncSurfaceData();
            }
        });
    }

    /**
     * Sync surface data with remote server
     */
    private void syncSurfaceData() {
        // The gate is set true unconditionally, so a sync started during a surface push will still
        // refresh the grid.
        isAllowedUpdating = true;
        progressView.setVisibility(View.VISIBLE);

        // Success and error both reload from the local repository. The grid, the title and the
        // progress bar are therefore updated even when the server cannot be reached, unless the
        // gate is false when the callback arrives, in which case all of that is skipped.
        projectSyncManager.performSynchronization(new JsonSyncResponseHandler.SyncResultHandler<Void>() {
            @Override
            public void handleResult(Void remoteResult) {
                if (isAllowedUpdating) {
                    updateSurfaces();
                }
            }

            @Override
            public void onError() {
                if (isAllowedUpdating) {
                    updateSurfaces();
                }
            }
        });
    }

    /**
     * Update surfaces for current project
     */
    private void updateSurfaces() {
        // Reads the project again after the sync so the grid gets the stored surfaces, then asks
        // the listener to redraw the title that getTitle builds.
        item = projectItemsRepository.findProjectWithId(projectId);
        List<Surface> surfaces = item.getSurfaces();
        surfacesAdapter.setSurfaces(surfaces);

        refreshViews(surfaces);
        listener.refreshTitle();

        progressView.setVisibility(View.GONE);
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem clickedItem) {
        int itemId = clickedItem.getItemId();

        if (itemId == R.id.menu_delete) {
            // Delete removes the selected surfaces through the adapter. onCheckedChanged(null,
            // false) then takes the hide path of displayActionModeMenu.
            surfacesAdapter.deleteSelected();
            onCheckedChanged(null, false);

            if (mActionMode != null) {
                mActionMode.finish();
            }
            return true;
        } else if (itemId == R.id.menu_edit) {
            // Edit opens the filter dialog for the single selected surface, which
            // onPrepareActionMode guarantees is the only one.
            Surface sf = surfacesAdapter.getSelectedSurface();
            showFilterDialogForSurface(sf);
            return true;
        }

        // false leaves any other menu item to the default handling.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Clearing the checks and the reference lets displayActionModeMenu start a new mode on the
        // next selection.
        surfacesAdapter.uncheckAllItems();
        mActionMode = null;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // hide unneeded base menu items
        hideBaseMenuItems(menu);
    }

    /**
     * Update views once data change detected
     * @param items list of surfaces
     */
    private void refreshViews(List<Surface> items) {
        // Only ever hides the progress bar; an empty list leaves it as it is.
        if (!items.isEmpty()) {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Fetch surface for current project
     * @return list of surfaces
     */
    private List<Surface> getAdapterItems() {
        // A new ArrayList, so the adapter holds its own list rather than the one the project
        // returned.
        ArrayList<Surface> adapterItems = new ArrayList<>();
        adapterItems.addAll(this.item.getSurfaces());
        return adapterItems;
    }


    // Overriding options menu

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.project_details_context_bar, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The options-menu edit entry opens the details screen for the current project; any other
        // item goes to the superclass.
        if (item.getItemId() == R.id.menu_edit) {
            editExistingProject(this.item);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void editExistingProject(Project projectItem) {
        listener.transitionToFragment(ProjectDetailsFragment.newInstance(44, projectItem.getId(), backgroundDrawableId));
    }

    @Override
    public void receivedPickedProjectId(int requestCode, int resultCode, long id) {
        // The picked id and the request and result codes are ignored: the method reloads the
        // project with this fragment's own projectId and refreshes the title.
        this.item = projectItemsRepository.findProjectWithId(projectId);
        listener.refreshTitle();
    }

    // Item deleting

    @Override
    public void deleteItem(List<Surface> surfaces) {
        // Removes the surfaces locally, then reloads and saves the project before syncing with the
        // server.
        surfaceItemsRepository.removeSurfaces(surfaces);
        this.item = projectItemsRepository.findProjectWithId(projectId);
        projectItemsRepository.updateProject(item);

        syncSurfaceData();
    }

    // Permission callback & Downloading spec file
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Matches the request code used in downloadSpecification. Only a grant of the first
        // requested permission retries the download; a denial does nothing.
        if (requestCode == 10010) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                downloadSpecification(this.getActivity());
            }
        }
    }

    private void downloadSpecification(final Context parent) {
        // Without permission to write external storage, it asks for it and returns, and the
        // download is retried from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10010);
            return;
        }

        // Example: a project titled Kitchen gives the file name "generated specification -
        // Kitchen.pdf".
        final String pdfFileName = String.format("generated specification - %s.pdf", this.item.getTitle());
        // When the download completes, the PDF bytes are saved under that name, an OpenPDF button
        // event is tracked, and the saved file is opened.
        SpecificationFileHandler responseHandler = new SpecificationFileHandler(mainThreadExecutor, parent, item) {
            @Override
            public void onDownloadComplete(byte[] data) {
                String filePath = PDFTools.savePDFFile(parent, data, pdfFileName);
                getAnalytics().trackEvent(Analytics.EventCategory.BUTTON, "OpenPDF", null);
                PDFTools.openLocalPDF(parent, filePath, getAnalytics());
            }
        };

        // A Resources.NotFoundException thrown while getting the URL or posting the request is
        // logged under the fragment's tag instead of propagating.
        try {
            String url = sessionManager.getProjectPaintSpecUrl();
            webClient.post(url, 30000, responseHandler.getServiceParameters(), responseHandler);
        } catch (Resources.NotFoundException ex) {
            Log.e(getTag(), "Unable to generate spec, file not found", ex);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checkedState) {
        // A true checkedState shows the contextual bar and false hides it.
        displayActionModeMenu(checkedState);
    }

    // Surface edit/insert dialog

    private void showFilterDialogForSurface(Surface surfaceItem) {
        SurfaceFilterDialogFragment df;
        // A null surface opens the dialog for a new surface; otherwise the dialog gets the
        // surface's id for editing.
        if (surfaceItem != null) {
            df = SurfaceFilterDialogFragment.newInstance(surfaceItem.getId());
        } else {
            df = SurfaceFilterDialogFragment.newInstance(null);
        }
        df.setTargetFragment(this, -1);
        df.show(getFragmentManager(), "SurfaceFilterDialogFragment");
    }

    @Override
    public void addNewItem() {
        // Adding a surface starts the same dialog with no surface id.
        showFilterDialogForSurface(null);
    }

    // Setup action bar menu
    @Override
    public void setActionBarVisibility(boolean show) {
        displayActionModeMenu(show);
    }

    // Act on item selection change
    @Override
    public void changeItemSelection(Integer position) {
        // Reruns onPrepareActionMode so the edit entry matches the new selection count.
        if (mActionMode != null) {
            mActionMode.invalidate();
        }
    }

    // Surfaces grid

    @Override
    public void onItemClick(Surface item, int position) {
        String paintingSystemId = item.getPaintingSystemId();
        // A surface whose painting system is null or empty opens the filter dialog so one can be
        // chosen. Otherwise the painting system id is mapped to a product id and that product's
        // details are shown.
        if (paintingSystemId == null || paintingSystemId.length() == 0) {
            showFilterDialogForSurface(item);
        } else {
            getAnalytics().trackEvent(Analytics.EventCategory.VIEW_ITEM, "SurfaceProduct", item.getPaintingSystemId());
            final ProductDetailsFragment fragment = ProductDetailsFragment.newInstanceWithoutColourAndSaveButtons(productMappingRepo.getProductIdForPaintingSystemId(item.getPaintingSystemId()));
            listener.transitionToFragment(fragment);
        }
    }

    @Override
    public CategoryEntry getProductFilters() {
        // Returns the filters bound with the SurfaceWizard qualifier.
        return wizardFilterRepo.getProductFilters();
    }

    // SurfaceFilterDialog callbacks

    @Override
    public void onFilterComplete(DialogFragment dialog, String name, List<String> surfacePaintingSystems, Queue<SurfaceFilterDialogFragment.QuestionAndAnswer> questions) {
        // Filtered products should be presented
        this.productAdapter.displayFilteredProducts(surfacePaintingSystems, questions);
        // For a new surface, the product grid gets the filtered painting systems and the entered
        // name and is then shown through the listener.
        this.surfaceFilterGridDialog.setName(name);
        this.listener.transitionToFragment(this.surfaceFilterGridDialog);
        dialog.dismiss();
    }

    @Override
    public void onFilterEditComplete(DialogFragment dialog, String name, Long surfaceId, List<String> surfacePaintingSystems, Queue<SurfaceFilterDialogFragment.QuestionAndAnswer> questions) {
        // Non-null painting systems mean the filter was run again, so the grid is shown with the
        // name and the existing id. Null means only the name and possibly the questions changed,
        // and the surface is saved right away.
        if (surfacePaintingSystems != null) {
            // Filtered products should be presented
            this.productAdapter.displayFilteredProducts(surfacePaintingSystems, questions);
            this.surfaceFilterGridDialog.setNameAndId(name, surfaceId);
            this.listener.transitionToFragment(this.surfaceFilterGridDialog);

        } else {
            if (surfaceId != null) {
                Surface surfaceToUpdate = surfaceItemsRepository.findSurfaceWithId(surfaceId);
                surfaceToUpdate.setName(name);
                if (questions != null) {
                    // The answered questions replace the surface path only when given; otherwise
                    // the old path stays.
                    surfaceToUpdate.setPath(SurfacePathSerializer.serialize(questions));
                }
                this.onIncludeInSpecification(surfaceToUpdate);
            }
        }
        
        // The contextual bar is closed in both cases before the dialog is dismissed.
        if (mActionMode != null) {
            mActionMode.finish();
        }
        dialog.dismiss();
    }

    @Override
    public void onIncludeInSpecification(final Surface surface) {
        // Blocks updateSurfaces from project-sync callbacks until this surface's server call
        // answers, on success or error, so the adapter keeps the item changed here.
        isAllowedUpdating = false;

        // A surface already stored is updated locally, in the adapter and in the project's surface
        // list, then pushed to the server.
        if (surfaceItemsRepository.isSurfaceSaved(surface)) {
            surfaceItemsRepository.updateSurface(surface);
            surfacesAdapter.updateItem(surface);
            item.setSurfaces(surfaceItemsRepository.getAllSurfacesForProject(item));

            surfaceSyncManager.updateSurface(surface, new JsonSyncResponseHandler.SyncResultHandler<Boolean>() {
                public void handleResult(Boolean remoteResult) {
                    isAllowedUpdating = true;
                }

                public void onError() {
                    isAllowedUpdating = true;
                }
            });
        } else {
            // A new surface is tied to this project, stored, and added to both the adapter and the
            // project before it is sent to the server.
            surface.setProjectId(item.getId());

            surfaceItemsRepository.addSurface(surface);
            surfacesAdapter.add(surface);
            item.addSurface(surface);

            surfaceSyncManager.addSurface(surface, new JsonSyncResponseHandler.SyncResultHandler<Surface>() {
                @Override
                public void handleResult(Surface remoteResult) {
                    // The server result is given the local id and project id before it is stored.
                    // Its server id is then copied onto the local surface object added above.
                    remoteResult.setId(surface.getId());
                    remoteResult.setProjectId(item.getId());
                    surfaceItemsRepository.updateOrAddSurface(remoteResult);
                    surface.setServerId(remoteResult.getServerId());
                    surfacesAdapter.updateItem(remoteResult);
                    isAllowedUpdating = true;
                }

                @Override
                public void onError() {
                    isAllowedUpdating = true;
                }
            });
        }

        // Closes the product grid fragment in both branches.
        surfaceFilterGridDialog.dismiss();
    }

    @Override
    public void onCancelClick(DialogFragment dialog) {

    }

    @Override
    public String getAnalyticsName() {
        // Fixed name under which this screen is reported to analytics.
        return "ProjectOverviewFragment";
    }
}
