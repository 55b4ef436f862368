/*
 * Drives CynefenBLEService.unlockDoor through BLE unlocks and reads each result code from an
 * Outcome, mostly the one the BleHost rule supplies. The rule turns Bluetooth on, grants fine
 * location and enables location before each test, then cancels its signal and closes the readers
 * it put in range. Each test places DoorReader objects, each with a type, a reader UUID, a signal
 * strength in dBm and the credential it accepts. It then checks the code returned and how many
 * times each reader opened. Signal strength, credential match, reader type and the phone's
 * Bluetooth and location state decide which reader opens or which error comes back.
 */
package com.cynefen.sdk.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.location.LocationManager;
import android.os.CancellationSignal;

import com.cynefen.sdk.Outcome;
import com.cynefen.sdk.ble.models.CynefenBLECredential;
import com.cynefen.stubs.ble.DoorReader;
import com.cynefen.stubs.ble.DoorReaders;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * One BLE unlock through CynefenBLEService, against door reader stand-ins and the native
 * transaction stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CynefenBLEServiceTest {
    /**
     * The three reader UUIDs differ only in their last character; credential upper-cases them
     * while the readers are given them as written, so every expected open also exercises a match
     * across letter case.
     */
    private static final String UUID_A = "0a1b2c3d-0000-4000-8000-00000000000a";
    private static final String UUID_B = "0a1b2c3d-0000-4000-8000-00000000000b";
    private static final String UUID_C = "0a1b2c3d-0000-4000-8000-00000000000c";

    @Rule
    public final BleHost host = new BleHost();

    /**
     * The credential belongs to "user-1" and has one access point, mapping accessPointId to the
     * upper-cased reader UUID; the reused-service test treats the trailing 30 as a 30 second
     * unlock timeout.
     */
    private static CynefenBLECredential credential(String accessPointId, String readerUuid, String bleCredential) {
        LinkedHashMap<String, String> accessPoints = new LinkedHashMap<>();
        accessPoints.put(accessPointId, readerUuid.toUpperCase());
        return new CynefenBLECredential("user-1", bleCredential, accessPoints, 30);
    }

    /**
     * Each call builds a new service on the rule's signal and outcome, blocks until the outcome
     * completes and returns its code, which the tests expect to be 0 on success.
     */
    private int unlock(CynefenBLECredential... credentials) throws InterruptedException {
        new CynefenBLEService(Arrays.asList(credentials), host.outcome).unlockDoor(host.signal, host.outcome);
        return host.outcome.await().code();
    }

    @Test
    public void opensTheStrongestReaderThePassesAllow() throws Exception {
        // The foreign reader is the strongest at -40 dBm but no credential names UUID_C, so of the
        // allowed readers strong at -55 must beat weak at -70.
        DoorReader strong = new DoorReader("BRVO", UUID_A, -55, "cred-a");
        DoorReader weak = new DoorReader("BRVO", UUID_B, -70, "cred-b");
        DoorReader foreign = new DoorReader("BRVO", UUID_C, -40, "cred-c");
        // Readers go in weak first and credentials list ap-b first, so opening only strong shows
        // the pick follows signal strength, not list order.
        host.inRange(weak, strong, foreign);

        assertEquals(0, unlock(credential("ap-b", UUID_B, "cred-b"), credential("ap-a", UUID_A, "cred-a")));
        assertEquals(Arrays.asList(1, 0, 0), Arrays.asList(strong.timesOpened(), weak.timesOpened(), foreign.timesOpened()));
    }

    @Test
    public void aSecondTypeReaderOpensForTheUsersCredential() throws Exception {
        // "BRVO_ALL" is a second reader type besides "BRVO", and the test expects it to open for
        // the same credential.
        DoorReader reader = new DoorReader("BRVO_ALL", UUID_A, -55, "cred-a");
        host.inRange(reader);

        assertEquals(0, unlock(credential("ap-a", UUID_A, "cred-a")));
        assertEquals(1, reader.timesOpened());
    }

    @Test
    public void aReusedServiceStartsEachUnlockAfresh() throws Exception {
        // The start time lets the later sleep end 31 seconds after the first unlock began, one
        // second past the 30 carried by the credentials.
        long start = System.currentTimeMillis();
        DoorReader near = new DoorReader("BRVO", UUID_A, -50, "cred-a");
        DoorReader next = new DoorReader("BRVO", UUID_B, -60, "cred-b");
        CynefenBLEService service = new CynefenBLEService(Arrays.asList(credential("ap-a", UUID_A, "cred-a"),
                credential("ap-b", UUID_B, "cred-b")), host.outcome);
        DoorReaders first = host.inRange(near);
        // A null signal leaves only a result or the service's own timeout to end this first
        // unlock.
        service.unlockDoor(null, host.outcome);
        assertEquals(0, host.outcome.await().code());
        // Closing the first readers takes near out of range, so the second unlock can only open
        // next.
        first.close();

        // The reader of the first unlock is gone; the one now in range opens.
        Outcome<Void> second = new Outcome<>();
        // The second unlock reports to a new Outcome because host.outcome has already completed.
        DoorReaders secondReaders = host.inRange(next);
        service.unlockDoor(host.signal, second);
        assertEquals(0, second.await().code());
        secondReaders.close();
        assertEquals(Arrays.asList(1, 1), Arrays.asList(near.timesOpened(), next.timesOpened()));

        // The first unlock's 30 second timeout ended with it: it does not end a later unlock.
        Outcome<Void> third = new Outcome<>();
        CancellationSignal signal = new CancellationSignal();
        service.unlockDoor(signal, third);
        // The sleep lasts until start plus 31 seconds: with 2.5 s already gone it sleeps 28.5 s.
        // Math.max keeps the argument from going negative, which Thread.sleep rejects.
        Thread.sleep(Math.max(0, start + 31_000 - System.currentTimeMillis()));
        // Running the main looper's due tasks fires anything the first unlock scheduled there for
        // its 30 seconds; third still having no error shows no such timeout ended the third
        // unlock.
        ShadowLooper.idleMainLooper();
        assertNull(third.error());
        signal.cancel();
        // Cancelling the signal ends the pending unlock with BLE_AUTHENTICATION_TIMED_OUT, the
        // same code a timeout gives.
        assertEquals(CynefenBLEErrorCodes.BLE_AUTHENTICATION_TIMED_OUT, third.await().code());
    }

    @Test
    public void refusalByTheReaderIsAFailedTransmission() throws Exception {
        // The reader accepts only "another-credential", so it refuses "cred-a", which the service
        // must report as BLE_FAILED_TRANSMISSION with no open.
        DoorReader reader = new DoorReader("BRVO", UUID_A, -55, "another-credential");
        host.inRange(reader);

        assertEquals(CynefenBLEErrorCodes.BLE_FAILED_TRANSMISSION, unlock(credential("ap-a", UUID_A, "cred-a")));
        assertEquals(0, reader.timesOpened());
    }

    @Test
    public void cancellingEndsTheScanWhenNoReaderIsNearEnough() throws Exception {
        // At -90 dBm the reader is expected never to open, so the scan keeps running until the
        // signal is cancelled.
        DoorReader far = new DoorReader("BRVO", UUID_A, -90, "cred-a");
        host.inRange(far);
        new CynefenBLEService(Arrays.asList(credential("ap-a", UUID_A, "cred-a")), host.outcome).unlockDoor(host.signal, host.outcome);
        // The one second pause lets the scan start and see the far reader before it is cancelled.
        Thread.sleep(1000);
        host.signal.cancel();

        assertEquals(CynefenBLEErrorCodes.BLE_AUTHENTICATION_TIMED_OUT, host.outcome.await().code());
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        // No active scan may remain on the Robolectric scanner once the cancelled unlock has
        // reported.
        assertTrue(scanner.getActiveScans().isEmpty());
        assertEquals(0, far.timesOpened());
    }

    @Test
    public void hostRefusalsAreReportedWithTheirCodes() throws Exception {
        CynefenBLECredential credential = credential("ap-a", UUID_A, "cred-a");
        // Each refusal is added on top of the previous ones, so the expected codes give the
        // precedence: Bluetooth off is reported before a denied permission, and a denied
        // permission before location off.
        shadowOf(host.application.getSystemService(LocationManager.class)).setLocationEnabled(false);
        assertEquals(CynefenBLEErrorCodes.BLE_LOCATION_DISABLED_ON_DEVICE, unlockOnce(credential));

        shadowOf(host.application).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(CynefenBLEErrorCodes.BLE_LOCATION_PERMISSION_NOT_GRANTED, unlockOnce(credential));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals(CynefenBLEErrorCodes.BLE_DISABLED_ON_DEVICE, unlockOnce(credential));
    }

    /**
     * A fresh Outcome and a null signal per call let each refusal be read separately, since an
     * already-completed outcome can't report again.
     */
    private static int unlockOnce(CynefenBLECredential credential) throws InterruptedException {
        Outcome<Void> once = new Outcome<>();
        new CynefenBLEService(Arrays.asList(credential), once).unlockDoor(null, once);
        return once.await().code();
    }
}
