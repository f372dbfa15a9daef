/*
 * Maps the short codes of asynchronous device messages to enum constants and back. The connection
 * runnable passes these raw shorts as the what value of Android Handler messages, so the receiving
 * handler sees the numbers rather than the enum. getCommandCode returns that raw short despite its
 * name, and getEnum reverses the mapping with a switch.
 */
package com.fendador.bluetooth.capsuredevice;

/*
 * Possible asynchronous messages that may be accompanied with a data payload. Not all notifications have a 
 * payload.
 * 
 */
enum CapsureBluetoothDeviceMessageCode {

	MSG_TEST((short) 8705),
	MSG_MEASUREMENT_START((short) 8707),
	MSG_NEW_MEASUREMENT_DATA((short) 8708),
	MSG_NEW_MULTI_COLOR_DATA((short) 8709),
	MSG_PREVIEW_MODE_ACTIVE((short) 8710),
	MSG_PREVIEW_MODE_STOPPED((short) 8711),
	MSG_MEASUREMENT_COMPLETE((short) 8712),
	MSG_NEW_COLOR_FROM_PICKER((short) 8713),
	MSG_NEW_COLOR_FROM_NAVIGATOR((short) 8714),   
	MSG_COLOR_FROM_HISTORY((short) 8715),
	/**
	 * A MSG_DELETE_RECORD message carries a two-byte record index, which the connection runnable
	 * reads into CapsureBluetoothDevice.deletionIndex before dispatching this code.
	 */
	MSG_DELETE_RECORD((short) 8794),
	MSG_DELETE_ALL_RECORDS((short) 8795),
	MSG_APERATURE_CHANGED((short) 8784),
	MSG_MODE_CHANGED((short) 8785),
	MSG_CALIBRATION_START((short) 8786),
	MSG_CALIBRATION_DONE((short) 8787),
	MSG_CALIBRATION_EXPIRED((short) 8788),
	MSG_CALIBRATION_FAILED((short) 8789),
	MSG_NOT_CALIBRATED((short) 8790),
	MSG_AMBIENT_LIGHT((short) 8791),
	MSG_WHITE_TILE_NOT_OPEN((short) 8792),
	/**
	 * MSG_BT_OFF is also raised locally by the connection runnable when reading the input stream
	 * throws, after it stops its read loop.
	 */
	MSG_BT_OFF((short) 8793);

	
	/**
	 * Raw wire value; the only member that differs between constants.
	 */
	short messageCode;
	
	CapsureBluetoothDeviceMessageCode(short messageCode){
		this.messageCode = messageCode;
	}
	
	protected short getCommandCode(){
		return messageCode;
	}
	
	protected static CapsureBluetoothDeviceMessageCode getEnum(short messageCode) {
		
		switch (messageCode) {

			case 8707:
				return MSG_MEASUREMENT_START;
				
			case 8708:
				return MSG_NEW_MEASUREMENT_DATA;
			
			case 8709:
				return MSG_NEW_MULTI_COLOR_DATA;
				
			case 8710:
				return MSG_PREVIEW_MODE_ACTIVE;
				
			case 8711:
				return MSG_PREVIEW_MODE_STOPPED;
			
			case 8712:
				return MSG_MEASUREMENT_COMPLETE;
			
			case 8713:
				return MSG_NEW_COLOR_FROM_PICKER;
			
			case 8714:
				return MSG_NEW_COLOR_FROM_NAVIGATOR;
			
			case 8715:
				return MSG_COLOR_FROM_HISTORY;
							
			case 8784:
				return MSG_APERATURE_CHANGED;
			
			case 8785:
				return MSG_MODE_CHANGED;
				
			case 8786:
				return MSG_CALIBRATION_START;
				
			case 8787:
				return MSG_CALIBRATION_DONE;
			
			case 8788:
				return MSG_CALIBRATION_EXPIRED;
			
			case 8789:
				return MSG_CALIBRATION_FAILED;
			
			case 8790:
				return MSG_NOT_CALIBRATED;

			case 8791:
				return MSG_AMBIENT_LIGHT;
				
			case 8792:
				return MSG_WHITE_TILE_NOT_OPEN;
				
			case 8793:
				return MSG_BT_OFF;
				
			case 8794:
				return MSG_DELETE_RECORD;
				
			case 8795:
				return MSG_DELETE_ALL_RECORDS;
				
			// Any code without a case, including MSG_TEST's 8705, ends here.
			default:
				// Callers get null rather than an exception for unlisted codes and must check the
				// result before using it.
				return null;
		}
	}
}
