package com.norsazo.cooper.project;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

/**
 * Dialog that opens a date picker on today's date and reports the chosen date to the listener
 * passed at construction.
 */
@SuppressLint("ValidFragment")
public class DatePickerFragment extends DialogFragment {

    private DatePickerDialog.OnDateSetListener dateListener = null;

    public DatePickerFragment() {
    }

    public DatePickerFragment(DatePickerDialog.OnDateSetListener dateListener) {
        this.dateListener = dateListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar months are zero-based, which matches what DatePickerDialog expects.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Recreated by the fragment manager, the dialog finds its listener again as its target.
        if (dateListener == null && getTargetFragment() instanceof DatePickerDialog.OnDateSetListener) {
            dateListener = (DatePickerDialog.OnDateSetListener) getTargetFragment();
        }

        return new DatePickerDialog(getActivity(), dateListener, year, month, day);
    }
}
