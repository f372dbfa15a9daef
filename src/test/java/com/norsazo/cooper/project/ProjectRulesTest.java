/*
 * Two Robolectric checks that need no launched app. One parses server JSON through the project and
 * surface serializers and reads the hour of the parsed dates. The other builds rows of the surface
 * grid's adapter directly, with a listener that only records clicks, to check that a recycled row
 * acts on the surface it now shows.
 */
package com.norsazo.cooper.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.google.gson.stream.JsonReader;
import com.norsazo.cooper.R;
import com.norsazo.cooper.infrastructure.network.sync.ProjectSerializer;
import com.norsazo.cooper.infrastructure.network.sync.SurfaceSerializer;
import com.norsazo.cooper.project.overview.ProjectOverviewSurfacesAdapter;
import com.norsazo.cooper.project.overview.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProjectRulesTest {

    /** The server's times are 24-hour: 12:30 stays after noon and 13:05 keeps its hour. */
    @Test public void serverDatesAreReadAs24HourTimes() throws Exception {
        // Only id, title and dateModified are supplied; the rest of the JSON is left out because
        // only the parsed date is checked.
        Project project = ProjectSerializer.fromJson(new JsonReader(new StringReader(
                "{\"id\":\"8701\",\"projectTitle\":\"Hall\",\"dateModified\":\"2024-05-01 12:30:00\"}")));
        Surface surface = SurfaceSerializer.fromJson(new JsonReader(new StringReader(
                "{\"id\":\"8702\",\"projectId\":\"8701\",\"dateModified\":\"2024-05-01 13:05:00\"}")));
        // hour() reads HOUR_OF_DAY, so 12:30 must give 12, not 0, and 13:05 must give 13.
        assertEquals(12, hour(project.getServerLastModifiedDate()));
        assertEquals(13, hour(surface.getLastModifiedDate()));
    }

    /** A row view handed back by the grid for another position acts on the surface it now shows. */
    @Test public void recycledSurfaceRowActsOnTheSurfaceItShows() {
        // Receives each item passed to onItemClick, in click order.
        final List<Surface> clicked = new ArrayList<Surface>();
        ProjectOverviewSurfacesAdapter adapter = new ProjectOverviewSurfacesAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<Surface>(Arrays.asList(surface("Walls", 2), surface("Doors", 1))), new ProjectListener<Surface>() {
                    @Override public void onItemClick(Surface item, int position) {
                        clicked.add(item);
                    }

                    @Override public void changeItemSelection(Integer position) {
                    }

                    @Override public void setActionBarVisibility(boolean isShow) {
                    }

                    @Override public void addNewItem() {
                    }

                    @Override public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    }
                }, BaseModel.LAST_MODIFIED_DATE_ORDERING, null);
        FrameLayout grid = new FrameLayout(RuntimeEnvironment.getApplication());
        // The row built for position 1 is passed back as the convertView for position 2, as a grid
        // does when it recycles a view.
        View row = adapter.getView(2, adapter.getView(1, null, grid), grid);
        row.findViewById(android.R.id.text1).performClick();
        row.findViewById(R.id.checkbox).performClick();
        // Both the text click and the checkbox must act on position 2's surface, so position 1
        // stays unselected: false, then true.
        assertSame(adapter.getItem(2), clicked.get(0));
        assertEquals(Arrays.asList(false, true), Arrays.asList(adapter.getItem(1).isSelected(), adapter.getItem(2).isSelected()));
    }

    /**
     * The modified value is milliseconds since the epoch; the distinct values 2 and 1 give the
     * date ordering something to sort on.
     */
    private static Surface surface(String name, long modified) {
        Surface surface = new Surface();
        surface.setName(name);
        surface.setLastModifiedDate(new Date(modified));
        return surface;
    }

    /**
     * Calendar.getInstance uses the default time zone, so the hour is read in the same zone the
     * test runs in.
     */
    private static int hour(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }
}
