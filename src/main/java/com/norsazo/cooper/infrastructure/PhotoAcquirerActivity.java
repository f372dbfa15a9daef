/*
 * Starts either the camera or a gallery picker, then finishes with the chosen photo's file Uri or
 * with RESULT_CANCELED. Callers build the launching intent with getIntent, whose action decides
 * the source, and they read the result with photoUriFromResult. onCreate starts the request only
 * on first creation. onActivityResult turns the returned data into a file Uri through
 * getSelectedImageUri. cameraOutputFilename carries the camera's target path across that round
 * trip, including through saved instance state.
 */
package com.norsazo.cooper.infrastructure;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.norsazo.cooper.ErrorEvent;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.BaseActivity;
import com.google.common.base.Preconditions;
import com.google.common.io.ByteSink;
import com.google.common.io.ByteSource;
import com.google.common.io.Files;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Allows the user to select a photo either by taking one using the camera
 * or by selecting a previous taken photo from those in the image gallery.
 */
public class PhotoAcquirerActivity extends BaseActivity {

  /**
   * Chosen by the caller and encoded into the intent action rather than into an extra.
   */
  public enum PhotoSource {
    CAMERA,
    GALLERY
  }

  private static final String ACTION_FROM_PHOTO = "com.norsazo.cooper.ACTION_FROM_PHOTO";
  private static final String ACTION_FROM_GALLERY = "com.norsazo.cooper.ACTION_FROM_GALLERY";

  private static final String TAG = PhotoAcquirerActivity.class.getSimpleName();

  private static final String CAMERA_FILENAME_STATE =
    "com.norsazo.cooper.CAMERA_FILENAME_STATE";

  private static final int REQUEST_LOAD_GALLERY_IMAGE = 0x13C0;
  private static final int REQUEST_LOAD_CAMERA_IMAGE = 0x13C1;

  @Inject Bus bus;

  /**
   * Cached by getPhotoSource from the intent action on first use.
   */
  private PhotoSource photoSource = null;

  /**
   * Absolute path that the camera app is told to write to; set in takePhoto and read back in
   * getSelectedImageUri.
   */
  private String cameraOutputFilename;

  public static Intent getIntent(Context context, PhotoSource source) {
    Intent intent = new Intent(context, PhotoAcquirerActivity.class);
    switch (source) {
      case CAMERA:
        intent.setAction(ACTION_FROM_PHOTO);
        break;
      case GALLERY:
        intent.setAction(ACTION_FROM_GALLERY);
        break;
    }
    return intent;
  }

  /**
   * Reads the extra written by finishWithResultFromPhotoUri, so the two key strings must stay
   * identical.
   */
  public static Uri photoUriFromResult(Intent intent) {
    return (Uri) intent.getParcelableExtra("com.norsazo.cooper.PHOTO_URI");
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Keeps the camera target path if the activity is recreated while the camera app is in front;
    // the value is null for gallery picks.
    outState.putString(CAMERA_FILENAME_STATE, cameraOutputFilename);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A non-null bundle means the activity is being recreated while a request is already
    // outstanding, so launching again here would open a second picker.
    if (savedInstanceState == null) {
      acquirePhoto();
    } else {
      cameraOutputFilename = savedInstanceState.getString(CAMERA_FILENAME_STATE);
    }
  }

  @Override
  public String getAnalyticsName() {
    return null;
  }

  private PhotoSource getPhotoSource() {
    if (photoSource == null) {
      if (ACTION_FROM_PHOTO.equals(getIntent().getAction())) {
        photoSource = PhotoSource.CAMERA;
      } else if (ACTION_FROM_GALLERY.equals(getIntent().getAction())) {
        photoSource = PhotoSource.GALLERY;
      }
    }

    return photoSource;
  }

  private void acquirePhoto() {
    switch (getPhotoSource()) {
      case CAMERA:
        takePhoto();
        break;
      case GALLERY:
        chooseFromGallery();
        break;
    }
  }

  private void takePhoto(){
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

    // A null file means external storage is not mounted or the pictures subfolder could not be
    // made; the user gets an error event and no camera is started.
    File output = getCameraOutputFile();
    if (output == null) {
      getAnalytics().trackEvent(Analytics.EventCategory.ERRORS, "CameraFileNotCreated", null);
      bus.post(new ErrorEvent(this, getString(R.string.alert_message_photo_file_not_created)));
      return;
    }

    cameraOutputFilename = output.getPath();

    // getUriForFile needs a FileProvider registered with the package name as its authority; the
    // content Uri plus the two grant flags below let the camera app write to the file.
    intent.putExtra(MediaStore.EXTRA_OUTPUT,
      FileProvider.getUriForFile(getApplicationContext(),
      getApplicationContext().getPackageName(),
      output));

    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

    startActivityForResult(intent, REQUEST_LOAD_CAMERA_IMAGE);
  }

