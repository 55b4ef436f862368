/*
 * Runs BLE door unlocks: the constructor checks every credential and wires scan, connect and
 * notification callbacks, and each unlockDoor call checks Bluetooth, location permission and
 * location before starting a scan. Readings are collected per device for half a second, then a
 * reading from the strongest in-range device whose reader UUID matches an access point gets a
 * credential JSON and is handed to the connection manager. Once connected, packets shuttle between
 * the reader and the native transaction in CynefenBLE until no message remains. Every outcome,
 * including timeout or cancel, goes through setUnlockResult, which delivers only one result per
 * attempt.
 */
package com.cynefen.sdk.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.CancellationSignal;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cynefen.sdk.Constants;
import com.cynefen.sdk.CynefenSDK;
import com.cynefen.sdk.CynefenSharedPreferences;
import com.cynefen.sdk.ble.interfaces.IBleDevice;
import com.cynefen.sdk.ble.models.AllegionCredentials;
import com.cynefen.sdk.ble.models.CynefenBLECredential;
import com.cynefen.sdk.ble.models.Stlv;
import com.cynefen.sdk.ble.models.WavelynxCredentials;
import com.cynefen.sdk.ble.utils.LocationUtils;
import com.cynefen.sdk.enums.UnlockResult;
import com.cynefen.sdk.interfaces.IOnUnlockAccessPointListener;
import com.cynefen.sdk.model.CynefenError;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance serves repeated unlockDoor calls; each call resets the per-attempt flags and clears
 * both device maps, while the callbacks wired in the constructor stay in place.
 */
public class CynefenBLEService {
    private static final String TAG = CynefenBLEService.class.getSimpleName();

    private Context context;
    private BleConnectionManager bleConnectionManager;

    private IOnUnlockAccessPointListener unlockDoorListener;
    /**
     * Strongest RSSI seen per device in the current attempt; a later reading only replaces it when
     * it is higher, so a value is never lowered.
     */
    private HashMap<IBleDevice, Integer> deviceWithRssiValueDictionary;
    /**
     * Reader UUID last reported for each device.
     */
    private HashMap<IBleDevice, String> deviceWithReaderUuidDictionary;

    /**
     * Counted by a task that runs once a second; used only when unlockDoor gets no cancellation
     * signal.
     */
    private static final int DEFAULT_TIMEOUT_IN_SECONDS = 30;

    /**
     * Set once the scan has been running for half a second; only then is a reader picked.
     */
    private boolean waitedLongEnough = false;
    /**
     * True once a result has been delivered for the current attempt; the constructor also sets it
     * when rejecting a credential.
     */
    private boolean isUnlockResultProcessed = false;
    /**
     * Created only when unlockDoor gets no cancellation signal, and cancelled by setUnlockResult.
     */
    private Timer timeoutTimer;

