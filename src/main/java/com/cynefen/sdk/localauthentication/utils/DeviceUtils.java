package com.cynefen.sdk.localauthentication.utils;

import android.app.KeyguardManager;
import android.content.Context;

public class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * True when the device is secured with a PIN, pattern or password.
     */
    public static boolean isDeviceSecured(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // False also when the keyguard service is unavailable; a biometric alone does not count.
        return keyguardManager != null && keyguardManager.isDeviceSecure();
    }
}
