/*
 * Drives two downloads under Robolectric and checks what the user is told and what reaches
 * storage. The first test saves a product, opens it from the saved items screen and taps its
 * datasheet button in the home screen's main frame. It then checks the completion toast, the PDF
 * type of the intent carried in the started intent's EXTRA_INTENT, and that the written file
 * matches the bundled asset byte for byte. The second builds a DownloadDataHandler directly,
 * cancels its progress dialog before any response arrives, and checks that the cancelled toast
 * shows and onDownloadComplete is never reached.
 */
package com.norsazo.cooper.infrastructure.network.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.cooper.R;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.norsazo.cooper.saveditems.SavedItemsActivity;
import com.norsazo.cooper.saveditems.SavedItemsListFragment;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.HttpVersion;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads through WebClient and DownloadDataHandler: a saved product's datasheet, and a download
 * that is cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Test public void savedProductsDatasheetIsDownloadedAndOpened() throws Exception {
        final HomeActivity home = LaunchedApp.launch();
        // The saved item is built from the product code 5211001 alone, so the saved items list has
        // an entry to open.
        home.getSavedItemsRepository().saveItem(new SavedItemsRepository.ProductWithColour("5211001"));
        shadowOf(home).clickMenuItem(R.id.menu_saveditems);
        // The saved items screen is built from the intent that the menu click made home start, so
        // the click must come first.
        SavedItemsActivity saved = Robolectric.buildActivity(SavedItemsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        SavedItemsListFragment list = (SavedItemsListFragment) saved.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_saveditemslist);
        // The click at position 2, with a null view, is what brings the saved product's details
        // into home's main frame, where the datasheet button is searched for below.
        list.getListView().performItemClick(null, 2, 2);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Home is paused and resumed as on returning from another screen, then the main looper is
        // idled so queued work has run before the views are searched.
        instrumentation.callActivityOnPause(home);
        instrumentation.callActivityOnResume(home);
        shadowOf(Looper.getMainLooper()).idle();

        // As on a phone, the public Download folder lies in external storage (in Robolectric it does
        // not), and FileProvider forgets the folders of earlier tests.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Making the parent of the public Download folder the external storage directory puts that
        // folder inside external storage, as it is on a device.
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        LaunchedApp.forgetFileProviderFolders();
        // The write permission is granted before the tap, since the download writes into the
        // public Download folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        button(home.findViewById(R.id.main_frame), home.getString(R.string.product_attribute_title_product_datasheet)).performClick();
        // The started intent wraps the intent that views the file, read below from its
        // EXTRA_INTENT.
        Intent open = LaunchedApp.nextStartedActivity(home);
        assertEquals(home.getString(R.string.subtitle_file_download_complete_msg),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        Intent view = open.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        // The download is expected under this name in the public Download folder; equal bytes show
        // the whole datasheet was written, not just a file of the right name.
        File pdf = new File(downloads, "product details.pdf");
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets/data/docs/technical-datasheet.pdf").toPath()),
                Files.readAllBytes(pdf.toPath()));
    }

    @Test public void cancelledDownloadSaysCancelled() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        final List<byte[]> completed = new ArrayList<byte[]>();
        // Passing Runnable::run as the executor runs any task the handler hands it at once on the
        // test thread, so nothing has to be waited for.
        DownloadDataHandler handler = new DownloadDataHandler(Runnable::run, home, "Datasheet") {
            @Override public void onDownloadComplete(byte[] data) {
                completed.add(data);
            }
        };
        // onPreExecute shows the progress dialog that getLatestDialog returns next; cancelling
        // that dialog is how the user cancels the download.
        handler.onPreExecute(new HttpGet("http://localhost:8765/data/docs/technical-datasheet.pdf"));
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();

        // A full 200 response of 10000 bytes still arrives after the cancel, so the test shows
        // that a complete body is dropped, not just a missing one.
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        response.setEntity(new ByteArrayEntity(new byte[10000]));
        handler.handleResponse("http://localhost:8765/data/docs/technical-datasheet.pdf", response);
        handler.onPostExecute();
        // The toast is read after onPostExecute; the cancelled message, together with the empty
        // list, shows that the cancel outlived the successful response.
        assertEquals(home.getString(R.string.subtitle_file_download_cancelled_msg),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        assertTrue(completed.isEmpty());
    }

    /**
     * Depth-first search of the view tree: each view is checked itself before its children, and
     * children are visited in order. The first Button whose text equals the given text exactly is
     * returned, and null comes back when no view in the tree matches.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