    /**
     * On the first invalid credential the listener is told and construction stops, leaving
     * bleConnectionManager null, so a later unlockDoor fails with
     * BLE_CONNECTION_MANAGER_FAILED_TO_INITIALIZE. An empty list passes the checks.
     */
    public CynefenBLEService(List<CynefenBLECredential> listCynefenBLECredential, IOnUnlockAccessPointListener listener) {
        for (CynefenBLECredential data : listCynefenBLECredential) {
            if (data == null) {
                listener.onFailed(new CynefenError("cynefenBLECredential is null", CynefenBLEErrorCodes.BLE_CONNECTION_MISSING_NECESSARY_DATA));
                return;
            }
            if (data.getUserId() == null || data.getUserId().isEmpty()) {
                isUnlockResultProcessed = true;
                listener.onFailed(new CynefenError("Missing userId", CynefenBLEErrorCodes.BLE_CONNECTION_MISSING_NECESSARY_DATA));
                return;
            }
            // Null or empty reader UUID values are rejected here because discovery later calls
            // equalsIgnoreCase on each value.
            if (data.getAccessPoints() == null || data.getAccessPoints().isEmpty() || data.getAccessPoints().values().contains(null) || data.getAccessPoints().values().contains("")) {
                isUnlockResultProcessed = true;
                listener.onFailed(new CynefenError("Missing accessPoint data", CynefenBLEErrorCodes.BLE_CONNECTION_MISSING_NECESSARY_DATA));
                return;
            }
            if (data.getBleCredential() == null || data.getBleCredential().isEmpty()) {
                isUnlockResultProcessed = true;
                listener.onFailed(new CynefenError("Missing bleCredentials", CynefenBLEErrorCodes.BLE_CONNECTION_MISSING_NECESSARY_DATA));
                return;
            }
        }
        context = CynefenSDK.getInstance().getContext();
        BleConnectionManager.setContext(context);
        bleConnectionManager = new BleConnectionManager();

        // This callback reports straight to the constructor's listener, not to the per-attempt
        // unlockDoorListener and not through setUnlockResult, so the once-only guard does not
        // cover it.
        bleConnectionManager.setBleDisabled(() -> listener.onFailed(new CynefenError("BLE disabled on device", CynefenBLEErrorCodes.BLE_DISABLED_ON_DEVICE)));

        deviceWithRssiValueDictionary = new HashMap<>();
        deviceWithReaderUuidDictionary = new HashMap<>();

        // The callbacks keep a reference to this list and consult it on every discovery.
        setupConnectionManager(listCynefenBLECredential);
    }

