/*
 * Runs the SDK end to end in one Robolectric test, with the test playing the host app, the phone
 * and the user. run() fixes the order of the steps. The ONAIR server stub is up first, init runs
 * with the matching credentials, and the passes redeemed in onair() are the ones access() later
 * finds kept. localAuthentication() calls init on the activity from which access() later expects
 * the two-factor prompt to be started. Every SDK call gets a fresh Outcome as its callback and
 * then blocks in await(); describe() turns the result into text. Between calls the host helpers
 * switch Robolectric shadows for Bluetooth, location, permissions and the biometric sensor.
 */
package com.cynefen.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.location.LocationManager;
import android.os.CancellationSignal;

import com.cynefen.sdk.CynefenSDK;
import com.cynefen.sdk.CynefenSDKInitializationException;
import com.cynefen.sdk.Outcome;
import com.cynefen.sdk.access.CynefenSDKAccess;
import com.cynefen.sdk.interfaces.IOnUnlockAccessPointListener;
import com.cynefen.sdk.localauthentication.CynefenSDKLocalAuthentication;
import com.cynefen.sdk.localauthentication.ui.activity.BiometricsActivity;
import com.cynefen.sdk.model.CynefenConfiguration;
import com.cynefen.sdk.onair.model.CynefenOnairPass;
import com.cynefen.sdk.onair.model.CynefenTokens;
import com.cynefen.sdk.onair.repository.CynefenSDKOnair;
import com.cynefen.stubs.ble.DoorReader;
import com.cynefen.stubs.ble.DoorReaders;
import com.cynefen.stubs.onair.OnairServerStub;
import com.ellevex.sdk.client.EllevexClient;
import com.ellevex.sdk.common.manager.CertificateManager;
import com.ellevex.sdk.common.manager.Ellevex;
import com.ellevex.sdk.common.models.ImmutableJWTHeader;
import com.ellevex.sdk.dto.certificate.CertificateChain;
import com.ellevex.sdk.dto.site.ImmutableSite;
import com.ellevex.stubs.EllevexServerStub;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLooper;


