package com.cynefen.sdk.onair;

import com.cynefen.sdk.Outcome;
import com.cynefen.sdk.onair.model.CynefenOnairPass;
import com.cynefen.sdk.onair.repository.CynefenSDKOnair;
import com.cynefen.stubs.onair.OnairServerStub;

/**
 * Test helper: an ONAIR stand-in serving two passes, and redeeming them through the SDK.
 * Pass A opens door-a1 over the server, door-a2 over BLE (reader READER_A2) and door-a3 over BLE
 * with two factors (reader READER_A3); pass B opens door-b1 over the server.
 */
public final class OnairFixture {

    /**
     * Reader UUIDs in lower case, as readers advertise them.
     */
    public static final String READER_A2 = "5f0c6a2e-1d4b-4c7a-9e3f-0000000000a2";
    public static final String READER_A3 = "5f0c6a2e-1d4b-4c7a-9e3f-0000000000a3";
    /**
     * door-a1 has no bluetoothReader, which is why it is the one opened over the server.
     */
    public static final String PASS_A =
            "{\"pass\":\"pass-a\",\"bleCredential\":\"cred-a\",\"bleAuthTimeFrame\":0,\"sites\":[{\"accessPoints\":["
                    + "{\"id\":\"door-a1\"},"
                    + "{\"id\":\"door-a2\",\"bluetoothReader\":{\"readerUid\":\"" + READER_A2 + "\"}},"
                    + "{\"id\":\"door-a3\",\"bluetoothReader\":{\"readerUid\":\"" + READER_A3 + "\"},\"twoFactorEnabled\":true}]}]}";
    public static final String PASS_B =
            "{\"pass\":\"pass-b\",\"bleCredential\":\"cred-b\",\"bleAuthTimeFrame\":45,\"sites\":[{\"accessPoints\":["
                    + "{\"id\":\"door-b1\"}]}]}";

    private OnairFixture() {
    }

    /** Starts the stand-in (client "client"/"secret", as TestSdk.init) and points the SDK at it. */
    public static OnairServerStub start() throws Exception {
        OnairServerStub server = new OnairServerStub("client", "secret")
                .addPass("alice@example.com", "A-CODE", PASS_A)
                .addPass("bob@example.com", "B-CODE", PASS_B);
        // Must run before TestSdk.init, which is the order setUp keeps.
        server.pointSdkHere();
        return server;
    }

    /**
     * Blocks until the SDK reports; the outcome holds the pass or the server's error.
     */
    public static Outcome<CynefenOnairPass> redeem(String email, String code) throws Exception {
        Outcome<CynefenOnairPass> outcome = new Outcome<>();
        CynefenSDKOnair.getInstance().redeemPass(email, code, outcome);
        return outcome.await();
    }

    public static CynefenOnairPass redeemA() throws Exception {
        // value() is null if the redeem failed.
        return redeem("alice@example.com", "A-CODE").value();
    }

    public static CynefenOnairPass redeemB() throws Exception {
        return redeem("bob@example.com", "B-CODE").value();
    }
}
