package com.fendador.bluetooth.capsuredevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The Capsure colour-measuring device, reached over an RFCOMM (serial port profile) socket to the
 * first paired device whose name contains "capsure".
 * <p>
 * Frames are big-endian; command parameters inside them are little-endian.
 * <ul>
 * <li>App to device, a command: {@code u16 0x55AA | s32 length | s16 command code | s16 parameters...},
 * where length counts the command code and the parameters.</li>
 * <li>Device to app, a response: {@code u16 0x55AA | s32 length | s16 command code | s16 result code | parameters},
 * where length counts both codes and the parameters.</li>
 * <li>Device to app, a message: {@code u16 0x55BB | s32 length | s16 message code}, plus
 * {@code s16 index} for a deleted record. A new colour message carries no record: the record is
 * then read with CMD_GET_MEASUREMENT_RECORD(0).</li>
 * </ul>
 * Commands block the calling thread until the response with the same command code arrives on the
 * queue filled by the connection thread, or until a timeout. Listeners are called on the main
 * thread.
 */
@Singleton
public class CapsureBluetoothDevice extends CapsureDevice {

    private static final String TAG = CapsureBluetoothDevice.class.getSimpleName();
    /**
     * The standard Serial Port Profile service UUID, so the device is reached as a plain serial
     * byte stream.
     */
    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * First two bytes of every command frame, written big-endian as 0x55 then 0xAA.
     */
    static final short COMMAND_PREAMBLE = (short) 0x55AA;
    /**
     * Bounds both the wait for one response in execute and the wait for the connection thread in
     * close.
     */
    private static final long COMMAND_TIMEOUT_MS = 3000;

    /**
     * Index carried by the last delete record message; set by the connection thread.
     */
    static short deletionIndex;

    private BluetoothSocket socket;
    private DataOutputStream outputStream;
    private CapsureBluetoothDeviceConnectionRunnable connectionRunnable;
    private Thread connectionThread;
    private CapsureBluetoothDeviceListener listener;
    private CapsureBluetoothDeviceMeasurementListener measurementListener;

    /**
     * Bound to the main looper, so message handling and every listener call it makes run on the
     * main thread. msg.what carries the device message code.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // onDeviceMessage ignores a null from getEnum.
            onDeviceMessage(CapsureBluetoothDeviceMessageCode.getEnum((short) msg.what));
        }
    };

    /**
     * Logs the outcome of the commands the device sends on its own.
     */
    private final CapsureBluetoothDeviceCommandResponseHandler loggingHandler = new CapsureBluetoothDeviceCommandResponseHandler() {
        @Override
        public void reportCapsureCommunicationResponseStatus(CapsureBluetoothDeviceCommandStatus status) {
            Log.d(TAG, "Command status " + status);
        }

        @Override
        public void reportCapsureCommandErrorCode(CapsureBluetoothDeviceResultCode code) {
            Log.w(TAG, "Command error " + code);
        }
    };

    @Inject
    public CapsureBluetoothDevice() {
    }

    public void setCapsureBluetoothDeviceListener(CapsureBluetoothDeviceListener listener) {
        this.listener = listener;
    }

    public void setMeasurementListener(CapsureBluetoothDeviceMeasurementListener measurementListener) {
        this.measurementListener = measurementListener;
    }

    /**
     * Connects, starts the connection thread and switches the device's messages on; the handler
     * gets the outcome before this returns.
     */
    public void openWithHandler(CapsureBluetoothDeviceOpenHandler openHandler) {
        // open() blocks the calling thread for the socket connect and then for up to
        // COMMAND_TIMEOUT_MS while it waits for the enable-messages response.
        openHandler.openWithHandler(open());
    }

    private CapsureBluetoothDeviceConnectionError open() {
        // A non-null socket is the open state. disconnect clears it, so a closed device can be
        // opened again.
        if (socket != null) {
            return CapsureBluetoothDeviceConnectionError.BLUETOOTH_DEVICE_ALEADY_CONNECTED;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return CapsureBluetoothDeviceConnectionError.BLUETOOTH_NOT_DETECTED;
        }
        DataInputStream inputStream;
        try {
            if (!adapter.isEnabled()) {
                return CapsureBluetoothDeviceConnectionError.BLUETOOTH_NOT_ENABLED;
            }
            BluetoothDevice device = null;
            for (BluetoothDevice paired : adapter.getBondedDevices()) {
                String name = paired.getName();
                // Locale.ENGLISH keeps the lowercasing independent of the phone's locale. getName
                // can return null, and such devices are skipped.
                if (name != null && name.toLowerCase(Locale.ENGLISH).contains("capsure")) {
                    device = paired;
                    break;
                }
            }
            if (device == null) {
                return CapsureBluetoothDeviceConnectionError.BLUETOOTH_COULD_NOT_FIND_PAIRED_DEVICE;
            }
            BluetoothSocket newSocket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
            try {
                newSocket.connect();
                inputStream = new DataInputStream(newSocket.getInputStream());
                outputStream = new DataOutputStream(newSocket.getOutputStream());
            } catch (IOException e) {
                Log.e(TAG, "Could not connect to " + device.getAddress(), e);
                // Closing here keeps socket null after a failed connect, so a later open can
                // retry.
                newSocket.close();
                return CapsureBluetoothDeviceConnectionError.BLUETOOTH_COULD_NOT_CONNECT_WITH_PAIRED_DEVICE;
            }
            // socket is set only once both streams exist, because it is what marks the device as
            // open.
            socket = newSocket;
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "Bluetooth connection failed", e);
            return CapsureBluetoothDeviceConnectionError.BLUETOOTH_GENERIC_CONNECTION_ERROR;
        }

