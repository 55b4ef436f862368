/*
 * Negative integer codes, -1001 to -1006, one per failure kind, passed with CynefenError when the
 * SDK is uninitialized or a locally stored pass, access point or BLE reader cannot be found.
 */
package com.cynefen.sdk;

public class CynefenErrorCodes {

    public static final int SDK_NOT_INITIALIZED = -1001;
    public static final int SDK_NOT_CONFIGURED_FOR_LOCAL_STORAGE = -1002;
    public static final int SDK_NO_PASSES_FOUND_IN_LOCAL_STORAGE = -1003;
    public static final int SDK_ACCESS_POINT_NOT_FOUND_IN_LOCAL_STORAGE = -1004;
    public static final int SDK_PASS_NOT_FOUND_IN_LOCAL_STORAGE = -1005;
    public static final int SDK_BLE_ACCESS_POINT_NOT_FOUND_IN_GIVEN_PASS = -1006;
}
