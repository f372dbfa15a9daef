/*
 * Looks up a saved visualization from the file path in its intent, shows its bitmap, and puts
 * share, delete and decorate actions in the action bar. createIntent stores only the path, and
 * onCreate resolves it again through the saved items repository, finishing at once when nothing
 * matches. The bitmap built in onCreate is kept for share, which draws it into a separate sharing
 * layout rendered to an image. Decorate hands the same full-size file to the visualizer in photo
 * mode, and delete removes the item only after the user confirms in a dialog.
 */
package com.norsazo.cooper.visualizer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.BaseActivity;
import com.norsazo.cooper.infrastructure.AlertDialogs;
import com.norsazo.cooper.infrastructure.SharingService;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;

import java.io.File;

import javax.inject.Inject;

/**
 * Shows a saved visualization, to share, delete or, when its scene was saved, decorate again.
 * The intent names the visualization by its full-size image file.
 */
public class VisualizationDetailActivity extends BaseActivity {
    /**
     * Intent extra key; its value is the path string of the full-size image file, not a parcelled
     * visualization.
     */
    private static final String VISUALIZATION_FILE = "com.norsazo.cooper.VISUALIZATION_FILE";

    @Inject SharingService sharingService;

    private SavedItemsRepository.Visualization visualization;
    private Bitmap bitmap;

    /**
     * Only the path travels in the intent, so onCreate must find the item again in the repository
     * by that file.
     */
    public static Intent createIntent(Context context, SavedItemsRepository.Visualization visualization) {
        Intent intent = new Intent(context, VisualizationDetailActivity.class);
        intent.putExtra(VISUALIZATION_FILE, visualization.getFullsizeImageFile().getPath());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_visualization);

        // Precondition: the intent came from createIntent; new File throws NullPointerException if
        // the path extra is missing.
        visualization = getSavedItemsRepository().getVisualizationWithFile(new File(getIntent().getStringExtra(VISUALIZATION_FILE)));
        // Deleted meanwhile, e.g. from another screen.
        if (visualization == null) {
            finish();
            return;
        }
        // The layout is set only after the lookup succeeds, so an activity that finishes early
        // never inflates it.
        setContentView(R.layout.activity_visualization_detail);
        // Kept in a field so share() can reuse this bitmap instead of building it again.
        bitmap = visualization.createVisualizationBitmap();
        ((ImageView) findViewById(R.id.visualization_image)).setImageBitmap(bitmap);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.visualization_detail_action_bar, menu);
        // visualization is null when onCreate finished early; decorating is offered only when
        // scene data was stored with the item.
        menu.findItem(R.id.menu_decorate_visualization).setVisible(visualization != null && visualization.hasPhotoData());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_share_visualization) {
            share();
            return true;
        } else if (item.getItemId() == R.id.menu_delete) {
            confirmDelete();
            return true;
        } else if (item.getItemId() == R.id.menu_decorate_visualization) {
            // Opens the visualizer in photo mode on this item's full-size file, passing no photo
            // Uri and no wall type.
            startActivity(VisualizerActivity.createIntent(this, LaunchInfo.newDecorateInstance(visualization.getFullsizeImageFile()),
                    CompatibilityManager.VisualizerMode.PHOTO, null, null));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getAnalyticsName() {
        return "VisualizationDetail";
    }

    private void share() {
        getAnalytics().trackEvent(Analytics.EventCategory.SHARE_ITEM, "Visualization", null);
        // Inflated without a parent because it is never added to the screen; it is only drawn into
        // a bitmap.
        View shareView = LayoutInflater.from(this).inflate(R.layout.share_visualization, null);
        ((ImageView) shareView.findViewById(R.id.visualization_image)).setImageBitmap(bitmap);
        Bitmap image = SharingService.drawViewToSharingBitmap(getResources(), shareView);
        startActivity(sharingService.createIntentForSharing(image, null, getString(R.string.title_how_to_share), getApplicationContext()));
    }

    private void confirmDelete() {
        AlertDialogs.newThemedBuilder(this)
                .setMessage(R.string.alert_visualization_delete_message)
                .setPositiveButton(R.string.alert_visualization_delete_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The screen closes right after removal because there is nothing left to
                        // show.
                        getSavedItemsRepository().removeItem(visualization);
                        finish();
                    }
                })
                .setNegativeButton(R.string.alert_visualization_delete_cancel, null)
                .show();
    }
}
