package com.fendador.bluetooth.capsuredevice;

import java.nio.ByteBuffer;

/**
 * A command response whose parameters are left for the caller to parse.
 */
class CapsureBluetoothDeviceGenericCommand extends CapsureBluetoothDeviceCommand {

    /**
     * Adds nothing to its base type. The caller reads the parameters itself.
     */
    CapsureBluetoothDeviceGenericCommand(short commandCode, short resultCode, int messageLength, ByteBuffer parameters) {
        super(commandCode, resultCode, messageLength, parameters);
    }
}
