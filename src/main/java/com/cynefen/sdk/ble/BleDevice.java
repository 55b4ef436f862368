package com.cynefen.sdk.ble;

import com.cynefen.sdk.ble.interfaces.IBleDevice;

/**
 * A reader found by the scan (skeleton: BLE helper fills it).
 */
public class BleDevice implements IBleDevice {

    public interface ReaderAttributesDiscovered {
        void onReaderAttributesDiscovered(String attributes);
    }

    public interface ReaderNotification {
        void onReaderNotification(byte[] readResult);
    }

    private String jsonCredentials;
    private ReaderAttributesDiscovered readerAttributesDiscovered;
    private ReaderNotification readerNotification;

    public String getJsonCredentials() {
        return jsonCredentials;
    }

    public void setJsonCredentials(String jsonCredentials) {
        this.jsonCredentials = jsonCredentials;
    }

    public void setReaderAttributesDiscovered(ReaderAttributesDiscovered readerAttributesDiscovered) {
        this.readerAttributesDiscovered = readerAttributesDiscovered;
    }

    public void setReaderNotification(ReaderNotification readerNotification) {
        this.readerNotification = readerNotification;
    }

    @Override
    public void sendReaderPacket(byte[] packet) {
    }

    @Override
    public void discoverReaderAttributes() {
    }
}
