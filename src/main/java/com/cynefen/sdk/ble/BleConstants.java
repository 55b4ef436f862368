package com.cynefen.sdk.ble;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BleConstants {

    /**
     * Time frame sent with a credential when its pass gives none.
     */
    public static final int DEFAULT_BLE_AUTH_TIME_FRAME = 30;

    /**
     * Reader types the SDK can talk to.
     */
    public static final List<String> ALLOWED_READERS = Collections.unmodifiableList(Arrays.asList("BRVO", "BRVO_ALL"));
}
