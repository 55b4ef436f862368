package com.cynefen.sdk.ble;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.location.LocationManager;
import android.os.CancellationSignal;

import com.cynefen.sdk.Outcome;
import com.cynefen.sdk.TestSdk;
import com.cynefen.stubs.ble.DoorReader;
import com.cynefen.stubs.ble.DoorReaders;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Test rule: the SDK started and the phone ready for a BLE unlock (Bluetooth on, fine location
 * granted, location on); door readers put in range for the test and taken away after it, with the
 * test's cancellation signal cancelled.
 */
public final class BleHost extends ExternalResource {
    /**
     * Tests cancel this signal themselves or leave it to after(); each test gets a new rule, so it
     * is never reused.
     */
    public final CancellationSignal signal = new CancellationSignal();
    public final Outcome<Void> outcome = new Outcome<>();
    public Application application;
    private DoorReaders readers;

    @Override
    protected void before() throws Exception {
        TestSdk.init(true);
        application = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(application.getSystemService(LocationManager.class)).setLocationEnabled(true);
    }

    @Override
    protected void after() {
        // Cancelled before the readers close, so an unlock still running at the end of the test
        // stops before its readers are taken away.
        signal.cancel();
        try {
            if (readers != null) {
                readers.close();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Only the most recent set is closed by after(); a test that calls this twice must close the
     * earlier set itself.
     */
    public DoorReaders inRange(DoorReader... doorReaders) {
        readers = DoorReaders.start(doorReaders);
        return readers;
    }
}
