package com.cynefen.sdk.ble.interfaces;

/**
 * Contract for the link to a reader: raw packets go out through it and the reader's attributes can
 * be discovered through it.
 */
public interface IBleDevice {

    /**
     * Sends a BLE packet to the Reader.
     * @param packet - The byte array of the packet to send to the Reader.
     */
    void sendReaderPacket(byte[] packet);

    /**
     * Discovers the attributes of the reader.
     */
    void discoverReaderAttributes();
}