  private void chooseFromGallery() {
    Intent intent = new Intent();
    intent.setType("image/*");
    intent.setAction(Intent.ACTION_GET_CONTENT);
    startActivityForResult(intent, REQUEST_LOAD_GALLERY_IMAGE);
  }

  private File getCameraOutputFile() {
    if(!HardwareUtils.hasMountedExternalStorage()) {
      Log.d(TAG, "The external storage was not mounted");
      return null;
    }

    File directory = new File(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "NorsaZo");

    if (!directory.exists() && !directory.mkdirs()) {
      Log.d(TAG, "Failed to create directory");
      return null;
    }

    // Locale.US keeps the stamp in ASCII digits whatever the device locale, giving names of the
    // form IMG_yyyyMMdd_HHmmss.jpg.
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    String photoFileName = directory.getPath() + File.separator + "IMG_" + timeStamp + ".jpg";

    return new File(photoFileName);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode,
        final Intent imageReturnedIntent) {

    super.onActivityResult(requestCode, resultCode, imageReturnedIntent);


    if (resultCode == Activity.RESULT_OK) {

      Uri selectedUri = getSelectedImageUri(imageReturnedIntent);
      // A null Uri, for example from a failed gallery copy, is reported to the caller as a cancel.
      if (selectedUri == null) {
        setResult(Activity.RESULT_CANCELED, null);
        finish();
      } else {
        finishWithResultFromPhotoUri(this, selectedUri);
      }
    } else if (resultCode == Activity.RESULT_CANCELED) {

      getAnalytics().trackEvent(Analytics.EventCategory.BUTTON,
      "GetPictureCancelled",
      "ImagePicker");

      setResult(Activity.RESULT_CANCELED, null);
      finish();
    }

  }

  private Uri getSelectedImageUri(Intent imageReturnedIntent) {
    switch (getPhotoSource()) {
      case CAMERA:
        getAnalytics().trackEvent(Analytics.EventCategory.BUTTON,
          "GetPictureImagePicked",
          "Camera");

        // Scanning adds the new file to the media index so it appears in the gallery; the scan
        // result is not awaited.
        MediaScannerConnection.scanFile(
          getApplicationContext(),
          new String[]{cameraOutputFilename},
          null, null);

        return Uri.fromFile(new File(cameraOutputFilename));
      case GALLERY:
        getAnalytics().trackEvent(Analytics.EventCategory.BUTTON,
          "GetPictureImagePicked",
          "Gallery");

        // Every gallery pick is copied to the same cache file, so this branch returns a local file
        // Uri rather than the picker's content Uri.
        File copy = new File(getCacheDir(), "user_selected_photo.jpg");

        if (copy.exists()) {
          copy.delete();
        }

        try {
          copyGalleryImage(imageReturnedIntent.getData(), copy);
        } catch (IOException e) {
          Log.e(TAG, "Failed to copy selected gallery photo", e);
          // On failure the partial copy is deleted, and the null return makes onActivityResult
          // report a cancel.
          copy.delete();
          return null;
        }

        Uri uri = Uri.fromFile(copy);
        // Because the Uri is the same for every pick, Picasso's cached image for it must be
        // dropped, or the previous photo would be shown.
        Picasso.with(this).invalidate(uri);
        return uri;
    }

    return null;
  }

  private void copyGalleryImage(Uri source, File target) throws IOException {
    ByteSink sink = Files.asByteSink(target);
    // ByteSource.copyTo opens both the content stream and the file stream and closes both, whether
    // the copy finishes or fails.
    new ContentResolverByteSource(getContentResolver(), source).copyTo(sink);
  }

  private void finishWithResultFromPhotoUri(Activity sourceActivity, Uri uri) {
    Intent intent = new Intent();
    intent.putExtra("com.norsazo.cooper.PHOTO_URI", uri);
    sourceActivity.setResult(Activity.RESULT_OK, intent);
    sourceActivity.finish();
  }

  /**
   * Wraps ContentResolver.openInputStream as a Guava ByteSource so that content Uris can be copied
   * with copyTo; each openStream call opens a fresh stream.
   */
  private static final class ContentResolverByteSource extends ByteSource {

    private final ContentResolver contentResolver;
    private final Uri uri;

    private ContentResolverByteSource(ContentResolver contentResolver, Uri uri) {
      // A null resolver or Uri fails here with NullPointerException rather than later in
      // openStream.
      this.contentResolver = Preconditions.checkNotNull(contentResolver);
      this.uri = Preconditions.checkNotNull(uri);
    }

    @Override
    public InputStream openStream() throws IOException {
      return contentResolver.openInputStream(uri);
    }

    @Override
    public String toString() {
      return "ContentResolverByteSource(" + uri + ")";
    }
  }
}
