/*
 * Routes unlock requests either to local BLE or to the ONAIR repository, behind device local
 * authentication when two factor applies. Callers pass one of three things: a ready
 * CynefenSelectedAccessPoint, a pass id and access point id that are resolved against the passes
 * CynefenSDKOnair has stored, or a list of passes whose Bluetooth readers are all handed to a
 * single CynefenBLEService. Two-factor requests go through canAuthenticate and then authenticate
 * before any unlock. A single access point goes over BLE only when it has a non-empty reader uid;
 * otherwise it goes to ONAIR with the pass tokens. getInstance throws until CynefenSDK.init has
 * stored a context.
 */
package com.cynefen.sdk.access;

import android.os.CancellationSignal;

import com.cynefen.sdk.CynefenErrorCodes;
import com.cynefen.sdk.CynefenSDK;
import com.cynefen.sdk.CynefenSDKInitializationException;
import com.cynefen.sdk.ble.BleConstants;
import com.cynefen.sdk.ble.CynefenBLEService;
import com.cynefen.sdk.ble.models.CynefenBLECredential;
import com.cynefen.sdk.interfaces.IOnUnlockAccessPointListener;
import com.cynefen.sdk.localauthentication.CynefenSDKLocalAuthentication;
import com.cynefen.sdk.localauthentication.interfaces.IOnAuthenticationListener;
import com.cynefen.sdk.localauthentication.interfaces.IOnCanAuthenticateListener;
import com.cynefen.sdk.model.CynefenError;
import com.cynefen.sdk.onair.interfaces.IOnRetrieveSDKLocallyStoredPassesListener;
import com.cynefen.sdk.onair.model.CynefenAccessPoint;
import com.cynefen.sdk.onair.model.CynefenOnairPass;
import com.cynefen.sdk.onair.model.CynefenSelectedAccessPoint;
import com.cynefen.sdk.onair.model.CynefenSite;
import com.cynefen.sdk.onair.repository.CynefenSDKOnair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CynefenSDKAccess implements ICynefenSDKAccess {

    /**
     * Double-checked singleton; volatile makes a constructed instance visible to other threads
     * once the lock is released.
     */
    private static volatile CynefenSDKAccess instance = null;
    private static final Object LOCK = new Object();

    /**
     * Fails fast when CynefenSDK.init has not stored a context, so later calls can rely on it.
     */
    private CynefenSDKAccess() throws CynefenSDKInitializationException {
        if (CynefenSDK.getInstance().getContext() == null) {
            throw new CynefenSDKInitializationException("CynefenSDK was not initialized. Please call CynefenSDK.getInstance().init()");
        }
    }

    /**
     * If the constructor throws, instance stays null, so a later call after CynefenSDK.init tries
     * again and can succeed.
     */
    public static CynefenSDKAccess getInstance() throws CynefenSDKInitializationException {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new CynefenSDKAccess();
                }
            }
        }
        return instance;
    }

    /**
     * Instance state on the singleton, set by the id-based unlockAccessPoint: it is reset to null
     * before each lookup and read right after the scan, so null at that point means no match.
     */
    private CynefenSelectedAccessPoint selectedAccessPoint = null;

    /**
     * Unlocks the given access point via BLE when it has a reader uid, otherwise via ONAIR.
     * Access points with two factor enabled are locally authenticated first.
     */
    @Override
    public void unlockAccessPoint(CynefenSelectedAccessPoint cynefenSelectedAccessPoint,
                                  CancellationSignal cancellationSignal,
                                  IOnUnlockAccessPointListener listener) {
        if (cynefenSelectedAccessPoint.isTwoFactorEnabled()) {
            authenticate(cancellationSignal, listener, cynefenSelectedAccessPoint);
        } else {
            unlock(cynefenSelectedAccessPoint, cancellationSignal, listener);
        }
    }

    /**
     * Resolves passId and accessPointId against the locally stored passes and builds a
     * CynefenSelectedAccessPoint from the matching pass and access point. It then takes the same
     * two-factor or direct route as the other overload.
     */
    @Override
    public void unlockAccessPoint(String passId,
                                  String accessPointId,
                                  CancellationSignal cancellationSignal,
                                  IOnUnlockAccessPointListener listener) {
        try {
            CynefenSDKOnair.getInstance().retrieveSDKLocallyStoredPasses(new IOnRetrieveSDKLocallyStoredPassesListener() {
                @Override
                public void onSuccess(LinkedHashMap<String, CynefenOnairPass> cynefenOnairPasses) {
                    // A null map counts as nothing stored and is reported as
                    // SDK_NO_PASSES_FOUND_IN_LOCAL_STORAGE. An empty map instead matches nothing
                    // and ends in SDK_ACCESS_POINT_NOT_FOUND_IN_LOCAL_STORAGE below.
                    if (cynefenOnairPasses != null) {
                        selectedAccessPoint = null;
                        cynefenOnairPasses.values().forEach(cynefenOnairPass -> {
                            if (cynefenOnairPass.getPassId().equals(passId)) {
                                cynefenOnairPass.getSites().forEach(cynefenSite -> {
                                    // A plain loop is used so that break can stop at the first
                                    // match within this site. Other sites and passes are still
                                    // scanned, so a later match with the same ids replaces
                                    // selectedAccessPoint and the last match wins.
                                    for (CynefenAccessPoint accessPoint : cynefenSite.getAccessPoints()) {
                                        if (accessPoint.getId().equals(accessPointId)) {
                                            // An access point without a Bluetooth reader gets a
                                            // null reader uid, which makes unlock choose ONAIR.
                                            String readerUid = accessPoint.getBluetoothReader() != null ? accessPoint.getBluetoothReader().getReaderUid() : null;

                                            //setting the time frame - if API does have a valid value set it otherwise we set the default one
                                            int timeFrame = BleConstants.DEFAULT_BLE_AUTH_TIME_FRAME;
                                            // Any non-zero value, negative included, is kept as it
                                            // is.
                                            if (cynefenOnairPass.getBleAuthTimeFrame() != 0) {
                                                timeFrame = cynefenOnairPass.getBleAuthTimeFrame();
                                            }

                                            // The two-factor flag comes from the access point; the
                                            // BLE credential, time frame, pass id and pass
                                            // credentials come from the pass.
                                            selectedAccessPoint = new CynefenSelectedAccessPoint(accessPointId,
                                                    readerUid,
                                                    cynefenOnairPass.getBleCredential(),
                                                    timeFrame,
                                                    cynefenOnairPass.getPassId(),
                                                    accessPoint.isTwoFactorEnabled(),
                                                    cynefenOnairPass.getCynefenOnairPassCredentials());
                                            break;
                                        }
                                    }
                                });
                            }
                        });

                        // Decided only after the whole scan, so each lookup ends in exactly one of
                        // these three outcomes: a not-found error, authentication, or a direct
                        // unlock.
                        if (selectedAccessPoint == null) {
                            listener.onFailed(new CynefenError("Access point not found in passId", CynefenErrorCodes.SDK_ACCESS_POINT_NOT_FOUND_IN_LOCAL_STORAGE));
                        } else {
                            if (selectedAccessPoint.isTwoFactorEnabled()) {
                                authenticate(cancellationSignal, listener, selectedAccessPoint);
                            } else {
                                unlock(selectedAccessPoint, cancellationSignal, listener);
                            }
                        }
                    } else {
                        listener.onFailed(new CynefenError("No passes found on your device", CynefenErrorCodes.SDK_NO_PASSES_FOUND_IN_LOCAL_STORAGE));
                    }
                }

                @Override
                public void onFailed(CynefenError error) {
                    listener.onFailed(error);
                }
            });
        } catch (CynefenSDKInitializationException e) {
            // An initialization exception from CynefenSDKOnair becomes an SDK_NOT_INITIALIZED
            // error callback instead of propagating to the caller.
            listener.onFailed(new CynefenError(e.getLocalizedMessage(), CynefenErrorCodes.SDK_NOT_INITIALIZED));
        }
    }

    /**
     * A two-step gate. canAuthenticate first checks that the device can do local authentication,
     * then authenticate runs with the caller's cancellation signal. Only a successful
     * authentication leads to unlock; each failure, and each initialization exception wrapped as
     * SDK_NOT_INITIALIZED, goes to the listener instead.
     */
    private void authenticate(CancellationSignal cancellationSignal,
                              IOnUnlockAccessPointListener listener,
                              CynefenSelectedAccessPoint cynefenSelectedAccessPoint) {
        try {
            CynefenSDKLocalAuthentication.getInstance().canAuthenticate(new IOnCanAuthenticateListener() {
                @Override
                public void onSuccess() {
                    try {
                        CynefenSDKLocalAuthentication.getInstance().authenticate(cancellationSignal, new IOnAuthenticationListener() {
                            @Override
                            public void onSuccess() {
                                unlock(cynefenSelectedAccessPoint, cancellationSignal, listener);
                            }

                            @Override
                            public void onFailed(CynefenError error) {
                                listener.onFailed(error);
                            }
                        });
                    } catch (CynefenSDKInitializationException e) {
                        listener.onFailed(new CynefenError(e.getLocalizedMessage(), CynefenErrorCodes.SDK_NOT_INITIALIZED));
                    }
                }

                @Override
                public void onFailed(CynefenError error) {
                    listener.onFailed(error);
                }
            });
        } catch (CynefenSDKInitializationException e) {
            listener.onFailed(new CynefenError(e.getLocalizedMessage(), CynefenErrorCodes.SDK_NOT_INITIALIZED));
        }
    }

    /**
     * Tries to unlock with BLE if it finds any accessPoint with a CynefenBluetoothReader
     */
    @Override
    public void unlockNearestBLEAccessPoint(List<? extends CynefenOnairPass> cynefenOnairPasses,
                                            CancellationSignal cancellationSignal,
                                            IOnUnlockAccessPointListener listener) {
        // The cast only matches the helper's parameter type; the helpers read the list and never
        // add to it.
        ArrayList<CynefenBLECredential> cynefenBLECredentials = getAllCynefenBLECredentialsFromPasses((List<CynefenOnairPass>) cynefenOnairPasses);
        // The passes exist, but none has an access point with a Bluetooth reader, for example when
        // every point is ONAIR-only, so BLE cannot be tried.
        if (cynefenBLECredentials.isEmpty()) {
            listener.onFailed(new CynefenError("No BLE Access point found", CynefenErrorCodes.SDK_BLE_ACCESS_POINT_NOT_FOUND_IN_GIVEN_PASS));
        } else {
            unlockDoorViaMagicButton((List<CynefenOnairPass>) cynefenOnairPasses, cynefenBLECredentials, cancellationSignal, listener);
        }
    }

    /**
     * Same as the list overload, but it works on every pass CynefenSDKOnair has stored locally, in
     * the map's iteration order.
     */
    @Override
    public void unlockNearestBLEAccessPoint(CancellationSignal cancellationSignal,
                                            IOnUnlockAccessPointListener listener) {
        try {
            CynefenSDKOnair.getInstance().retrieveSDKLocallyStoredPasses(new IOnRetrieveSDKLocallyStoredPassesListener() {
                @Override
                public void onSuccess(LinkedHashMap<String, CynefenOnairPass> cynefenOnairPasses) {
                    // A null map gives the no-passes error. An empty map yields no credentials and
                    // so gives the BLE-not-found error instead.
                    if (cynefenOnairPasses != null) {
                        ArrayList<CynefenBLECredential> cynefenBLECredentials = getAllCynefenBLECredentialsFromPasses(new ArrayList<>(cynefenOnairPasses.values()));
                        if (cynefenBLECredentials.isEmpty()) {
                            listener.onFailed(new CynefenError("No BLE Access point found", CynefenErrorCodes.SDK_BLE_ACCESS_POINT_NOT_FOUND_IN_GIVEN_PASS));
                        } else {
                            ArrayList<CynefenOnairPass> cynefenOnairPassArrayList = new ArrayList<>(cynefenOnairPasses.values());
                            unlockDoorViaMagicButton(cynefenOnairPassArrayList, cynefenBLECredentials, cancellationSignal, listener);
                        }

                    } else {
                        listener.onFailed(new CynefenError("No passes found on your device", CynefenErrorCodes.SDK_NO_PASSES_FOUND_IN_LOCAL_STORAGE));
                    }
                }

                @Override
                public void onFailed(CynefenError error) {
                    listener.onFailed(error);
                }
            });
        } catch (CynefenSDKInitializationException e) {
            listener.onFailed(new CynefenError(e.getLocalizedMessage(), CynefenErrorCodes.SDK_NOT_INITIALIZED));
        }
    }

    /**
     * Makes one CynefenBLEService attempt with every collected credential. If any BLE access point
     * in the passes needs two factor, local authentication must succeed first, and it then covers
     * the whole batch.
     */
    private void unlockDoorViaMagicButton(List<CynefenOnairPass> cynefenOnairPasses,
                                          ArrayList<CynefenBLECredential> cynefenBLECredentials,
                                          CancellationSignal cancellationSignal,
                                          IOnUnlockAccessPointListener listener) {
        // A single two-factor access point with a reader anywhere in the passes is enough to
        // require authentication before any door is tried.
        if (isMagicDoor2FARequired(cynefenOnairPasses)) {
            try {
                CynefenSDKLocalAuthentication.getInstance().canAuthenticate(new IOnCanAuthenticateListener() {
                    @Override
                    public void onSuccess() {
                        try {
                            CynefenSDKLocalAuthentication.getInstance().authenticate(cancellationSignal, new IOnAuthenticationListener() {
                                @Override
                                public void onSuccess() {
                                    // The same listener is given to both the service constructor
                                    // and unlockDoor.
                                    new CynefenBLEService(cynefenBLECredentials, listener).unlockDoor(cancellationSignal, listener);
                                }

                                @Override
                                public void onFailed(CynefenError error) {
                                    listener.onFailed(error);
                                }
                            });
                        } catch (CynefenSDKInitializationException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(CynefenError error) {
                        listener.onFailed(error);
                    }
                });
            } catch (CynefenSDKInitializationException e) {
                e.printStackTrace();
            }
        } else {
            new CynefenBLEService(cynefenBLECredentials, listener).unlockDoor(cancellationSignal, listener);
        }
    }

    /**
     * Returns true at the first access point that has two factor and a Bluetooth reader. A
     * two-factor point without a reader does not count, because it never enters the BLE credential
     * list.
     */
    private boolean isMagicDoor2FARequired(List<CynefenOnairPass> cynefenOnairPasses) {
        for (CynefenOnairPass cynefenOnairPass : cynefenOnairPasses) {
            for (CynefenSite cynefenSite : cynefenOnairPass.getSites()) {
                for (CynefenAccessPoint accessPoint : cynefenSite.getAccessPoints()) {
                    if (accessPoint.isTwoFactorEnabled() && accessPoint.getBluetoothReader() != null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds one credential per access point that has a Bluetooth reader. For example, a pass with
     * three readers yields three credentials; they share the pass's user id, BLE credential and
     * time frame, and each maps a single access point id to its reader uid.
     */
    private ArrayList<CynefenBLECredential> getAllCynefenBLECredentialsFromPasses(List<CynefenOnairPass> cynefenOnairPasses) {
        ArrayList<CynefenBLECredential> cynefenBLECredentials = new ArrayList<>();
        cynefenOnairPasses.forEach(cynefenOnairPass -> {
            cynefenOnairPass.getSites().forEach(cynefenSite -> {
                cynefenSite.getAccessPoints().forEach(accessPoint -> {
                    if (accessPoint.getBluetoothReader() != null) {
                        // A pass without a time frame (zero) gets the default, as in the single
                        // access point path.
                        cynefenBLECredentials.add(new CynefenBLECredential(
                                cynefenOnairPass.getCynefenOnairPassCredentials().getUserId(),
                                cynefenOnairPass.getBleCredential(),
                                new LinkedHashMap<String, String>() {
                                    {
                                        // An anonymous LinkedHashMap with an instance initializer,
                                        // holding exactly one entry from access point id to reader
                                        // uid.
                                        put(accessPoint.getId(), accessPoint.getBluetoothReader().getReaderUid());
                                    }
                                },
                                cynefenOnairPass.getBleAuthTimeFrame() != 0 ? cynefenOnairPass.getBleAuthTimeFrame() : BleConstants.DEFAULT_BLE_AUTH_TIME_FRAME));
                    }
                });
            });
        });
        return cynefenBLECredentials;
    }

    /**
     * Chooses the transport after any required authentication. A null or empty reader uid means
     * there is no BLE reader, so ONAIR is used; otherwise BLE is used with that reader.
     */
    private void unlock(CynefenSelectedAccessPoint cynefenSelectedAccessPoint,
                        CancellationSignal cancellationSignal,
                        IOnUnlockAccessPointListener listener) {
        String readerUid = cynefenSelectedAccessPoint.getReaderUid();
        String accessPointId = cynefenSelectedAccessPoint.getAccessPointId();
        if (readerUid == null || readerUid.isEmpty()) {
            unlockViaOnair(cynefenSelectedAccessPoint, listener, accessPointId);
        } else {
            unlockViaBLE(cynefenSelectedAccessPoint, cancellationSignal, listener, readerUid, accessPointId);
        }
    }

    /**
     * Sends the pass tokens, pass id and access point id to CynefenSDKOnair and relays its success
     * or failure to the caller's listener unchanged.
     */
    private void unlockViaOnair(CynefenSelectedAccessPoint cynefenSelectedAccessPoint,
                                IOnUnlockAccessPointListener listener,
                                String accessPointId) {
        try {
            CynefenSDKOnair.getInstance().unlockAccessPoint(
                    cynefenSelectedAccessPoint.getPassCredentials().getTokens(),
                    cynefenSelectedAccessPoint.getPassId(),
                    accessPointId,
                    new IOnUnlockAccessPointListener() {
                        @Override
                        public void onSuccess() {
                            listener.onSuccess();
                        }

                        @Override
                        public void onFailed(CynefenError error) {
                            listener.onFailed(error);
                        }
                    });
        } catch (CynefenSDKInitializationException e) {
            listener.onFailed(new CynefenError(e.getLocalizedMessage(), CynefenErrorCodes.SDK_NOT_INITIALIZED));
        }
    }

    /**
     * Wraps the single access point in a one-element credential list, so the same
     * CynefenBLEService path serves both single and nearest-door unlocks. The selection's time
     * frame is used as given.
     */
    private void unlockViaBLE(CynefenSelectedAccessPoint cynefenSelectedAccessPoint,
                              CancellationSignal cancellationSignal,
                              IOnUnlockAccessPointListener listener,
                              String bleReaderId,
                              String accessPointId) {
        CynefenBLECredential bleCredential = new CynefenBLECredential(
                cynefenSelectedAccessPoint.getPassCredentials().getUserId(),
                cynefenSelectedAccessPoint.getBleCredentials(),
                new LinkedHashMap<String, String>() {
                    {
                        put(accessPointId, bleReaderId);
                    }
                },
                cynefenSelectedAccessPoint.getTimeFrame());
        ArrayList<CynefenBLECredential> cynefenBLECredentials = new ArrayList<>();
        cynefenBLECredentials.add(bleCredential);
        new CynefenBLEService(cynefenBLECredentials, listener)
                .unlockDoor(cancellationSignal, listener);
    }
}
