/*
 * These tests drive the visualizer as a user would, starting from LaunchedApp.launch() and using
 * the VisualizerScreens helpers for the gallery photo, the colour chips, the taps and the frames.
 * Robolectric runs no GL thread, so the tests check what the app handed to the scene through
 * ShadowStringOGL.latestScene(): mode, wall type, paint, tape and the four active flags. Saved
 * work is read back through the fragment's SavedItemsRepository. CompatibilityServer.INSTANCE is
 * one static object shared by all tests, so it is reset after each test.
 */
package com.norsazo.cooper.visualizer;

import static com.norsazo.cooper.visualizer.VisualizerScreens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.norsazo.colour.Colour;
import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.Extras;
import com.norsazo.cooper.infrastructure.HTMLViewActivity;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.norsazo.cooper.saveditems.SavedItemsActivity;
import com.norsazo.cooper.saveditems.SavedItemsListFragment;
import com.norsazo.stubserver.CompatibilityServer;
import com.string.core.ShadowStringOGL;
import com.string.core.StringOGL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.regex.Pattern;

/** The visualizer on photos: its section, the compatibility list, painting, saving, saved visualizations. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisualizerTest {

    /**
     * A device pattern whitelisted by one test would otherwise still be listed when the next test
     * asks, and that would change which launch options it sees.
     */
    @After public void resetServer() {
        CompatibilityServer.INSTANCE.reset();
    }

    /**
     * Nothing is whitelisted and no camera feature is set, so the launch fragment hides the live
     * option, shows the notice that live is unavailable, and offers photos from the gallery only.
     */
    @Test public void sectionOffersPhotosAndHelpWhenLiveIsUnavailable() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        VisualizerLaunchFragment launch = launchChoice(home);
        assertEquals("Visualizer", home.getTitle().toString());
        assertEquals(View.GONE, launch.getView().findViewById(R.id.live_visualizer_layout).getVisibility());
        assertEquals(View.VISIBLE, launch.getView().findViewById(R.id.unavailable_live_visualizer_notice).getVisibility());

        home.findViewById(R.id.helpButton).performClick();
        Intent help = shadowOf(home).getNextStartedActivity();
        assertEquals(HTMLViewActivity.class.getName(), help.getComponent().getClassName());
        // The help screen is an HTMLViewActivity that takes the raw resource to show as an int
        // extra; 0 is the default here, so a missing extra fails the assertion.
        assertEquals(R.raw.ar_vis_support_info, help.getIntExtra(HTMLViewActivity.RAW_RESOURCE_ID_EXTRA, 0));

        // No camera: the photo comes from the gallery only.
        launch.getView().findViewById(R.id.photo_visualizer_layout).performClick();
        // choosePhoto clicks this positive button in the other tests; here it is the only source
        // offered, because the negative button is hidden.
        assertEquals("Choose from gallery", latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    /**
     * Pattern.quote makes the server match the device description literally, so dots or brackets
     * in it are not read as regex syntax.
     */
    @Test public void compatibilityListOffersLiveToAListedDevice() throws Exception {
        CompatibilityServer.INSTANCE.whiteList(Pattern.quote(Analytics.getDeviceDescription()));
        HomeActivity home = LaunchedApp.launch();
        launchChoice(home);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(home);
        // The compatibility answer comes in after the first launchChoice call and is stored in the
        // default preferences, so the test waits for the stored value instead of reading it once.
        assertEquals("Compatible", LaunchedApp.waitFor(() -> preferences.getString("com.norsazo.cooper.VISUALIZER_COMPATIBILITY", null)));
        // The section is fetched again once the answer is stored, and now the live option is shown
        // and the unavailable notice is hidden.
        VisualizerLaunchFragment launch = launchChoice(home);
        assertEquals(View.VISIBLE, launch.getView().findViewById(R.id.live_visualizer_layout).getVisibility());
        assertEquals(View.GONE, launch.getView().findViewById(R.id.unavailable_live_visualizer_notice).getVisibility());
    }

    @Test public void colourScreenLaunchesAnExteriorPhotoWithItsColour() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        // A colour found with the colours section's search opens its detail, which has a visualize button.
        home.findViewById(R.id.search_colour_button).performClick();
        // This answers the colour search as the search screen would, with Harbour Blue (id 10), so
        // the colour detail with its visualize button is shown on the home screen.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(Extras.COLOUR_ID, HARBOUR_BLUE));
        idle();
        home.findViewById(R.id.launch_button).performClick();

        // The visualize button starts a LaunchingActivity that holds its own
        // VisualizerLaunchFragment in R.id.fragment_frame, so choosePhoto runs with that activity
        // as host instead of the home screen.
        LaunchingActivity launching = Robolectric.buildActivity(LaunchingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        VisualizerLaunchFragment launch = (VisualizerLaunchFragment) launching.getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
        // BUTTON_NEGATIVE on the photo type dialog chooses exterior, and the wall type check below
        // confirms it; paintedPhoto uses BUTTON_POSITIVE for an interior.
        Intent photo = choosePhoto(launching, launch, photoOfTwoWalls(Color.GRAY, Color.WHITE), AlertDialog.BUTTON_NEGATIVE);
        // The launching screen finishes once it has started the visualizer, so back does not
        // return to it.
        assertTrue(launching.isFinishing());

        VisualizerActivity visualizer = open(photo);
        assertEquals(StringOGL.WallType.EXTERIOR, ShadowStringOGL.latestScene().wallType);
        assertEquals(HARBOUR_BLUE, chip(visualizer, 0).getColour().getId());
        // Only the colour carried from the detail screen is placed; slot 1 stays Colour.CUSTOM,
        // which these tests treat as an empty chip.
        assertEquals(Colour.CUSTOM, chip(visualizer, 1).getColour());
    }

    /**
     * paintedPhoto puts Harbour Blue in chip 0 and taps the left wall at x 0.25, then puts
     * Sunflower in chip 1 and taps the right wall at x 0.75.
     */
    @Test public void photoWallsGetTwoColoursAndTheSceneIsSaved() throws Exception {
        VisualizerActivity visualizer = paintedPhoto(LaunchedApp.launch());
        ShadowStringOGL.Scene scene = ShadowStringOGL.latestScene();
        assertEquals(StringOGL.VisualisationMode.PHOTO, scene.visualisationMode);
        // The frame has 640 * 480 * 3 / 2 = 460800 entries even though the photo is 800 by 600, so
        // the scene's frame is not sized from the photo.
        assertEquals(640 * 480 * 3 / 2, scene.frame.length);
        assertEquals(SUNFLOWER, chip(visualizer, 1).getColour().getId());
        // Only the two chips that were given a colour and a tapped wall are active; slots 2 and 3
        // stay off.
        assertArrayEquals(new boolean[] { true, true, false, false }, new boolean[] {
                scene.isActive(0), scene.isActive(1), scene.isActive(2), scene.isActive(3) });

        // save presses the camera button and then draws a frame, because the scene is saved only
        // when the next frame is drawn.
        save(visualizer);
        SavedItemsRepository.Visualization saved = savedVisualizations(visualizer).get(0);
        // The unused slots 2 and 3 are stored as -1 and not as colour ids.
        assertEquals(Arrays.asList(HARBOUR_BLUE, SUNFLOWER, -1, -1), saved.getColourIds());
        assertEquals(Arrays.asList(true, true, false, false), saved.getUsedForDecorationStates());
        assertTrue(saved.hasPhotoData());
        assertEquals(View.VISIBLE, visualizer.findViewById(R.id.snapshot_save_message).getVisibility());
        assertEquals(View.GONE, visualizer.findViewById(R.id.interface_blocker).getVisibility());
    }

    /**
     * Chip action 1 switches the scene to colour sampling, and the next tap on the left wall picks
     * its colour instead of painting it.
     */
    @Test public void sampledColourIsChosenFromTheNearestColours() throws Exception {
        VisualizerActivity visualizer = paintedPhoto(LaunchedApp.launch());
        chipActions(visualizer, 0, 1);
        assertEquals(StringOGL.Mode.MODE_COLOUR_SAMPLE, ShadowStringOGL.latestScene().mode);
        tap(visualizer, 0.25f, 0.5f);

        Intent nearestIntent = shadowOf(visualizer).getNextStartedActivity();
        NearestColoursActivity nearest = Robolectric.buildActivity(NearestColoursActivity.class, nearestIntent).setup().get();
        ListView list = nearest.findViewById(android.R.id.list);
        // The photo's left wall is rgb(140, 160, 125), and Sage Leaf (id 8) is expected first
        // among the nearest bundled colours.
        assertEquals(SAGE_LEAF, ((Colour) list.getAdapter().getItem(0)).getId());
        list.performItemClick(null, 0, 0);
        assertTrue(nearest.isFinishing());

        // Robolectric does not pass results between the activities it builds, so the nearest
        // screen's result code and intent are handed to the visualizer with receiveResult.
        shadowOf(visualizer).receiveResult(nearestIntent, shadowOf(nearest).getResultCode(), shadowOf(nearest).getResultIntent());
        assertEquals(SAGE_LEAF, chip(visualizer, 0).getColour().getId());
        // Once a sampled colour is chosen, the scene is back in default mode.
        assertEquals(StringOGL.Mode.MODE_DEFAULT, ShadowStringOGL.latestScene().mode);
    }

    /**
     * Chip action 2 clears chip 1, and the result matches
     * maskingTapeDarkSurfacesAndRemovedColours: CUSTOM, with one paint entry fewer.
     */
    @Test public void savedVisualizationIsSharedDecoratedAgainAndDeleted() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        VisualizerActivity visualizer = paintedPhoto(home);
        // Sunflower goes to the third chip and the right wall, leaving the second chip empty.
        chipActions(visualizer, 1, 2);
        chooseColour(visualizer, 2, SUNFLOWER);
        tap(visualizer, 0.75f, 0.5f);
        save(visualizer);
        shadowOf(home).clickMenuItem(R.id.menu_saveditems);
        SavedItemsActivity saved = Robolectric.buildActivity(SavedItemsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((SavedItemsListFragment) saved.getSupportFragmentManager().findFragmentById(R.id.fragment_saveditemslist))
                .getListView().performItemClick(null, 2, 2);
        VisualizationDetailActivity detail = Robolectric.buildActivity(VisualizationDetailActivity.class,
                shadowOf(saved).getNextStartedActivity()).setup().get();
        BitmapDrawable picture = (BitmapDrawable) ((ImageView) detail.findViewById(R.id.visualization_image)).getDrawable();
        // The saved picture is as wide as the surface it was drawn on.
        assertEquals(surface(visualizer).getWidth(), picture.getBitmap().getWidth());

        shadowOf(detail).clickMenuItem(R.id.menu_share_visualization);
        Intent share = shadowOf(detail).getNextStartedActivity();
        // The started intent carries the ACTION_SEND intent under EXTRA_INTENT, the way
        // Intent.createChooser wraps its target.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        shadowOf(detail).clickMenuItem(R.id.menu_decorate_visualization);
        // Decorating again opens a new visualizer from the saved item, which restores two paint
        // entries and chips 0 and 2 and leaves slot 1 empty, as it was when saved.
        VisualizerActivity again = open(shadowOf(detail).getNextStartedActivity());
        ShadowStringOGL.Scene scene = ShadowStringOGL.latestScene();
        assertEquals(2, scene.paint.size());
        assertEquals(640 * 480 * 3 / 2, scene.frame.length);
        assertEquals(HARBOUR_BLUE, chip(again, 0).getColour().getId());
        assertEquals(Colour.CUSTOM, chip(again, 1).getColour());
        assertEquals(SUNFLOWER, chip(again, 2).getColour().getId());
        assertArrayEquals(new boolean[] { true, false, true, false }, new boolean[] {
                scene.isActive(0), scene.isActive(1), scene.isActive(2), scene.isActive(3) });

        // Deletion waits for the confirmation dialog; once it is confirmed the detail closes, and
        // the repository, read through the new visualizer, has nothing left.
        shadowOf(detail).clickMenuItem(R.id.menu_delete);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(detail.isFinishing());
        assertTrue(savedVisualizations(again).isEmpty());
    }

    /**
     * The adjustment button toggles masking tape mode: the first press enters it and hides the
     * chips, and the second press returns to default mode.
     */
    @Test public void maskingTapeDarkSurfacesAndRemovedColours() throws Exception {
        VisualizerActivity visualizer = paintedPhoto(LaunchedApp.launch());
        ShadowStringOGL.Scene scene = ShadowStringOGL.latestScene();
        visualizer.findViewById(R.id.button_adjustment_mode).performClick();
        assertEquals(StringOGL.Mode.MODE_MASKING_TAPE, scene.mode);
        assertEquals(View.GONE, visualizer.findViewById(R.id.chips).getVisibility());
        // This tap at x 0.5 is on the line where the photo's two walls meet, 400 pixels into 800.
        tap(visualizer, 0.5f, 0.5f);
        assertEquals(2, scene.tape.size());
        visualizer.findViewById(R.id.button_clear_adjustment_mode).performClick();
        // Clearing the tape asks first, and only the positive button empties scene.tape.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(scene.tape.isEmpty());
        visualizer.findViewById(R.id.button_adjustment_mode).performClick();
        assertEquals(StringOGL.Mode.MODE_DEFAULT, scene.mode);

        // A long click on chip 0 turns dark surface mode on for slot 0 and shows the notice.
        chip(visualizer, 0).performLongClick();
        assertTrue(scene.darkSurfaces[0]);
        assertEquals("Dark surface mode on", ((android.widget.TextView) visualizer.findViewById(R.id.dark_mode_notices)).getText().toString());

        chipActions(visualizer, 1, 2);
        assertEquals(Colour.CUSTOM, chip(visualizer, 1).getColour());
        assertEquals(1, scene.paint.size());
    }

    /**
     * Back with painted but unsaved walls shows a dialog: the negative button keeps the visualizer
     * open, and the neutral button saves and then leaves.
     */
    @Test public void leavingUnsavedWallsAsksAndCanSaveFirst() throws Exception {
        VisualizerActivity visualizer = paintedPhoto(LaunchedApp.launch());
        visualizer.onBackPressed();
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(!visualizer.isFinishing());

        visualizer.onBackPressed();
        clickDialogButton(AlertDialog.BUTTON_NEUTRAL);
        // The save from the neutral button happens on the next frame, so a frame is drawn before
        // the saved count is checked.
        drawFrame(visualizer);
        assertEquals(1, savedVisualizations(visualizer).size());
        assertTrue(visualizer.isFinishing());
    }
}
