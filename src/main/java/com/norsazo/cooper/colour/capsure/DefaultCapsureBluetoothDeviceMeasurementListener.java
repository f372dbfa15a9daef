/*
 * Implements the Capsure measurement listener by writing one debug log line per callback and doing
 * nothing else. Subclasses can override single callbacks and call super so the log line is still
 * written.
 */
package com.norsazo.cooper.colour.capsure;

import android.util.Log;

import com.fendador.bluetooth.capsuredevice.CapsureBluetoothDeviceMeasurementListener;
import com.fendador.bluetooth.capsuredevice.CapsureBluetoothDeviceMeasurementRecord;

/**
 * Logs every record event. Subclasses override only what they need and call super to keep the
 * logging.
 */
public class DefaultCapsureBluetoothDeviceMeasurementListener implements CapsureBluetoothDeviceMeasurementListener {
    private static final String TAG = DefaultCapsureBluetoothDeviceMeasurementListener.class.getSimpleName();

    @Override
    public void onMeasurementComplete() {
        Log.d(TAG, "Capsure Measurement Complete");
    }

    @Override
    public void onNewColorFromPickerSelected(CapsureBluetoothDeviceMeasurementRecord record) {
        Log.d(TAG, "Capsure Colour From Picker");
    }

    @Override
    public void onNewColorFromNavigatorSelected(CapsureBluetoothDeviceMeasurementRecord record) {
        Log.d(TAG, "Capsure Colour From Navigator");
    }

    @Override
    public void onDeleteRecord(short index) {
        // Only the deleted record's index is logged; no record contents are read.
        Log.d(TAG, "Capsure Record Deleted: " + index);
    }

    @Override
    public void onDeleteAllRecords() {
        Log.d(TAG, "Capsure All Records Deleted");
    }
}
