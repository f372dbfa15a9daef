/*
 * Covers the Capsure screens of the colours section over Robolectric's shadow Bluetooth:
 * connecting, listing measured colours newest first, opening one, live updates, a lost link, and
 * the alerts when Bluetooth is off or nothing is paired. Before each test a bonded device named
 * "Capsure 2041" is set up, and its socket's shadow streams are handed to a CapsureStandIn object
 * that starts with two measurements and talks to the app through them. Tests press buttons, call
 * idle so the queued work runs, and read the list back through rows.
 */
package com.norsazo.cooper.visualizer;

import static com.norsazo.cooper.visualizer.VisualizerScreens.idle;
import static com.norsazo.cooper.visualizer.VisualizerScreens.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.cooper.R;
import com.norsazo.cooper.colour.ColourDetailFragment;
import com.norsazo.cooper.infrastructure.HTMLViewActivity;
import com.norsazo.cooper.views.PaintColourView;
import com.norsazo.stubdevice.CapsureStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The Capsure device from the colours section, with the stand-in device paired over Robolectric's
 * Bluetooth; it holds Harbour Blue (older) and Sage Leaf (newer).
 */
@RunWith(RobolectricTestRunner.class)
public class CapsureTest {
    /**
     * Kept so tests can switch Bluetooth off or empty the bonded set after setup.
     */
    private BluetoothAdapter adapter;
    /**
     * Sends measurements and deletions to the app and can drop the link; it is closed again after
     * every test.
     */
    private CapsureStandIn device;
    /**
     * Kept so the test can check from its own side whether the app closed the link.
     */
    private BluetoothSocket socket;

    @Before public void pairDevice() throws Exception {
        // BLUETOOTH_CONNECT is granted first so the app's Bluetooth calls are not refused for lack
        // of permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice paired = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(paired).setName("Capsure 2041");
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
        socket = paired.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // Built on this socket's shadow streams, so it must exist before any connect button is
        // pressed.
        device = new CapsureStandIn(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
        // The order matters: Harbour Blue is measured first and Sage Leaf second, so the list
        // shows 30GY 46/126 above 30BB 12/250.
        device.measure("Cooper", "30BB 12/250", 30, 60, 100);
        device.measure("Cooper", "30GY 46/126", 140, 160, 125);
    }

    @After public void switchDeviceOff() throws Exception {
        device.close();
    }

    /** The colours section's Capsure button, then the device screen's connect button. */
    private static ListView connect(HomeActivity home) {
        // Each click is followed by idle so that the screen change or connection it queues has run
        // before the next step.
        home.findViewById(R.id.connect_capsure_button).performClick();
        idle();
        home.findViewById(R.id.button_capsure_connect).performClick();
        idle();
        return home.findViewById(android.R.id.list);
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with no view to reuse; a visible unavailable text decides
            // whether the row is read as that message or as its chip's colour code.
            View row = list.getAdapter().getView(i, null, list);
            TextView unavailable = row.findViewById(R.id.unavailable_text);
            rows.add(unavailable.getVisibility() == View.VISIBLE ? unavailable.getText().toString()
                    : ((PaintColourView) row.findViewById(R.id.chip)).getColour().getCode());
        }
        return rows;
    }

    @Test public void connectsListsTheMeasuredColoursAndOpensOne() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        home.findViewById(R.id.connect_capsure_button).performClick();
        idle();
        home.findViewById(R.id.button_capsure_information).performClick();
        Intent about = shadowOf(home).getNextStartedActivity();
        // The information button opens the HTML screen with the Capsure about page as its raw
        // resource.
        assertEquals(R.raw.capsure_about, about.getIntExtra(HTMLViewActivity.RAW_RESOURCE_ID_EXTRA, 0));

        home.findViewById(R.id.button_capsure_connect).performClick();
        idle();
        ListView list = home.findViewById(android.R.id.list);
        assertEquals("Measured colours", home.getTitle().toString());
        // Newest first: Sage Leaf, measured second, is on top.
        assertEquals(List.of("30GY 46/126", "30BB 12/250"), rows(list));

        // Position 1 is 30BB 12/250, the older measurement, so the detail screen opens on Harbour
        // Blue.
        list.performItemClick(null, 1, 1);
        idle();
        assertEquals(ColourDetailFragment.class, home.getSupportFragmentManager().findFragmentById(R.id.main_frame).getClass());
        assertEquals("Harbour Blue", home.getTitle().toString());

        // Leaving the list closes the link.
        home.onBackPressed();
        idle();
        home.onBackPressed();
        idle();
        assertFalse(socket.isConnected());
    }

    @Test public void measurementsDeletionsAndSwitchingOffOnTheDeviceReachTheList() throws Exception {
        ListView list = connect(LaunchedApp.launch());
        // A colour from another fandeck, sent while connected, appears on top as a disabled row
        // that shows the unavailable message with its code.
        device.measure("Other fandeck", "S 2030-Y90R", 200, 120, 90);
        LaunchedApp.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(List.of("S 2030-Y90R is not in the palette", "30GY 46/126", "30BB 12/250"), rows(list));
        assertFalse(list.getAdapter().isEnabled(0));

        // Deleting index 1 on the device removes 30GY 46/126, which was row 1 of the list at that
        // point.
        device.delete(1);
        LaunchedApp.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(List.of("S 2030-Y90R is not in the palette", "30BB 12/250"), rows(list));

        // Closing from the device side must end in the lost-connection alert rather than a
        // silently stale list.
        device.close();
        LaunchedApp.waitFor(() -> latestDialog() != null);
        assertEquals("The connection to the device was lost.", shadowOf(latestDialog()).getMessage().toString());
    }

    @Test public void bluetoothOffOrNoPairedDeviceIsAnAlert() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        // Bluetooth goes off only after launch, so the failure appears when connecting.
        shadowOf(adapter).setEnabled(false);
        connect(home);
        assertEquals("Turn Bluetooth on, then try again.", shadowOf(latestDialog()).getMessage().toString());
        // The connecting indicator must be hidden again once the alert is up.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.connecting_layout).getVisibility());

        shadowOf(adapter).setEnabled(true);
        // Second case: Bluetooth is on but nothing is bonded; the device screen is still open, so
        // only its connect button is pressed again.
        shadowOf(adapter).setBondedDevices(Collections.<BluetoothDevice>emptySet());
        home.findViewById(R.id.button_capsure_connect).performClick();
        idle();
        assertEquals(home.getString(R.string.alert_message_capsure_cannot_connect), shadowOf(latestDialog()).getMessage().toString());
    }

    @Test public void leavingTheDeviceScreenBeforeTheConnectionAnswersKeepsTheAppRunning() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        shadowOf(adapter).setEnabled(false);
        home.findViewById(R.id.connect_capsure_button).performClick();
        idle();
        // No idle between the connect click and back, so the attempt is still pending when the
        // screen is left; its result must then show no alert, and the screen must be gone.
        home.findViewById(R.id.button_capsure_connect).performClick();
        home.onBackPressed();
        idle();
        assertNull(latestDialog());
        assertNull(home.findViewById(R.id.button_capsure_connect));
    }
}
