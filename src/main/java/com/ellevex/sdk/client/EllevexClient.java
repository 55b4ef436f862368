package com.ellevex.sdk.client;

/** Skeleton: the Ellevex helper fills it. */
public class EllevexClient {
    public CertificateService certificateService() {
        throw new UnsupportedOperationException();
    }
}
