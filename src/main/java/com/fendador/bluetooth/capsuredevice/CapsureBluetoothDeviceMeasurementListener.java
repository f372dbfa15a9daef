package com.fendador.bluetooth.capsuredevice;

/**
 * Record events sent by the device, delivered on the main thread. Record index 0 is the newest.
 */
public interface CapsureBluetoothDeviceMeasurementListener {

    /**
     * The device message carries only its code, so there is no record to pass.
     */
    void onMeasurementComplete();

    /**
     * @param record the newest record, read from the device after the message, or null if
     *               it could not be read
     */
    void onNewColorFromPickerSelected(CapsureBluetoothDeviceMeasurementRecord record);

    /**
     * @param record the newest record, read from the device after the message, or null if
     *               it could not be read
     */
    void onNewColorFromNavigatorSelected(CapsureBluetoothDeviceMeasurementRecord record);

    /**
     * index is taken as the device's delete message gave it.
     */
    void onDeleteRecord(short index);

    void onDeleteAllRecords();
}