        // The connection thread reads the frames. It posts device messages to the main-thread
        // handler and puts responses on CapsureBluetoothDeviceCommand.commandQueue.
        connectionRunnable = new CapsureBluetoothDeviceConnectionRunnable(handler, inputStream);
        connectionThread = new Thread(connectionRunnable, "CapsureConnection");
        connectionThread.start();
        if (listener != null) {
            listener.onDeviceDidOpen(this);
        }

        // The thread must already be running, since it delivers this response. The device stays
        // open whether or not the command succeeds; the result only chooses between the two
        // success outcomes.
        return execute(CapsureBluetoothDeviceCommandCode.CMD_ENABLE_MESSAGES, loggingHandler) != null
                ? CapsureBluetoothDeviceConnectionError.SUCCESS
                : CapsureBluetoothDeviceConnectionError.SUCCESS_BUT_COULDNT_ENABLE_MESSAGES;
    }

    /**
     * Closes the link and waits for the connection thread to end.
     */
    public void close() {
        // Closing before opening, or closing twice, does nothing.
        if (socket == null) {
            return;
        }
        // Closing the socket ends the thread's blocking read, which lets the join below return.
        disconnect();
        try {
            connectionThread.join(COMMAND_TIMEOUT_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Drops the MSG_BT_OFF that the closed stream made the connection thread send.
        handler.removeCallbacksAndMessages(null);
        if (listener != null) {
            listener.onDeviceDidClose(this);
        }
    }

    private void disconnect() {
        // socket and outputStream are cleared before the close. From then on execute reports
        // NOT_CONNECTED, and onDeviceMessage ignores whatever the thread still posts.
        BluetoothSocket closing = socket;
        socket = null;
        outputStream = null;
        connectionRunnable.deactivateRunnable();
        try {
            closing.close();
        } catch (IOException e) {
            Log.w(TAG, "Error closing socket", e);
        }
    }

    /**
     * Returns 0 on failure as well as for an empty device. The handler's status tells the two
     * apart.
     */
    public int getNumberOfMeasurementRecords(CapsureBluetoothDeviceCommandResponseHandler responseHandler) {
        ByteBuffer parameters = execute(CapsureBluetoothDeviceCommandCode.CMD_GET_NUMBER_OF_RECORDS, responseHandler);
        if (parameters == null) {
            return 0;
        }
        try {
            // Read as unsigned: 0xFFFF gives 65535, not -1.
            int count = parameters.getShort() & 0xffff;
            report(responseHandler, CapsureBluetoothDeviceCommandStatus.SUCCESS);
            return count;
        } catch (BufferUnderflowException e) {
            reportIncomplete(responseHandler);
            return 0;
        }
    }

    /**
     * @param index 0 is the newest record
     * @return the record, or null unless the handler's status is SUCCESS
     */
    public CapsureBluetoothDeviceMeasurementRecord getMeasurementRecord(int index, CapsureBluetoothDeviceCommandResponseHandler responseHandler) {
        // Only the low 16 bits of index are sent, so 65536 goes out as 0.
        ByteBuffer parameters = execute(CapsureBluetoothDeviceCommandCode.CMD_GET_MEASUREMENT_RECORD, responseHandler, (short) index);
        if (parameters == null) {
            return null;
        }
        try {
            CapsureBluetoothDeviceMeasurementRecord record = CapsureBluetoothDeviceMeasurementRecord.fromParameters(parameters);
            report(responseHandler, CapsureBluetoothDeviceCommandStatus.SUCCESS);
            return record;
        } catch (BufferUnderflowException e) {
            reportIncomplete(responseHandler);
            return null;
        }
    }

    /**
     * Writes the command and waits for its response. Responses to other commands (left over from
     * a timed-out call) are dropped.
     *
     * @return the response parameters (little-endian, empty if none), or null after reporting a
     * failure to the handler; success is left for the caller to report once it has read them
     */
    private ByteBuffer execute(CapsureBluetoothDeviceCommandCode command, CapsureBluetoothDeviceCommandResponseHandler responseHandler, short... parameters) {
        // outputStream is null whenever the device is not open.
        if (outputStream == null) {
            report(responseHandler, CapsureBluetoothDeviceCommandStatus.NOT_CONNECTED);
            return null;
        }
        try {
            outputStream.writeShort(COMMAND_PREAMBLE);
            // Counts the command code plus the parameters: 2 bytes and 2 per parameter, for
            // example 4 for one record index.
            outputStream.writeInt(2 + 2 * parameters.length);
            outputStream.writeShort(command.commandCode);
            for (short parameter : parameters) {
                // Parameters travel little-endian while DataOutputStream writes big-endian, so
                // each one is swapped first.
                outputStream.writeShort(EndianSwap.swap(parameter));
            }
            outputStream.flush();
        } catch (IOException e) {
            Log.e(TAG, "Could not send " + command, e);
            report(responseHandler, CapsureBluetoothDeviceCommandStatus.CONNECTION_ERROR);
            return null;
        }

        // The deadline is absolute, so skipping stale responses never stretches the total wait
        // beyond COMMAND_TIMEOUT_MS.
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(COMMAND_TIMEOUT_MS);
        CapsureBluetoothDeviceCommand response;
        try {
            do {
                // Once the remaining time is zero or negative, poll does not wait and returns null
                // if the queue is empty.
                response = CapsureBluetoothDeviceCommand.commandQueue.poll(deadline - System.nanoTime(), TimeUnit.NANOSECONDS);
            } while (response != null && response.commandCode != command.commandCode
                    && response.commandCode != CapsureBluetoothDeviceCommandCode.CMD_INVALID_CMD.commandCode);
        } catch (InterruptedException e) {
            // Restores the interrupt flag. The interruption is then reported as a timeout.
            Thread.currentThread().interrupt();
            response = null;
        }
        if (response == null) {
            report(responseHandler, CapsureBluetoothDeviceCommandStatus.COMMAND_TIMEOUT);
            return null;
        }
        // The device's error code is reported before the status, as the handler's contract
        // describes.
        if (response.resultCode != CapsureBluetoothDeviceResultCode.SUCCESS.resultCode) {
            responseHandler.reportCapsureCommandErrorCode(CapsureBluetoothDeviceResultCode.getEnum(response.resultCode));
            report(responseHandler, CapsureBluetoothDeviceCommandStatus.COMMAND_ERROR);
            return null;
        }
        // Success never yields null. A response without parameters gives an empty buffer, and
        // reading from it underflows into reportIncomplete.
        ByteBuffer responseParameters = response.parameters != null ? response.parameters : ByteBuffer.allocate(0);
        // order() changes this buffer's byte order in place and returns the same buffer.
        return responseParameters.order(ByteOrder.LITTLE_ENDIAN);
    }

    private static void report(CapsureBluetoothDeviceCommandResponseHandler responseHandler, CapsureBluetoothDeviceCommandStatus status) {
        // status is set before the callback, so the callback and the caller after it both see the
        // final value.
        responseHandler.status = status;
        responseHandler.reportCapsureCommunicationResponseStatus(status);
    }

    private static void reportIncomplete(CapsureBluetoothDeviceCommandResponseHandler responseHandler) {
        responseHandler.reportCapsureCommandErrorCode(CapsureBluetoothDeviceResultCode.ERROR_NOT_ALL_READ);
        report(responseHandler, CapsureBluetoothDeviceCommandStatus.COMMAND_ERROR);
    }

    private void onDeviceMessage(CapsureBluetoothDeviceMessageCode message) {
        // socket is null once the device is closed, so messages still queued from before
        // disconnect are dropped.
        if (message == null || socket == null) {
            return;
        }
        // Read once, so every call for one message goes to the same listener.
        CapsureBluetoothDeviceMeasurementListener measurements = measurementListener;
        switch (message) {
            case MSG_BT_OFF:
                // The runnable's static flag tells a device that announced it is switching off
                // apart from a connection thread that has stopped.
                if (CapsureBluetoothDeviceConnectionRunnable.connectionActive) {
                    if (listener != null) {
                        listener.onDeviceTurningOffBluetooth(this);
                    }
                } else {
                    // The connection thread stopped on a read error: the link is gone.
                    disconnect();
                    if (listener != null) {
                        listener.onDeviceDidDisconnect(this);
                    }
                }
                break;
            case MSG_MEASUREMENT_COMPLETE:
                if (measurements != null) {
                    measurements.onMeasurementComplete();
                }
                break;
            case MSG_NEW_COLOR_FROM_PICKER:
            case MSG_NEW_COLOR_FROM_NAVIGATOR:
                if (measurements != null) {
                    // Fetches the newest record on this main thread, waiting up to
                    // COMMAND_TIMEOUT_MS. The result is null if the record could not be read.
                    CapsureBluetoothDeviceMeasurementRecord record = getMeasurementRecord(0, loggingHandler);
                    if (message == CapsureBluetoothDeviceMessageCode.MSG_NEW_COLOR_FROM_PICKER) {
                        measurements.onNewColorFromPickerSelected(record);
                    } else {
                        measurements.onNewColorFromNavigatorSelected(record);
                    }
                }
                break;
            case MSG_DELETE_RECORD:
                if (measurements != null) {
                    // The connection thread sets deletionIndex before posting this message.
                    measurements.onDeleteRecord(deletionIndex);
                }
                break;
            case MSG_DELETE_ALL_RECORDS:
                if (measurements != null) {
                    measurements.onDeleteAllRecords();
                }
                break;
            default:
                Log.d(TAG, "Device message " + message);
                break;
        }
    }
}
