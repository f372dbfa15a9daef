/*
 * Inflates the landing layout and, on first creation only, places a VisualizerLaunchFragment in
 * launch_frame, built from a chooser LaunchInfo with an empty list. The help button opens
 * HTMLViewActivity with the info title and a raw HTML resource.
 */
package com.norsazo.cooper.visualizer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.infrastructure.HTMLViewActivity;

import java.util.ArrayList;

/**
 * Root of the visualizer tab: the live/photo choice (a {@link VisualizerLaunchFragment} with no
 * colours) and a button for the visualizer's help page.
 */
public class VisualizerHomeFragment extends BaseFragment {

    @Override
    public String getAnalyticsName() {
        return "VisualizerHome";
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_tab_visualizer);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_visualizer_landing, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The child fragment is restored with the view hierarchy after recreation.
        if (savedInstanceState == null) {
            // Adding again on recreation would put a second launch fragment into launch_frame on
            // top of the restored one.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.launch_frame, VisualizerLaunchFragment.newInstance(LaunchInfo.newChooserInstance(new ArrayList<Integer>())))
                    .commit();
        }

        view.findViewById(R.id.helpButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(HTMLViewActivity.createIntent(getActivity(),
                        getString(R.string.title_fragment_ar_visualizer_info), R.raw.ar_vis_support_info));
            }
        });
    }
}
