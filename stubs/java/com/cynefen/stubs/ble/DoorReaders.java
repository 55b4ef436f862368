package com.cynefen.stubs.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the air around the phone: puts door readers (DoorReader) in range. Every 50 ms each
 * reader's advertisement reaches the phone's active BLE scans that match it (Robolectric's
 * ShadowBluetoothLeScanner); all the readers' radio events come from this one thread, as a phone's
 * Bluetooth callbacks come from its own thread. The phone's Bluetooth must be on to hear them.
 * Usage: {@code try (DoorReaders readers = DoorReaders.start(new DoorReader("BRVO", uuid, -50, credential))) {...}}
 */
public final class DoorReaders implements AutoCloseable {
    private static final long ADVERTISING_INTERVAL_MILLIS = 50;

    private final List<DoorReader> readers;
    private final ScheduledExecutorService air = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "door-readers");
        thread.setDaemon(true);
        return thread;
    });

    private DoorReaders(List<DoorReader> readers) {
        this.readers = readers;
    }

    public static DoorReaders start(DoorReader... readers) {
        DoorReaders inRange = new DoorReaders(Arrays.asList(readers));
        for (DoorReader reader : readers) {
            reader.start(inRange.air);
        }
        inRange.air.scheduleAtFixedRate(inRange::advertise, 0, ADVERTISING_INTERVAL_MILLIS, TimeUnit.MILLISECONDS);
        return inRange;
    }

    private void advertise() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
            if (scanner == null) {
                return;
            }
            ShadowBluetoothLeScanner shadowScanner = Shadow.extract(scanner);
            for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadowScanner.getActiveScans())) {
                for (DoorReader reader : readers) {
                    ScanResult advertisement = reader.getAdvertisement();
                    ScanCallback callback = scan.scanCallback();
                    if (callback != null && shadowScanner.getActiveScans().contains(scan)
                            && (scan.scanFilters().isEmpty() || scan.scanFilters().stream().anyMatch(filter -> filter.matches(advertisement)))) {
                        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
                    }
                }
            }
        } catch (ConcurrentModificationException scanStartedMeanwhile) {
            // heard again at the next interval
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the readers out of range; waits for the event under way.
     */
    @Override
    public void close() throws InterruptedException {
        air.shutdownNow();
        air.awaitTermination(5, TimeUnit.SECONDS);
    }
}
