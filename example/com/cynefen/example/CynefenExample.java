package com.cynefen.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.location.LocationManager;
import android.os.CancellationSignal;

import com.cynefen.sdk.CynefenSDK;
import com.cynefen.sdk.CynefenSDKInitializationException;
import com.cynefen.sdk.access.CynefenSDKAccess;
import com.cynefen.sdk.interfaces.IOnUnlockAccessPointListener;
import com.cynefen.sdk.model.CynefenConfiguration;
import com.cynefen.sdk.model.CynefenError;
import com.cynefen.sdk.onair.model.CynefenOnairPass;
import com.cynefen.sdk.onair.model.CynefenOnairPassCredentials;
import com.cynefen.sdk.onair.model.CynefenTokens;
import com.cynefen.stubs.ble.DoorReader;
import com.cynefen.stubs.ble.DoorReaders;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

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
        DoorReader frontDoor = new DoorReader("BRVO", "5f0c6a2e-1d4b-4c7a-9e3f-00000000f001", -58, "ble-credential-1");
        DoorReader backDoor = new DoorReader("BRVO", "5f0c6a2e-1d4b-4c7a-9e3f-00000000b002", -75, "ble-credential-2");
        List<CynefenOnairPass> passes = passesAsServed("[{pass: 'pass-1', bleCredential: 'ble-credential-1', bleAuthTimeFrame: 30, sites: [{accessPoints: ["
                + "{id: 'front-door', bluetoothReader: {readerUid: '" + frontDoor.getUuid() + "'}, twoFactorEnabled: false},"
                + "{id: 'lobby', twoFactorEnabled: false}]}]},"
                + "{pass: 'pass-2', bleCredential: 'ble-credential-2', bleAuthTimeFrame: 30, sites: [{accessPoints: ["
                + "{id: 'back-door', bluetoothReader: {readerUid: '" + backDoor.getUuid() + "'}, twoFactorEnabled: false}]}]}]");
        CynefenSDKAccess access = CynefenSDKAccess.getInstance();

        try (DoorReaders readers = startDoorReaders(frontDoor, backDoor)) {
            grantLocationPermission(true);
            print("nearest BLE door of the given passes (front door at -58 dBm, back door at -75 dBm): "
                    + unlockResult(listener -> access.unlockNearestBLEAccessPoint(passes, new CancellationSignal(), listener), () -> { })
                    + "; front door opened " + frontDoor.timesOpened() + "x, back door " + backDoor.timesOpened() + "x");

            setBluetooth(false);
            print("nearest BLE door with Bluetooth off: "
                    + unlockResult(listener -> access.unlockNearestBLEAccessPoint(passes, new CancellationSignal(), listener), () -> { }));
            setBluetooth(true);

            grantLocationPermission(false);
            print("nearest BLE door without location permission: "
                    + unlockResult(listener -> access.unlockNearestBLEAccessPoint(passes, new CancellationSignal(), listener), () -> { }));
            grantLocationPermission(true);

            CancellationSignal signal = new CancellationSignal();
            print("nearest BLE door, cancelled by the user: "
                    + unlockResult(listener -> access.unlockNearestBLEAccessPoint(passes, signal, listener), signal::cancel));
        }
    }

    // Host: the phone's Bluetooth and location on, and the given door readers in range.
    private DoorReaders startDoorReaders(DoorReader... readers) {
        setBluetooth(true);
        shadowOf(application.getSystemService(LocationManager.class)).setLocationEnabled(true);
        return DoorReaders.start(readers);
    }

    // Host: the user grants (or takes back) fine location, which BLE scanning needs.
    private void grantLocationPermission(boolean granted) {
        if (granted) {
            shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            shadowOf(application).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    // Host: the user turns Bluetooth on or off.
    private static void setBluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    // Passes as the server sends them, with the credentials a redeem attaches.
    private static List<CynefenOnairPass> passesAsServed(String json) {
        List<CynefenOnairPass> passes = new Gson().fromJson(json, new TypeToken<List<CynefenOnairPass>>() { }.getType());
        passes.forEach(pass -> pass.setCynefenOnairPassCredentials(new CynefenOnairPassCredentials("example-user", new CynefenTokens("access-token", "refresh-token"))));
        return passes;
    }

    // Runs one unlock, then 'meanwhile' (e.g. a cancel), and waits for its result.
    private static String unlockResult(Consumer<IOnUnlockAccessPointListener> unlock, Runnable meanwhile) throws Exception {
        CompletableFuture<String> result = new CompletableFuture<>();
        unlock.accept(new IOnUnlockAccessPointListener() {
            @Override
            public void onSuccess() {
                result.complete("unlocked");
            }

            @Override
            public void onFailed(CynefenError error) {
                result.complete("failed, " + error.getMessage() + " (" + error.getCode() + ")");
            }
        });
        meanwhile.run();
        return result.get(10, TimeUnit.SECONDS);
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
