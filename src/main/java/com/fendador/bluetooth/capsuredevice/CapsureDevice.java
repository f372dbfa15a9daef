package com.fendador.bluetooth.capsuredevice;

/**
 * Base type of the devices that DeviceManager keeps track of.
 */
public abstract class CapsureDevice {
}
