package com.cynefen.example;

import android.app.Activity;
import android.app.Application;

import com.cynefen.sdk.CynefenSDK;
import com.cynefen.sdk.CynefenSDKInitializationException;
import com.cynefen.sdk.Outcome;
import com.cynefen.sdk.model.CynefenConfiguration;
import com.cynefen.sdk.onair.model.CynefenOnairPass;
import com.cynefen.sdk.onair.model.CynefenTokens;
import com.cynefen.sdk.onair.repository.CynefenSDKOnair;
import com.cynefen.stubs.onair.OnairServerStub;

import java.util.LinkedHashMap;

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
    private OnairServerStub onairServer;

    @Test
    public void run() throws Exception {
        application = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();

        startOnairServer();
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
        CynefenSDKOnair onair = CynefenSDKOnair.getInstance();
        Outcome<CynefenOnairPass> lobby = new Outcome<>();
        onair.redeemPass("alice@example.com", "LOBBY-2024", lobby);
        print("redeemed " + lobby.await().value().getPassId() + " for user "
                + lobby.value().getCynefenOnairPassCredentials().getUserId());
        Outcome<CynefenOnairPass> garage = new Outcome<>();
        onair.redeemPass("bob@example.com", "GARAGE-77", garage);
        print("redeemed " + garage.await().value().getPassId());

        Outcome<LinkedHashMap<String, CynefenOnairPass>> kept = new Outcome<>();
        onair.retrieveSDKLocallyStoredPasses(kept);
        print("kept passes: " + kept.await().value().keySet());

        CynefenTokens garageTokens = garage.value().getCynefenOnairPassCredentials().getTokens();
        Outcome<CynefenOnairPass> refreshed = new Outcome<>();
        onair.refreshPass(garageTokens, refreshed);
        print("refreshed " + refreshed.await().value().getPassId());

        // The host lets one access token run out, so the refresh goes through the refresh token.
        onairServer.setAccessTokenSeconds(1);
        Outcome<CynefenOnairPass> shortLived = new Outcome<>();
        onair.redeemPass("alice@example.com", "LOBBY-2024", shortLived);
        onairServer.setAccessTokenSeconds(3600);
        Thread.sleep(2100);
        Outcome<CynefenOnairPass> afterExpiry = new Outcome<>();
        onair.refreshPass(shortLived.await().value().getCynefenOnairPassCredentials().getTokens(), afterExpiry);
        print("refreshed " + afterExpiry.await().value().getPassId() + " after its access token expired");

        Outcome<Void> unlock = new Outcome<>();
        onair.unlockAccessPoint("pass-garage", "garage-door", unlock);
        print("unlock garage-door over the server: " + describe(unlock.await()));
        Outcome<Void> refused = new Outcome<>();
        onair.unlockAccessPoint("pass-garage", "front-door", refused);
        print("unlock front-door with pass-garage: " + describe(refused.await()));

        Outcome<CynefenOnairPass> wrongCode = new Outcome<>();
        onair.redeemPass("alice@example.com", "NOT-THE-CODE", wrongCode);
        print("redeem with a wrong pass code: " + describe(wrongCode.await()));
    }

    /** The host's part: the ONAIR server stand-in with the passes this example redeems. */
    private void startOnairServer() throws Exception {
        onairServer = new OnairServerStub("example-client", "example-secret")
                .addPass("alice@example.com", "LOBBY-2024", "{\"pass\":\"pass-lobby\",\"bleCredential\":\"lobby-key\","
                        + "\"bleAuthTimeFrame\":60,\"accountName\":\"Example HQ\",\"sites\":[{\"accessPoints\":["
                        + "{\"id\":\"front-door\"},"
                        + "{\"id\":\"lobby-ble\",\"bluetoothReader\":{\"readerUid\":\"READER-LOBBY\"}},"
                        + "{\"id\":\"lab-ble\",\"bluetoothReader\":{\"readerUid\":\"READER-LAB\"},\"twoFactorEnabled\":true}]}]}")
                .addPass("bob@example.com", "GARAGE-77", "{\"pass\":\"pass-garage\",\"bleCredential\":\"garage-key\","
                        + "\"sites\":[{\"accessPoints\":["
                        + "{\"id\":\"garage-door\"},"
                        + "{\"id\":\"garage-ble\",\"bluetoothReader\":{\"readerUid\":\"READER-GARAGE\"}}]}]}");
        onairServer.pointSdkHere();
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

    private static String describe(Outcome<?> outcome) {
        return outcome.succeeded() ? "success" : "failed " + outcome.error().getCode() + " " + outcome.error().getMessage();
    }

    private static void print(String line) {
        System.out.println("[example] " + line);
    }
}
