package com.cynefen.sdk.ble.enums;

public enum Tag {
    CREDENTIAL
}
