/*
 * Lets the user choose a photo from the camera or the gallery, then opens a
 * ColourFromPhotoFragment for it. A button tap calls firePhotoAcquireIntent, which checks runtime
 * permissions first. If any are missing it requests them and stops, and onRequestPermissionsResult
 * calls it again once they are granted. Otherwise it starts PhotoAcquirerActivity for a result.
 * onActivityResult builds the next fragment from the returned photo URI and passes on the
 * colour-picking flag, and colours picked later come back through receivedPickedColourId.
 */
package com.norsazo.cooper.colour;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.base.ColourPicking;
import com.norsazo.cooper.infrastructure.HardwareUtils;
import com.norsazo.cooper.infrastructure.PhotoAcquirerActivity;

public class PhotoSourceFragment extends BaseFragment implements ColourPicking.ColourPickingReceiver {

    /**
     * Matched only in onActivityResult; the permission request codes 10005 and 10006 arrive
     * through onRequestPermissionsResult instead, so they cannot collide with it.
     */
    private static final int REQUEST_ACQUIRE_PHOTO = 1234;

    @Override
    public String getTitle() {
        return getString( R.string.title_activity_photo_source );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_source, container, false);
    }
  
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button cameraBtn = view.findViewById(R.id.button_photo_from_camera);
        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firePhotoAcquireIntent(PhotoAcquirerActivity.PhotoSource.CAMERA);
            }
        });

        Button galleryButton = view.findViewById(R.id.button_photo_from_gallery);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firePhotoAcquireIntent(PhotoAcquirerActivity.PhotoSource.GALLERY);
            }
        });

        //Hiding the camera button if there is no camera or no mounted external storage
        if(!(HardwareUtils.hasCameraHardware(getActivity().getApplicationContext()) && HardwareUtils.hasMountedExternalStorage())){
            // GONE removes the camera button from the layout entirely, leaving the gallery button
            // as the only source on devices without a camera or mounted external storage.
            cameraBtn.setVisibility(View.GONE);
        }
    }

    /**
     * This method may run twice for one tap: once to request permissions and return early, then
     * again from the permission callback, which reaches the activity launch only when everything
     * needed is held.
     */
    private void firePhotoAcquireIntent(PhotoAcquirerActivity.PhotoSource photoSource) {
        switch (photoSource) {
            case CAMERA:
                boolean hasCameraPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                boolean hasWriteToStoragePermission = hasStoragePermission();

                if (!(hasCameraPermission && hasWriteToStoragePermission)) {
                    // Both permissions are requested even when only one is missing, which keeps
                    // the result array order fixed at CAMERA then storage for the 10006 handler.
                    requestPermissions(new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10006);
                    return;
                }

                break;
            case GALLERY:
                boolean hasReadPermission = hasStoragePermission();

                if (!hasReadPermission) {
                    // The gallery path asks for the same storage permission that
                    // hasStoragePermission checks, under code 10005.
                    requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 10005);
                    return;
                }

                break;
        }


        // Reached only after the switch breaks, i.e. when the chosen source's permission checks
        // passed.
        startActivityForResult(PhotoAcquirerActivity.getIntent(getActivity(), photoSource), REQUEST_ACQUIRE_PHOTO);
    }

    /**
     * From Android 13 (API 33) WRITE_EXTERNAL_STORAGE is never granted, and the photo needs no
     * storage permission there.
     */
    private boolean hasStoragePermission() {
        // For example, on API 33 this returns true without any check; on API 29 it depends on
        // whether WRITE_EXTERNAL_STORAGE has been granted.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("PERMISSION", "Got permission result with requestCode " + requestCode);

        switch(requestCode) {
            case 10005:
                // An empty array (interrupted request) or a denial does nothing, so the user stays
                // here and must tap again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    firePhotoAcquireIntent(PhotoAcquirerActivity.PhotoSource.GALLERY);
                }

                break;
            case 10006:
                // Results come in the same order as the requested array, so index 0 is CAMERA;
                // storage must be granted too below API 33. A short array (interrupted request)
                // does nothing.
                if(grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && hasStoragePermission()) {
                    firePhotoAcquireIntent(PhotoAcquirerActivity.PhotoSource.CAMERA);
                }

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed acquisition returns silently and leaves this screen showing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_ACQUIRE_PHOTO:
                Uri sourcePhotoUri = PhotoAcquirerActivity.photoUriFromResult(data);

                ColourFromPhotoFragment photoFragment = new ColourFromPhotoFragment();
                photoFragment.setArguments(ColourFromPhotoFragment.createArgsBundle(sourcePhotoUri));

                // Carries the pick-for-result mode forward so the photo fragment returns a colour
                // instead of only displaying it.
                if (ColourPicking.shouldProvideColourResult(this)) {
                    ColourPicking.setFragmentShouldProvideColourResult(photoFragment);
                }

                listener.transitionToFragment(photoFragment);
                break;
        }
    }

    @Override
    public void receivedPickedColourId(int colourId) {
        // A colour chosen further along the flow arrives here and is handed to ColourPicking
        // together with this fragment.
        ColourPicking.onFragmentFinishedWithColourId(this, colourId);
    }

    @Override
    public String getAnalyticsName() {
        // Names the screen after the photo colour flow rather than after the class.
        return "ColourFromPhoto";
    }
}
