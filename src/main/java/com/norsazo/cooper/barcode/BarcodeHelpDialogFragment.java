/*
 * Dialog fragment that adds nothing to the support library's DialogFragment behaviour.
 */
package com.norsazo.cooper.barcode;

import android.support.v4.app.DialogFragment;

public class BarcodeHelpDialogFragment extends DialogFragment {
}
