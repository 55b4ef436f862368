package com.cynefen.sdk.enums;

public enum UnlockResult {
    // Empty value
    UNKNOWN,
    // The door was successfully unlocked
    SUCCEEDED,
    // The request to unlock the door was denied
    DENIED,
    // The user's proximity is not close enough to the device to unlock the door
    DENIED_PROXIMITY,
    // The request to unlock the door resulted in an error
    ERROR,
    // The devices BLE chip was able to transmit the credential over BLE
    SUCCESSFUL_BLE_TRANSMISSION,
    // The devices BLE chip was NOT able to transmit the credential over BLE
    FAILED_BLE_TRANSMISSION,
    // BLE on the device was off
    BLE_DISABLED_ON_DEVICE,
    // The required Android permissions needed have not been granted
    REQUIRED_PERMISSION_NOT_GRANTED,
    // The request to unlock the door has timed out without devices BLE chip being able to transmit the credential over BLE or getting a response
    TIMEOUT,
    // Location services on the device are disabled.
    LOCATION_DISABLED_ON_DEVICE;

    /**
     * This is the bit width of an int (32), not the number of constants in the enum.
     */
    public static final int SIZE = Integer.SIZE;

    /**
     * @return the constant representing this enum
     */
    public int getValue() {
      // The value is the position in the declaration, so reordering or inserting constants changes
      // every stored or sent value.
      return ordinal();
    }

    /**
     * @param value the constant for an enum value.
     * @return the corresponding enum.
     */
    public static UnlockResult forValue(int value) {
      // Throws ArrayIndexOutOfBoundsException when the value is negative or at least the number of
      // constants.
      return values()[value];
    }
}
