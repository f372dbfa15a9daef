/*
 * Hosts the visualizer fragment full screen, with sensor-driven orientation and minimal system UI.
 * createIntent packs the launch info, the mode's enum name, the photo Uri and, only when given,
 * the wall type's name. onCreate builds a bare FrameLayout with a fixed id and, on first creation
 * only, adds a fragment whose arguments come from setFragmentArgsFromIntent. Back presses go to
 * the fragment first so it can ask about unsaved changes.
 */
package com.norsazo.cooper.visualizer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseActivity;
import com.norsazo.cooper.base.Extras;
import com.string.core.StringOGL;

/**
 * Full-screen host of {@link VisualizerFragment}, in a frame built in code. The intent carries the
 * LaunchInfo, the mode and, for a new photo, its Uri and wall type.
 */
public class VisualizerActivity extends BaseActivity {
    /**
     * Both extras hold enum names as strings; the fragment compares them with name() and parses
     * them with valueOf.
     */
    static final String MODE = "com.norsazo.cooper.VISUALIZER_MODE";
    static final String WALL_TYPE = "com.norsazo.cooper.WALL_TYPE";

    public static Intent createIntent(Context context, LaunchInfo launchInfo, CompatibilityManager.VisualizerMode mode,
                                      Uri photoUri, StringOGL.WallType wallType) {
        Intent intent = new Intent(context, VisualizerActivity.class);
        intent.putExtra(Extras.LAUNCH_INFO, launchInfo);
        intent.putExtra(MODE, mode.name());
        intent.putExtra(Extras.PHOTO_URI, photoUri);
        // Left out when null, so the fragment falls back to an interior wall.
        if (wallType != null) {
            intent.putExtra(WALL_TYPE, wallType.name());
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSystemUIMode(SystemUIMode.MINIMAL);

        FrameLayout parent = new FrameLayout(this);
        parent.setId(R.id.visualizer_frame);
        setContentView(parent);

        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack two.
        if (savedInstanceState == null) {
            VisualizerFragment fragment = new VisualizerFragment();
            setFragmentArgsFromIntent(fragment);
            getSupportFragmentManager().beginTransaction().add(R.id.visualizer_frame, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        VisualizerFragment fragment = (VisualizerFragment) getSupportFragmentManager().findFragmentById(R.id.visualizer_frame);
        // With no fragment, or one that leaves Back unhandled, the activity closes as usual.
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public int getPreferredOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    }

    @Override
    public String getAnalyticsName() {
        return "Visualizer";
    }
}
