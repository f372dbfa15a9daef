package com.fendador.bluetooth.capsuredevice;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A command response frame from the device.
 */
class CapsureBluetoothDeviceCommand {

    /**
     * Filled by the connection thread, drained by the device's blocking command calls.
     */
    static final BlockingQueue<CapsureBluetoothDeviceCommand> commandQueue = new LinkedBlockingQueue<CapsureBluetoothDeviceCommand>();

    /**
     * execute matches this against the code of the command it sent. It holds CMD_INVALID_CMD's
     * code when the frame could not be read.
     */
    final short commandCode;
    /**
     * Any value other than the SUCCESS result code is reported as a command error.
     */
    final short resultCode;
    /**
     * Byte count of command code, result code and parameters, as the frame declared it.
     */
    final int messageLength;
    /**
     * Null when the response has no parameters.
     */
    final ByteBuffer parameters;

    CapsureBluetoothDeviceCommand(short commandCode, short resultCode, int messageLength, ByteBuffer parameters) {
        this.commandCode = commandCode;
        this.resultCode = resultCode;
        this.messageLength = messageLength;
        this.parameters = parameters;
    }
}
