package com.cynefen.sdk.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import com.cynefen.sdk.CynefenErrorCodes;
import com.cynefen.sdk.Outcome;
import com.cynefen.sdk.TestSdk;
import com.cynefen.sdk.localauthentication.CynefenLocalAuthenticationErrorCodes;
import com.cynefen.sdk.localauthentication.CynefenSDKLocalAuthentication;
import com.cynefen.sdk.localauthentication.ui.activity.BiometricsActivity;
import com.cynefen.sdk.onair.OnairFixture;
import com.cynefen.sdk.onair.model.CynefenOnairPass;
import com.cynefen.sdk.onair.model.CynefenSelectedAccessPoint;
import com.cynefen.stubs.onair.OnairServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

/**
 * Unlocking through the passes the SDK keeps, and the server path of an access point.
 */
@RunWith(RobolectricTestRunner.class)
public class CynefenSDKAccessKeptPassesTest {

    private OnairServerStub server;

    @Before
    public void setUp() throws Exception {
        server = OnairFixture.start();
        TestSdk.init(true);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void anAccessPointWithoutReaderIsUnlockedOverTheServer() throws Exception {
        CynefenOnairPass pass = OnairFixture.redeemA();

        CynefenSelectedAccessPoint door = new CynefenSelectedAccessPoint("door-a1", null, "cred-a", 30,
                "pass-a", false, pass.getCynefenOnairPassCredentials());
        Outcome<Void> selected = new Outcome<>();
        CynefenSDKAccess.getInstance().unlockAccessPoint(door, null, selected);
        assertTrue(selected.await().succeeded());

        Outcome<Void> byIds = new Outcome<>();
        CynefenSDKAccess.getInstance().unlockAccessPoint("pass-a", "door-a1", null, byIds);
        assertTrue(byIds.await().succeeded());
    }

    @Test
    public void aTwoFactorDoorOpensOnlyAfterThePromptIsAnswered() throws Exception {
        CynefenOnairPass pass = OnairFixture.redeemA();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CynefenSDKLocalAuthentication.getInstance().init(activity, "Unlock", "Two factors", "Not now", "Confirm");
        CynefenSelectedAccessPoint door = new CynefenSelectedAccessPoint("door-a1", null, "cred-a", 30,
                "pass-a", true, pass.getCynefenOnairPassCredentials());

        Outcome<Void> answered = new Outcome<>();
        CynefenSDKAccess.getInstance().unlockAccessPoint(door, new CancellationSignal(), answered);
        showPrompt(activity);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertTrue(answered.await().succeeded());

        Outcome<Void> cancelled = new Outcome<>();
        CynefenSDKAccess.getInstance().unlockAccessPoint(door, new CancellationSignal(), cancelled);
        showPrompt(activity);
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled");
        assertEquals(CynefenLocalAuthenticationErrorCodes.SDK_LOCAL_AUTHENTICATION_FAILURE, cancelled.await().error().getCode());

        // Neither biometrics nor a screen lock: the door is refused before any prompt.
        ShadowBiometricManager sensor = Shadow.extract(activity.getSystemService(BiometricManager.class));
        sensor.setCanAuthenticate(false);
        Outcome<Void> unsecured = new Outcome<>();
        CynefenSDKAccess.getInstance().unlockAccessPoint(door, null, unsecured);
        assertEquals(CynefenLocalAuthenticationErrorCodes.SDK_LOCAL_HW_NOT_PRESENT, unsecured.await().error().getCode());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static void showPrompt(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(BiometricsActivity.class, intent).setup();
    }

    @Test
    public void unlockByIdsNeedsTheAccessPointAmongTheKeptPasses() throws Exception {
        Outcome<Void> nothingKept = new Outcome<>();
        CynefenSDKAccess.getInstance().unlockAccessPoint("pass-a", "door-a1", null, nothingKept);
        assertEquals(CynefenErrorCodes.SDK_NO_PASSES_FOUND_IN_LOCAL_STORAGE, nothingKept.await().error().getCode());

        OnairFixture.redeemA();
        OnairFixture.redeemB();
        Outcome<Void> otherPass = new Outcome<>();
        CynefenSDKAccess.getInstance().unlockAccessPoint("pass-a", "door-b1", null, otherPass);
        assertEquals(CynefenErrorCodes.SDK_ACCESS_POINT_NOT_FOUND_IN_LOCAL_STORAGE, otherPass.await().error().getCode());
    }

    @Test
    public void unlockByIdsPassesOnTheStorageRefusal() throws Exception {
        TestSdk.init(false);
        Outcome<Void> outcome = new Outcome<>();
        CynefenSDKAccess.getInstance().unlockAccessPoint("pass-a", "door-a1", null, outcome);
        assertEquals(CynefenErrorCodes.SDK_NOT_CONFIGURED_FOR_LOCAL_STORAGE, outcome.await().error().getCode());
    }

    @Test
    public void nearestDoorOfTheKeptPassesNeedsKeptPassesWithABleDoor() throws Exception {
        Outcome<Void> nothingKept = new Outcome<>();
        CynefenSDKAccess.getInstance().unlockNearestBLEAccessPoint(null, nothingKept);
        assertEquals(CynefenErrorCodes.SDK_NO_PASSES_FOUND_IN_LOCAL_STORAGE, nothingKept.await().error().getCode());

        OnairFixture.redeemB();
        Outcome<Void> noBleDoor = new Outcome<>();
        CynefenSDKAccess.getInstance().unlockNearestBLEAccessPoint(null, noBleDoor);
        assertEquals(CynefenErrorCodes.SDK_BLE_ACCESS_POINT_NOT_FOUND_IN_GIVEN_PASS, noBleDoor.await().error().getCode());
    }
}
