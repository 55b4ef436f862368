package com.ellevex.sdk.client;

import com.ellevex.sdk.dto.certificate.CertificateChain;
import com.ellevex.sdk.dto.certificate.RegisterEphemeralKey;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** Skeleton: the Ellevex helper fills it. */
public interface CertificateService {
    @POST("certificates/ephemeral")
    Call<CertificateChain> registerEphemeralKey(@Body RegisterEphemeralKey registerEphemeralKey);
}
