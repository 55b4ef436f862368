/*
 * Finds door readers over BLE and manages the one GATT connection the SDK uses.
 * scanForNearbyReaders starts a filtered scan, and each matching advertisement is parsed into a
 * reader type and UUID in onAdvertisement. The result is offered to the ReaderDiscovered callback.
 * When it accepts, the scan stops and the device last given to setDevice is connected.
 * ReaderGattCallback then turns GATT connection changes into ReaderConnected or ReaderDisconnected
 * calls, and hands service, read, descriptor and notification events to that BleDevice. Scan and
 * connection state is shared under the instance lock by the synchronized methods. The static
 * context must be set before any connect.
 */
package com.cynefen.sdk.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.util.Log;

import com.cynefen.sdk.ble.interfaces.IBleDevice;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Scans for readers and keeps the GATT connection to the chosen one. Readers are recognised by
 * their advertisement (see BleConstants.READER_MANUFACTURER_ID); every reading of one reader is
 * reported as the same BleDevice.
 */
@SuppressLint("MissingPermission")
public class BleConnectionManager {
    private static final String TAG = BleConnectionManager.class.getSimpleName();
    /**
     * The advertised reader UUID is read as two 8-byte longs.
     */
    private static final int READER_UUID_LENGTH = 16;

    public interface BleDisabled {
        void onBleDisabled();
    }

    public interface ReaderDiscovered {
        /**
         * Returning true picks this reader: scanning stops and the device set with setDevice is
         * connected. Returning false lets the scan go on.
         */
        boolean onReaderDiscovered(IBleDevice device, String readerType, String readerUuid, int rssiValue, boolean isAuthenticated);
    }

    public interface ReaderConnected {
        void onReaderConnected(IBleDevice device, boolean isConnected);
    }

    public interface ReaderDisconnected {
        void onReaderDisconnected(IBleDevice device);
    }

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    private BleDisabled bleDisabled;
    private ReaderDiscovered readerDiscovered;
    private ReaderConnected readerConnected;
    private ReaderDisconnected readerDisconnected;
    /**
     * The device that connect() uses once discovery is accepted, cast to BleDevice there. The
     * discovery callback must have set it before returning true.
     */
    private IBleDevice device;

    /**
     * Keyed by Bluetooth address, so repeated advertisements from one reader map to one BleDevice
     * object.
     */
    private final Map<String, BleDevice> devicesByAddress = new HashMap<>();
    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;
    private BluetoothGatt gatt;

    public static void setContext(Context context) {
        BleConnectionManager.context = context;
    }

    public void setBleDisabled(BleDisabled bleDisabled) {
        this.bleDisabled = bleDisabled;
    }

    public void setReaderDiscovered(ReaderDiscovered readerDiscovered) {
        this.readerDiscovered = readerDiscovered;
    }

    public void setReaderConnected(ReaderConnected readerConnected) {
        this.readerConnected = readerConnected;
    }

    public void setReaderDisconnected(ReaderDisconnected readerDisconnected) {
        this.readerDisconnected = readerDisconnected;
    }

