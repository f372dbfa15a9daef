package com.fendador.bluetooth.capsuredevice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * One colour record stored on the device. Parameters of a CMD_GET_MEASUREMENT_RECORD response,
 * little-endian like all command parameters:
 * <pre>
 * s16 index | s8 measurement mode | s16 R, G, B (D65/10°) | s16 R, G, B (A/10°)
 *   | u8 n + n bytes fandeck name (UTF-8) | u8 n + n bytes colour name (UTF-8)
 * </pre>
 */
public class CapsureBluetoothDeviceMeasurementRecord {

    public short index;
    CapsureBluetoothDeviceMeasurementMode measurementMode;
    RGB_D65_10deg rgbD65;
    RGB_A10_deg rgbA10;
    public String fandeckName;
    /**
     * The colour's code in the fandeck.
     */
    public String colorName;

    /**
     * @throws java.nio.BufferUnderflowException if the parameters are too short
     */
    static CapsureBluetoothDeviceMeasurementRecord fromParameters(ByteBuffer parameters) {
        // order() also switches the caller's buffer, and parsing consumes bytes from its current
        // position.
        ByteBuffer buffer = parameters.order(ByteOrder.LITTLE_ENDIAN);
        CapsureBluetoothDeviceMeasurementRecord record = new CapsureBluetoothDeviceMeasurementRecord();
        // Fields are read in wire order, so reordering these calls breaks the layout.
        record.index = buffer.getShort();
        record.measurementMode = CapsureBluetoothDeviceMeasurementMode.getEnum(buffer.get());
        record.rgbD65 = new RGB_D65_10deg(buffer.getShort(), buffer.getShort(), buffer.getShort());
        record.rgbA10 = new RGB_A10_deg(buffer.getShort(), buffer.getShort(), buffer.getShort());
        record.fandeckName = readString(buffer);
        record.colorName = readString(buffer);
        return record;
    }

    private static String readString(ByteBuffer buffer) {
        // The length byte is read as unsigned: 0xC8 gives 200, not -56, so a string holds at most
        // 255 bytes.
        byte[] bytes = new byte[buffer.get() & 0xff];
        // Throws BufferUnderflowException when fewer bytes remain than the length byte claims.
        buffer.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
