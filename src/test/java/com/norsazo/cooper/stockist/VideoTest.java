/*
 * Tests the videos section against the DataServer stub. The default data lists three videos in
 * order. Tapping the second video opens its title and description, and its play button starts a
 * view intent for its player URL. When the published list names a video the service does not know,
 * the whole list fails: the status view shows the loading error and the grid gets no adapter.
 * DataServer.INSTANCE is static, so it is reset after each test to undo any publish.
 */
package com.norsazo.cooper.stockist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.cooper.R;
import com.norsazo.cooper.video.VideoDetailFragment;
import com.norsazo.cooper.video.VideoListAdapter;
import com.norsazo.cooper.video.VideoListFragment;
import com.norsazo.stubserver.DataServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @After public void data() {
        DataServer.INSTANCE.reset();
    }

    @Test public void theDatasVideosAreListedFromTheirServiceAndOnePlays() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        VideoListFragment videos = (VideoListFragment) LaunchedApp.open(home, "VIDEOS");
        final GridView grid = videos.getGridView();
        // The grid has no adapter until the list is built, so the test waits for one before
        // reading names.
        LaunchedApp.waitFor(() -> grid.getAdapter() != null);
        assertEquals("How to paint a room, Choosing colours that work together, Painting doors and woodwork",
                names(grid.getAdapter()));

        // Position 1 is the second video, "Choosing colours that work together", whose detail is
        // checked below.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        VideoDetailFragment detail = Home.waitForScreen(home, VideoDetailFragment.class);
        View view = detail.getView();
        assertEquals("Choosing colours that work together", ((TextView) view.findViewById(R.id.videoTitle)).getText().toString());
        assertEquals("How to build a colour scheme around one colour you love, with accents and neutrals.",
                ((TextView) view.findViewById(R.id.videoDescription)).getText().toString());
        view.findViewById(R.id.buttonPlayVideo).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        // Action and data are joined into one string, so a single assertion checks both.
        assertEquals(Intent.ACTION_VIEW + " https://player.vimeo.com/video/22439234", play.getAction() + " " + play.getDataString());
    }

    @Test public void aVideoTheServiceDoesNotKnowFailsTheList() throws Exception {
        // This replaces the published video list with two ids. The second id is one the video
        // service does not know.
        DataServer.INSTANCE.publish("Videos", "videos.json", "[\"76979871\", \"999\"]");
        HomeActivity home = LaunchedApp.launch();
        final VideoListFragment videos = (VideoListFragment) LaunchedApp.open(home, "VIDEOS");
        final String error = home.getString(R.string.subtitle_error_loading_videos);
        LaunchedApp.waitFor(() -> ((TextView) videos.getView().findViewById(R.id.status)).getText().toString().equals(error));
        // A failed list leaves the grid without an adapter rather than showing part of the list.
        assertEquals(null, videos.getGridView().getAdapter());
    }

    /**
     * The helper joins the video names with ", ", in adapter order.
     */
    private static String names(ListAdapter adapter) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.append(i > 0 ? ", " : "").append(((VideoListAdapter.VideoItem) adapter.getItem(i)).getVideo().getName());
        }
        return names.toString();
    }
}