/**
 * An app using the SDK, run under Robolectric as its Android host: the host gives the SDK an
 * application context and an activity, starts the stand-ins from stubs/, grants what a user would
 * grant and taps the biometric prompt; the rest is the SDK called as an app calls it.
 * Run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class CynefenExample {

    /**
     * Reader UUIDs used twice: as readerUid of the BLE access points in the pass JSON built in
     * startOnairServer, and as what each DoorReader advertises. This lets the SDK match a reader
     * it sees to an access point of a kept pass.
     */
    private static final String LOBBY_READER = "7d3e1c20-5b6a-4f1e-9a42-00000000010b";
    private static final String LAB_READER = "7d3e1c20-5b6a-4f1e-9a42-0000000001ab";
    private static final String GARAGE_READER = "7d3e1c20-5b6a-4f1e-9a42-00000000064a";

    /**
     * Set once in run() and used by every step that touches the SDK or a system-service shadow.
     */
    private Application application;
    private Activity activity;
    /**
     * Kept as a field so onair() can change the token lifetime between redemptions.
     */
    private OnairServerStub onairServer;

    @Test
    public void run() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // setup() takes the activity through its lifecycle to resumed. Local authentication is
        // initialised on it, and showPrompt reads the intents started from it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();

        startOnairServer();
        start();
        onair();
        localAuthentication();
        access();
        ellevexCertificates();
        ellevexValueTypes();
    }

    /**
     * Only the second init can throw out of here; the first is caught, so a refusal there is
     * printed and the run goes on.
     */
    private void start() throws CynefenSDKInitializationException {
        try {
            // The credentials here differ from those the server stub was built with; if init
            // refuses them, the message is printed.
            CynefenSDK.getInstance().init(application, new CynefenConfiguration("", "secret", true));
        } catch (CynefenSDKInitializationException e) {
            print("init refused: " + e.getMessage());
        }
        // Same client id and secret as the OnairServerStub at startOnairServer, so later ONAIR
        // calls are accepted by it.
        CynefenSDK.getInstance().init(application, new CynefenConfiguration("example-client", "example-secret", true));
        print("SDK started, version " + CynefenSDK.getInstance().getVersion());
    }

    // ONAIR: redeem, list, refresh, unlock over the server.
    private void onair() throws Exception {
        // Each call hands an Outcome as its callback and then waits in await(). After that,
        // value() reads the same result again without waiting.
        CynefenSDKOnair onair = CynefenSDKOnair.getInstance();
        Outcome<CynefenOnairPass> lobby = new Outcome<>();
        onair.redeemPass("alice@example.com", "LOBBY-2024", lobby);
        print("redeemed " + lobby.await().value().getPassId() + " for user "
                + lobby.value().getCynefenOnairPassCredentials().getUserId());
        Outcome<CynefenOnairPass> garage = new Outcome<>();
        onair.redeemPass("bob@example.com", "GARAGE-77", garage);
        print("redeemed " + garage.await().value().getPassId());

        // The map is keyed by pass id: access() later looks up "pass-garage" in the same map.
        Outcome<LinkedHashMap<String, CynefenOnairPass>> kept = new Outcome<>();
        onair.retrieveSDKLocallyStoredPasses(kept);
        print("kept passes: " + kept.await().value().keySet());

        // Tokens come from the garage redemption above, so this refresh needs no new redeem.
        CynefenTokens garageTokens = garage.value().getCynefenOnairPassCredentials().getTokens();
        Outcome<CynefenOnairPass> refreshed = new Outcome<>();
        onair.refreshPass(garageTokens, refreshed);
        print("refreshed " + refreshed.await().value().getPassId());

        // The host lets one access token run out, so the refresh goes through the refresh token.
        onairServer.setAccessTokenSeconds(2);
        // The 2-second lifetime holds only for this redemption; it goes back to 3600 s right
        // after, so later passes get long-lived tokens.
        Outcome<CynefenOnairPass> shortLived = new Outcome<>();
        onair.redeemPass("alice@example.com", "LOBBY-2024", shortLived);
        CynefenTokens lobbyTokens = shortLived.await().value().getCynefenOnairPassCredentials().getTokens();
        onairServer.setAccessTokenSeconds(3600);
        // 2100 ms is the 2 s lifetime plus 100 ms, so the access token has expired when the
        // refresh below runs.
        Thread.sleep(2100);
        Outcome<CynefenOnairPass> afterExpiry = new Outcome<>();
        onair.refreshPass(lobbyTokens, afterExpiry);
        print("refreshed " + afterExpiry.await().value().getPassId() + " after its access token expired");

        Outcome<Void> unlock = new Outcome<>();
        // garage-door is an access point of pass-garage. front-door only belongs to pass-lobby, so
        // the second unlock is expected to fail, and describe prints the error code and message.
        onair.unlockAccessPoint("pass-garage", "garage-door", unlock);
        print("unlock garage-door over the server: " + describe(unlock.await()));
        Outcome<Void> refused = new Outcome<>();
        onair.unlockAccessPoint("pass-garage", "front-door", refused);
        print("unlock front-door with pass-garage: " + describe(refused.await()));

        // The pass code is not one registered for this user, so describe shows the failure the SDK
        // reports.
        Outcome<CynefenOnairPass> wrongCode = new Outcome<>();
        onair.redeemPass("alice@example.com", "NOT-THE-CODE", wrongCode);
        print("redeem with a wrong pass code: " + describe(wrongCode.await()));
    }

    /** The host's part: the ONAIR server stand-in with the passes this example redeems. */
    private void startOnairServer() throws Exception {
        // Each addPass ties a user and pass code to the pass JSON the server returns. pass-lobby
        // has front-door with no reader (server unlock only), lobby-ble, and lab-ble with
        // twoFactorEnabled. pass-garage has garage-door and garage-ble. The bleCredential values
        // reappear as the keys of the DoorReaders in access().
        onairServer = new OnairServerStub("example-client", "example-secret")
                .addPass("alice@example.com", "LOBBY-2024", "{\"pass\":\"pass-lobby\",\"bleCredential\":\"lobby-key\","
                        + "\"bleAuthTimeFrame\":60,\"accountName\":\"Example HQ\",\"sites\":[{\"accessPoints\":["
                        + "{\"id\":\"front-door\"},"
                        + "{\"id\":\"lobby-ble\",\"bluetoothReader\":{\"readerUid\":\"" + LOBBY_READER + "\"}},"
                        + "{\"id\":\"lab-ble\",\"bluetoothReader\":{\"readerUid\":\"" + LAB_READER + "\"},\"twoFactorEnabled\":true}]}]}")
                .addPass("bob@example.com", "GARAGE-77", "{\"pass\":\"pass-garage\",\"bleCredential\":\"garage-key\","
                        + "\"sites\":[{\"accessPoints\":["
                        + "{\"id\":\"garage-door\"},"
                        + "{\"id\":\"garage-ble\",\"bluetoothReader\":{\"readerUid\":\"" + GARAGE_READER + "\"}}]}]}");
        onairServer.pointSdkHere();
    }

    // Local authentication: canAuthenticate before and after init, authenticate.
    private void localAuthentication() throws Exception {
        // The sensor is set ready before both checks, so the two canAuthenticate answers differ
        // only by init having run.
        biometricSensor(true);
        CynefenSDKLocalAuthentication localAuthentication = CynefenSDKLocalAuthentication.getInstance();
        Outcome<Void> beforeInit = new Outcome<>();
        localAuthentication.canAuthenticate(beforeInit);
        print("canAuthenticate before init: " + describe(beforeInit.await()));
        // Passing the test activity here is what lets showPrompt find the BiometricsActivity
        // intent on it.
        localAuthentication.init(activity, "Unlock the door", "Two factors", "Not now", "Confirm it is you");
        Outcome<Void> afterInit = new Outcome<>();
        localAuthentication.canAuthenticate(afterInit);
        print("canAuthenticate after init: " + describe(afterInit.await()));

        Outcome<Void> answered = new Outcome<>();
        // authenticate does not answer on its own. The prompt activity must be built (showPrompt)
        // before a session exists for answerPrompt to answer, and await only returns after that.
        localAuthentication.authenticate(new CancellationSignal(), answered);
        showPrompt();
        answerPrompt(true);
        print("authenticate, prompt answered: " + describe(answered.await()));
        Outcome<Void> cancelled = new Outcome<>();
        localAuthentication.authenticate(new CancellationSignal(), cancelled);
        showPrompt();
        answerPrompt(false);
        print("authenticate, prompt cancelled: " + describe(cancelled.await()));
    }

    // Host: the device's biometric sensor, ready (a finger enrolled) or missing.
    private void biometricSensor(boolean ready) {
        // Shadow.extract gives the Robolectric shadow behind the system BiometricManager;
        // setCanAuthenticate sets what its canAuthenticate reports.
        ShadowBiometricManager sensor = Shadow.extract(application.getSystemService(BiometricManager.class));
        sensor.setCanAuthenticate(ready);
    }

    // Host: the system starts the activity that authenticate asked for on the init activity.
    private void showPrompt() {
        // Takes the intent most recently started from the init activity. Building and setting up
        // BiometricsActivity with it runs that activity's lifecycle, which opens the prompt
        // session.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(BiometricsActivity.class, intent).setup();
    }

    // Host: the user on the prompt shown, with a recognised finger or the user's cancel.
    private static void answerPrompt(boolean success) {
        // true ends the current prompt session successfully; false ends it with the user-cancelled
        // error code and message.
        if (success) {
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        } else {
            ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Authentication cancelled by the user.");
        }
        // The prompt answers on the main thread.
        ShadowLooper.idleMainLooper();
    }

    // Unlocking: nearest BLE door, by pass and access point id, two-factor door, failures.
    private void access() throws Exception {
        // Signal strengths order the readers lobby (-55) before garage (-72) before lab (-80). The
        // lab reader advertises a different type and holds lobby-key, because lab-ble belongs to
        // pass-lobby, whose bleCredential is lobby-key.
        CynefenSDKAccess access = CynefenSDKAccess.getInstance();
        DoorReader lobby = new DoorReader("BRVO", LOBBY_READER, -55, "lobby-key");
        DoorReader garage = new DoorReader("BRVO", GARAGE_READER, -72, "garage-key");
        DoorReader lab = new DoorReader("BRVO_ALL", LAB_READER, -80, "lobby-key");
        // try-with-resources stops the simulated readers when the block ends, even if a step
        // throws.
        try (DoorReaders readers = startDoorReaders(lobby, garage, lab)) {
            // BLE scanning needs fine location; it is granted before the first scan and restored
            // after each case that removes it.
            grantLocationPermission(true);
            // With every kept pass in play, the nearest door needing two factors means the prompt
            // must be shown and passed while the unlock waits, so answerShownPrompt is the
            // meanwhile step.
            print("nearest BLE door of the kept passes (lobby -55 dBm, garage -72, lab -80; the lab door needs two factors,"
                    + " so the prompt comes first): "
                    + unlockResult(listener -> access.unlockNearestBLEAccessPoint(new CancellationSignal(), listener), this::answerShownPrompt)
                    + opened(lobby, garage, lab));

            // Fresh retrieval gives the CynefenOnairPass object for pass-garage. With a
            // one-element list, the nearest-door search only considers that pass's single reader,
            // garage-ble, so no prompt is answered.
            Outcome<LinkedHashMap<String, CynefenOnairPass>> kept = new Outcome<>();
            CynefenSDKOnair.getInstance().retrieveSDKLocallyStoredPasses(kept);
            List<CynefenOnairPass> garagePass = Collections.singletonList(kept.await().value().get("pass-garage"));
            print("nearest BLE door of a given list [pass-garage]: "
                    + unlockResult(listener -> access.unlockNearestBLEAccessPoint(garagePass, new CancellationSignal(), listener), () -> { })
                    + opened(lobby, garage, lab));

            print("pass-lobby / lobby-ble, over BLE: "
                    + unlockResult(listener -> access.unlockAccessPoint("pass-lobby", "lobby-ble", new CancellationSignal(), listener), () -> { })
                    + opened(lobby, garage, lab));
            // front-door has no bluetoothReader, so this unlock goes to the server and is given a
            // null cancellation signal; no door count is printed.
            print("pass-lobby / front-door, over the server: "
                    + unlockResult(listener -> access.unlockAccessPoint("pass-lobby", "front-door", null, listener), () -> { }));
            // lab-ble has twoFactorEnabled, so the prompt is answered before the BLE unlock can
            // finish.
            print("pass-lobby / lab-ble, a second-type reader with two factors, prompt answered: "
                    + unlockResult(listener -> access.unlockAccessPoint("pass-lobby", "lab-ble", new CancellationSignal(), listener), this::answerShownPrompt)
                    + opened(lobby, garage, lab));
            // front-door is not an access point of pass-garage, so this is expected to come back
            // as a failure.
            print("pass-garage / front-door, not in the pass: "
                    + unlockResult(listener -> access.unlockAccessPoint("pass-garage", "front-door", null, listener), () -> { }));

            // Bluetooth is switched back on right after, so each failure case below differs from a
            // working unlock by one condition only.
            setBluetooth(false);
            print("nearest BLE door with Bluetooth off: "
                    + unlockResult(listener -> access.unlockNearestBLEAccessPoint(garagePass, new CancellationSignal(), listener), () -> { }));
            setBluetooth(true);

            grantLocationPermission(false);
            print("nearest BLE door without location permission: "
                    + unlockResult(listener -> access.unlockNearestBLEAccessPoint(garagePass, new CancellationSignal(), listener), () -> { }));
            grantLocationPermission(true);

            // The signal is kept outside the lambda so the meanwhile step can cancel it after the
            // unlock has started and before the result is awaited.
            CancellationSignal signal = new CancellationSignal();
            print("nearest BLE door, cancelled by the user: "
                    + unlockResult(listener -> access.unlockNearestBLEAccessPoint(garagePass, signal, listener), signal::cancel));
        }
    }

    private static String opened(DoorReader lobby, DoorReader garage, DoorReader lab) {
        // timesOpened counts are appended after each BLE unlock, so the change from the previous
        // line shows which door that call opened.
        return " (doors opened so far: lobby " + lobby.timesOpened() + ", garage " + garage.timesOpened() + ", lab " + lab.timesOpened() + ")";
    }

    // Host: the system shows the prompt that authenticate asked for, and the user passes it.
    private void answerShownPrompt() {
        // Order matters: the prompt activity must exist before the session can be answered.
        showPrompt();
        answerPrompt(true);
    }

    // Host: the phone's Bluetooth and location on, and the given door readers in range.
    private DoorReaders startDoorReaders(DoorReader... readers) {
        // Bluetooth and location services are on before the readers start advertising; the
        // returned DoorReaders is the resource access() closes.
        setBluetooth(true);
        shadowOf(application.getSystemService(LocationManager.class)).setLocationEnabled(true);
        return DoorReaders.start(readers);
    }

    // Host: the user grants (or takes back) fine location, which BLE scanning needs.
    private void grantLocationPermission(boolean granted) {
        if (granted) {
            // grantPermissions and denyPermissions act on the shadow application. A deny takes
            // back an earlier grant, which is how a user revoking permission is played.
            shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            shadowOf(application).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    // Host: the user turns Bluetooth on or off.
    private static void setBluetooth(boolean on) {
        // Acts on the shadow of the default adapter, which the SDK also reads through
        // BluetoothAdapter.getDefaultAdapter().
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    // Runs one unlock, then 'meanwhile' (what the host does while it runs), and waits for its result.
    private static String unlockResult(Consumer<IOnUnlockAccessPointListener> unlock, Runnable meanwhile) throws Exception {
        // The Outcome is the unlock listener. meanwhile runs on this thread after the unlock call
        // returns but before await blocks. Host actions such as answering a prompt would never run
        // if they came after await, since await waits for a result that needs them.
        Outcome<Void> outcome = new Outcome<>();
        unlock.accept(outcome);
        meanwhile.run();
        return describe(outcome.await());
    }

    // Ellevex: register ephemeral keys and load their certificates.
    private void ellevexCertificates() throws Exception {
        // One private store serves all three Ellevex inits, so a status written by one init can be
        // read back after the next init at the restart below.
        SharedPreferences store = application.getSharedPreferences("ellevex", Context.MODE_PRIVATE);
        EllevexServerStub server = EllevexServerStub.start(false);
        // The server started with true is the one whose account leads to the verification-needed
        // callback further down; both are stopped in the finally block.
        EllevexServerStub lockedServer = EllevexServerStub.start(true);
        try {
            Ellevex.INSTANCE.init(server.baseUrl(), store);
            // Keys of each algorithm use KeyPairGenerator defaults. Only the public key is sent to
            // getCertificatesAsync.
            for (String algorithm : new String[]{"EC", "RSA"}) {
                PublicKey key = KeyPairGenerator.getInstance(algorithm).generateKeyPair().getPublic();
                // A null callback means nothing reports the end of the call, so awaitEllevexCall
                // polls for it.
                CertificateManager.INSTANCE.getCertificatesAsync(key, null);
                awaitEllevexCall();
                CertificateChain chain = Ellevex.INSTANCE.getCertificateChain();
                // The first chain entry is taken as the leaf: Base64 is decoded to DER and parsed
                // as X.509. Its public key is then compared byte for byte with the sent key to
                // show that the certificate is for that key.
                X509Certificate leaf = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                        new ByteArrayInputStream(Base64.getDecoder().decode(chain.getCertificates().get(0))));
                print("Ellevex " + algorithm + " key registered: status " + Ellevex.INSTANCE.getStatus() + ", "
                        + chain.getCertificates().size() + " certificates, leaf " + leaf.getSubjectX500Principal()
                        + " issued by " + leaf.getIssuerX500Principal() + ", subject key matches the sent key: "
                        + Arrays.equals(key.getEncoded(), leaf.getPublicKey().getEncoded()));
            }

            // Re-init on the same store: the status printed next comes from the store, before any
            // call to the new server.
            Ellevex.INSTANCE.init(lockedServer.baseUrl(), store);
            print("Ellevex restarted: stored status read back " + Ellevex.INSTANCE.getStatus());
            // The callback counts the latch down. await(10 s) returns false if it is never called,
            // and the status is printed either way.
            CountDownLatch verificationNeeded = new CountDownLatch(1);
            CertificateManager.INSTANCE.getCertificatesAsync(
                    KeyPairGenerator.getInstance("EC").generateKeyPair().getPublic(), () -> {
                        print("Ellevex callback: verification needed");
                        verificationNeeded.countDown();
                    });
            print("Ellevex account needing verification: callback called "
                    + verificationNeeded.await(10, TimeUnit.SECONDS) + ", status " + Ellevex.INSTANCE.getStatus());
        } finally {
            server.stop();
            lockedServer.stop();
        }

        // Binding port 0 on loopback lets the system pick a free port. The socket closes when the
        // try block ends, so nothing listens there when the Ellevex call connects.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        Ellevex.INSTANCE.init("http://127.0.0.1:" + closedPort + "/", store);
        CertificateManager.INSTANCE.getCertificatesAsync(
                KeyPairGenerator.getInstance("EC").generateKeyPair().getPublic(), null);
        // The call fails to connect, yet awaitEllevexCall still returns, after its bounded wait at
        // most.
        awaitEllevexCall();
        print("Ellevex call against a closed port: status " + Ellevex.INSTANCE.getStatus());
    }

    /** The certificate call ends on the client's thread; certificateLoaded is the last thing it sets. */
    private static void awaitEllevexCall() throws InterruptedException {
        // The flag is reset first, so a true left by the previous call cannot end this wait at
        // once.
        Ellevex.INSTANCE.setCertificateLoaded(false);
        // At most 200 polls of 50 ms, about 10 s. On timeout the loop just ends with no error, and
        // the caller prints whatever status is set.
        for (int i = 0; i < 200 && !Ellevex.INSTANCE.getCertificateLoaded(); i++) {
            Thread.sleep(50);
        }
    }

    // Ellevex: the JWT header and site value types.
    private void ellevexValueTypes() throws Exception {
        // The client's own mapper is used, so reading and writing follow the same configuration
        // the client uses.
        ObjectMapper mapper = EllevexClient.objectMapper();
        ObjectNode claims = mapper.createObjectNode()
                .put("sub", "user-42").put("iss", "https://id.ellevex.example")
                .put("exp", 1700003600).put("iat", 1700000000)
                .put("email", "ada@example.com").put("email_verified", true)
                .put("given_name", "Ada").put("family_name", "Lovelace").put("nonce", "n-1");
        // The claims go through a JSON string and are read back into the immutable header type.
        ImmutableJWTHeader header = mapper.readValue(mapper.writeValueAsString(claims), ImmutableJWTHeader.class);
        print("JWT header: " + header + "; aud " + header.aud() + ", email verified " + header.emailVerified());
        // With iss removed, reading is expected to throw JsonMappingException. getOriginalMessage
        // gives the message without the location details; if nothing is thrown, nothing is
        // printed.
        claims.remove("iss");
        try {
            mapper.readValue(mapper.writeValueAsString(claims), ImmutableJWTHeader.class);
        } catch (JsonMappingException e) {
            print("JWT header without iss refused: " + e.getOriginalMessage());
        }

        // The id is a new random UUID on each run. openingHours is a nested object and information
        // an array of two title/text entries.
        ObjectNode siteJson = mapper.createObjectNode()
                .put("id", UUID.randomUUID().toString()).put("name", "Harbour Office")
                .put("colour", "#1A2B3C").put("latitude", 51.48).put("longitude", -3.18)
                .put("website", "https://harbour.example").put("created", 1700000000).put("updated", 1700086400)
                .put("timezone", "Europe/London");
        siteJson.putObject("openingHours").put("opens", "08:00").put("closes", "18:00");
        siteJson.putArray("information")
                .add(mapper.createObjectNode().put("title", "Parking").put("text", "Level -1"))
                .add(mapper.createObjectNode().put("title", "Wifi").put("text", "harbour"));
        ImmutableSite site = mapper.readValue(mapper.writeValueAsString(siteJson), ImmutableSite.class);
        // Each get() works only because that field is set in siteJson above.
        print("Site: " + site.name() + ", created " + site.created() + ", zone " + site.timezone().get()
                + ", open " + site.openingHours().get().getOpens() + "-" + site.openingHours().get().getCloses()
                + ", " + site.information().size() + " information entries, website " + site.website().get());
        // copy() keeps the inclusion setting off the shared client mapper; NON_ABSENT leaves out
        // null and absent values when writing.
        print("Site written back: " + mapper.copy().setSerializationInclusion(JsonInclude.Include.NON_ABSENT)
                .writeValueAsString(site));
    }

    private static String describe(Outcome<?> outcome) {
        // error() is only read when the outcome did not succeed.
        return outcome.succeeded() ? "success" : "failed " + outcome.error().getCode() + " " + outcome.error().getMessage();
    }

    private static void print(String line) {
        // The prefix marks the example's lines among the rest of the test output.
        System.out.println("[example] " + line);
    }
}
