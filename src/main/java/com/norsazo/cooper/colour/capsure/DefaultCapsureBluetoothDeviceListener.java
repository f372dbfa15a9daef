/*
 * Gives each of the four device callbacks shown a debug log line and nothing more, so a subclass
 * overrides only the events it acts on.
 */
package com.norsazo.cooper.colour.capsure;

import android.util.Log;

import com.fendador.bluetooth.capsuredevice.CapsureBluetoothDevice;
import com.fendador.bluetooth.capsuredevice.CapsureBluetoothDeviceListener;

public class DefaultCapsureBluetoothDeviceListener implements CapsureBluetoothDeviceListener {
    private static final String TAG = DefaultCapsureBluetoothDeviceListener.class.getSimpleName();

    @Override
    public void onDeviceDidOpen(CapsureBluetoothDevice pCapsureBluetoothDevice) {
        Log.d(TAG, "Capsure Opened");
    }

    @Override
    public void onDeviceDidClose(CapsureBluetoothDevice pCapsureBluetoothDevice) {
        Log.d(TAG, "Capsure Closed");
    }

    /**
     * The list fragment's DeviceListener overrides this and calls through first, so the log line
     * still appears on disconnect.
     */
    @Override
    public void onDeviceDidDisconnect(CapsureBluetoothDevice pCapsureBluetoothDevice) {
        Log.d(TAG, "Capsure Disconnected");
    }

    @Override
    public void onDeviceTurningOffBluetooth(CapsureBluetoothDevice pCapsureBluetoothDevice) {
        Log.d(TAG, "Capsure Bluetooth Off");
    }
}
