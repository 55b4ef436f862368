package com.cynefen.sdk.ble.enums;

/**
 * State of the transaction an STLV message belongs to, as the native library names it: END marks
 * the last message of a transaction.
 */
public enum Status {
    /**
     * Every message of a transaction except its last.
     */
    DATA_TRANSFER,
    END
}
