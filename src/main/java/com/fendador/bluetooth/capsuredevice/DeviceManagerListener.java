package com.fendador.bluetooth.capsuredevice;

/**
 * Observer type that DeviceManager holds; DeviceManager reports through its own overridable
 * methods and never calls it.
 */
interface DeviceManagerListener {
}
