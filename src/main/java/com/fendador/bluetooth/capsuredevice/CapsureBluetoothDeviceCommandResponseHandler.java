package com.fendador.bluetooth.capsuredevice;

/**
 * Passed to each device command. The device sets status and reports it before the command
 * returns; an error result code from the device is reported first.
 */
public abstract class CapsureBluetoothDeviceCommandResponseHandler {

    /**
     * Set just before reportCapsureCommunicationResponseStatus is called. After the command it
     * holds the final status.
     */
    public CapsureBluetoothDeviceCommandStatus status;

    public abstract void reportCapsureCommunicationResponseStatus(CapsureBluetoothDeviceCommandStatus status);

    public abstract void reportCapsureCommandErrorCode(CapsureBluetoothDeviceResultCode code);
}
