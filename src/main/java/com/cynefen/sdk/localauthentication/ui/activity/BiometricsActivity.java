package com.cynefen.sdk.localauthentication.ui.activity;

import android.app.Activity;
import android.os.CancellationSignal;

import com.cynefen.sdk.localauthentication.biometrics.IBiometricsService;
import com.cynefen.sdk.localauthentication.interfaces.IOnAuthenticationListener;

/**
 * Shows the biometric prompt, reports its outcome to the listener and finishes.
 */
public class BiometricsActivity extends Activity {

    public static void setParamsValues(String title, boolean deviceCredentialsAllowed, String negativeBtnText, String description, String subTitle) {
        // TODO local authentication helper
    }

    public static void setBiometrics(IBiometricsService biometricsService, IOnAuthenticationListener listener, CancellationSignal signal) {
        // TODO local authentication helper
    }
}
