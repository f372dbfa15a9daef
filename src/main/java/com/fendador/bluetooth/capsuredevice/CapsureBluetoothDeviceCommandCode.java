package com.fendador.bluetooth.capsuredevice;

/**
 * Commands sent to the device, with their wire codes. A response carries the code of the command
 * it answers.
 */
enum CapsureBluetoothDeviceCommandCode {

    /**
     * Never sent; marks a response that could not be read.
     */
    CMD_INVALID_CMD((short) 0x1100),
    /**
     * Switches the device's asynchronous messages (0x55BB frames) on. No parameters.
     */
    CMD_ENABLE_MESSAGES((short) 0x1101),
    /**
     * No parameters; the response holds the record count as a u16.
     */
    CMD_GET_NUMBER_OF_RECORDS((short) 0x1102),
    /**
     * One s16 parameter, the record index (0 = newest); the response holds the record as laid
     * out in CapsureBluetoothDeviceMeasurementRecord.
     */
    CMD_GET_MEASUREMENT_RECORD((short) 0x1103);

    /**
     * Written big-endian after the length in each command frame, and echoed in the response.
     */
    short commandCode;

    CapsureBluetoothDeviceCommandCode(short commandCode) {
        this.commandCode = commandCode;
    }
}
