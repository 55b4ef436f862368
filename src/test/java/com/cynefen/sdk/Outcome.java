/*
 * Collects the single result of an SDK call in tests: each success and failure callback ends in
 * finish, which records only the first outcome and releases a one-count latch. await polls that
 * latch while idling Robolectric's main looper, so callbacks posted to the main thread get to run.
 * value, code and error then read what was recorded.
 */
package com.cynefen.sdk;

import com.cynefen.sdk.interfaces.IOnUnlockAccessPointListener;
import com.cynefen.sdk.localauthentication.interfaces.IOnAuthenticationListener;
import com.cynefen.sdk.localauthentication.interfaces.IOnCanAuthenticateListener;
import com.cynefen.sdk.model.CynefenError;
import com.cynefen.sdk.onair.interfaces.IOnRedeemPassListener;
import com.cynefen.sdk.onair.interfaces.IOnRetrieveSDKLocallyStoredPassesListener;
import com.cynefen.sdk.onair.model.CynefenOnairPass;

import java.util.LinkedHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: one listener for every SDK call, holding the first outcome it is told.
 */
public class Outcome<T> implements IOnRedeemPassListener, IOnRetrieveSDKLocallyStoredPassesListener,
        IOnUnlockAccessPointListener, IOnAuthenticationListener, IOnCanAuthenticateListener {

    /**
     * Counts down only once, and its count reaching zero is the done flag that finish checks.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile boolean succeeded;
    private volatile Object value;
    private volatile CynefenError error;

    @Override
    public void onSuccess(CynefenOnairPass pass) {
        finish(pass, null);
    }

    @Override
    public void onSuccess(LinkedHashMap<String, CynefenOnairPass> passes) {
        finish(passes, null);
    }

    @Override
    public void onSuccess() {
        finish(null, null);
    }

    @Override
    public void onFailed(CynefenError error) {
        finish(null, error);
    }

    /**
     * Synchronized so two racing callbacks cannot both see a count above zero; any later call,
     * such as a failure arriving after a success, is dropped.
     */
    private synchronized void finish(Object value, CynefenError error) {
        if (done.getCount() > 0) {
            this.value = value;
            this.error = error;
            // Success is simply the absence of an error, so any onSuccess, with or without a
            // value, counts as succeeded.
            this.succeeded = error == null;
            done.countDown();
        }
    }

    /** Waits (running the main looper meanwhile) until an outcome is told; fails after 40 s. */
    public Outcome<T> await() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 40_000;
        // Short waits let each round idle the main looper, running callbacks posted there, and
        // then check the deadline again.
        while (!done.await(10, TimeUnit.MILLISECONDS)) {
            ShadowLooper.idleMainLooper();
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no outcome");
            }
        }
        return this;
    }

    public boolean succeeded() {
        return succeeded;
    }

    @SuppressWarnings("unchecked")
    public T value() {
        // Unchecked cast: the caller's T must match what the callback delivered, such as a single
        // pass for a redeem or the map of passes for a retrieval.
        return (T) value;
    }

    /** 0 for a success, else the error's code. */
    public int code() {
        // Lets a test assert success and a particular error with one comparison, as in
        // assertEquals(0, outcome.await().code()).
        return succeeded ? 0 : error.getCode();
    }

    public CynefenError error() {
        return error;
    }
}
