package com.cynefen.sdk.ble;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Constants of BLE unlocks: the reader types, the default time frame, and how readers advertise
 * themselves and lay out their GATT service.
 */
public class BleConstants {

    /**
     * Time frame sent with a credential when its pass gives none.
     */
    public static final int DEFAULT_BLE_AUTH_TIME_FRAME = 30;

    /**
     * Reader types the SDK can talk to.
     */
    public static final List<String> ALLOWED_READERS = Collections.unmodifiableList(Arrays.asList("BRVO", "BRVO_ALL"));

    /**
     * A reader advertises manufacturer specific data under this company id (0xFFFF, the id kept
     * for testing): one byte n, n bytes of its type in ASCII, then the 16 bytes of its UUID, most
     * significant byte first.
     */
    public static final int READER_MANUFACTURER_ID = 0xFFFF;

    /**
     * The reader's GATT service.
     */
    public static final UUID READER_SERVICE_UUID = UUID.fromString("5c3a0001-7d2e-4b8f-9a41-2f6c0e8d1b77");

    /**
     * Read: the reader's attributes as UTF-8 text ("readerUuid=...;maxPacket=..."), handed to the
     * native transaction.
     */
    public static final UUID READER_ATTRIBUTES_UUID = UUID.fromString("5c3a0002-7d2e-4b8f-9a41-2f6c0e8d1b77");

    /**
     * Write: the packets of the native transaction.
     */
    public static final UUID READER_PACKET_UUID = UUID.fromString("5c3a0003-7d2e-4b8f-9a41-2f6c0e8d1b77");

    /**
     * Notify: the reader's answer to each packet, its first byte 0x00 when accepted.
     */
    public static final UUID READER_RESPONSE_UUID = UUID.fromString("5c3a0004-7d2e-4b8f-9a41-2f6c0e8d1b77");

    /**
     * The standard descriptor that turns notifications on.
     */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIGURATION_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
