/*
 * Checks the detail screen of colour 8. Its chip shows the name and notation, and saving stores
 * the colour and shows the colour schemes button. The launch and order buttons start their
 * screens, and tapping the chip opens a full-screen chip that closes when tapped. Sharing runs in
 * native graphics mode so that the shared PNG can be decoded and its pixels read.
 */
package com.norsazo.cooper.colour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsazo.colour.Colour;
import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.cooper.R;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.norsazo.cooper.ordertesters.OrderTestersActivity;
import com.norsazo.cooper.visualizer.LaunchingActivity;
import com.norsazo.cooper.views.PaintColourView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ColourDetailTest {

    @Test public void detailShowsTheChipAndSavesVisualizesOrdersAndGoesFullScreen() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        ColourDetailFragment detail = ColourScreens.openDetail(home, 8);
        View view = detail.getView();
        assertEquals("Sage Leaf", home.getTitle().toString());
        PaintColourView chip = view.findViewById(R.id.paint_colour_view);
        assertEquals(8, chip.getColour().getId());
        // The chip's first child shows the name, a line break, then the notation and the LRV.
        assertEquals("Sage Leaf\n30GY 46/126 LRV 46", ((TextView) chip.getChildAt(0)).getText().toString());

        view.findViewById(R.id.save_button).performClick();
        // The repository is read from the detail fragment's own injected field rather than from a
        // new instance.
        SavedItemsRepository saved = LaunchedApp.injected(detail, SavedItemsRepository.class);
        assertTrue(saved.isItemSaved(chip.getColour()));
        assertEquals(View.VISIBLE, view.findViewById(R.id.find_colour_schemes_button).getVisibility());

        view.findViewById(R.id.launch_button).performClick();
        // The launch screen is read directly, while the order screen goes through
        // nextStartedActivity, which idles the looper for up to 20 seconds, so it may be started
        // from posted background work.
        assertEquals(LaunchingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        view.findViewById(R.id.order_button).performClick();
        Intent order = LaunchedApp.nextStartedActivity(home);
        assertEquals(OrderTestersActivity.class.getName(), order.getComponent().getClassName());

        chip.performClick();
        // The full-screen activity is built from the very intent the chip click started, so it
        // gets the same extras, among them the colour that the next lines check.
        FullScreenColourActivity full = Robolectric.buildActivity(FullScreenColourActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        PaintColourView fullChip = (PaintColourView) ((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(8, fullChip.getColour().getId());
        assertNull("no action bar over the chip", full.getActionBar());
        fullChip.performClick();
        assertTrue(full.isFinishing());
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test public void shareSendsAPictureOfTheColour() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        View view = ColourScreens.openDetail(home, 8).getView();
        Colour colour = ((PaintColourView) view.findViewById(R.id.paint_colour_view)).getColour();
        // This clearing comes just before the share, so that the URI below is built from this
        // test's storage.
        LaunchedApp.forgetFileProviderFolders();

        view.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture must be exposed as Shared.png under the external cache path of the
        // com.norsazo.cooper authority.
        assertEquals("content://com.norsazo.cooper/external_cache/Shared.png", picture.toString());
        Bitmap bitmap = BitmapFactory.decodeStream(home.getContentResolver().openInputStream(picture));
        assertEquals(560, bitmap.getWidth());
        assertEquals(314, bitmap.getHeight());
        // The pixel at 280, 10 lies on the middle column of the 560-pixel width near the top, and
        // it must equal the colour's opaque RGB exactly.
        assertEquals(Color.rgb(colour.getRed(), colour.getGreen(), colour.getBlue()), bitmap.getPixel(280, 10));
    }
}