    /**
     * With no cancellation signal the attempt times out after about 29 seconds; with a signal no
     * timer is made and cancelling it reports TIMEOUT.
     */
    public void unlockDoor(@Nullable CancellationSignal cancellationSignal, IOnUnlockAccessPointListener unlockDoorListener) {
        waitedLongEnough = false;
        isUnlockResultProcessed = false;
        this.unlockDoorListener = unlockDoorListener;

        if (bleConnectionManager == null) {
            isUnlockResultProcessed = true;
            unlockDoorListener.onFailed(new CynefenError("Ble connection manager did not initialize", CynefenBLEErrorCodes.BLE_CONNECTION_MANAGER_FAILED_TO_INITIALIZE));
            return;
        }
        // Readings of an earlier attempt may come from readers that are out of range by now.
        deviceWithRssiValueDictionary.clear();
        deviceWithReaderUuidDictionary.clear();

        // A null default adapter means the device has no Bluetooth, and that case is reported the
        // same as Bluetooth being switched off.
        if (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                setUnlockResult(UnlockResult.REQUIRED_PERMISSION_NOT_GRANTED);
                return;
            }
            if (!LocationUtils.isLocationEnabled(context)) {
                setUnlockResult(UnlockResult.LOCATION_DISABLED_ON_DEVICE);
                return;
            }
            bleConnectionManager.scanForNearbyReaders();
            // The warm-up starts only after the scan call, so readers get half a second to report
            // before one is picked.
            waitForHalfASecond();
            if (cancellationSignal == null) {
                // The first run comes at once with a delay of 0, so count reaches 30 on the 30th
                // run, about 29 seconds after start.
                TimerTask task = new TimerTask() {
                    int count = 0;

                    public void run() {
                        count++;

                        if (count == CynefenBLEService.DEFAULT_TIMEOUT_IN_SECONDS) {
                            setTimedOut();
                            this.cancel();
                        }
                    }
                };
                timeoutTimer = new Timer();
                timeoutTimer.scheduleAtFixedRate(task, 0, 1000);
            } else {
                // A signal that is already cancelled ends the attempt at once, though the scan has
                // already been started; setUnlockResult then ends the transaction and disconnects.
                if (cancellationSignal.isCanceled()) {
                    setTimedOut();
                } else {
                    cancellationSignal.setOnCancelListener(this::setTimedOut);
                }
            }
        } else {
            setUnlockResult(UnlockResult.BLE_DISABLED_ON_DEVICE);
        }
    }

    /**
     * Also reached from cancellation; setUnlockResult repeats the check under its lock, so this
     * early test only skips work.
     */
    private void setTimedOut() {
        Log.d(TAG, "Timed out");
        if (!isUnlockResultProcessed) {
            setUnlockResult(UnlockResult.TIMEOUT);
        }
    }

    private void setupConnectionManager(List<CynefenBLECredential> listCynefenBLECredential) {
        // Returns true once a device has been given credentials and handed to the connection
        // manager, and false for readings that only update the maps.
        bleConnectionManager.setReaderDiscovered((device, readerType, readerUuid, rssiValue, isAuthenticated) -> {
            Log.i(TAG, "OnReaderDiscovered " + readerType + " " + readerUuid + " " + rssiValue + " " + isAuthenticated);
            // With no stored preference, readings must be above -85 to count.
            int userPreferredMinimumRssiValue = CynefenSharedPreferences.getInt(Constants.KEY_MINIMUM_ALLOWED_RSSI, -85);
            if (BleConstants.ALLOWED_READERS.contains(readerType)) {
                for (CynefenBLECredential data : listCynefenBLECredential) {
                    for (Map.Entry<String, String> entry : data.getAccessPoints().entrySet()) {
                        // The scanned UUID is matched case-insensitively against each access point
                        // value; the matching entry's key goes into the BRVO credential.
                        if (entry.getValue().equalsIgnoreCase(readerUuid)) {
                            boolean isDevicePresent = false;
                            int deviceRssi = 0;
                            try {
                                // For a device not yet in the map, get returns null and unboxing
                                // it into an int throws, which the empty catch turns into not
                                // present.
                                deviceRssi = deviceWithRssiValueDictionary.get(device);
                                isDevicePresent = true;
                            } catch (Exception e) {

                            }
                            if (isDevicePresent && deviceRssi < rssiValue) {
                                deviceWithRssiValueDictionary.remove(device);
                                deviceWithRssiValueDictionary.put(device, rssiValue);
                            } else if (!isDevicePresent) {
                                deviceWithRssiValueDictionary.put(device, rssiValue);
                            }

                            boolean isReaderAlsoPresent = false;
                            try {
                                String readerUuidTemp = deviceWithReaderUuidDictionary.get(device);
                                isReaderAlsoPresent = true;
                            } catch (Exception e) {

                            }
                            if (isReaderAlsoPresent) {
                                deviceWithReaderUuidDictionary.remove(device);
                            }
                            // The latest UUID replaces any earlier one for the device.
                            deviceWithReaderUuidDictionary.put(device, readerUuid);
                            // Before the warm-up ends, readings only fill the maps and no reader
                            // is picked.
                            if (waitedLongEnough) {
                                Map.Entry<IBleDevice, Integer> devicesWithRssiValueMaxEntry = getClosestDeviceEntry(deviceWithRssiValueDictionary);
                                int highestRssiValue = devicesWithRssiValueMaxEntry.getValue();
                                // Both bounds are strict. With the default -85: -70 passes, while
                                // -85, -90 and 0 all fail.
                                boolean isValidRssiValue = highestRssiValue > userPreferredMinimumRssiValue && highestRssiValue < 0;
                                // Chosen on a reading of the strongest device itself, so that the
                                // credential built below is the one for its reader.
                                if (isValidRssiValue && devicesWithRssiValueMaxEntry.getKey().equals(device)) {
                                    // Any reader type other than the two cases below leaves this
                                    // empty, and the attribute callback then starts no
                                    // transaction.
                                    String jsonCredentials = "";
                                    switch (readerType) {
                                        case "BRVO":
                                            jsonCredentials = new Gson().toJson(new WavelynxCredentials(data.getUserId(), entry.getKey(), data.getBleCredential(), data.getTimeFrame()));
                                            break;
                                        case "BRVO_ALL":
                                            jsonCredentials = new Gson().toJson(new AllegionCredentials(readerUuid, data.getBleCredential()));
                                            break;
                                    }

                                    // The cast requires the scanned device to be a BleDevice; the
                                    // credential JSON rides on the device object until the
                                    // attributes are found.
                                    BleDevice bleDevice = (BleDevice) devicesWithRssiValueMaxEntry.getKey();
                                    bleDevice.setJsonCredentials(jsonCredentials);
                                    bleConnectionManager.setDevice(bleDevice);
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            return false;
        });

        // On a successful connection, handlers are registered before setDevice and
        // discoverReaderAttributes, so the attribute handler is already in place when discovery
        // reports; a failed connection reports FAILED_BLE_TRANSMISSION.
        bleConnectionManager.setReaderConnected((device, isConnected) -> {
            Log.i(TAG, "onConnect: " + isConnected);
            if (isConnected) {
                ((BleDevice) device).setReaderAttributesDiscovered(attributes -> {
                    Log.i(TAG, "onAttributesDiscovered");
                    BleDevice bleDevice = ((BleDevice) device);
                    // With no credential stored on the device, found attributes start nothing, and
                    // the attempt can then only end by timeout, cancel or disconnect-related
                    // results.
                    if(bleDevice.getJsonCredentials() != null && !bleDevice.getJsonCredentials().isEmpty()) {
                        CynefenBLE.startTransaction(attributes, bleDevice.getJsonCredentials());
                        sendNextPacket();
                    }
                });
                ((BleDevice) device).setReaderNotification(readResult -> {
                    // A leading 0x00 byte marks an accepted response; the whole array goes to the
                    // native transaction, which decides whether another message follows. When none
                    // remains the unlock counts as successful; any other leading byte fails the
                    // attempt.
                    if (readResult[0] == 0x00) {
                        Log.i(TAG, "onReaderNotification OK");
                        CynefenBLE.provideResponse(readResult);
                        if (CynefenBLE.hasNextMessage()) {
                            sendNextPacket();
                        } else {
                            Log.d(TAG, "cancellationSignal.isCanceled()");
                            setUnlockResult(UnlockResult.SUCCESSFUL_BLE_TRANSMISSION);
                        }
                    } else {
                        Log.i(TAG, "onReaderNotification Failed");
                        setUnlockResult(UnlockResult.FAILED_BLE_TRANSMISSION);
                    }
                });
                bleConnectionManager.setDevice(device);
                bleConnectionManager.getDevice().discoverReaderAttributes();
            } else {
                setUnlockResult(UnlockResult.FAILED_BLE_TRANSMISSION);
            }
        });

        // Clears the manager's current device so the next attempt starts without one.
        bleConnectionManager.setReaderDisconnected(device -> bleConnectionManager.setDevice(null));
    }

    /**
     * Sets waitedLongEnough after half a second of scanning.
     */
    private void waitForHalfASecond() {
        // Ticks every 10 ms and sets the flag at the 50th tick, 500 ms after the scan started; the
        // timer and its thread end then.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            int count = 0;

            public void run() {
                count += 10;
                if (count >= 500) {
                    waitedLongEnough = true;
                    timer.cancel();
                }
            }
        };
        // Period 10 ms with the count raised by 10 each run, so the 50th run reaches 500.
        timer.scheduleAtFixedRate(task, 0, 10);
    }

    /**
     * Marks the attempt finished before notifying, stops its timeout, ends the native transaction and
     * disconnects the reader on every outcome. Only the first result of an attempt is delivered,
     * whichever thread (reader, timer or cancel) brings it.
     */
    private void setUnlockResult(UnlockResult unlockResult) {
        // Test and set share one lock, so when the reader callback, the timeout and a cancel race,
        // only one caller passes; the listener calls run outside the lock.
        synchronized (this) {
            if (isUnlockResultProcessed) {
                return;
            }
            isUnlockResultProcessed = true;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        // Runs on every outcome, including early failures such as a missing permission where no
        // transaction or connection was started.
        resetAfterBleComplete();
        switch (unlockResult) {
            case SUCCEEDED:
            case SUCCESSFUL_BLE_TRANSMISSION:
                unlockDoorListener.onSuccess();
                break;
            case ERROR:
                unlockDoorListener.onFailed(new CynefenError("Failed to unlock bluetooth door", CynefenBLEErrorCodes.BLE_UNKNOWN_ERROR));
                break;
            case BLE_DISABLED_ON_DEVICE:
                unlockDoorListener.onFailed(new CynefenError("BLE disabled on device", CynefenBLEErrorCodes.BLE_DISABLED_ON_DEVICE));
                break;
            case FAILED_BLE_TRANSMISSION:
                unlockDoorListener.onFailed(new CynefenError("Failed BLE transmission", CynefenBLEErrorCodes.BLE_FAILED_TRANSMISSION));
                break;
            case DENIED:
            case DENIED_PROXIMITY:
                unlockDoorListener.onFailed(new CynefenError("Access Denied", CynefenBLEErrorCodes.BLE_ACCESS_DENIED));
                break;
            case TIMEOUT:
                unlockDoorListener.onFailed(new CynefenError("BLE Authentication timed out", CynefenBLEErrorCodes.BLE_AUTHENTICATION_TIMED_OUT));
                break;
            case LOCATION_DISABLED_ON_DEVICE:
                unlockDoorListener.onFailed(new CynefenError("Location disabled on device", CynefenBLEErrorCodes.BLE_LOCATION_DISABLED_ON_DEVICE));
                break;
            case REQUIRED_PERMISSION_NOT_GRANTED:
                unlockDoorListener.onFailed(new CynefenError("Location Permission not granted", CynefenBLEErrorCodes.BLE_LOCATION_PERMISSION_NOT_GRANTED));
                break;
            // Any other UnlockResult value is reported as an unknown error.
            default:
                unlockDoorListener.onFailed(new CynefenError("Failed to unlock bluetooth door", CynefenBLEErrorCodes.BLE_UNKNOWN_ERROR));

        }
    }

    /**
     * Finds the maximum RSSI and then walks the entries, keeping the last one that holds it. For
     * {A: -60, B: -72} it returns A; on a tie the winner depends on HashMap iteration order. The
     * caller has always just put a value, so the map is not empty here.
     */
    private Map.Entry<IBleDevice, Integer> getClosestDeviceEntry(Map<IBleDevice, Integer> devicesWithRssiValueDictionary) {
        Integer maxValue = Collections.max(devicesWithRssiValueDictionary.values());
        Map.Entry<IBleDevice, Integer> entry = null;
        for (Map.Entry<IBleDevice, Integer> tempEntry : devicesWithRssiValueDictionary.entrySet()) {
            if (maxValue.equals(tempEntry.getValue())) {
                entry = tempEntry;
            }
        }
        return entry;
    }

    /**
     * Sends the native side's next outgoing message, delivered as JSON and parsed into an Stlv, to
     * the connected reader. If parsing yields null only a log line is written and nothing here
     * ends the attempt, so it then waits for timeout or cancel.
     */
    private void sendNextPacket() {
        String next = CynefenBLE.getNextMessage();
        Stlv stlv = new Gson().fromJson(next, Stlv.class);
        if (stlv != null)
            bleConnectionManager.getDevice().sendReaderPacket(stlv.getTransmitBytes());
        else {
            Log.e("com.cynefen.sdk", "Either stream flags were set to fail, or transaction state was neither data transfer nor end");
        }
    }

    /**
     * Ends the native transaction before disconnecting the reader; reached only through
     * setUnlockResult.
     */
    private void resetAfterBleComplete() {
        CynefenBLE.endTransaction();
        bleConnectionManager.disconnectReader();
    }
}
