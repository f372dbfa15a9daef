/*
 * Offers the live and photo routes into VisualizerActivity. onViewCreated asks the injected
 * CompatibilityManager for the most advanced mode and wires the live option only when that mode is
 * LIVE. Each route checks runtime permissions first; if any is missing, it requests them and
 * returns. onRequestPermissionsResult then maps the request code back to the method that asked,
 * which checks again and goes on. The photo route runs the source dialog, then
 * PhotoAcquirerActivity for a result, then the interior/exterior dialog. Both routes end in
 * openVisualizer.
 */
package com.norsazo.cooper.visualizer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norsazo.cooper.PermissionRequestCodes;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.base.Extras;
import com.norsazo.cooper.infrastructure.AlertDialogs;
import com.norsazo.cooper.infrastructure.HardwareUtils;
import com.norsazo.cooper.infrastructure.PhotoAcquirerActivity;
import com.norsazo.cooper.infrastructure.PhotoAcquirerActivity.PhotoSource;
import com.string.core.StringOGL;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * The choice between the live (camera) visualizer and decorating a photo. When the device can only
 * do photos, the live option gives way to a notice. Photo mode asks for the photo's source, gets
 * the photo, then asks whether it shows an interior or an exterior.
 */
public class VisualizerLaunchFragment extends BaseFragment {
    /**
     * Marks the photo acquisition result in onActivityResult; it is the only request code this
     * fragment starts an activity with.
     */
    private static final int REQUEST_ACQUIRE_PHOTO = 1;

    /**
     * Read in onViewCreated, so it must be injected before the view is created.
     */
    @Inject CompatibilityManager compatibilityManager;

