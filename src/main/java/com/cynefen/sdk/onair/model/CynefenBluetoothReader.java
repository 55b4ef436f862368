package com.cynefen.sdk.onair.model;

/**
 * The BLE reader of an access point, known by the UID it advertises.
 */
public class CynefenBluetoothReader {
    /**
     * The UID this reader advertises, by which a scan finds it.
     */
    private String readerUid;

    public String getReaderUid() {
        return readerUid;
    }
}
