/*
 * Fixed negative codes that the BLE unlock service attaches to its CynefenError failures, one per
 * failure cause, so callers can tell causes apart by number.
 */
package com.cynefen.sdk.ble;

/**
 * Error codes reported through CynefenError for BLE unlocks, all in the range -2000 to -2008.
 */
public class CynefenBLEErrorCodes {
    /**
     * Reported for the ERROR result and for any unlock result that has no case of its own.
     */
    public static final int BLE_UNKNOWN_ERROR = -2000;
    public static final int BLE_DISABLED_ON_DEVICE = -2001;
    public static final int BLE_CONNECTION_MANAGER_FAILED_TO_INITIALIZE = -2002;
    public static final int BLE_CONNECTION_MISSING_NECESSARY_DATA = -2003;
    public static final int BLE_FAILED_TRANSMISSION = -2004;
    public static final int BLE_ACCESS_DENIED = -2005;
    public static final int BLE_AUTHENTICATION_TIMED_OUT = -2006;
    public static final int BLE_LOCATION_PERMISSION_NOT_GRANTED = -2007;
    public static final int BLE_LOCATION_DISABLED_ON_DEVICE = -2008;
}
