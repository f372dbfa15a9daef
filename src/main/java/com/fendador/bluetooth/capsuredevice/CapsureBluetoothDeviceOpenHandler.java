package com.fendador.bluetooth.capsuredevice;

/**
 * Receives the outcome of CapsureBluetoothDevice.openWithHandler.
 */
public interface CapsureBluetoothDeviceOpenHandler {

    /**
     * Called once, on the thread that called openWithHandler, after open has finished.
     */
    void openWithHandler(CapsureBluetoothDeviceConnectionError result);
}
