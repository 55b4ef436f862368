package com.cynefen.sdk.ble;

import android.annotation.SuppressLint;
import android.content.Context;

import com.cynefen.sdk.ble.interfaces.IBleDevice;

/**
 * Scans for readers and keeps the GATT connection to the chosen one (skeleton: BLE helper fills it).
 */
public class BleConnectionManager {

    public interface BleDisabled {
        void onBleDisabled();
    }

    public interface ReaderDiscovered {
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
    private IBleDevice device;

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

    public void scanForNearbyReaders() {
    }

    public IBleDevice getDevice() {
        return device;
    }

    public void setDevice(IBleDevice device) {
        this.device = device;
    }

    public void disconnectReader() {
    }
}
