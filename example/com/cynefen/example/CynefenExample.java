package com.cynefen.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import com.cynefen.sdk.CynefenSDK;
import com.cynefen.sdk.CynefenSDKInitializationException;
import com.cynefen.sdk.localauthentication.CynefenSDKLocalAuthentication;
import com.cynefen.sdk.localauthentication.interfaces.IOnAuthenticationListener;
import com.cynefen.sdk.localauthentication.interfaces.IOnCanAuthenticateListener;
import com.cynefen.sdk.localauthentication.ui.activity.BiometricsActivity;
import com.cynefen.sdk.model.CynefenConfiguration;
import com.cynefen.sdk.model.CynefenError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLooper;

/**
 * An app using the SDK, run under Robolectric as its Android host: the host gives the SDK an
 * application context and an activity, starts the stand-ins from stubs/, grants what a user would
 * grant and taps the biometric prompt; the rest is the SDK called as an app calls it.
 * Run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class CynefenExample {

    private Application application;
    private Activity activity;

    @Test
    public void run() throws Exception {
        application = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();

        start();
        onair();
        localAuthentication();
        access();
        ellevexCertificates();
        ellevexValueTypes();
    }

    private void start() throws CynefenSDKInitializationException {
        try {
            CynefenSDK.getInstance().init(application, new CynefenConfiguration("", "secret", true));
        } catch (CynefenSDKInitializationException e) {
            print("init refused: " + e.getMessage());
        }
        CynefenSDK.getInstance().init(application, new CynefenConfiguration("example-client", "example-secret", true));
        print("SDK started, version " + CynefenSDK.getInstance().getVersion());
    }

    // ONAIR: redeem, list, refresh, unlock over the server.
    private void onair() throws Exception {
    }

    // Local authentication: canAuthenticate before and after init, authenticate.
    private void localAuthentication() throws Exception {
        biometricSensor(true);
        CynefenSDKLocalAuthentication localAuthentication = CynefenSDKLocalAuthentication.getInstance();
        localAuthentication.canAuthenticate(canAuthenticateListener("before init"));
        localAuthentication.init(activity, "Unlock the door", "Two factors", "Not now", "Confirm it is you");
        localAuthentication.canAuthenticate(canAuthenticateListener("after init"));

        localAuthentication.authenticate(new CancellationSignal(), authenticationListener("answered"));
        showPrompt();
        answerPrompt(true);
        localAuthentication.authenticate(new CancellationSignal(), authenticationListener("cancelled"));
        showPrompt();
        answerPrompt(false);
    }

    private static IOnCanAuthenticateListener canAuthenticateListener(String when) {
        return new IOnCanAuthenticateListener() {
            @Override
            public void onSuccess() {
                print("canAuthenticate " + when + ": yes");
            }

            @Override
            public void onFailed(CynefenError error) {
                print("canAuthenticate " + when + ": failed " + error.getCode() + " " + error.getMessage());
            }
        };
    }

    private static IOnAuthenticationListener authenticationListener(String prompt) {
        return new IOnAuthenticationListener() {
            @Override
            public void onSuccess() {
                print("authenticate, prompt " + prompt + ": success");
            }

            @Override
            public void onFailed(CynefenError error) {
                print("authenticate, prompt " + prompt + ": failed " + error.getCode() + " " + error.getMessage());
            }
        };
    }

    // Host: the device's biometric sensor, ready (a finger enrolled) or missing.
    private void biometricSensor(boolean ready) {
        ShadowBiometricManager sensor = Shadow.extract(application.getSystemService(BiometricManager.class));
        sensor.setCanAuthenticate(ready);
    }

    // Host: the system starts the activity that authenticate asked for on the init activity.
    private void showPrompt() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(BiometricsActivity.class, intent).setup();
    }

    // Host: the user on the prompt shown, with a recognised finger or the user's cancel.
    private static void answerPrompt(boolean success) {
        if (success) {
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        } else {
            ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Authentication cancelled by the user.");
        }
        // The prompt answers on the main thread.
        ShadowLooper.idleMainLooper();
    }

    // Unlocking: nearest BLE door, by pass and access point id, two-factor door, failures.
    private void access() throws Exception {
    }

    // Ellevex: register ephemeral keys and load their certificates.
    private void ellevexCertificates() throws Exception {
    }

    // Ellevex: the JWT header and site value types.
    private void ellevexValueTypes() throws Exception {
    }

    private static void print(String line) {
        System.out.println("[example] " + line);
    }
}
