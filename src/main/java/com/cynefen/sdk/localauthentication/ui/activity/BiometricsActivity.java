/*
 * Lets a caller run the biometric prompt through an activity: it stores the prompt texts, the
 * service, a listener and an optional CancellationSignal in static fields, then starts the
 * activity. onCreate builds PromptParams from those fields with itself as context, runs a plain
 * authentication and finishes once the service reports success or failure. Cancelling the caller's
 * signal closes the prompt through the service.
 */
package com.cynefen.sdk.localauthentication.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CancellationSignal;

import com.cynefen.sdk.localauthentication.biometrics.IBiometricsService;
import com.cynefen.sdk.localauthentication.interfaces.IOnAuthenticationListener;
import com.cynefen.sdk.model.CynefenError;

/**
 * Shows the biometric prompt, reports its outcome to the listener and finishes.
 */
public class BiometricsActivity extends Activity {

    // Set through the static setters before the activity starts, because an Intent cannot carry them.
    private static String title;
    private static boolean deviceCredentialsAllowed;
    private static String negativeBtnText;
    private static String description;
    private static String subTitle;
    private static IBiometricsService biometricsService;
    private static IOnAuthenticationListener listener;
    private static CancellationSignal signal;

    /**
     * The values persist across launches until set again, so a later start without this call
     * reuses the earlier texts.
     */
    public static void setParamsValues(String title, boolean deviceCredentialsAllowed, String negativeBtnText, String description, String subTitle) {
        BiometricsActivity.title = title;
        BiometricsActivity.deviceCredentialsAllowed = deviceCredentialsAllowed;
        BiometricsActivity.negativeBtnText = negativeBtnText;
        BiometricsActivity.description = description;
        BiometricsActivity.subTitle = subTitle;
    }

    public static void setBiometrics(IBiometricsService biometricsService, IOnAuthenticationListener listener, CancellationSignal signal) {
        BiometricsActivity.biometricsService = biometricsService;
        BiometricsActivity.listener = listener;
        BiometricsActivity.signal = signal;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copied into locals so the callback keeps this launch's service and listener even if the
        // setters run again before it fires.
        final IBiometricsService service = biometricsService;
        final IOnAuthenticationListener authenticationListener = listener;
        IBiometricsService.PromptParams params = new IBiometricsService.PromptParams.Builder(this)
                .title(title)
                .subtitle(subTitle)
                .description(description)
                .negativeButtonText(negativeBtnText)
                .deviceCredentialsAllowed(deviceCredentialsAllowed)
                .build();
        // Either outcome first tells the listener, then finishes the activity.
        service.authenticate(params, new IBiometricsService.Callback() {
            @Override
            public void onSuccess(String result) {
                authenticationListener.onSuccess();
                finish();
            }

            @Override
            public void onFailed(CynefenError error) {
                authenticationListener.onFailed(error);
                finish();
            }
        });
        // Set after the prompt is up, so a signal cancelled already cancels it at once.
        if (signal != null) {
            signal.setOnCancelListener(service::cancel);
        }
    }
}
