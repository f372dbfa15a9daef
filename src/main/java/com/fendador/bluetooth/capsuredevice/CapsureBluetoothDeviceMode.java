/*
 * Maps device operating mode bytes to enum constants and back through getMode and getEnum, with
 * 0x00 standing for UNKNOWN.
 */
package com.fendador.bluetooth.capsuredevice;

enum CapsureBluetoothDeviceMode {

	UNKNOWN((byte)0x00),
	GENERAL((byte)0x01),
	BATTERY_ONLY((byte)0x02),
	SYNC((byte)0x03),
	REMOTE((byte)0x04),
	TUKAN((byte)0x05),
	BATTERY_POWERED((byte)0x06),
	STANDBY((byte)0x07),
	BOOTLOADER((byte)0x08);

	byte mode;

	CapsureBluetoothDeviceMode(byte mode){
		this.mode = mode;
	}

	protected byte getMode(){
		return mode;
	}

	/*
	 * 
	 * Return one of the enum modes based off the provided byte value
	 * 
	 */
	protected static CapsureBluetoothDeviceMode getEnum(byte mode) {

		// Both 0x00 and any byte outside 0x01 to 0x08, such as 0x09 or a negative byte, give
		// UNKNOWN, so getMode on the result returns 0x00 and the original byte is lost.
		switch (mode) {

			case 0x00:
				return UNKNOWN;
				
			case 0x01:
				return GENERAL;		
			
			case 0x02:
				return BATTERY_ONLY;
				
			case 0x03:
				return SYNC;
				
			case 0x04:
				return REMOTE;
				
			case 0x05:
				return TUKAN;
				
			case 0x06:
				return BATTERY_POWERED;
				
			case 0x07:
				return STANDBY;
				
			case 0x08:
				return BOOTLOADER;	
				
			default:
				return UNKNOWN;
		}
	}
}