    /**
     * The LaunchInfo travels in the fragment arguments, which the framework keeps across
     * recreation; getLaunchInfo reads it back.
     */
    public static VisualizerLaunchFragment newInstance(LaunchInfo launchInfo) {
        VisualizerLaunchFragment fragment = new VisualizerLaunchFragment();
        Bundle args = new Bundle();
        args.putParcelable(Extras.LAUNCH_INFO, launchInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getAnalyticsName() {
        return "VisualizerLaunch";
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_tab_visualizer);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_visualizer_launch, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View liveLayout = view.findViewById(R.id.live_visualizer_layout);
        // Any mode other than LIVE hides the live option and shows the unavailable notice instead;
        // the photo option is wired in every case.
        if (compatibilityManager.getMostAdvancedVisualizerMode(getActivity()) == CompatibilityManager.VisualizerMode.LIVE) {
            view.findViewById(R.id.unavailable_live_visualizer_notice).setVisibility(View.GONE);
            liveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchLiveVisualizer();
                }
            });
        } else {
            liveLayout.setVisibility(View.GONE);
            view.findViewById(R.id.unavailable_live_visualizer_notice).setVisibility(View.VISIBLE);
        }

        view.findViewById(R.id.photo_visualizer_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePhotoSource();
            }
        });
    }

    /**
     * Never returns null: missing arguments or a missing parcel give a chooser LaunchInfo with an
     * empty list, the same kind the home screen builds.
     */
    private LaunchInfo getLaunchInfo() {
        Bundle args = getArguments();
        LaunchInfo launchInfo = args == null ? null : (LaunchInfo) args.getParcelable(Extras.LAUNCH_INFO);
        return launchInfo != null ? launchInfo : LaunchInfo.newChooserInstance(new ArrayList<Integer>());
    }

    /**
     * Stops at the first permission not granted; with no arguments it returns true.
     */
    private boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void launchLiveVisualizer() {
        // After the grant, onRequestPermissionsResult calls this method again, so the LaunchLive
        // event is tracked only when the visualizer is actually opened.
        if (!hasPermissions(Manifest.permission.CAMERA)) {
            requestPermissions(new String[] { Manifest.permission.CAMERA }, PermissionRequestCodes.LIVE_VISUALISER_REQUEST_CAMERA);
            return;
        }
        getAnalytics().trackEvent(Analytics.EventCategory.VISUALIZER, "LaunchLive", null);
        // Live mode has no photo, so the photo URI and wall type are null.
        openVisualizer(VisualizerActivity.createIntent(getActivity(), getLaunchInfo(), CompatibilityManager.VisualizerMode.LIVE, null, null));
    }

    private void choosePhotoSource() {
        AlertDialog.Builder builder = AlertDialogs.newCustomTitleBuilder(getActivity(), getString(R.string.alert_title_photo_source), 0)
                .setMessage(R.string.alert_message_photo_source)
                .setPositiveButton(R.string.button_photo_from_gallery, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        acquirePhoto(PhotoSource.GALLERY);
                    }
                });
        // Gallery is always the positive button; the camera is added as the negative button only
        // on devices with camera hardware, so without it the dialog offers a single source.
        if (HardwareUtils.hasCameraHardware(getActivity())) {
            builder.setNegativeButton(R.string.button_photo_from_camera, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    acquirePhoto(PhotoSource.CAMERA);
                }
            });
        }
        builder.show();
    }

    /**
     * Asks for the permissions the source needs first; onRequestPermissionsResult comes back here
     * once they are granted. From Android 13 (API 33) WRITE_EXTERNAL_STORAGE is never granted, and
     * the photo needs no storage permission there.
     */
    private void acquirePhoto(PhotoSource source) {
        boolean needsStorage = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU;
        if (source == PhotoSource.CAMERA) {
            // Camera and storage are asked together under one request code, so a single callback
            // decides whether the camera route goes on.
            String[] needed = needsStorage ? new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE }
                    : new String[] { Manifest.permission.CAMERA };
            if (!hasPermissions(needed)) {
                requestPermissions(needed, PermissionRequestCodes.VISUALISER_REQUEST_CAMERA);
                return;
            }
        } else if (needsStorage && !hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The gallery route needs storage access here; the FILES code brings the callback back
            // to the gallery branch.
            requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, PermissionRequestCodes.VISUALISER_REQUEST_FILES);
            return;
        }
        // Reached only once every permission the source needs is held; the result comes back to
        // onActivityResult under REQUEST_ACQUIRE_PHOTO.
        startActivityForResult(PhotoAcquirerActivity.getIntent(getActivity(), source), REQUEST_ACQUIRE_PHOTO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request gives no results; every permission asked for is needed.
        if (grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // Request codes not listed here are ignored. Each case re-enters the method that asked,
        // which checks permissions again before going on. For example, a granted live camera
        // request runs launchLiveVisualizer, which now passes its check and opens the visualizer.
        switch (requestCode) {
            case PermissionRequestCodes.LIVE_VISUALISER_REQUEST_CAMERA:
                launchLiveVisualizer();
                break;
            case PermissionRequestCodes.VISUALISER_REQUEST_CAMERA:
                acquirePhoto(PhotoSource.CAMERA);
                break;
            case PermissionRequestCodes.VISUALISER_REQUEST_FILES:
                acquirePhoto(PhotoSource.GALLERY);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and any result other than RESULT_OK are dropped, so backing out of
        // photo acquisition ends the flow with no dialog.
        if (requestCode == REQUEST_ACQUIRE_PHOTO && resultCode == Activity.RESULT_OK) {
            choosePhotoType(PhotoAcquirerActivity.photoUriFromResult(data));
        }
    }

    /**
     * photoUri is final so the two anonymous listeners can capture it. Interior is the positive
     * button and exterior the negative one; dismissing the dialog any other way launches nothing.
     */
    private void choosePhotoType(final Uri photoUri) {
        AlertDialogs.newCustomTitleBuilder(getActivity(), getString(R.string.alert_title_photo_type), 0)
                .setMessage(R.string.alert_message_photo_type)
                .setPositiveButton(R.string.alert_button_photo_type_interior, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        launchPhotoVisualizer(photoUri, StringOGL.WallType.INTERIOR);
                    }
                })
                .setNegativeButton(R.string.alert_button_photo_type_exterior, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        launchPhotoVisualizer(photoUri, StringOGL.WallType.EXTERIOR);
                    }
                })
                .show();
    }

    private void launchPhotoVisualizer(Uri photoUri, StringOGL.WallType wallType) {
        // The wall type's toString() becomes the event label, so LaunchPhoto events are told apart
        // by wall type.
        getAnalytics().trackEvent(Analytics.EventCategory.VISUALIZER, "LaunchPhoto", wallType.toString());
        openVisualizer(VisualizerActivity.createIntent(getActivity(), getLaunchInfo(), CompatibilityManager.VisualizerMode.PHOTO, photoUri, wallType));
    }

    private void openVisualizer(Intent intent) {
        startActivity(intent);
        // Started from a colour screen: that screen, not this choice, is what Back goes to.
        if (getActivity() instanceof LaunchingActivity) {
            getActivity().finish();
        }
    }
}
