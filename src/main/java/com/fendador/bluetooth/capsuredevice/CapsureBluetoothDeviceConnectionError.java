package com.fendador.bluetooth.capsuredevice;

/**
 * Outcomes of opening the device. The first three leave it open.
 */
public enum CapsureBluetoothDeviceConnectionError {
    SUCCESS,
    /**
     * Open, but the device did not confirm the command that switches its messages on.
     */
    SUCCESS_BUT_COULDNT_ENABLE_MESSAGES,
    /**
     * Returned while a socket is open; the existing connection is kept.
     */
    BLUETOOTH_DEVICE_ALEADY_CONNECTED,
    BLUETOOTH_NOT_ENABLED,
    /**
     * The phone has no Bluetooth adapter.
     */
    BLUETOOTH_NOT_DETECTED,
    BLUETOOTH_GENERIC_CONNECTION_ERROR,
    BLUETOOTH_COULD_NOT_CONNECT_WITH_PAIRED_DEVICE,
    /**
     * No bonded device's name contains "capsure", ignoring case.
     */
    BLUETOOTH_COULD_NOT_FIND_PAIRED_DEVICE
}
