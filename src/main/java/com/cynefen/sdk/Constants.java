/*
 * String keys for the last unlock request, the stored passes and the minimum allowed RSSI; each
 * key's value equals its own name.
 */
package com.cynefen.sdk;

public class Constants {

    public static final String KEY_LAST_UNLOCK_REQUEST = "KEY_LAST_UNLOCK_REQUEST";
    public static final String KEY_PASSES = "KEY_PASSES";
    public static final String KEY_MINIMUM_ALLOWED_RSSI = "KEY_MINIMUM_ALLOWED_RSSI";
}
