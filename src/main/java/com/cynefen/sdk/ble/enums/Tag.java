package com.cynefen.sdk.ble.enums;

/**
 * What an STLV message carries, as the native library names it: part of the reader id the
 * transaction is addressed to, or part of the credential.
 */
public enum Tag {
    /**
     * Messages carrying part of the reader id the transaction addresses.
     */
    READER_ID,
    CREDENTIAL
}
