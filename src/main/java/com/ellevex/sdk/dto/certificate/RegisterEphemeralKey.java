package com.ellevex.sdk.dto.certificate;

import java.security.PublicKey;

/** Skeleton: the Ellevex helper fills it. */
public interface RegisterEphemeralKey {
    PublicKey ephemeralKey();
}
