/*
 * Robolectric tests of unlocking access points through CynefenSDKAccess: a selected access point
 * over BLE or, when it has no reader, over the server; unlocking by pass and access-point ids
 * among the passes kept by redeem; the nearest BLE door among given or kept passes; and the
 * biometric prompt that two-factor doors wait on. Each test starts a server through OnairFixture,
 * builds a host activity and initialises local authentication with its prompt texts. BleHost puts
 * DoorReader objects in range, each counting its openings, and Outcome waits for each result.
 */
package com.cynefen.sdk.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import com.cynefen.sdk.CynefenErrorCodes;
import com.cynefen.sdk.Outcome;
import com.cynefen.sdk.TestSdk;
import com.cynefen.sdk.ble.BleHost;
import com.cynefen.sdk.localauthentication.CynefenLocalAuthenticationErrorCodes;
import com.cynefen.sdk.localauthentication.CynefenSDKLocalAuthentication;
import com.cynefen.sdk.localauthentication.ui.activity.BiometricsActivity;
import com.cynefen.sdk.onair.OnairFixture;
import com.cynefen.sdk.onair.model.CynefenOnairPass;
import com.cynefen.sdk.onair.model.CynefenOnairPassCredentials;
import com.cynefen.sdk.onair.model.CynefenSelectedAccessPoint;
import com.cynefen.sdk.onair.model.CynefenTokens;
import com.cynefen.stubs.ble.DoorReader;
import com.cynefen.stubs.onair.OnairServerStub;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

