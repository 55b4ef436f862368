package com.ellevex.sdk.client;

import com.ellevex.sdk.dto.certificate.CertificateChain;
import com.ellevex.sdk.dto.certificate.RegisterEphemeralKey;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The Ellevex server's certificate endpoint: registers an ephemeral public key and answers the
 * certificate chain issued for it (423 while the account still needs verification).
 */
public interface CertificateService {
    /**
     * The path is relative, so Retrofit resolves it against the client's base address, which is
     * why that address must end in "/".
     */
    @POST("certificates/ephemeral")
    Call<CertificateChain> registerEphemeralKey(@Body RegisterEphemeralKey registerEphemeralKey);
}
