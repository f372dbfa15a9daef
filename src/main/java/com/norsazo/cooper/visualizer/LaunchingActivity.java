package com.norsazo.cooper.visualizer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseActivity;
import com.norsazo.cooper.base.Extras;

/**
 * Offers live or photo visualization for the colours of a {@link LaunchInfo}, hosting
 * {@link VisualizerLaunchFragment} in a frame built in code. It finishes once the visualizer is
 * open, so Back returns to the screen that launched it.
 */
public class LaunchingActivity extends BaseActivity {

    public static void launchVisualizer(Activity activity, LaunchInfo launchInfo) {
        Intent intent = new Intent(activity, LaunchingActivity.class);
        intent.putExtra(Extras.LAUNCH_INFO, launchInfo);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_tab_visualizer);

        // The id is given in code so the fragment transaction below can target this frame.
        FrameLayout parent = new FrameLayout(this);
        parent.setId(R.id.fragment_frame);
        setContentView(parent);

        // After recreation the fragment manager restores the fragment itself, so only a fresh
        // start adds one. Adding it again would stack a second fragment.
        if (savedInstanceState == null) {
            VisualizerLaunchFragment fragment = new VisualizerLaunchFragment();
            setFragmentArgsFromIntent(fragment);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_frame, fragment).commit();
        }
    }

    @Override
    public String getAnalyticsName() {
        return null;
    }
}
