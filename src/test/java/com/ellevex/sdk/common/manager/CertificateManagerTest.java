/*
 * Tests CertificateManager.getCertificatesAsync, which sends a public key to the server and
 * records the result in the Ellevex singleton as status, certificate chain and the
 * certificateLoaded flag. Ellevex.init takes a base URL and a SharedPreferences store. Calling
 * init again on the same store plays a later start, which reads back the status and chain saved
 * before. The call finishes on another thread, so tests poll certificateLoaded or wait on the
 * latch that the verification callback counts down.
 */
package com.ellevex.sdk.common.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellevex.sdk.dto.certificate.CertificateChain;
import com.ellevex.stubs.EllevexServerStub;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * CertificateManager.getCertificatesAsync against the Ellevex server stand-in: the chain, the 423
 * and the failed-call branches, and what a later start of Ellevex reads back from the store.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificateManagerTest {

    private SharedPreferences store;
    private EllevexServerStub server;

    @Before
    public void setUp() {
        store = RuntimeEnvironment.getApplication().getSharedPreferences("ellevex", Context.MODE_PRIVATE);
        // The store is cleared with commit, which writes synchronously, so no earlier test's
        // status or chain can be read back.
        store.edit().clear().commit();
    }

    @After
    public void tearDown() {
        // server stays null until a test starts one; the closed-port test starts its server only
        // halfway through.
        if (server != null) server.stop();
    }

    @Test
    public void chainForTheSentKeyAuthorizesAndIsReadBackByALaterStart() throws Exception {
        server = EllevexServerStub.start(false);
        Ellevex.INSTANCE.init(server.baseUrl(), store);
        PublicKey key = newKey();

        // The null second argument means no verification callback is given.
        CertificateManager.INSTANCE.getCertificatesAsync(key, null);
        awaitLoaded();

        assertEquals(AuthStatus.AUTHORIZED, Ellevex.INSTANCE.getStatus());
        CertificateChain chain = Ellevex.INSTANCE.getCertificateChain();
        assertEquals(2, chain.getCertificates().size());
        // The chain holds two Base64 certificates with the leaf first, and the leaf's public key
        // must encode exactly like the key that was sent.
        byte[] leaf = Base64.getDecoder().decode(chain.getCertificates().get(0));
        assertArrayEquals(key.getEncoded(), CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(leaf)).getPublicKey().getEncoded());

        // This second init plays a later start, which must read back the status and chain from the
        // store.
        Ellevex.INSTANCE.init(server.baseUrl(), store);
        assertEquals(AuthStatus.AUTHORIZED, Ellevex.INSTANCE.getStatus());
        assertEquals(chain.getCertificates(), Ellevex.INSTANCE.getCertificateChain().getCertificates());
    }

    @Test
    public void lockedAccountNeedsVerification() throws Exception {
        // start(true) makes the server answer with the 423 that requires verification.
        server = EllevexServerStub.start(true);
        Ellevex.INSTANCE.init(server.baseUrl(), store);
        CountDownLatch verificationNeeded = new CountDownLatch(1);

        CertificateManager.INSTANCE.getCertificatesAsync(newKey(), verificationNeeded::countDown);

        // The callback must run within 10 seconds, and the status then says two-factor
        // authentication is needed, with no chain.
        assertTrue(verificationNeeded.await(10, TimeUnit.SECONDS));
        assertEquals(AuthStatus.TWO_FACTOR_AUTH_NEEDED, Ellevex.INSTANCE.getStatus());
        assertNull(Ellevex.INSTANCE.getCertificateChain());
    }

    @Test
    public void failedCallOrErrorAnswerStoresUnauthorized() throws Exception {
        int closedPort;
        // ServerSocket(0) takes a free port and closes it at the end of the try block, so a call
        // to that port most likely finds nothing listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String closed = "http://127.0.0.1:" + closedPort + "/";
        Ellevex.INSTANCE.init(closed, store);
        // AUTHORIZED is stored and read back by init first, so the later UNAUTHORIZED shows the
        // failed call overwrote it in the store.
        Ellevex.INSTANCE.storeLaststatus(AuthStatus.AUTHORIZED);
        Ellevex.INSTANCE.init(closed, store);
        assertEquals(AuthStatus.AUTHORIZED, Ellevex.INSTANCE.getStatus());

        CertificateManager.INSTANCE.getCertificatesAsync(newKey(), null);
        awaitLoaded();

        assertEquals(AuthStatus.UNAUTHORIZED, Ellevex.INSTANCE.getStatus());
        Ellevex.INSTANCE.init(closed, store);
        assertEquals(AuthStatus.UNAUTHORIZED, Ellevex.INSTANCE.getStatus());

        // An error answer (here 404 from a path the server doesn't serve) is no authorization either.
        server = EllevexServerStub.start(false);
        Ellevex.INSTANCE.storeLaststatus(AuthStatus.AUTHORIZED);
        // The unserved "v0/" path makes the server answer 404 for the certificate call.
        Ellevex.INSTANCE.init(server.baseUrl() + "v0/", store);
        CertificateManager.INSTANCE.getCertificatesAsync(newKey(), null);
        awaitLoaded();
        assertEquals(AuthStatus.UNAUTHORIZED, Ellevex.INSTANCE.getStatus());
        assertNull(Ellevex.INSTANCE.getCertificateChain());
    }

    private static PublicKey newKey() throws Exception {
        return KeyPairGenerator.getInstance("EC").generateKeyPair().getPublic();
    }

    /** The call ends on the client's thread; certificateLoaded is the last thing it sets. */
    private static void awaitLoaded() throws InterruptedException {
        // 200 polls of 50 ms wait at most about 10 seconds for certificateLoaded.
        for (int i = 0; i < 200 && !Ellevex.INSTANCE.getCertificateLoaded(); i++) {
            Thread.sleep(50);
        }
        assertTrue("the call did not end", Ellevex.INSTANCE.getCertificateLoaded());
    }
}
