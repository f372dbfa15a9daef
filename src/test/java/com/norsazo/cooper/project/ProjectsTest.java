/*
 * End-to-end Robolectric tests of the projects section. The launched app talks to the stub
 * PaintSpecServer and AccountServer, which are reset after every test. Shared helpers give the
 * usual path: openProjects, newProject through the list's first tile and the save action view,
 * addSurface through the wizard dialog and the product grid, logIn through the app's
 * SessionHandler, and synced, which waits for a screen's progress bar to go away. In both grids,
 * tile 0 starts a new item and real items begin at position 1, which is why the counts below are
 * one more than the number of items. Most helpers idle the main looper before reading, so posted
 * fragment transactions and dialogs have run.
 */
package com.norsazo.cooper.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.cooper.R;
import com.norsazo.cooper.project.overview.ProjectOverviewFragment;
import com.norsazo.cooper.project.overview.Surface;
import com.norsazo.cooper.project.overview.SurfaceItemsRepository;
import com.norsazo.cooper.project.overview.SurfaceProductGridAdapter;
import com.norsazo.cooper.infrastructure.network.SessionHandler;
import com.norsazo.stubserver.AccountServer;
import com.norsazo.stubserver.PaintSpecServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ProjectsTest {

    /**
     * The stub servers are shared through INSTANCE, so accounts, projects and surfaces from one
     * test would otherwise carry into the next.
     */
    @After public void resetServers() {
        PaintSpecServer.INSTANCE.reset();
        AccountServer.INSTANCE.reset();
    }

    @Test public void createsAProjectRefusingAnEmptyNameAndEditsIt() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        ChooseProjectFragment list = openProjects(home);
        // Tile 0 of the project list opens the details screen for a new project.
        tile(list.getView().findViewById(android.R.id.list), 0).performClick();

        ProjectDetailsFragment details = (ProjectDetailsFragment) shown(home);
        EditText title = details.getView().findViewById(R.id.new_project_title_text);
        // Save stays hidden while the title is empty, and a title of spaces only still counts as
        // empty.
        assertFalse(optionsMenu(home).findItem(R.id.menu_new_project_button_save).isVisible());
        title.setText("   ");
        assertFalse(optionsMenu(home).findItem(R.id.menu_new_project_button_save).isVisible());
        title.setText("Kitchen");
        Menu menu = optionsMenu(home);
        assertTrue(menu.findItem(R.id.menu_new_project_button_save).isVisible());
        // Save is an action view, so its view is clicked rather than the menu item being selected.
        menu.findItem(R.id.menu_new_project_button_save).getActionView().performClick();

        assertTrue(shown(home) instanceof ProjectOverviewFragment);
        assertEquals("Project: Kitchen", home.getTitle().toString());

        // The edit item is delivered the way the framework delivers a tapped item of the options
        // panel.
        home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, optionsMenu(home).findItem(R.id.menu_edit));
        details = (ProjectDetailsFragment) shown(home);
        ((EditText) details.getView().findViewById(R.id.new_project_title_text)).setText("Kitchen and diner");
        optionsMenu(home).findItem(R.id.menu_new_project_button_save).getActionView().performClick();
        assertEquals("Project: Kitchen and diner", home.getTitle().toString());

        // After going back, the count of 2 is the new-project tile plus one project, and that
        // project has the edited title, so editing changed the project instead of adding another.
        home.onBackPressed();
        AdapterView<?> grid = list.getView().findViewById(android.R.id.list);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Kitchen and diner", ((Project) grid.getAdapter().getItem(1)).getTitle());
    }

    @Test public void theStartDatePickerOutlivesARotationAndSetsTheProjectsDate() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        tile(openProjects(home).getView().findViewById(android.R.id.list), 0).performClick();
        shown(home).getView().findViewById(R.id.project_pick_date_button).performClick();
        // recreate stands in for a rotation; the picker must then be found by its tag in the new
        // activity.
        home = LaunchedApp.homeScreen.recreate().get();

        DatePickerDialog picker = (DatePickerDialog) dialog(home, "datePicker");
        picker.updateDate(2027, Calendar.MARCH, 14);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The button shows the date as dd-MMM-yyyy in the default locale, for example 14-Mar-2027
        // in English.
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new GregorianCalendar(2027, Calendar.MARCH, 14).getTime()),
                ((TextView) shown(home).getView().findViewById(R.id.project_pick_date_button)).getText().toString());
    }

    @Test public void wizardAnswersLeadToProductsAndTheChosenOneSavesTheSurface() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        ProjectOverviewFragment overview = newProject(home, openProjects(home), "Hall");
        // Tile 0 of the overview grid opens the surface wizard through its text1 view.
        tile(overview.getGridView(), 0).findViewById(android.R.id.text1).performClick();
        Dialog wizard = dialog(home, "SurfaceFilterDialogFragment");
        // Answers stay disabled until the surface has a name.
        assertFalse(answer(wizard, "Interior wall").isEnabled());
        ((EditText) wizard.findViewById(R.id.text_surface_name)).setText("Hall walls");
        answer(wizard, "Interior wall").performClick();
        // Interior wall leads to a follow-up question; Back returns to the first question, where
        // Interior woodwork goes straight to the product grid.
        assertEquals("What condition is it in?", ((TextView) wizard.findViewById(R.id.label_question)).getText().toString());
        wizard.findViewById(R.id.button_back).performClick();
        answer(wizard, "Interior woodwork").performClick();

        // The shown fragment's adapter is read through LaunchedApp.injected, and a view built for
        // position 1 is enough to tap include_in_spec.
        SurfaceProductGridAdapter products = LaunchedApp.injected(shown(home), SurfaceProductGridAdapter.class);
        assertEquals(2, products.getCount());
        assertEquals("5211006", products.getItem(1).getProductCode());
        products.getView(1, null, null).findViewById(R.id.include_in_spec).performClick();

        // Including a product saves the surface and returns to the same overview instance, where
        // the new surface sits at position 1 after the add tile.
        assertSame(overview, shown(home));
        Surface surface = (Surface) overview.getGridView().getAdapter().getItem(1);
        assertEquals("Hall walls", surface.getName());
        assertEquals("PS202", surface.getPaintingSystemId());
        // Only one answer is recorded in the path, a single entry for Q1, because Back undid the
        // first answer.
        assertEquals("a:1:{s:9:\"selection\";a:1:{s:2:\"Q1\";a:1:{i:0;s:3:\"A12\";}}}", surface.getPath());
    }

    @Test public void renamingASurfaceOfAProjectOpenedAgainStaysOnItsOverview() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        ChooseProjectFragment list = openProjects(home);
        // Product 0 is chosen after two answers, and addSurface waits for the overview's sync.
        addSurface(home, newProject(home, list, "Hall"), "Walls", 0, "Interior wall", "Previously painted");
        home.onBackPressed();
        // Going back and tapping tile 1 opens a new overview for the existing project, so the
        // rename is done on a reopened project.
        tile(list.getView().findViewById(android.R.id.list), 1).performClick();
        ProjectOverviewFragment overview = (ProjectOverviewFragment) shown(home);
        // Ticking a tile's checkbox starts the action mode, whose instance is read through
        // LaunchedApp.injected.
        tile(overview.getGridView(), 1).findViewById(R.id.checkbox).performClick();
        ActionMode mode = LaunchedApp.injected(overview, ActionMode.class);
        overview.onActionItemClicked(mode, mode.getMenu().findItem(R.id.menu_edit));
        AlertDialog wizard = (AlertDialog) dialog(home, "SurfaceFilterDialogFragment");
        ((EditText) wizard.findViewById(R.id.text_surface_name)).setText("Hall walls");
        // The positive button saves the new name without going through the answers again.
        wizard.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertSame(overview, shown(home));
        assertEquals("Hall walls", ((Surface) overview.getGridView().getAdapter().getItem(1)).getName());
    }

    @Test public void projectWithTwoSurfacesSyncsToTheServerAndBackToAFreshInstall() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        ChooseProjectFragment list = openProjects(home);
        // After logging in and syncing, the server holds Hall with each surface as
        // name:painting-system.
        ProjectOverviewFragment overview = syncedProjectWithTwoSurfaces(home, list);
        assertEquals(Arrays.asList("Hall"), PaintSpecServer.INSTANCE.projectTitles());
        assertEquals(Arrays.asList("Walls:PS101", "Doors:PS202"), PaintSpecServer.INSTANCE.surfaces("Hall"));

        home.onBackPressed();
        // Emptying both local repositories while keeping the login acts like a fresh install, so
        // everything the lists show next must come from the server.
        LaunchedApp.injected(list, ProjectItemsRepository.class).deleteAllProjects();
        LaunchedApp.injected(overview, SurfaceItemsRepository.class).deleteAllSurfaces();
        ((PullRefreshContainerView) list.getView().findViewById(R.id.pull_refresh)).refresh();
        synced(list);
        AdapterView<?> grid = list.getView().findViewById(android.R.id.list);
        // Two entries: the new-project tile and Hall restored from the server.
        assertEquals(2, grid.getAdapter().getCount());
        tile(grid, 1).performClick();
        overview = (ProjectOverviewFragment) shown(home);
        synced(overview);
        // Three entries: the add tile and both surfaces, after the overview's own sync.
        assertEquals(3, overview.getGridView().getAdapter().getCount());
    }

    @Test public void listDeletesASyncedProjectWithTwoSurfacesAndPullToRefreshSyncsAgain() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        ChooseProjectFragment list = openProjects(home);
        // Before any login the list shows the intro and the login button.
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.intro_scrollView).getVisibility());
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.button_login).getVisibility());
        syncedProjectWithTwoSurfaces(home, list);
        home.onBackPressed();
        synced(list);
        // Once logged in and synced, both are hidden.
        assertEquals(View.GONE, list.getView().findViewById(R.id.intro_scrollView).getVisibility());
        assertEquals(View.GONE, list.getView().findViewById(R.id.button_login).getVisibility());

        AdapterView<?> grid = list.getView().findViewById(android.R.id.list);
        tile(grid, 1).findViewById(R.id.checkbox).performClick();
        ActionMode mode = LaunchedApp.injected(list, ActionMode.class);
        list.onActionItemClicked(mode, mode.getMenu().findItem(R.id.menu_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The delete reaches the server on its own; waitFor polls until the server has no projects
        // and returns false if that does not happen.
        assertTrue(LaunchedApp.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return PaintSpecServer.INSTANCE.projectTitles().isEmpty();
            }
        }));
        synced(list);
        // Only the new-project tile is left.
        assertEquals(1, grid.getAdapter().getCount());

        ((PullRefreshContainerView) list.getView().findViewById(R.id.pull_refresh)).refresh();
        // A further pull-to-refresh after the delete has to finish as well; only its end is waited
        // for.
        synced(list);
    }

    @Test public void overviewDeletesASurfaceHereAndOnTheServer() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        ProjectOverviewFragment overview = syncedProjectWithTwoSurfaces(home, openProjects(home));
        // Position 1 is read before the delete, and the server is expected to keep whichever of
        // the two surfaces was not deleted.
        String deleted = ((Surface) overview.getGridView().getAdapter().getItem(1)).getName();
        tile(overview.getGridView(), 1).findViewById(R.id.checkbox).performClick();
        ActionMode mode = LaunchedApp.injected(overview, ActionMode.class);
        overview.onActionItemClicked(mode, mode.getMenu().findItem(R.id.menu_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        synced(overview);
        assertEquals(2, overview.getGridView().getAdapter().getCount());
        assertEquals(Arrays.asList(deleted.equals("Doors") ? "Walls:PS101" : "Doors:PS202"), PaintSpecServer.INSTANCE.surfaces("Hall"));
    }

    @Test public void specificationPdfDownloadsAndOpens() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        ProjectOverviewFragment overview = syncedProjectWithTwoSurfaces(home, openProjects(home));
        // Writing to the public Download folder needs this permission.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // As on a phone, the public Download folder lies in external storage (in Robolectric it does
        // not), and FileProvider forgets the folders of earlier tests.
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        LaunchedApp.forgetFileProviderFolders();
        overview.getView().findViewById(R.id.generate_spec_button).performClick();

        // The started intent wraps the viewing intent under EXTRA_INTENT, and that inner intent
        // carries the PDF type.
        Intent view = LaunchedApp.nextStartedActivity(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        // The file name includes the project title. ISO-8859-1 maps each byte to one char, so the
        // binary PDF can be read as text without decoding errors.
        String pdf = new String(Files.readAllBytes(new File(downloads, "generated specification - Hall.pdf").toPath()),
                StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF"));
        // The generated text names each surface with its painting system, as on the server.
        assertTrue(pdf.contains("Surface Doors: painting system PS202"));
    }

    @Test public void surfaceDeletedBeforeItReachedTheServerIsDroppedAtTheNextSync() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        ChooseProjectFragment list = openProjects(home);
        ProjectOverviewFragment overview = newProject(home, list, "Hall");
        // The surface is added while logged out, so it has not reached the server.
        addSurface(home, overview, "Walls", 0, "Interior wall", "Previously painted");
        SurfaceItemsRepository surfaces = LaunchedApp.injected(overview, SurfaceItemsRepository.class);
        // The surface is removed through the repository directly rather than through the action
        // mode.
        surfaces.removeSurfaces(Arrays.asList((Surface) overview.getGridView().getAdapter().getItem(1)));
        home.onBackPressed();
        logIn(list);
        // Two syncs run one after the other, each waited for, before the server and repository are
        // checked.
        for (int sync = 0; sync < 2; sync++) {
            ((PullRefreshContainerView) list.getView().findViewById(R.id.pull_refresh)).refresh();
            synced(list);
        }
        assertEquals(Arrays.asList("Hall"), PaintSpecServer.INSTANCE.projectTitles());
        // The project reaches the server while the removed surface is gone from the local
        // repository.
        assertEquals(0, surfaces.getItemCount());
    }

    /** Logs in, makes the project Hall with the surfaces Walls and Doors, and waits for it to sync. */
    static ProjectOverviewFragment syncedProjectWithTwoSurfaces(HomeActivity home, ChooseProjectFragment list) throws Exception {
        // Logging in first means the new project and its surfaces are synced to the server; the
        // first synced call waits for the project alone before any surface is added.
        logIn(list);
        ProjectOverviewFragment overview = newProject(home, list, "Hall");
        synced(overview);
        addSurface(home, overview, "Walls", 0, "Interior wall", "Previously painted");
        // Doors uses product 1 after one answer; Walls uses product 0 after two, giving PS101 and
        // PS202 on the server.
        addSurface(home, overview, "Doors", 1, "Interior woodwork");
        synced(overview);
        return overview;
    }

    static void logIn(Fragment screen) throws Exception {
        // The account is created on the stub server first, so the login made through the app's
        // SessionHandler can succeed.
        AccountServer.INSTANCE.addPaintSpecAccount("painter@example.com", "brush123");
        // A one-element array lets the anonymous callback set a flag that the waitFor check can
        // read.
        final boolean[] loggedIn = new boolean[1];
        LaunchedApp.injected(screen, SessionHandler.class).tryLogin("painter@example.com", "brush123",
                new SessionHandler.SessionCallback() {
                    @Override public void handleCallback(boolean success) {
                        loggedIn[0] = success;
                    }
                });
        assertTrue(LaunchedApp.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return loggedIn[0];
            }
        }));
    }

    /** Waits until the screen's sync has ended and hidden its progress bar. */
    static void synced(final Fragment screen) throws Exception {
        // Any visibility other than VISIBLE counts as done, so GONE and INVISIBLE both pass, and a
        // screen whose progress bar was never shown passes at once.
        assertTrue(LaunchedApp.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return screen.getView().findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE;
            }
        }));
    }

    /** Adds a surface with the wizard's answers and the product at that place of the products it finds. */
    static void addSurface(HomeActivity home, ProjectOverviewFragment overview, String name, int product, String... answers)
            throws Exception {
        // The product argument is a position in the wizard's product grid adapter, not a product
        // code.
        tile(overview.getGridView(), 0).findViewById(android.R.id.text1).performClick();
        Dialog wizard = dialog(home, "SurfaceFilterDialogFragment");
        ((EditText) wizard.findViewById(R.id.text_surface_name)).setText(name);
        for (String text : answers) {
            answer(wizard, text).performClick();
        }
        LaunchedApp.injected(shown(home), SurfaceProductGridAdapter.class).getView(product, null, null)
                .findViewById(R.id.include_in_spec).performClick();
        // Each added surface is followed by a wait for the overview's sync.
        synced(overview);
    }

    /** Makes a project with the details screen from the project list; the app then shows its overview. */
    static ProjectOverviewFragment newProject(HomeActivity home, ChooseProjectFragment list, String title) {
        // Nothing here waits for a sync; callers that need one call synced on the returned
        // overview.
        tile(list.getView().findViewById(android.R.id.list), 0).performClick();
        ((EditText) shown(home).getView().findViewById(R.id.new_project_title_text)).setText(title);
        optionsMenu(home).findItem(R.id.menu_new_project_button_save).getActionView().performClick();
        return (ProjectOverviewFragment) shown(home);
    }

    static Dialog dialog(HomeActivity home, String tag) {
        // Idling first lets the dialog fragment's show transaction run, so the tag lookup finds
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The wizard's button for an answer to the question it shows. */
    static View answer(Dialog wizard, String text) {
        ViewGroup answers = wizard.findViewById(R.id.answer_buttons);
        for (int i = 0; i < answers.getChildCount(); i++) {
            // Answer buttons are read as TextViews and matched on their exact text; the first
            // match is returned.
            if (((TextView) answers.getChildAt(i)).getText().toString().equals(text)) {
                return answers.getChildAt(i);
            }
        }
        throw new AssertionError("No answer " + text);
    }

    /**
     * The projects section from its drawer row, without the connectivity broadcast of LaunchedApp.open: that broadcast
     * starts a sync of its own, which would race the syncs these tests wait for.
     */
    static ChooseProjectFragment openProjects(HomeActivity home) throws Exception {
        ListView navigation = home.findViewById(R.id.navigation_list);
        // The drawer row is the position of PROJECTS in globalTabOrder, which is also passed as
        // the item id.
        int row = Arrays.asList(home.getResources().getStringArray(R.array.globalTabOrder)).indexOf("PROJECTS");
        navigation.performItemClick(null, row, row);
        // Idling commits the fragment transaction started by the drawer click, so the fragment can
        // be read from the main frame.
        shadowOf(Looper.getMainLooper()).idle();
        return (ChooseProjectFragment) shown(home);
    }

    static Fragment shown(HomeActivity home) {
        // Pending transactions are applied first, so a fragment swapped in by the last click is
        // the one returned.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    /** A tile of the grid, bound by the grid's own adapter. */
    static View tile(AdapterView<?> grid, int position) {
        // Each call builds a new view with a null convertView; clicks on it go through the
        // adapter's bindings, but it is not the view the grid itself shows.
        return grid.getAdapter().getView(position, null, grid);
    }

    /** The options menu as the activity builds it for the shown fragments. */
    static Menu optionsMenu(HomeActivity home) {
        // PopupMenu is only a source of an empty Menu. Running create and then prepare on a fresh
        // menu each time shows the current visibility, such as Save after the title changes.
        Menu menu = new PopupMenu(home, home.getWindow().getDecorView()).getMenu();
        home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        home.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }
}
