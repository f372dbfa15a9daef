/*
 * Converts measurement mode bytes to enum constants and back through getMode and getEnum; aperture
 * sizes use 0 to 2, while the navigator and color picker sources use 10 and 20.
 */
package com.fendador.bluetooth.capsuredevice;

enum CapsureBluetoothDeviceMeasurementMode {

	UNKNOWN((byte) -1),
	WITH_SMALL_APERTURE((byte) 0),
	WITH_MEDIUM_APERTURE((byte) 1),
	WITH_LARGE_APERTURE((byte) 2),

	FROM_NAVIGATOR((byte) 10),
	FROM_COLOR_PICKER((byte) 20);
	
	
	byte mode;
	
	CapsureBluetoothDeviceMeasurementMode(byte mode) {
		
		this.mode = mode;
	}
	
	protected byte getMode(){
		return mode;
	}
	
	protected static CapsureBluetoothDeviceMeasurementMode getEnum(byte mode) {
		
		switch (mode) {

			case (byte) -1:
				return UNKNOWN;
			
			case (byte) 0:			
				return WITH_SMALL_APERTURE;
			
			case (byte) 1:
				return WITH_MEDIUM_APERTURE;
				
			case (byte) 2:
				return WITH_LARGE_APERTURE;
				
			case (byte) 10:
				return FROM_NAVIGATOR;
				
			case (byte) 20:
				return FROM_COLOR_PICKER;
				
			// Any unlisted byte, for example 5, falls back to UNKNOWN, the same result as -1.
			default:
				
				return UNKNOWN;
		}
	}
}
