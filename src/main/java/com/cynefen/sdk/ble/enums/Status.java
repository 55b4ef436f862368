package com.cynefen.sdk.ble.enums;

public enum Status {
    SUCCESS,
    FAILURE
}
