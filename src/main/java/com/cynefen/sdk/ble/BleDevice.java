/*
 * Wraps one scanned reader and drives its GATT link through a fixed order:
 * discoverReaderAttributes starts service discovery, onServicesDiscovered reads the attributes
 * characteristic, onCharacteristicRead stores that text and subscribes to reader responses, and
 * onDescriptorWrite hands the stored text to the ReaderAttributesDiscovered listener. Packets are
 * then written with sendReaderPacket, and each answer reaches the ReaderNotification listener
 * through onCharacteristicChanged. setGatt must come first, because each step looks its
 * characteristic up through the stored link and stops with a log line when any piece is missing.
 */
package com.cynefen.sdk.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.cynefen.sdk.ble.interfaces.IBleDevice;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A reader found by the scan: one object per reader, and its GATT link once connected. Discovery
 * reads the reader's attributes and turns its response notifications on; packets are written to
 * its packet characteristic.
 */
@SuppressWarnings("deprecation")
public class BleDevice implements IBleDevice {
    private static final String TAG = BleDevice.class.getSimpleName();

    public interface ReaderAttributesDiscovered {
        void onReaderAttributesDiscovered(String attributes);
    }

    public interface ReaderNotification {
        void onReaderNotification(byte[] readResult);
    }

    private final BluetoothDevice bluetoothDevice;
    /**
     * Null until setGatt; each method that touches the link checks it, directly or through
     * getCharacteristic.
     */
    private BluetoothGatt gatt;
    /**
     * Kept from the read until the descriptor write completes, so the listener gets it only once
     * notifications are on; null until a read succeeds.
     */
    private String attributes;
    private String jsonCredentials;
    private ReaderAttributesDiscovered readerAttributesDiscovered;
    private ReaderNotification readerNotification;

    BleDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public String getJsonCredentials() {
        return jsonCredentials;
    }

    public void setJsonCredentials(String jsonCredentials) {
        this.jsonCredentials = jsonCredentials;
    }

    public void setReaderAttributesDiscovered(ReaderAttributesDiscovered readerAttributesDiscovered) {
        this.readerAttributesDiscovered = readerAttributesDiscovered;
    }

    public void setReaderNotification(ReaderNotification readerNotification) {
        this.readerNotification = readerNotification;
    }

    @Override
    public void sendReaderPacket(byte[] packet) {
        // Null when there is no link or the service lacks the characteristic, so the write below
        // only runs on a non-null gatt.
        BluetoothGattCharacteristic characteristic = getCharacteristic(BleConstants.READER_PACKET_UUID);
        if (characteristic == null) {
            Log.e(TAG, "Reader has no packet characteristic");
            return;
        }
        // The default write type asks the reader to acknowledge each write.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        characteristic.setValue(packet);
        // False when the stack will not queue the write, for example while another GATT operation
        // is pending; the packet is not retried here.
        if (!gatt.writeCharacteristic(characteristic)) {
            Log.e(TAG, "Packet write refused");
        }
    }

    @Override
    public void discoverReaderAttributes() {
        if (gatt == null || !gatt.discoverServices()) {
            Log.e(TAG, "Service discovery did not start");
        }
    }

    /**
     * Services found: reads the attributes characteristic.
     */
    void onServicesDiscovered(int status) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(BleConstants.READER_ATTRIBUTES_UUID);
        // The read is tried only when discovery succeeded and the characteristic exists; a failure
        // at any step logs the status and ends the sequence, so the listener is not called.
        if (status != BluetoothGatt.GATT_SUCCESS || characteristic == null || !gatt.readCharacteristic(characteristic)) {
            Log.e(TAG, "Reader attributes cannot be read, status " + status);
        }
    }

    /**
     * Attributes read: turns the response notifications on before reporting them.
     */
    void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status) {
        // Failed reads and reads of other characteristics leave attributes unchanged.
        if (status != BluetoothGatt.GATT_SUCCESS || !BleConstants.READER_ATTRIBUTES_UUID.equals(characteristic.getUuid())) {
            return;
        }
        attributes = new String(characteristic.getValue(), StandardCharsets.UTF_8);
        BluetoothGattCharacteristic response = getCharacteristic(BleConstants.READER_RESPONSE_UUID);
        BluetoothGattDescriptor descriptor = response == null ? null : response.getDescriptor(BleConstants.CLIENT_CHARACTERISTIC_CONFIGURATION_UUID);
        // Both halves are needed: setCharacteristicNotification only lets the local stack pass
        // notifications on, while the descriptor write asks the reader to send them.
        if (descriptor == null || !gatt.setCharacteristicNotification(response, true)) {
            Log.e(TAG, "Reader responses cannot be notified");
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // Completion arrives in onDescriptorWrite, where the attributes are reported.
        gatt.writeDescriptor(descriptor);
    }

    void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS && BleConstants.CLIENT_CHARACTERISTIC_CONFIGURATION_UUID.equals(descriptor.getUuid())
                && readerAttributesDiscovered != null) {
            readerAttributesDiscovered.onReaderAttributesDiscovered(attributes);
        }
    }

    void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        // Notifications from other characteristics, and all of them while no listener is set, are
        // ignored.
        if (BleConstants.READER_RESPONSE_UUID.equals(characteristic.getUuid()) && readerNotification != null) {
            readerNotification.onReaderNotification(characteristic.getValue());
        }
    }

    private BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
        BluetoothGattService service = gatt == null ? null : gatt.getService(BleConstants.READER_SERVICE_UUID);
        return service == null ? null : service.getCharacteristic(uuid);
    }
}
