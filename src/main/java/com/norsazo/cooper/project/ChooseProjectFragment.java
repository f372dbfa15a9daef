/*
 * Shows the stored projects in a grid and opens the overview or details screens from it. Selecting
 * items starts a contextual action mode offering delete and edit. onResume builds the adapter once
 * from the repository and then starts a sync. The sync callback reloads every project from the
 * repository whether the sync succeeded or failed, then hides the progress view. Selection changes
 * from the adapter arrive through onCheckedChanged and changeItemSelection, which start or finish
 * the action mode and cross-fade the background. Results from the details screen return through
 * receivedPickedProjectId and are merged into the adapter according to their request code.
 */
package com.norsazo.cooper.project;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.base.LoginHelper;
import com.norsazo.cooper.base.Threading;
import com.norsazo.cooper.infrastructure.network.SessionHandler;
import com.norsazo.cooper.infrastructure.network.http.WebClient;
import com.norsazo.cooper.infrastructure.network.sync.JsonSyncResponseHandler;
import com.norsazo.cooper.infrastructure.network.sync.ProjectSyncManager;
import com.norsazo.cooper.project.overview.ProjectOverviewFragment;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import javax.inject.Inject;

public class ChooseProjectFragment extends BaseFragment
        implements ProjectListener<Project>, ActionMode.Callback, OnItemDeleteListener<Project>, OnItemAddListener,
        ProjectPicking.ProjectPickingReceiver {

    /**
     * Holds the drawable the layout inflated, captured in onCreateView before any transition
     * replaces it. changeItemSelection fades from it when an item is selected and back to it when
     * the selection is cleared.
     */
    private Drawable cachedBackgroundDrawable;
    private GridView listView;

    @Inject
    ProjectItemsRepository projectItemsRepository;
    @Inject
    DataLocalization dataLocalization;
    @Inject
    @Threading.MainThread
    Executor mtExecutor;
    @Inject
    WebClient webClient;
    @Inject
    ProjectSyncManager projectSyncManager;
    @Inject
    SessionHandler sessionManager;
    /**
     * Created only in the first onResume and kept afterwards. Later syncs replace its items
     * through setProjects instead of building a new adapter.
     */
    private ChooseProjectAdapter adapter;
    private ImageView backgroundLayout;
    private Button loginButton;
    /**
     * Non-null only while the contextual bar is shown. onDestroyActionMode resets it to null,
     * which lets displayActionModeMenu start a fresh mode later.
     */
    private ActionMode mActionMode;
    private View progressView;
    private View mainLayout;
    /**
     * Holds the last drawable id passed to changeItemSelection, or null after deselection.
     * editExistingProject forwards it as the details screen's background.
     */
    private Integer selectedProjectDrawableRes;

    private ScrollView introDescriptionView;

    @Override
    public String getTitle() {
        return getString(R.string.title_tab_projects);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View theView = inflater.inflate(R.layout.fragment_choose_project_list, container, false);

        backgroundLayout = (ImageView) theView.findViewById(R.id.choose_project_list_bg_image);
        cachedBackgroundDrawable = backgroundLayout.getDrawable();

        loginButton = (Button) theView.findViewById(R.id.button_login);
        introDescriptionView = (ScrollView) theView.findViewById(R.id.intro_scrollView);

        // With a valid account the login button is hidden. Otherwise a click starts the login flow
        // with the injected session handler.
        if (sessionManager.hasValidAccount()) {
            loginButton.setVisibility(View.GONE);
        } else {
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginHelper.startLogin(getActivity(), sessionManager);
                }
            });
        }
        return theView;
    }

    @Override
    public void onViewCreated(final View fragmentView, Bundle savedInstanceState) {
        super.onViewCreated(fragmentView, savedInstanceState);

        listView = (GridView) fragmentView.findViewById(android.R.id.list);
        progressView = fragmentView.findViewById(R.id.progress_bar);

        // While the adapter has no items, the grid shows the progress bar in its place.
        listView.setEmptyView(progressView);
        listView.setLongClickable(true);

        mainLayout = fragmentView;

        View pullRefreshContainer = fragmentView.findViewById(R.id.pull_refresh);
        PullRefreshContainerView pullRefreshListener = (PullRefreshContainerView) pullRefreshContainer;

        // Pulling to refresh first closes any action mode and then resyncs, so no selection
        // carries over the reload.
        pullRefreshListener.setActionListener(new PullRefreshContainerView.OnActionListener() {
            @Override
            public void performListPullAction() {
                displayActionModeMenu(false);
                syncProjectFiles();
            }
        });

        registerForContextMenu(listView);
    }

    /**
     * Starts a mode only when one is asked for and none exists, and finishes one only when asked
     * to hide and one exists. For example, calling it with true twice starts one mode and then
     * just invalidates it.
     */
    private void displayActionModeMenu(boolean shouldDisplay) {
        if (shouldDisplay && (mActionMode == null)) {

            mActionMode = getActivity().startActionMode(this);
        } else if (!shouldDisplay && (mActionMode != null)) {
            mActionMode.finish();
        }
        // If a mode is still open, invalidate re-runs onPrepareActionMode, so the edit item
        // follows the current selection count.
        if (null != mActionMode) {
            mActionMode.invalidate();
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.project_items_context_bar, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        MenuItem editMenuItem = menu.findItem(R.id.menu_edit);
        if (null != editMenuItem) {
            // Edit is shown only for exactly one selected project. With none or two selected it is
            // hidden.
            editMenuItem.setVisible(adapter.hasSelected() && !adapter.hasMultipleSelected());
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int menuId = item.getItemId();
        switch (menuId) {
            case R.id.menu_delete:

                // This class is registered as the adapter's delete listener in onResume. Passing
                // false next closes the bar and requests a layout.
                adapter.deleteSelected();
                onCheckedChanged(null, false);

                if (null != mActionMode) {
                    mActionMode.finish();
                }
                return true;
            case R.id.menu_edit:
                // The project is taken from the adapter's current selection, and
                // selectedProjectDrawableRes supplies its background.
                editExistingProject(adapter.getSelectedProject());
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the checks when the bar closes keeps the grid from holding a selection with no
        // bar. Nulling the field lets a new mode start.
        adapter.uncheckAllItems();
        mActionMode = null;
    }

    /**
     * Strips the base class's menu items so this screen shows none of them.
     */
    public void onPrepareOptionsMenu(Menu menu) {
        hideBaseMenuItems(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adapter == null) {
            List<Project> list = getAdapterItems();
            // The items are ordered by last modified date.
            adapter = new ChooseProjectAdapter(getActivity(), list, this, BaseModel.LAST_MODIFIED_DATE_ORDERING, getAnalytics());
            adapter.setOnDeleteListener(this);
        }

        updateIntroDescription();
        // Set on every resume, because listView is looked up again whenever the view is created,
        // while the adapter persists.
        setAdapter(listView, adapter);

        // Syncs on every resume. The progress bar stays visible until the sync callback arrives.
        syncProjectFiles();

        // Any mode left open is closed on return, with its checks cleared first.
        if (null != mActionMode) {
            adapter.uncheckAllItems();
            mActionMode.finish();
        }

        // Hides the button after a login that completed while this screen was away. Nothing here
        // shows it again.
        if (sessionManager.hasValidAccount()) {
            loginButton.setVisibility(View.GONE);
        }
    }

    @Override
    public String getAnalyticsName() {
        return "ChooseProject";
    }

    /**
     * Both outcomes reload from the repository, so after a failed sync the grid still shows the
     * locally stored projects.
     */
    private void syncProjectFiles() {
        progressView.setVisibility(View.VISIBLE);

        projectSyncManager.performSynchronization(new JsonSyncResponseHandler.SyncResultHandler<Void>() {
            @Override
            public void handleResult(Void updateTimestamp) {
                updateProjects(projectItemsRepository.getAllProjects());
            }

            @Override
            public void onError() {
                updateProjects(projectItemsRepository.getAllProjects());
            }
        });

    }

    private void updateProjects(List<Project> projects) {
        // Copied into a new ArrayList so the adapter receives its own list, not the one the
        // repository returned.
        List<Project> projectItemList = new ArrayList<Project>(projects);
        adapter.setProjects(projectItemList);
        updateIntroDescription();
        progressView.setVisibility(View.GONE);
    }

    private void setAdapter(GridView list, ChooseProjectAdapter adapter) {
        list.setAdapter(adapter);
    }

    private void updateIntroDescription() {
        // The intro text shows only when the repository holds no projects.
        if (projectItemsRepository.containsProjects()) {
            introDescriptionView.setVisibility(View.GONE);
        } else {
            introDescriptionView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns a fresh list filled from the repository, so the adapter's initial items are a
     * separate list.
     */
    private List<Project> getAdapterItems() {
        List<Project> list = Lists.newArrayList();
        list.addAll(getCollectionItems());
        return list;
    }

    private List<Project> getCollectionItems() {
        return projectItemsRepository.getAllProjects();
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        displayActionModeMenu(isChecked);
        // Requests a new layout after the bar appears or disappears.
        mainLayout.requestLayout();
    }

    private void createNewProject() {

        // If we're not logged in and we have more than 0 saved projects, force login
        if (!sessionManager.hasValidAccount() && projectItemsRepository.getSavedItemsCount() > 0) {
            LoginHelper.startLogin(getActivity(), sessionManager, R.string.alert_no_account_message);
        } else {
            hideActionModeMenu();
            // A new project carries no id and no background. The creation code tells
            // receivedPickedProjectId to add the project and open it.
            listener.transitionToFragment(ProjectDetailsFragment.newInstance(ProjectDetailsFragment.PROJECT_CREATED_DATA, null, null));
        }
    }

    private void editExistingProject(Project project) {
        hideActionModeMenu();
        // Passes the project's id and the background of the current selection, which may be null.
        listener.transitionToFragment(ProjectDetailsFragment.newInstance(ProjectDetailsFragment.PROJECT_UPDATED_DATA, project.getId(), selectedProjectDrawableRes));
    }

    private void hideActionModeMenu() {
        // Hiding goes through setActionBarVisibility(false), which finishes any open action mode.
        setActionBarVisibility(false);
    }

    @Override
    public void receivedPickedProjectId(int requestCode, int resultCode, long projectId) {
        // For a creation, the project is added and opened straight into its overview with the
        // adapter's image for that id. For an update, it replaces the adapter's copy. Any other
        // request code is ignored.
        Project project = projectItemsRepository.findProjectWithId(projectId);
        if (requestCode == ProjectDetailsFragment.PROJECT_CREATED_DATA) {
            adapter.add(project);
            onItemClick(project, adapter.getImage(projectId));
        } else if (requestCode == ProjectDetailsFragment.PROJECT_UPDATED_DATA) {
            adapter.updateItem(project);
        }
    }

    @Override
    public void setActionBarVisibility(boolean visible) {
        displayActionModeMenu(visible);
        mainLayout.requestLayout();
    }

    @Override
    public void deleteItem(List<Project> itemsToDelete) {
        // After removal the intro is re-evaluated and a sync starts, which reloads the adapter
        // from the repository.
        projectItemsRepository.removeProjects(itemsToDelete);
        updateIntroDescription();
        syncProjectFiles();
    }

    @Override
    public void onItemClick(Project item, int imageId) {
        // Opens the overview with the project's id and the image id given by the caller.
        listener.transitionToFragment(ProjectOverviewFragment.newInstance(item.getId(), imageId));
    }

    @Override
    public void addNewItem() {
        createNewProject();

    }

    /**
     * A null id fades from the current image back to the cached one. Any other id fades from the
     * cached image to that resource over 1000 ms. Selecting A and then B therefore starts B's fade
     * from the cached image, not from A's. The action mode is invalidated so the edit item is
     * re-evaluated.
     */
    @Override
    public void changeItemSelection(Integer drawableId) {

        TransitionDrawable currentTransition;
        if (null == drawableId) {
            currentTransition = new TransitionDrawable(new Drawable[]{
                    backgroundLayout.getDrawable(), cachedBackgroundDrawable});
        } else {
            currentTransition = new TransitionDrawable(new Drawable[]{
                    cachedBackgroundDrawable, getResources().getDrawable(drawableId)});
        }
        backgroundLayout.setImageDrawable(currentTransition);
        currentTransition.startTransition(1000);
        selectedProjectDrawableRes = drawableId;
        if (null != mActionMode) {
            mActionMode.invalidate();
        }
    }
}
