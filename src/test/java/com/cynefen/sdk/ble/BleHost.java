package com.cynefen.sdk.ble;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.location.LocationManager;

import com.cynefen.sdk.interfaces.IOnUnlockAccessPointListener;
import com.cynefen.sdk.model.CynefenError;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: the phone's part in a BLE unlock (Bluetooth, location permission, location), and
 * the outcome of one unlock.
 */
public final class BleHost {

    private BleHost() {
    }

    /**
     * Bluetooth on, fine location granted and location on.
     */
    public static void ready(Application application) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(application.getSystemService(LocationManager.class)).setLocationEnabled(true);
    }

    /**
     * Records the first result: 0 for success, else the error's code.
     */
    public static final class Outcome implements IOnUnlockAccessPointListener {
        private final CountDownLatch done = new CountDownLatch(1);
        private volatile int code;

        @Override
        public void onSuccess() {
            done.countDown();
        }

        @Override
        public void onFailed(CynefenError error) {
            if (done.getCount() > 0) {
                code = error.getCode();
            }
            done.countDown();
        }

        public int await() throws InterruptedException {
            assertTrue("no unlock result", done.await(10, TimeUnit.SECONDS));
            return code;
        }
    }
}
