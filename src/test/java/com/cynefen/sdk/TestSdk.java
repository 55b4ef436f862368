/*
 * Test helper that clears the SDK's static singletons by reflection and can run a fresh init.
 * reset nulls the static field named instance in the SDK and in its three feature classes, and the
 * SDK's static sContext. init resets first and then initialises with a fixed client id and secret
 * and the given storage choice.
 */
package com.cynefen.sdk;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.cynefen.sdk.access.CynefenSDKAccess;
import com.cynefen.sdk.localauthentication.CynefenSDKLocalAuthentication;
import com.cynefen.sdk.model.CynefenConfiguration;
import com.cynefen.sdk.onair.repository.CynefenSDKOnair;

import java.lang.reflect.Field;

/**
 * Test helper: the SDK's singletons live as long as Robolectric's sandbox, so each test starts
 * from none of them.
 */
public final class TestSdk {

    private TestSdk() {
    }

    public static void reset() {
        try {
            // Each listed class must declare a static field named exactly instance, or
            // getDeclaredField throws and reset fails with an IllegalStateException.
            for (Class<?> type : new Class<?>[]{CynefenSDK.class, CynefenSDKAccess.class,
                    CynefenSDKOnair.class, CynefenSDKLocalAuthentication.class}) {
                set(type, "instance", null);
            }
            set(CynefenSDK.class, "sContext", null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Context init(boolean useSDKStorage) throws CynefenSDKInitializationException {
        reset();
        Context context = RuntimeEnvironment.getApplication();
        CynefenSDK.getInstance().init(context, new CynefenConfiguration("client", "secret", useSDKStorage));
        return context;
    }

    private static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        // setAccessible allows private fields to be written, and the null receiver passed to set
        // addresses the static field.
        field.setAccessible(true);
        field.set(null, value);
    }
}
