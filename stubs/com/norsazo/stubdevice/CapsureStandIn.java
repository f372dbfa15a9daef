/*
 * Stands in for the Capsure colour-measuring device, which is not rebuilt: it answers the app's
 * commands over the byte protocol of com.fendador.bluetooth.capsuredevice (see
 * CapsureBluetoothDevice's Javadoc) from the records it holds, newest first, and sends the
 * device's own messages when a colour is measured or a record deleted. It works on any pair of
 * streams; tests give it the two ends of the Bluetooth socket that Robolectric hands the app.
 */
package com.norsazo.stubdevice;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class CapsureStandIn implements Closeable {
    private static final short COMMAND = (short) 0x55AA;
    private static final short MESSAGE = (short) 0x55BB;
    private static final short ENABLE_MESSAGES = 0x1101;
    private static final short GET_NUMBER_OF_RECORDS = 0x1102;
    private static final short GET_MEASUREMENT_RECORD = 0x1103;
    private static final short SUCCESS = 0x3301;
    private static final short ERROR_UNKNOWN_CMD = 0x3302;
    private static final short ERROR_INDEX_NOT_AVAILABLE = 0x3316;
    private static final short MSG_MEASUREMENT_START = 0x2203;
    private static final short MSG_MEASUREMENT_COMPLETE = 0x2208;
    private static final short MSG_DELETE_RECORD = 0x225A;
    /** Measurement mode of a record measured with the medium aperture. */
    private static final byte MEDIUM_APERTURE = 1;

    /** A measured colour: its fandeck, its code there and its RGB under daylight (D65). */
    private static final class Record {
        final String fandeck;
        final String code;
        final int[] rgb;

        Record(String fandeck, String code, int[] rgb) {
            this.fandeck = fandeck;
            this.code = code;
            this.rgb = rgb;
        }
    }

    private final DataInputStream commands;
    private final DataOutputStream frames;
    private final Thread thread;
    /** Index 0 is the newest record. */
    private final List<Record> records = new ArrayList<Record>();
    private boolean messagesEnabled;

    public CapsureStandIn(InputStream fromApp, OutputStream toApp) {
        commands = new DataInputStream(fromApp);
        frames = new DataOutputStream(toApp);
        thread = new Thread(new Runnable() {
            @Override public void run() {
                answerCommands();
            }
        }, "CapsureStandIn");
        thread.start();
    }

    /**
     * A colour measured on the device becomes its newest record; an app that switched messages
     * on is told that a measurement started and completed.
     */
    public synchronized void measure(String fandeck, String code, int red, int green, int blue) throws IOException {
        if (messagesEnabled) {
            sendMessage(MSG_MEASUREMENT_START);
        }
        records.add(0, new Record(fandeck, code, new int[] { red, green, blue }));
        if (messagesEnabled) {
            sendMessage(MSG_MEASUREMENT_COMPLETE);
        }
    }

    /** A record deleted on the device; an app that switched messages on is told its index. */
    public synchronized void delete(int index) throws IOException {
        records.remove(index);
        if (messagesEnabled) {
            frames.writeShort(MESSAGE);
            frames.writeInt(4);
            frames.writeShort(MSG_DELETE_RECORD);
            frames.writeShort(index);
            frames.flush();
        }
    }

    /** Switches the device off: the app's end of the link reads the end of its stream. */
    @Override public void close() throws IOException {
        frames.close();
        // A read blocked on a pipe whose writer lives on ends only when interrupted.
        thread.interrupt();
        try {
            thread.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void answerCommands() {
        try {
            while (true) {
                if (commands.readShort() != COMMAND) {
                    continue;
                }
                byte[] body = new byte[commands.readInt()];
                commands.readFully(body);
                ByteBuffer command = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
                short code = ByteBuffer.wrap(body).getShort();
                command.position(2);
                answer(code, command);
            }
        } catch (IOException e) {
            // The link is closed.
        }
    }

    private synchronized void answer(short code, ByteBuffer parameters) throws IOException {
        switch (code) {
            case ENABLE_MESSAGES:
                messagesEnabled = true;
                sendResponse(code, SUCCESS, new byte[0]);
                break;
            case GET_NUMBER_OF_RECORDS:
                sendResponse(code, SUCCESS, ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) records.size()).array());
                break;
            case GET_MEASUREMENT_RECORD:
                int index = parameters.remaining() >= 2 ? parameters.getShort() : -1;
                if (index < 0 || index >= records.size()) {
                    sendResponse(code, ERROR_INDEX_NOT_AVAILABLE, new byte[0]);
                } else {
                    sendResponse(code, SUCCESS, recordParameters(index, records.get(index)));
                }
                break;
            default:
                sendResponse(code, ERROR_UNKNOWN_CMD, new byte[0]);
                break;
        }
    }

    /**
     * s16 index | s8 measurement mode | s16 R, G, B (D65/10°) | s16 R, G, B (A/10°, given the same
     * values) | u8 n + fandeck name | u8 n + colour code, little-endian.
     */
    private static byte[] recordParameters(int index, Record record) {
        byte[] fandeck = record.fandeck.getBytes(StandardCharsets.UTF_8);
        byte[] code = record.code.getBytes(StandardCharsets.UTF_8);
        ByteBuffer buffer = ByteBuffer.allocate(2 + 1 + 12 + 1 + fandeck.length + 1 + code.length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort((short) index).put(MEDIUM_APERTURE);
        for (int i = 0; i < 6; i++) {
            buffer.putShort((short) record.rgb[i % 3]);
        }
        buffer.put((byte) fandeck.length).put(fandeck).put((byte) code.length).put(code);
        return buffer.array();
    }

    private void sendResponse(short code, short result, byte[] parameters) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(frame);
        out.writeShort(COMMAND);
        out.writeInt(4 + parameters.length);
        out.writeShort(code);
        out.writeShort(result);
        out.write(parameters);
        frames.write(frame.toByteArray());
        frames.flush();
    }

    private void sendMessage(short code) throws IOException {
        frames.writeShort(MESSAGE);
        frames.writeInt(2);
        frames.writeShort(code);
        frames.flush();
    }
}
