/*
 * Maps fandeck status bytes to enum constants and back through getStatus and getEnum.
 */
package com.fendador.bluetooth.capsuredevice;

/*
 * Possible fandeck statuses
 * 
 */
public enum CapsureBluetoothDeviceFandeckStatus {

	INACTIVE((byte)0x00),
	ACTIVE((byte)0x01),
	PREFERED((byte)0x02),

	/**
	 * UNKNOWN holds -1, which getEnum returns for every byte other than 0x00, 0x01 and 0x02.
	 */
	UNKNOWN((byte)-1);
	
	byte status;
	
	CapsureBluetoothDeviceFandeckStatus(byte status){
		this.status = status;
	}
	
	protected byte getStatus(){
		return status;
	}
	
	protected static CapsureBluetoothDeviceFandeckStatus getEnum(byte status) {
		
		switch (status) {

			case 0x00:
				return INACTIVE;
				
			case 0x01:
				return ACTIVE;		
			
			case 0x02:
				return PREFERED;	
				
			default:
				return UNKNOWN;
		}
	}
}