    /**
     * Starts a low latency scan for reader advertisements; reports BLE disabled when the adapter is
     * absent or off.
     */
    public synchronized void scanForNearbyReaders() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null scanner covers both a missing adapter and one that is switched off.
        BluetoothLeScanner leScanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (leScanner == null) {
            if (bleDisabled != null) {
                bleDisabled.onBleDisabled();
            }
            return;
        }
        // Any earlier scan is stopped first, so only one ScanCallback is active; results still
        // arriving for the old callback are dropped in onAdvertisement.
        stopScan();
        // Empty data in the filter only asks that the advertisement carries manufacturer data
        // under the reader id, whatever its content.
        List<ScanFilter> filters = Collections.singletonList(new ScanFilter.Builder()
                .setManufacturerData(BleConstants.READER_MANUFACTURER_ID, new byte[0]).build());
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        scanner = leScanner;
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                onAdvertisement(this, result);
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult result : results) {
                    onAdvertisement(this, result);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                Log.e(TAG, "Scan failed: " + errorCode);
            }
        };
        // scanner and scanCallback are set before startScan, so results delivered right away pass
        // the callback check in onAdvertisement.
        scanner.startScan(filters, settings, scanCallback);
    }

    public IBleDevice getDevice() {
        return device;
    }

    public void setDevice(IBleDevice device) {
        this.device = device;
    }

    /**
     * Stops the scan and drops the GATT connection, if any.
     */
    public synchronized void disconnectReader() {
        stopScan();
        if (gatt != null) {
            // The field is cleared before disconnect and close, so a repeated call finds nothing
            // and does nothing.
            BluetoothGatt connection = gatt;
            gatt = null;
            connection.disconnect();
            connection.close();
        }
    }

    /**
     * Reads type and UUID from one advertisement; connects to the device set with setDevice when
     * the discovery callback accepts it.
     */
    private synchronized void onAdvertisement(ScanCallback callback, ScanResult result) {
        ScanRecord record = result.getScanRecord();
        byte[] data = record == null ? null : record.getManufacturerSpecificData(BleConstants.READER_MANUFACTURER_ID);
        // Results from a callback that is no longer current are dropped. So are payloads whose
        // length is not one length byte plus the type bytes plus 16 UUID bytes. For example, a
        // first byte of 4 gives 4 type bytes, and the data must be 1 + 4 + 16 = 21 bytes long.
        if (callback != scanCallback || data == null || data.length == 0
                || data.length != 1 + (data[0] & 0xFF) + READER_UUID_LENGTH) {
            return;
        }
        // The mask reads the length byte as 0 to 255, so a byte above 127 is not taken as
        // negative.
        int typeLength = data[0] & 0xFF;
        String readerType = new String(data, 1, typeLength, StandardCharsets.US_ASCII);
        ByteBuffer uuidBytes = ByteBuffer.wrap(data, 1 + typeLength, READER_UUID_LENGTH);
        // ByteBuffer reads big-endian: the first 8 bytes become the most significant bits of the
        // UUID and the last 8 the least significant.
        String readerUuid = new UUID(uuidBytes.getLong(), uuidBytes.getLong()).toString();
        BluetoothDevice bluetoothDevice = result.getDevice();
        BleDevice bleDevice = devicesByAddress.computeIfAbsent(bluetoothDevice.getAddress(), address -> new BleDevice(bluetoothDevice));
        // A reader the phone is bonded with is an authenticated one.
        boolean isAuthenticated = bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED;
        if (readerDiscovered != null && readerDiscovered.onReaderDiscovered(bleDevice, readerType, readerUuid, result.getRssi(), isAuthenticated)) {
            stopScan();
            // The device from setDevice is connected, which need not be bleDevice; the discovery
            // callback chooses what it sets there.
            connect((BleDevice) device);
        }
    }

    private void connect(BleDevice chosen) {
        // autoConnect false asks for a direct connection, and TRANSPORT_LE keeps it on BLE. A null
        // return is reported at once as a failed connection.
        gatt = chosen.getBluetoothDevice().connectGatt(context, false, new ReaderGattCallback(chosen), BluetoothDevice.TRANSPORT_LE);
        if (gatt == null) {
            readerConnected.onReaderConnected(chosen, false);
        }
    }

    private void stopScan() {
        if (scanCallback != null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // The scanner's stop call is only made while the adapter is on; the fields are cleared
            // either way, so later results from the old callback are ignored.
            if (adapter != null && adapter.isEnabled()) {
                scanner.stopScan(scanCallback);
            }
            scanCallback = null;
            scanner = null;
        }
    }

    /**
     * Connection changes go to the manager's callbacks, the reader's GATT events to its BleDevice.
     */
    @SuppressWarnings("deprecation")
    private class ReaderGattCallback extends BluetoothGattCallback {
        private final BleDevice bleDevice;
        /**
         * Tells a connection that failed before it was ever made apart from one that dropped after
         * success.
         */
        private boolean connected;

        ReaderGattCallback(BleDevice bleDevice) {
            this.bleDevice = bleDevice;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Only a connected state with a success status counts as connected. The device gets
            // the gatt so its own GATT operations can use it.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                connected = true;
                bleDevice.setGatt(gatt);
                readerConnected.onReaderConnected(bleDevice, true);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                bleDevice.setGatt(null);
                if (connected) {
                    connected = false;
                    readerDisconnected.onReaderDisconnected(bleDevice);
                } else {
                    readerConnected.onReaderConnected(bleDevice, false);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            bleDevice.onServicesDiscovered(status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            bleDevice.onCharacteristicRead(characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            bleDevice.onDescriptorWrite(descriptor, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            bleDevice.onCharacteristicChanged(characteristic);
        }
    }
}
