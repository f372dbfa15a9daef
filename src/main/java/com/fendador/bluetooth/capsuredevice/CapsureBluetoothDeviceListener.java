package com.fendador.bluetooth.capsuredevice;

/**
 * Connection events of a CapsureBluetoothDevice, delivered on the main thread.
 */
public interface CapsureBluetoothDeviceListener {

    /**
     * Called from open right after the connection thread starts, before messages are switched on.
     */
    void onDeviceDidOpen(CapsureBluetoothDevice capsureBluetoothDevice);

    /**
     * Called from close after waiting for the connection thread to end.
     */
    void onDeviceDidClose(CapsureBluetoothDevice capsureBluetoothDevice);

    /**
     * The link was lost; the device is closed already.
     */
    void onDeviceDidDisconnect(CapsureBluetoothDevice capsureBluetoothDevice);

    /**
     * The device announced that it is switching its Bluetooth off.
     */
    void onDeviceTurningOffBluetooth(CapsureBluetoothDevice capsureBluetoothDevice);
}
