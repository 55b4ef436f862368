/*
 * Tests the CynefenSDKLocalAuthentication singleton: canAuthenticate's answer, and authenticate,
 * which starts BiometricsActivity through an Intent that showPrompt then launches as the system
 * would. The activity shows a platform BiometricPrompt whose result the Robolectric shadow
 * supplies. Idling the main looper passes that result to the local Outcome listener and finishes
 * the activity. Until init is called, every entry point answers
 * SDK_LOCAL_AUTHENTICATION_CONTEXT_NOT_SET. The error cases check that each platform error code
 * maps to an SDK code and that the platform's message is kept.
 */
package com.cynefen.sdk.localauthentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;
import android.os.Looper;

import com.cynefen.sdk.TestSdk;
import com.cynefen.sdk.localauthentication.interfaces.IOnAuthenticationListener;
import com.cynefen.sdk.localauthentication.interfaces.IOnCanAuthenticateListener;
import com.cynefen.sdk.localauthentication.ui.activity.BiometricsActivity;
import com.cynefen.sdk.model.CynefenError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class CynefenSDKLocalAuthenticationTest {

    private Context context;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // TestSdk.init(false) returns the context whose system services the tests reconfigure. The
        // plain Activity, set up to resumed, is the launcher whose started intents showPrompt
        // inspects.
        context = TestSdk.init(false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void canAuthenticateWithBiometricsElseTheScreenLock() throws Exception {
        // Biometrics are left as the shadow starts them, and canAuthenticate succeeds.
        CynefenSDKLocalAuthentication.getInstance().init(activity, "Door", "Sub", "Cancel", "Desc");
        assertNull(canAuthenticate());

        ((ShadowBiometricManager) Shadow.extract(context.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        // With biometrics off, a secure screen lock still lets canAuthenticate succeed, so the
        // screen lock serves as the fallback.
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        assertNull(canAuthenticate());

        shadowOf(context.getSystemService(KeyguardManager.class)).setIsDeviceSecure(false);
        // With neither biometrics nor a screen lock, canAuthenticate fails with
        // SDK_LOCAL_HW_NOT_PRESENT.
        assertEquals(CynefenLocalAuthenticationErrorCodes.SDK_LOCAL_HW_NOT_PRESENT, canAuthenticate().getCode());
    }

    @Test
    public void refusesBeforeInit() throws Exception {
        // No init precedes these calls, so both canAuthenticate and authenticate refuse with
        // SDK_LOCAL_AUTHENTICATION_CONTEXT_NOT_SET, and authenticate starts no activity.
        assertEquals(CynefenLocalAuthenticationErrorCodes.SDK_LOCAL_AUTHENTICATION_CONTEXT_NOT_SET, canAuthenticate().getCode());
        Outcome outcome = new Outcome();
        CynefenSDKLocalAuthentication.getInstance().authenticate(new CancellationSignal(), outcome);
        assertEquals(CynefenLocalAuthenticationErrorCodes.SDK_LOCAL_AUTHENTICATION_CONTEXT_NOT_SET, outcome.error.getCode());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void authenticateShowsThePromptAndReportsSuccess() throws Exception {
        CynefenSDKLocalAuthentication.getInstance().init(activity, "Door", "Sub", "Cancel", "Desc");
        Outcome outcome = new Outcome();
        BiometricsActivity prompter = showPrompt(new CancellationSignal(), outcome);

        // The prompt takes init's second, third and fifth arguments as title, subtitle and
        // description; the fourth, "Cancel", appears nowhere because no negative button is set.
        BiometricPrompt prompt = ShadowBiometricPrompt.getCurrentPrompt();
        assertEquals("Door", prompt.getTitle());
        assertEquals("Sub", prompt.getSubtitle());
        assertEquals("Desc", prompt.getDescription());
        // The screen lock is allowed, so the platform takes no negative button.
        assertEquals(BiometricManager.Authenticators.BIOMETRIC_WEAK | BiometricManager.Authenticators.DEVICE_CREDENTIAL,
                prompt.getAllowedAuthenticators());
        assertNull(prompt.getNegativeButtonText());
        // The activity stays open while the prompt waits for the user.
        assertFalse(prompter.isFinishing());

        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // The shadow's success reaches the listener only after the main looper runs; only then are
        // succeeded set and the activity finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(outcome.succeeded);
        assertTrue(prompter.isFinishing());
    }

    @Test
    public void userCancelAndErrorsAreFailures() throws Exception {
        CynefenSDKLocalAuthentication.getInstance().init(activity, "Door", null, "Cancel", null);
        // Each row pairs a platform error code with the SDK code expected for it: user cancel and
        // lockout both become SDK_LOCAL_AUTHENTICATION_FAILURE. init here passes null subtitle and
        // description, so the prompt is also built without them.
        int[][] cases = {
                {BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, CynefenLocalAuthenticationErrorCodes.SDK_LOCAL_AUTHENTICATION_FAILURE},
                {BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, CynefenLocalAuthenticationErrorCodes.SDK_LOCAL_AUTHENTICATION_FAILURE},
                {BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE, CynefenLocalAuthenticationErrorCodes.SDK_LOCAL_HARDWARE_UNAVAILABLE},
                {BiometricPrompt.BIOMETRIC_ERROR_TIMEOUT, CynefenLocalAuthenticationErrorCodes.SDK_LOCAL_TIMEOUT},
                {BiometricPrompt.BIOMETRIC_ERROR_HW_NOT_PRESENT, CynefenLocalAuthenticationErrorCodes.SDK_LOCAL_HW_NOT_PRESENT},
                {BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS, CynefenLocalAuthenticationErrorCodes.SDK_LOCAL_NONE_ENROLLED}};
        // The singleton is reused across rows, so each round needs a new Outcome and a new
        // activity, and each activity must finish before the next one starts.
        for (int[] error : cases) {
            Outcome outcome = new Outcome();
            BiometricsActivity prompter = showPrompt(new CancellationSignal(), outcome);
            ShadowBiometricPrompt.authenticateCurrentSessionWithError(error[0], "error " + error[0]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(error[1], outcome.error.getCode());
            // The message given with the platform error reaches the SDK error unchanged, e.g.
            // "error " followed by the code.
            assertEquals("error " + error[0], outcome.error.getMessage());
            assertTrue(prompter.isFinishing());
        }
    }

    @Test
    public void theSignalAndCancelAuthenticationCancelThePrompt() throws Exception {
        CynefenSDKLocalAuthentication.getInstance().init(activity, "Door", "Sub", "Cancel", "Desc");
        CancellationSignal signal = new CancellationSignal();
        Outcome bySignal = new Outcome();
        BiometricsActivity prompter = showPrompt(signal, bySignal);
        // Cancelling the signal must report a failure, finish the activity and leave the shadow
        // with no current prompt.
        signal.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CynefenLocalAuthenticationErrorCodes.SDK_LOCAL_AUTHENTICATION_FAILURE, bySignal.error.getCode());
        assertTrue(prompter.isFinishing());
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());

        Outcome byCall = new Outcome();
        showPrompt(new CancellationSignal(), byCall);
        // cancelAuthentication on the singleton ends the current prompt with the same failure,
        // without any signal being cancelled.
        CynefenSDKLocalAuthentication.getInstance().cancelAuthentication();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CynefenLocalAuthenticationErrorCodes.SDK_LOCAL_AUTHENTICATION_FAILURE, byCall.error.getCode());
    }

    @Test
    public void withoutTheScreenLockTheNegativeButtonIsTheUsersCancel() throws Exception {
        CynefenSDKLocalAuthentication.getInstance().init(activity, "Door", "Sub", "Not now", "Desc");
        // The activity's prompt parameters are set directly, in the order title, flag, button
        // text, description, subtitle. With false as the flag, the prompt built carries the
        // negative button "Not now".
        BiometricsActivity.setParamsValues("Door", false, "Not now", "Desc", "Sub");
        Outcome outcome = new Outcome();
        BiometricsActivity prompter = showPrompt(new CancellationSignal(), outcome);

        BiometricPrompt prompt = ShadowBiometricPrompt.getCurrentPrompt();
        assertEquals("Not now", prompt.getNegativeButtonText());
        // The platform keeps the button's listener to itself: the test taps it as the system would.
        Object button = ReflectionHelpers.getField(prompt, "mNegativeButtonInfo");
        Executor executor = ReflectionHelpers.getField(button, "executor");
        DialogInterface.OnClickListener click = ReflectionHelpers.getField(button, "listener");
        // The click is run on the button's own executor with BUTTON_NEGATIVE, which the SDK must
        // report as SDK_LOCAL_AUTHENTICATION_FAILURE.
        executor.execute(() -> click.onClick(null, DialogInterface.BUTTON_NEGATIVE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CynefenLocalAuthenticationErrorCodes.SDK_LOCAL_AUTHENTICATION_FAILURE, outcome.error.getCode());
        assertTrue(prompter.isFinishing());
    }

    private static CynefenError canAuthenticate() throws Exception {
        // One-element arrays let the anonymous listener write results out, since it may capture
        // only effectively final locals.
        CynefenError[] failure = new CynefenError[1];
        boolean[] succeeded = new boolean[1];
        CynefenSDKLocalAuthentication.getInstance().canAuthenticate(new IOnCanAuthenticateListener() {
            @Override
            public void onSuccess() {
                succeeded[0] = true;
            }

            @Override
            public void onFailed(CynefenError error) {
                failure[0] = error;
            }
        });
        // Exactly one of the two callbacks must have fired before canAuthenticate returned: the
        // XOR fails on none, on both, or on a later asynchronous answer.
        assertTrue(succeeded[0] != (failure[0] != null));
        return failure[0];
    }

    /**
     * Runs authenticate and starts the activity it asked for, as the system would.
     */
    private BiometricsActivity showPrompt(CancellationSignal signal, Outcome outcome) throws Exception {
        CynefenSDKLocalAuthentication.getInstance().authenticate(signal, outcome);
        // getNextStartedActivity removes the intent it returns, so each showPrompt consumes
        // exactly the one intent its authenticate started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BiometricsActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume; callers read
        // ShadowBiometricPrompt.getCurrentPrompt right afterwards, so the prompt must exist by
        // then.
        return Robolectric.buildActivity(BiometricsActivity.class, intent).setup().get();
    }

    /**
     * This local listener only records the last callback and never waits, unlike
     * com.cynefen.sdk.Outcome; tests therefore read it after idling the main looper.
     */
    private static class Outcome implements IOnAuthenticationListener {
        boolean succeeded;
        CynefenError error;

        @Override
        public void onSuccess() {
            succeeded = true;
        }

        @Override
        public void onFailed(CynefenError error) {
            this.error = error;
        }
    }
}
