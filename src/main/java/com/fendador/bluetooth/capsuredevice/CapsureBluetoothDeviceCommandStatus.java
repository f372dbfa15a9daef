package com.fendador.bluetooth.capsuredevice;

/**
 * How a command exchange with the device ended.
 */
public enum CapsureBluetoothDeviceCommandStatus {
    /**
     * Reported only after the caller has read the response parameters without underflow.
     */
    SUCCESS,
    /**
     * Reported when no output stream exists, that is before open or after close or disconnect.
     */
    NOT_CONNECTED,
    /**
     * No response arrived in time.
     */
    COMMAND_TIMEOUT,
    /**
     * The command could not be written.
     */
    CONNECTION_ERROR,
    /**
     * The device answered with an error result code, or a response too short to read.
     */
    COMMAND_ERROR
}
