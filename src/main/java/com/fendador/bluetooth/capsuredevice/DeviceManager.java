package com.fendador.bluetooth.capsuredevice;

import java.util.ArrayList;

/**
 * Keeps a single registry, shared by the whole process, of devices together with their protocol
 * strings. The registry is static and has no synchronisation, so register and unregister calls
 * have to come from one thread.
 */
class DeviceManager {
    /**
     * Duplicates are allowed. Registering the same device twice adds two entries.
     */
    private static ArrayList<DeviceWithProtocol> devices = new ArrayList<>();

    private static class DeviceWithProtocol
    {
        DeviceWithProtocol(CapsureDevice d, String s)
        {
            device = d;
            protocolString = s;
        }
        CapsureDevice device;
        String protocolString;
    }

    static protected
    void registerDevice(CapsureDevice dev, String protocolString)
    {
        DeviceWithProtocol dp = new DeviceWithProtocol(dev, protocolString);
        devices.add(dp);
    }

    /**
     * Removes entries by comparing references, not by equals. Because the loop moves forward while
     * it removes, the entry right after a removed one is skipped, so two adjacent duplicates are
     * not both removed in one call.
     */
    static protected
    void unregisterDevice(CapsureDevice dev)
    {
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).device == dev) {
                devices.remove(i);
            }
        }
    }

    /**
     * Each instance has its own listener, while the device list is shared across all instances.
     * Nothing in this file ever calls the listener.
     */
    private DeviceManagerListener listener = null;
    protected void setDeviceManagerListener(DeviceManagerListener listener)
    {
        this.listener = listener;
    }

    /**
     * Override this function in order to be notified when a device did connect.
     * @param deviceManager the DeviceManager
     * @param dev the device that connected
     */
    protected void deviceManagerDeviceDidConnect(DeviceManager deviceManager, CapsureDevice dev) {}

    /**
     * Override this function in order to be notified when a device did disconnect.
     * @param deviceManager the DeviceManager
     * @param dev the device that disconnected
     */
    protected void deviceManagerDeviceDidDisconnect(DeviceManager deviceManager, CapsureDevice dev) {}

}
