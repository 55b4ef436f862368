package com.cynefen.stubs.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.SystemClock;

import com.cynefen.sdk.ble.BleConstants;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for a BLE door reader, on Robolectric's Bluetooth shadows. It advertises its type and
 * UUID (manufacturer data under BleConstants.READER_MANUFACTURER_ID) with a fixed RSSI, accepts a
 * GATT connection, serves its attributes ("readerUuid=...;maxPacket=20"), and answers every STLV
 * packet written to it with a notification: 0x00 when accepted; on the last packet (status END) it
 * opens only when the packets named its own UUID and carried a credential it holds, else it
 * answers 0x01 (0x02 for a malformed packet). Started, with others, by DoorReaders.
 */
@SuppressWarnings("deprecation")
public final class DoorReader {
    static final int MAX_PACKET = 20;
    private static final int STATUS_DATA_TRANSFER = 1;
    private static final int STATUS_END = 2;
    private static final int TAG_READER_ID = 1;
    private static final int TAG_CREDENTIAL = 2;
    private static final byte[] ACCEPTED = {0x00};
    private static final byte[] REFUSED = {0x01};
    private static final byte[] MALFORMED = {0x02};

    private final String type;
    private final String uuid;
    private final int rssi;
    private final Set<String> credentials;
    private final AtomicInteger timesOpened = new AtomicInteger();
    private BluetoothDevice device;
    private ScanResult advertisement;
    private Executor air;

    /**
     * A reader of the given type and UUID, heard at rssi dBm, that opens for the given credentials
     * (a pass's bleCredential, valid for a time frame above zero, or the siteKey of a credential
     * naming this reader).
     */
    public DoorReader(String type, String uuid, int rssi, String... credentials) {
        this.type = type;
        this.uuid = UUID.fromString(uuid).toString();
        this.rssi = rssi;
        this.credentials = new HashSet<>(Arrays.asList(credentials));
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * How often this reader has opened its door.
     */
    public int timesOpened() {
        return timesOpened.get();
    }

    /**
     * Puts the reader in range: its device and advertisement, answering on the given thread.
     */
    void start(Executor air) {
        this.air = air;
        UUID id = UUID.fromString(uuid);
        String address = String.format("%012X", id.getLeastSignificantBits() & 0xFFFFFFFFFFFFL).replaceAll("(..)(?!$)", "$1:");
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ((ShadowBluetoothDevice) Shadow.extract(device)).setGattConnectionInterceptor(this::accept);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        ByteBuffer data = ByteBuffer.allocate(4 + 1 + typeBytes.length + 16).order(ByteOrder.LITTLE_ENDIAN);
        data.put((byte) (3 + 1 + typeBytes.length + 16)).put((byte) 0xFF).putShort((short) BleConstants.READER_MANUFACTURER_ID);
        data.order(ByteOrder.BIG_ENDIAN).put((byte) typeBytes.length).put(typeBytes)
                .putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits());
        advertisement = new ScanResult(device, ScanRecord.parseFromBytes(data.array()), rssi, SystemClock.elapsedRealtimeNanos());
    }

    ScanResult getAdvertisement() {
        return advertisement;
    }

    /**
     * A phone opened a GATT connection: offer the reader's service and stand between the shadow
     * connection and the phone's callback to see the packets written.
     */
    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
        BluetoothGattService service = new BluetoothGattService(BleConstants.READER_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic attributes = new BluetoothGattCharacteristic(BleConstants.READER_ATTRIBUTES_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        attributes.setValue(("readerUuid=" + uuid + ";maxPacket=" + MAX_PACKET).getBytes(StandardCharsets.UTF_8));
        BluetoothGattCharacteristic packets = new BluetoothGattCharacteristic(BleConstants.READER_PACKET_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic responses = new BluetoothGattCharacteristic(BleConstants.READER_RESPONSE_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        responses.addDescriptor(new BluetoothGattDescriptor(BleConstants.CLIENT_CHARACTERISTIC_CONFIGURATION_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(attributes);
        service.addCharacteristic(packets);
        service.addCharacteristic(responses);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(responses);
        shadowGatt.setGattCallback(new Link(shadowGatt.getGattCallback(), responses));
        air.execute(() -> shadowGatt.notifyConnection(device.getAddress()));
    }

    /**
     * One connection: forwards the shadow's events to the phone, reads each packet written and
     * notifies the answer.
     */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback phone;
        private final BluetoothGattCharacteristic responses;
        private final ByteArrayOutputStream readerId = new ByteArrayOutputStream();
        private final ByteArrayOutputStream credential = new ByteArrayOutputStream();
        private volatile boolean notifying;

        Link(BluetoothGattCallback phone, BluetoothGattCharacteristic responses) {
            this.phone = phone;
            this.responses = responses;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                notifying = false;
            }
            phone.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            phone.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            phone.onCharacteristicRead(gatt, characteristic, value, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            phone.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] answer = answer(characteristic.getValue());
            phone.onCharacteristicWrite(gatt, characteristic, status);
            air.execute(() -> {
                if (notifying) {
                    responses.setValue(answer);
                    phone.onCharacteristicChanged(gatt, responses, answer);
                }
            });
        }

        private byte[] answer(byte[] packet) {
            if (packet == null || packet.length < 3 || packet.length > MAX_PACKET || (packet[2] & 0xFF) != packet.length - 3) {
                return MALFORMED;
            }
            ByteArrayOutputStream field = packet[1] == TAG_READER_ID ? readerId : packet[1] == TAG_CREDENTIAL ? credential : null;
            if (field == null || (packet[0] != STATUS_DATA_TRANSFER && packet[0] != STATUS_END)) {
                return MALFORMED;
            }
            field.write(packet, 3, packet.length - 3);
            if (packet[0] == STATUS_DATA_TRANSFER) {
                return ACCEPTED;
            }
            boolean opens = uuid.equalsIgnoreCase(readerId.toString(StandardCharsets.UTF_8))
                    && holds(credential.toString(StandardCharsets.UTF_8));
            readerId.reset();
            credential.reset();
            if (opens) {
                timesOpened.incrementAndGet();
                return ACCEPTED;
            }
            return REFUSED;
        }

        private boolean holds(String json) {
            try {
                JsonObject fields = JsonParser.parseString(json).getAsJsonObject();
                return credentials.contains(text(fields, "bleCredential")) && fields.has("timeFrame") && fields.get("timeFrame").getAsInt() > 0
                        || uuid.equalsIgnoreCase(text(fields, "serialNumber")) && credentials.contains(text(fields, "siteKey"));
            } catch (RuntimeException notJson) {
                return false;
            }
        }

        private String text(JsonObject fields, String name) {
            JsonElement value = fields.get(name);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }
    }
}