/**
 * CynefenSDKAccess: BLE or the server per access point, the kept passes, and the prompt first
 * where two factors are on; against the ONAIR server and door reader stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class CynefenSDKAccessTest {
    /**
     * Reader UIDs that only need to match between a DoorReader and the readerUid of the pass JSON
     * or the selected access point.
     */
    private static final String FRONT_DOOR = "5f0c6a2e-1d4b-4c7a-9e3f-000000000001";
    private static final String BACK_DOOR = "5f0c6a2e-1d4b-4c7a-9e3f-000000000002";

    /**
     * Supplies the readers in range and the cancellation signal and Outcome that the BLE unlocks
     * are given.
     */
    @Rule
    public final BleHost host = new BleHost();

    private OnairServerStub server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Started before each test and closed in tearDown, so no server outlives its test.
        server = OnairFixture.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Local authentication runs against this activity, since answerPrompt looks for the prompt
        // activity among the activities it started.
        CynefenSDKLocalAuthentication.getInstance().init(activity, "Unlock", "Two factors", "Not now", "Confirm");
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Passes as the server sends them, with the credentials redeem attaches.
     */
    private static List<CynefenOnairPass> passes(String json) {
        // Gson fills the passes by field name and accepts the single-quoted, unquoted-key JSON the
        // tests write.
        List<CynefenOnairPass> passes = new Gson().fromJson(json, new TypeToken<List<CynefenOnairPass>>() { }.getType());
        // The JSON carries no credentials, so each pass gets user-1 with access and refresh
        // tokens, because selected and the unlocks read the credentials from the pass.
        passes.forEach(pass -> pass.setCynefenOnairPassCredentials(new CynefenOnairPassCredentials("user-1", new CynefenTokens("access", "refresh"))));
        return passes;
    }

    /** The host shows the prompt that authenticate asked for, and the user answers it. */
    private void answerPrompt(boolean success) {
        // The prompt runs in BiometricsActivity, built from the intent that authenticate last
        // started from the host activity.
        Robolectric.buildActivity(BiometricsActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        if (success) {
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        } else {
            // A user-cancel error, which the two-factor test expects to surface as the local
            // authentication failure code.
            ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled");
        }
        // Delivers the prompt's result to the SDK before the caller awaits it.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Builds the access point to unlock with credential cred-a and pass id pass-a, taking the
     * credentials from the given pass; a null readerUid leaves the unlock to the server.
     */
    private static CynefenSelectedAccessPoint selected(String id, String readerUid, boolean twoFactor, CynefenOnairPass pass) {
        return new CynefenSelectedAccessPoint(id, readerUid, "cred-a", 30, "pass-a", twoFactor,
                pass.getCynefenOnairPassCredentials());
    }

    @Test
    public void unlocksASelectedAccessPointOverBle() throws Exception {
        DoorReader front = new DoorReader("BRVO", FRONT_DOOR, -60, "cred-a");
        // Only readers put in range can be found by the BLE unlock.
        host.inRange(front);

        CynefenSDKAccess.getInstance().unlockAccessPoint(selected("ap-1", FRONT_DOOR, false, OnairFixture.redeemA()),
                host.signal, host.outcome);

        // Code 0 is success, and the reader counts exactly one opening.
        assertEquals(0, host.outcome.await().code());
        assertEquals(1, front.timesOpened());
    }

    @Test
    public void anAccessPointWithoutReaderIsUnlockedOverTheServer() throws Exception {
        Outcome<Void> selected = new Outcome<>();
        // With no reader UID the unlock goes to the server, so no cancellation signal is passed.
        CynefenSDKAccess.getInstance().unlockAccessPoint(selected("door-a1", null, false, OnairFixture.redeemA()), null, selected);
        assertTrue(selected.await().succeeded());

        Outcome<Void> byIds = new Outcome<>();
        // The same door by pass and access-point ids, which works because redeemA above has kept
        // pass-a.
        CynefenSDKAccess.getInstance().unlockAccessPoint("pass-a", "door-a1", null, byIds);
        assertTrue(byIds.await().succeeded());
    }

    @Test
    public void aTwoFactorDoorOpensOnlyAfterThePromptIsAnswered() throws Exception {
        CynefenSelectedAccessPoint door = selected("door-a1", null, true, OnairFixture.redeemA());

        Outcome<Void> answered = new Outcome<>();
        // Two-factor is on, so the unlock waits for the prompt: a successful answer lets it
        // through, and a cancel ends with the local authentication failure code.
        CynefenSDKAccess.getInstance().unlockAccessPoint(door, new CancellationSignal(), answered);
        answerPrompt(true);
        assertTrue(answered.await().succeeded());

        Outcome<Void> cancelled = new Outcome<>();
        CynefenSDKAccess.getInstance().unlockAccessPoint(door, new CancellationSignal(), cancelled);
        answerPrompt(false);
        assertEquals(CynefenLocalAuthenticationErrorCodes.SDK_LOCAL_AUTHENTICATION_FAILURE, cancelled.await().code());

        // Neither biometrics nor a screen lock: the door is refused before any prompt.
        ShadowBiometricManager sensor = Shadow.extract(activity.getSystemService(BiometricManager.class));
        sensor.setCanAuthenticate(false);
        Outcome<Void> unsecured = new Outcome<>();
        CynefenSDKAccess.getInstance().unlockAccessPoint(door, null, unsecured);
        assertEquals(CynefenLocalAuthenticationErrorCodes.SDK_LOCAL_HW_NOT_PRESENT, unsecured.await().code());
        // The refusal happened before any prompt activity was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unlocksTheKeptPassesDoorsOverBleWithThePromptFirstForTwoFactors() throws Exception {
        // a2 is nearer than a3 by signal strength, -60 against -70.
        DoorReader a2 = new DoorReader("BRVO", OnairFixture.READER_A2, -60, "cred-a");
        DoorReader a3 = new DoorReader("BRVO", OnairFixture.READER_A3, -70, "cred-a");
        host.inRange(a2, a3);
        // Keeping pass-a lets the id and nearest unlocks below find its doors.
        OnairFixture.redeemA();

        Outcome<Void> byIds = new Outcome<>();
        CynefenSDKAccess.getInstance().unlockAccessPoint("pass-a", "door-a2", new CancellationSignal(), byIds);
        assertEquals(0, byIds.await().code());
        // door-a2 opened without a prompt, since nothing was started from the host activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        Outcome<Void> twoFactor = new Outcome<>();
        // door-a3 opens only after the prompt is answered.
        CynefenSDKAccess.getInstance().unlockAccessPoint("pass-a", "door-a3", new CancellationSignal(), twoFactor);
        answerPrompt(true);
        assertEquals(0, twoFactor.await().code());

        // The kept pass has a two-factor BLE door, so the nearest door also waits for the prompt.
        Outcome<Void> nearest = new Outcome<>();
        CynefenSDKAccess.getInstance().unlockNearestBLEAccessPoint(new CancellationSignal(), nearest);
        answerPrompt(true);
        assertEquals(0, nearest.await().code());
        // a2 opened twice, once by id and once as the nearest door at -60, while a3 opened once,
        // by id.
        assertEquals(Arrays.asList(2, 1), Arrays.asList(a2.timesOpened(), a3.timesOpened()));
    }

    /** pass-1 gives no time frame, so its credential carries the default. */
    @Test
    public void unlocksTheNearestBleDoorOfTheGivenPasses() throws Exception {
        DoorReader front = new DoorReader("BRVO", FRONT_DOOR, -58, "cred-1");
        DoorReader back = new DoorReader("BRVO", BACK_DOOR, -72, "cred-2");
        // back is put in range first, so the choice is made by signal, not by order: front at -58
        // beats back at -72.
        host.inRange(back, front);
        // ap-2 has no bluetooth reader and so is never a BLE candidate.
        List<CynefenOnairPass> passes = passes("[{pass: 'pass-1', bleCredential: 'cred-1', sites: [{accessPoints: ["
                + "{id: 'ap-1', bluetoothReader: {readerUid: '" + FRONT_DOOR + "'}, twoFactorEnabled: false},"
                + "{id: 'ap-2', twoFactorEnabled: false}]}]},"
                + "{pass: 'pass-2', bleCredential: 'cred-2', sites: [{accessPoints: ["
                + "{id: 'ap-3', bluetoothReader: {readerUid: '" + BACK_DOOR + "'}, twoFactorEnabled: false}]}]}]");

        CynefenSDKAccess.getInstance().unlockNearestBLEAccessPoint(passes, host.signal, host.outcome);

        assertEquals(0, host.outcome.await().code());
        // Only front opened: one unlock opens a single door.
        assertEquals(Arrays.asList(1, 0), Arrays.asList(front.timesOpened(), back.timesOpened()));
    }

    @Test
    public void noBleAccessPointInTheGivenOrKeptPasses() throws Exception {
        // The only door of the given pass has no reader, so the search fails with no BLE access
        // point in the given pass.
        List<CynefenOnairPass> passes = passes("[{pass: 'pass-1', bleCredential: 'cred-1', sites: [{accessPoints: [{id: 'ap-2', twoFactorEnabled: false}]}]}]");
        CynefenSDKAccess.getInstance().unlockNearestBLEAccessPoint(passes, host.signal, host.outcome);
        assertEquals(CynefenErrorCodes.SDK_BLE_ACCESS_POINT_NOT_FOUND_IN_GIVEN_PASS, host.outcome.await().code());

        Outcome<Void> nothingKept = new Outcome<>();
        // Null passes mean the kept ones; with nothing kept yet the error is no passes in local
        // storage.
        CynefenSDKAccess.getInstance().unlockNearestBLEAccessPoint(null, nothingKept);
        assertEquals(CynefenErrorCodes.SDK_NO_PASSES_FOUND_IN_LOCAL_STORAGE, nothingKept.await().code());

        // Pass B is kept but has no BLE door, so the same error as for the given passes comes
        // back.
        OnairFixture.redeemB();
        Outcome<Void> noBleDoor = new Outcome<>();
        CynefenSDKAccess.getInstance().unlockNearestBLEAccessPoint(null, noBleDoor);
        assertEquals(CynefenErrorCodes.SDK_BLE_ACCESS_POINT_NOT_FOUND_IN_GIVEN_PASS, noBleDoor.await().code());
    }

    @Test
    public void unlockByIdsNeedsTheAccessPointAmongTheKeptPasses() throws Exception {
        Outcome<Void> nothingKept = new Outcome<>();
        // Before any redeem, no pass is kept.
        CynefenSDKAccess.getInstance().unlockAccessPoint("pass-a", "door-a1", null, nothingKept);
        assertEquals(CynefenErrorCodes.SDK_NO_PASSES_FOUND_IN_LOCAL_STORAGE, nothingKept.await().code());

        OnairFixture.redeemA();
        OnairFixture.redeemB();
        Outcome<Void> otherPass = new Outcome<>();
        // door-b1 belongs to pass-b, so asking for it under pass-a finds nothing even though both
        // passes are kept.
        CynefenSDKAccess.getInstance().unlockAccessPoint("pass-a", "door-b1", null, otherPass);
        assertEquals(CynefenErrorCodes.SDK_ACCESS_POINT_NOT_FOUND_IN_LOCAL_STORAGE, otherPass.await().code());

        // A fresh init with SDK storage turned off makes id-based unlocks refuse with the
        // not-configured-for-local-storage code.
        TestSdk.init(false);
        Outcome<Void> storageOff = new Outcome<>();
        CynefenSDKAccess.getInstance().unlockAccessPoint("pass-a", "door-a1", null, storageOff);
        assertEquals(CynefenErrorCodes.SDK_NOT_CONFIGURED_FOR_LOCAL_STORAGE, storageOff.await().code());
    }
}
