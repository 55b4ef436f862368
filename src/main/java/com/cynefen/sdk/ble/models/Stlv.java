/*
 * Holds one status, tag, length and data record, plus a separate transmit byte array, with a
 * getter and setter per field and no link checked between them.
 */
package com.cynefen.sdk.ble.models;

import com.cynefen.sdk.ble.enums.Status;
import com.cynefen.sdk.ble.enums.Tag;

public class Stlv {
    private byte[] Data;
    private byte[] TransmitBytes;
    private Status Status;
    private Tag Tag;
    /**
     * As a Java byte this is signed, so a length above 127 reads back as a negative number unless
     * masked with 0xFF.
     */
    private byte Length;

    public Status getStatus() {
        return Status;
    }

    public void setStatus(Status status) {
        this.Status = status;
    }

    public Tag getTag() {
        return Tag;
    }

    public void setTag(Tag tag) {
        this.Tag = tag;
    }

    public byte getLength() {
        return Length;
    }

    public void setLength(byte length) {
        this.Length = length;
    }

    public byte[] getData() {
        return Data;
    }

    public void setData(byte[] data) {
        this.Data = data;
    }

    public byte[] getTransmitBytes() {
        return TransmitBytes;
    }

    public void setTransmitBytes(byte[] transmitBytes) {
        this.TransmitBytes = transmitBytes;
    }
}
