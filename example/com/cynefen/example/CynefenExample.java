package com.cynefen.example;

import android.app.Activity;
import android.app.Application;

import com.cynefen.sdk.CynefenSDK;
import com.cynefen.sdk.CynefenSDKInitializationException;
import com.cynefen.sdk.model.CynefenConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
