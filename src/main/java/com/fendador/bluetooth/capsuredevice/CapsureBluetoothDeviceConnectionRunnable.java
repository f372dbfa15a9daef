package com.fendador.bluetooth.capsuredevice;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Reads framed notifications from the device on its own thread and forwards them as command
 * responses or handler messages until deactivated or the stream fails.
 */
class CapsureBluetoothDeviceConnectionRunnable implements Runnable {

	protected static String tag = "CapsureConnectionRunnable";
	
	/**
	 * Static, so it is shared by every instance; constructing a new runnable re-enables the loop
	 * for all of them.
	 */
	protected static boolean connectionActive = true;
	
	Handler capsureDeviceConnectionHandler;
	DataInputStream dataInputStream;
	
	int incomingMessageLength;
	short preamble; 
	
	
	protected CapsureBluetoothDeviceConnectionRunnable(Handler capsureDeviceConnectionHandler, DataInputStream dataInputStream) {
		
		super();
		
		this.capsureDeviceConnectionHandler = capsureDeviceConnectionHandler;
		this.dataInputStream = dataInputStream;
		
		connectionActive = true;
	}

	/**
	 * Clearing the flag alone cannot stop a thread blocked in readShort, so the stream is closed
	 * to make that read throw and end the loop.
	 */
	protected void deactivateRunnable() {
		
		try {
			
			connectionActive = false;
			dataInputStream.close();
			
		} catch (IOException e) {
			
			e.printStackTrace();
			
		}
		
	}
	
	@Override
	public void run() {
		
		// Preambles other than the two handled headers are skipped two bytes at a time until a
		// known header is read.
		while(connectionActive) {
						
			// Read the incoming message from the capsure device
			try {
				
				// Type of Incoming Notification
				preamble = dataInputStream.readShort();
				
				switch(preamble) {
				
					// Command response header (0x55AA)
					case CapsureBluetoothDevice.COMMAND_PREAMBLE:
						
						readCommandResponse();
						
						break;
						
					// Asynchronous message header (0x55BB)
					case 21947:
						
						readMessageResponse();
						
						break;
				}
				
			} catch (IOException e) {
			
				// Any read failure, including one caused by deactivateRunnable closing the stream,
				// ends the loop and reports MSG_BT_OFF to the handler.
				connectionActive = false;
				
				handleMessage(CapsureBluetoothDeviceMessageCode.MSG_BT_OFF.getCommandCode());
								
				e.printStackTrace();
			}
		}
	}
	
	/*
	 * Build the command response packet and add it to the command queue
	 * 
	 */
	private void readCommandResponse() {

		// These defaults are what gets queued when a read fails partway, so consumers must expect
		// an invalid command and an undefined result.
		int messageLength = -1;
		short commandCode = CapsureBluetoothDeviceCommandCode.CMD_INVALID_CMD.commandCode;
		short resultCode = CapsureBluetoothDeviceResultCode.ERROR_UNDEFINED.resultCode;  
		ByteBuffer parameters = null;
		
		try {
			
			// Message Length
			messageLength = dataInputStream.readInt();

			// Command Code
			commandCode = dataInputStream.readShort();

			// Result Code
			resultCode = dataInputStream.readShort();
			
			// Parameter Length: message length minus command code and result code bytes
			int parameterLength = messageLength - 2 - 2;

			// The length counts the command and result codes, so values below 4 cannot frame a
			// valid packet; for example, 10 leaves 6 parameter bytes.
			if(parameterLength < 0){
				throw new IOException("Invalid message length: " + messageLength);
			}

			// Exactly 4 means no parameters, and the queued command then carries null rather than
			// an empty buffer.
			if(parameterLength > 0){

				byte[] parameterData = readParameterData(parameterLength);
				
				parameters = ByteBuffer.allocate(parameterData.length);
				parameters.put(parameterData);
				// Rewinds so readers of the queued command start at the first parameter byte.
				parameters.position(0);
				
			}
						
		} catch (IOException e) {
			
			e.printStackTrace();
		}

		// Build the command response and add it to the queue, even if reading failed
		CapsureBluetoothDeviceCommand.commandQueue.add(new CapsureBluetoothDeviceGenericCommand(commandCode, resultCode, messageLength, parameters));
	}
	
	/*
	 * Read the given number of parameter bytes, growing the buffer only as data arrives
	 * 
	 */
	private byte[] readParameterData(int length) throws IOException {

		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Chunks are capped at 4096 bytes so a large declared length does not allocate its full
		// size before the bytes arrive; a short stream throws EOFException from readFully.
		byte[] chunk = new byte[Math.min(length, 4096)];
		int remaining = length;

		while (remaining > 0) {
			int count = Math.min(remaining, chunk.length);
			dataInputStream.readFully(chunk, 0, count);
			output.write(chunk, 0, count);
			remaining -= count;
		}

		return output.toByteArray();
	}
	
	/*
	 * Send an action to the CapsureDeviceServiceHandler for the appropriate message  
	 * 
	 */
	private void readMessageResponse() {

		// If the read fails before the type is known, nothing is sent to the handler.
		short messageType = 0;
		
		try {
			
			// Message Length
			int messageLength = dataInputStream.readInt();
			
			// Message Type
			messageType = dataInputStream.readShort();

			// Payload Length: message length minus message type bytes
			int payloadLength = messageLength - 2;

			// Delete Record Case
			if (messageType == CapsureBluetoothDeviceMessageCode.MSG_DELETE_RECORD.messageCode) {
				
				// Index of the record to delete
				CapsureBluetoothDevice.deletionIndex = dataInputStream.readShort();
				payloadLength -= 2;
			}

			// Consume any remaining payload bytes so the next header is read in alignment
			if (payloadLength > 0) {
				readParameterData(payloadLength);
			}
			
			// The raw short is used as the Message what code, so the handler must switch on the
			// numeric message codes.
			handleMessage(messageType);
			
		} catch (IOException e) {
			
			e.printStackTrace();
		}
	}
	
	/*
	 * Build the associated Message for this messageCode
	 * 
	 */
	private void handleMessage(short messageCode) {
	
		Message msg = capsureDeviceConnectionHandler.obtainMessage(messageCode);
		capsureDeviceConnectionHandler.sendMessage(msg);
	}
	
}
