/*
 * Saves PDF bytes into the public Downloads directory and opens PDFs from there in an external
 * viewer. Files are exposed to the viewer as FileProvider content URIs wrapped in a chooser; if no
 * app can handle the chooser, an alert is shown instead. openLocalPDF checks that the file exists
 * before handing off to openPDF, which builds its Intent with createOpenLocalPDFIntent.
 */
package com.norsazo.cooper.base;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.norsazo.cooper.R;
import com.norsazo.cooper.infrastructure.AlertDialogs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class PDFTools {

    private static final String PDF_MIME_TYPE = "application/pdf";

    private PDFTools() {
    }

    public static void openLocalPDF(Context context, String fileName, Analytics analytics) {
        // Keeps only the last path component, so "docs/a.pdf" becomes "a.pdf" and is looked up
        // directly in Downloads.
        fileName = new File(fileName).getName();

        File downloadedFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);

        // If the file is missing, nothing happens and nothing is shown.
        if (downloadedFile.exists()) {
            openPDF(context, fileName, analytics);
        }
    }

    /**
     * filePath is resolved relative to Downloads; any existing file there is deleted first so the
     * new bytes replace it.
     */
    public static String savePDFFile(Context context, byte[] bytes, String filePath) {

        File fileItem = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filePath);
        if (fileItem.exists()) {
            fileItem.delete();
        }

        try {
            fileItem.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(fileItem);
            fileOutputStream.write(bytes);
            fileOutputStream.close();
        } catch (IOException e) {
            Log.e("PDFTools", "Unable to save file as pdf", e);
        }

        return fileItem.getAbsolutePath();
    }

    public static void openPDF(final Context context, String fileName, Analytics analytics) {
        final Intent intent = createOpenLocalPDFIntent(context, fileName, analytics);
        try {
            context.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            // The third argument 0 is passed as-is to the dialog builder.
            final AlertDialog.Builder alertdialog = AlertDialogs.newCustomTitleBuilder(context, context.getString(R.string.pdf_tools_no_dialog_header), 0);
            alertdialog.setCancelable(true);
            alertdialog.setInverseBackgroundForced(true);
            alertdialog.setMessage(R.string.pdf_tools_no_dialog_message);
            alertdialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int id) {
                    dialog.dismiss();
                }
            });
            alertdialog.create().show();
        }
    }

    public static Intent createOpenLocalPDFIntent(Context context, String fileName, Analytics analytics) {
        Intent openIntent = new Intent(Intent.ACTION_VIEW);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
        // The authority is the package name, so the manifest's FileProvider must declare that
        // authority and a path covering Downloads; otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName(), file);

        openIntent.setDataAndType(uri, PDF_MIME_TYPE);
        // setFlags replaces any existing flags; NO_HISTORY keeps the viewer off the back stack,
        // and the read-grant flag is added afterwards so the viewer may read the content URI.
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Create intent to show the chooser dialog
        return Intent.createChooser(openIntent, null);
    }
}
