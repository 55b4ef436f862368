package com.cynefen.sdk.access;

import static org.junit.Assert.assertEquals;


import com.cynefen.sdk.CynefenErrorCodes;
import com.cynefen.sdk.ble.BleHost;
import com.cynefen.sdk.onair.model.CynefenOnairPass;
import com.cynefen.sdk.onair.model.CynefenOnairPassCredentials;
import com.cynefen.sdk.onair.model.CynefenSelectedAccessPoint;
import com.cynefen.sdk.onair.model.CynefenTokens;
import com.cynefen.stubs.ble.DoorReader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * CynefenSDKAccess's BLE unlocks with no kept passes: a selected access point, and the nearest
 * door of a given list of passes, against door reader stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class CynefenSDKAccessBleTest {
    private static final String FRONT_DOOR = "5f0c6a2e-1d4b-4c7a-9e3f-000000000001";
    private static final String BACK_DOOR = "5f0c6a2e-1d4b-4c7a-9e3f-000000000002";

    @Rule
    public final BleHost host = new BleHost();

    /**
     * Passes as the server sends them, with the credentials redeem attaches.
     */
    private static List<CynefenOnairPass> passes(String json) {
        List<CynefenOnairPass> passes = new Gson().fromJson(json, new TypeToken<List<CynefenOnairPass>>() { }.getType());
        passes.forEach(pass -> pass.setCynefenOnairPassCredentials(new CynefenOnairPassCredentials("user-1", new CynefenTokens("access", "refresh"))));
        return passes;
    }

    @Test
    public void unlocksASelectedAccessPointOverBle() throws Exception {
        DoorReader front = new DoorReader("BRVO", FRONT_DOOR, -60, "cred-1");
        host.inRange(front);
        CynefenSelectedAccessPoint accessPoint = new CynefenSelectedAccessPoint("ap-1", FRONT_DOOR, "cred-1", 30, "pass-1", false,
                new CynefenOnairPassCredentials("user-1", new CynefenTokens("access", "refresh")));

        CynefenSDKAccess.getInstance().unlockAccessPoint(accessPoint, host.signal, host.outcome);

        assertEquals(0, host.outcome.await());
        assertEquals(1, front.timesOpened());
    }

    @Test
    public void unlocksTheNearestBleDoorOfTheGivenPasses() throws Exception {
        DoorReader front = new DoorReader("BRVO", FRONT_DOOR, -58, "cred-1");
        DoorReader back = new DoorReader("BRVO", BACK_DOOR, -72, "cred-2");
        host.inRange(back, front);
        List<CynefenOnairPass> passes = passes("[{pass: 'pass-1', bleCredential: 'cred-1', bleAuthTimeFrame: 30, sites: [{accessPoints: ["
                + "{id: 'ap-1', bluetoothReader: {readerUid: '" + FRONT_DOOR + "'}, twoFactorEnabled: false},"
                + "{id: 'ap-2', twoFactorEnabled: false}]}]},"
                + "{pass: 'pass-2', bleCredential: 'cred-2', sites: [{accessPoints: ["
                + "{id: 'ap-3', bluetoothReader: {readerUid: '" + BACK_DOOR + "'}, twoFactorEnabled: false}]}]}]");

        CynefenSDKAccess.getInstance().unlockNearestBLEAccessPoint(passes, host.signal, host.outcome);

        assertEquals(0, host.outcome.await());
        assertEquals(Arrays.asList(1, 0), Arrays.asList(front.timesOpened(), back.timesOpened()));
    }

    @Test
    public void noBleAccessPointInTheGivenPasses() throws Exception {
        List<CynefenOnairPass> passes = passes("[{pass: 'pass-1', bleCredential: 'cred-1', sites: [{accessPoints: [{id: 'ap-2', twoFactorEnabled: false}]}]}]");

        CynefenSDKAccess.getInstance().unlockNearestBLEAccessPoint(passes, host.signal, host.outcome);

        assertEquals(CynefenErrorCodes.SDK_BLE_ACCESS_POINT_NOT_FOUND_IN_GIVEN_PASS, host.outcome.await());
    }
}
