/*
 * Keeps at most one indeterminate progress dialog. show() creates and displays it on the first
 * call and only changes its message on later calls. hide() dismisses it and drops it, so the next
 * show() builds a new one.
 */
package com.norsazo.cooper;

import android.app.ProgressDialog;
import android.content.Context;

import com.google.common.base.Preconditions;

public class ProgressDialogManager {

    private Context context;
    private ProgressDialog progressDialog;

    public ProgressDialogManager(Context context) {
        this.context = Preconditions.checkNotNull(context, "Context cannot be null");
    }

    public void hide() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public void show(String message) {

        boolean isNewDialog = progressDialog == null;
        if (isNewDialog) {
            progressDialog = new ProgressDialog(context);

            // This progressDialog will indefinitely animate
            progressDialog.setIndeterminate(true);
            // Not cancellable, so only hide() removes it.
            progressDialog.setCancelable(false);
        }

        // whenever we show this progressDialog, set this
        progressDialog.setMessage(message == null ? "" : message);

        if (isNewDialog) {
            // Showing only a new dialog avoids showing one already on screen again.
            progressDialog.show();
        }

    }
}
