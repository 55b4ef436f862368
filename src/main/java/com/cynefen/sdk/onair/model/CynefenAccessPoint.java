package com.cynefen.sdk.onair.model;

/**
 * A door; its Bluetooth reader is null when the door can only be opened through the server.
 */
public class CynefenAccessPoint {
    private String id;
    private CynefenBluetoothReader bluetoothReader;
    /**
     * When set, the device's own authentication is asked for before this door opens.
     */
    private boolean twoFactorEnabled;

    public String getId() {
        return id;
    }

    public CynefenBluetoothReader getBluetoothReader() {
        return bluetoothReader;
    }

    public boolean isTwoFactorEnabled() {
        return twoFactorEnabled;
    }
}
