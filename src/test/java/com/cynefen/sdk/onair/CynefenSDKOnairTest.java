/*
 * Exercises the CynefenSDKOnair singleton against an OnairServerStub that OnairFixture starts
 * fresh for each test, serving pass A to alice and pass B to bob. Redeem, refresh, stored-pass
 * retrieval and unlock each report through an Outcome the test awaits. setUp calls
 * TestSdk.init(true), which the tests treat as turning on local pass storage. Tests that re-run
 * TestSdk.init(false) check that nothing is kept and that the overloads taking tokens still work.
 * Others shorten the access-token lifetime, sleep past it, and check renewal with the refresh
 * token.
 */
package com.cynefen.sdk.onair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cynefen.sdk.CynefenErrorCodes;
import com.cynefen.sdk.Outcome;
import com.cynefen.sdk.TestSdk;
import com.cynefen.sdk.onair.model.CynefenOnairPass;
import com.cynefen.sdk.onair.model.CynefenTokens;
import com.cynefen.sdk.onair.repository.CynefenSDKOnair;
import com.cynefen.stubs.onair.OnairServerStub;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CynefenSDKOnairTest {

    private OnairServerStub server;

    @Before
    public void setUp() throws Exception {
        server = OnairFixture.start();
        TestSdk.init(true);
    }

    @After
    public void tearDown() {
        // Closing the server after each test means the next test starts with nothing redeemed or
        // removed.
        server.close();
    }

    @Test
    public void redeemKeepsThePassWithTheUserOfItsToken() throws Exception {
        CynefenOnairPass pass = OnairFixture.redeemA();
        OnairFixture.redeemB();

        assertEquals("pass-a", pass.getPassId());
        // The expected user id is the name-based UUID of the email's UTF-8 bytes, so the same
        // email always yields the same id.
        assertEquals(UUID.nameUUIDFromBytes("alice@example.com".getBytes(StandardCharsets.UTF_8)).toString(),
                pass.getCynefenOnairPassCredentials().getUserId());
        LinkedHashMap<String, CynefenOnairPass> kept = storedPasses().value();
        // Passes are kept in redemption order: pass-a first, then pass-b. door-a2 is the second
        // access point of pass A's first site.
        assertEquals("[pass-a, pass-b]", kept.keySet().toString());
        assertEquals("door-a2", kept.get("pass-a").getSites().get(0).getAccessPoints().get(1).getId());
    }

    @Test
    public void redeemWithAWrongPassCodeGivesTheServersError() throws Exception {
        Outcome<CynefenOnairPass> outcome = OnairFixture.redeem("alice@example.com", "WRONG");

        // The server's HTTP status 400 and its message come through as the error code and message.
        assertEquals(400, outcome.error().getCode());
        assertEquals("Invalid email or pass code", outcome.error().getMessage());
        // A failed redeem keeps nothing: the stored passes come back as null, not as an empty map.
        assertNull(storedPasses().value());
    }

    @Test
    public void withoutSdkStorageNothingIsKept() throws Exception {
        // The SDK is re-initialised without storage after setUp's init(true).
        TestSdk.init(false);
        CynefenOnairPass pass = OnairFixture.redeemA();
        assertEquals("pass-a", pass.getPassId());

        assertEquals(CynefenErrorCodes.SDK_NOT_CONFIGURED_FOR_LOCAL_STORAGE, storedPasses().error().getCode());
        Outcome<Void> unlock = new Outcome<>();
        CynefenSDKOnair.getInstance().unlockAccessPoint("pass-a", "door-a1", unlock);
        // Unlocking by pass id needs stored passes, so without storage it fails with
        // SDK_NOT_CONFIGURED_FOR_LOCAL_STORAGE.
        assertEquals(CynefenErrorCodes.SDK_NOT_CONFIGURED_FOR_LOCAL_STORAGE, unlock.await().error().getCode());
    }

    @Test
    public void refreshFetchesTheKeptPassAndRefusesUnknownTokens() throws Exception {
        CynefenTokens tokens = OnairFixture.redeemA().getCynefenOnairPassCredentials().getTokens();

        assertEquals("pass-a", refresh(tokens).value().getPassId());
        // Tokens matching no stored pass are refused with SDK_PASS_NOT_FOUND_IN_LOCAL_STORAGE.
        Outcome<CynefenOnairPass> unknown = refresh(new CynefenTokens("not-kept", "x"));
        assertEquals(CynefenErrorCodes.SDK_PASS_NOT_FOUND_IN_LOCAL_STORAGE, unknown.error().getCode());
    }

    @Test
    public void refreshOfAWithdrawnPassRemovesIt() throws Exception {
        OnairFixture.redeemA();
        CynefenTokens tokens = OnairFixture.redeemB().getCynefenOnairPassCredentials().getTokens();
        // The server withdraws pass-b. The refresh then succeeds with a null pass and drops pass-b
        // from storage while pass-a stays.
        server.removePass("pass-b");

        Outcome<CynefenOnairPass> outcome = refresh(tokens);
        assertTrue(outcome.succeeded());
        assertNull(outcome.value());
        assertEquals("[pass-a]", storedPasses().value().keySet().toString());
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedWithTheRefreshToken() throws Exception {
        // Tokens issued at redeem last 2 seconds. Restoring 3600 keeps the renewed token valid,
        // and the 2100 ms sleep outlives the first one by 100 ms.
        server.setAccessTokenSeconds(2);
        CynefenTokens tokens = OnairFixture.redeemA().getCynefenOnairPassCredentials().getTokens();
        server.setAccessTokenSeconds(3600);
        Thread.sleep(2100);

        // The expired string is read before the refresh, which can renew the token in this same
        // object, as the storage-less test shows.
        String expired = tokens.getAccessToken();

        CynefenOnairPass refreshed = refresh(tokens).value();
        assertEquals("pass-a", refreshed.getPassId());
        // The pass is kept with the renewed tokens, not the expired ones, and still unlocks.
        String renewed = refreshed.getCynefenOnairPassCredentials().getTokens().getAccessToken();
        assertNotEquals(expired, renewed);
        assertEquals(renewed, storedPasses().value().get("pass-a").getCynefenOnairPassCredentials().getTokens().getAccessToken());
        Outcome<Void> unlock = new Outcome<>();
        CynefenSDKOnair.getInstance().unlockAccessPoint("pass-a", "door-a1", unlock);
        assertTrue(unlock.await().succeeded());
    }

    @Test
    public void anExpiredAccessTokenWithoutStorageIsRenewedInTheCallersTokens() throws Exception {
        TestSdk.init(false);
        server.setAccessTokenSeconds(2);
        CynefenTokens tokens = OnairFixture.redeemA().getCynefenOnairPassCredentials().getTokens();
        server.setAccessTokenSeconds(3600);
        String expired = tokens.getAccessToken();
        Thread.sleep(2100);

        assertEquals("pass-a", refresh(tokens).value().getPassId());
        // Without storage the renewed token is written into the caller's CynefenTokens object,
        // which the following unlock then uses.
        assertNotEquals(expired, tokens.getAccessToken());
        Outcome<Void> unlock = new Outcome<>();
        CynefenSDKOnair.getInstance().unlockAccessPoint(tokens, "pass-a", "door-a1", unlock);
        assertTrue(unlock.await().succeeded());
    }

    @Test
    public void unlockOverTheServerOpensOnlyTheDoorsOfThePass() throws Exception {
        CynefenTokens tokens = OnairFixture.redeemA().getCynefenOnairPassCredentials().getTokens();
        OnairFixture.redeemB();

        Outcome<Void> byTokens = new Outcome<>();
        CynefenSDKOnair.getInstance().unlockAccessPoint(tokens, "pass-a", "door-a1", byTokens);
        assertTrue(byTokens.await().succeeded());

        Outcome<Void> byPassId = new Outcome<>();
        CynefenSDKOnair.getInstance().unlockAccessPoint("pass-b", "door-b1", byPassId);
        assertTrue(byPassId.await().succeeded());

        Outcome<Void> otherPass = new Outcome<>();
        CynefenSDKOnair.getInstance().unlockAccessPoint("pass-a", "door-b1", otherPass);
        // An access point outside the pass gets the server's 403 and its message.
        assertEquals(403, otherPass.await().error().getCode());
        assertEquals("Access point is not in this pass", otherPass.error().getMessage());

        Outcome<Void> notKept = new Outcome<>();
        CynefenSDKOnair.getInstance().unlockAccessPoint("pass-x", "door-a1", notKept);
        // An unknown pass id fails with SDK_ACCESS_POINT_NOT_FOUND_IN_LOCAL_STORAGE, not the
        // pass-not-found code refresh uses.
        assertEquals(CynefenErrorCodes.SDK_ACCESS_POINT_NOT_FOUND_IN_LOCAL_STORAGE, notKept.await().error().getCode());
        assertFalse(notKept.succeeded());
    }

    /**
     * Both helpers block until their Outcome completes and return it, so callers read the value or
     * error directly.
     */
    private static Outcome<CynefenOnairPass> refresh(CynefenTokens tokens) throws Exception {
        Outcome<CynefenOnairPass> outcome = new Outcome<>();
        CynefenSDKOnair.getInstance().refreshPass(tokens, outcome);
        return outcome.await();
    }

    private static Outcome<LinkedHashMap<String, CynefenOnairPass>> storedPasses() throws Exception {
        Outcome<LinkedHashMap<String, CynefenOnairPass>> outcome = new Outcome<>();
        CynefenSDKOnair.getInstance().retrieveSDKLocallyStoredPasses(outcome);
        return outcome.await();
    }
}
