/*
 * Robolectric tests of the SDK's init: that it keeps the application context and the configuration
 * it is given, the order in which it checks its input and the messages it fails with, and that the
 * access, onair and local-authentication singletons throw until init has run and then answer one
 * shared instance. Every test begins from cleared singletons through TestSdk.reset.
 */
package com.cynefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.cynefen.sdk.access.CynefenSDKAccess;
import com.cynefen.sdk.localauthentication.CynefenSDKLocalAuthentication;
import com.cynefen.sdk.model.CynefenConfiguration;
import com.cynefen.sdk.onair.repository.CynefenSDKOnair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CynefenSDKTest {

    private Context context;

    @Before
    public void setUp() {
        // The singletons outlive a single test in the sandbox, so without this reset an earlier
        // test's init would decide whether the refusal checks below pass.
        TestSdk.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void initKeepsTheApplicationContextAndConfiguration() throws Exception {
        CynefenConfiguration configuration = new CynefenConfiguration("id", "secret", true);
        CynefenSDK.getInstance().init(context, configuration);

        // Compared with getApplicationContext of the given context, so the check holds whether
        // init keeps the context itself or its application context.
        assertSame(context.getApplicationContext(), CynefenSDK.getInstance().getContext());
        assertSame(configuration, CynefenSDK.getInstance().getCynefenConfiguration());
        assertEquals("v1.3.0", CynefenSDK.getInstance().getVersion());
        // The preferences are set up: the RSSI floor reads its default until one is stored.
        assertEquals(-85, CynefenSharedPreferences.getInt(Constants.KEY_MINIMUM_ALLOWED_RSSI, -85));
    }

    @Test
    public void initChecksItsInputInOrder() {
        // Each call fails on the first input that is missing: a null context is reported before
        // the null configuration, and a null or empty clientId before the empty secret.
        assertInitFails(null, null, "Missing application context");
        assertInitFails(context, null, "SDK not configured");
        assertInitFails(context, new CynefenConfiguration(null, null, true), "Missing Cynefen clientId");
        assertInitFails(context, new CynefenConfiguration("", "secret", true), "Missing Cynefen clientId");
        assertInitFails(context, new CynefenConfiguration("id", "", true), "Missing Cynefen clientSecret");
        // A failed init leaves no context behind.
        assertNull(CynefenSDK.getInstance().getContext());
    }

    @Test
    public void singletonsRefuseUntilInit() throws Exception {
        assertThrows(CynefenSDKInitializationException.class, CynefenSDKAccess::getInstance);
        assertThrows(CynefenSDKInitializationException.class, CynefenSDKOnair::getInstance);
        assertThrows(CynefenSDKInitializationException.class, CynefenSDKLocalAuthentication::getInstance);

        CynefenSDK.getInstance().init(context, new CynefenConfiguration("id", "secret", false));
        // After init, every getInstance call answers the same object.
        assertSame(CynefenSDKAccess.getInstance(), CynefenSDKAccess.getInstance());
        assertSame(CynefenSDKOnair.getInstance(), CynefenSDKOnair.getInstance());
        assertSame(CynefenSDKLocalAuthentication.getInstance(), CynefenSDKLocalAuthentication.getInstance());
    }

    /**
     * Checks both the exception type and the whole message, which is the fixed prefix followed by
     * the reason.
     */
    private static void assertInitFails(Context context, CynefenConfiguration configuration, String reason) {
        CynefenSDKInitializationException e = assertThrows(CynefenSDKInitializationException.class,
                () -> CynefenSDK.getInstance().init(context, configuration));
        assertEquals("CynefenSDK init failed. " + reason, e.getMessage());
    }
}
