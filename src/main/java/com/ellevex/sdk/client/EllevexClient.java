package com.ellevex.sdk.client;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.fasterxml.jackson.datatype.joda.JodaModule;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * The Ellevex server's client: Retrofit services at one base address, their bodies written and
 * read as JSON with Jackson.
 */
public class EllevexClient {
    private final Retrofit retrofit;

    /**
     * @param baseUrl the server's base address, ending in "/"
     */
    public EllevexClient(String baseUrl) {
        // Retrofit's builder rejects a base address whose path does not end in "/", so a bad
        // address fails here, at construction.
        this.retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(JacksonConverterFactory.create(objectMapper()))
                .build();
    }

    /**
     * The Jackson mapper of the Ellevex types: Guava's Optional and collections, Joda's types.
     */
    public static ObjectMapper objectMapper() {
        // This builds a new mapper on each call. Writing and reading must use the same modules, as
        // with a chain written by storeCertificates and read back in init.
        return new ObjectMapper()
                .registerModule(new GuavaModule())
                .registerModule(new JodaModule());
    }

    public CertificateService certificateService() {
        // Each call builds a new service proxy.
        return retrofit.create(CertificateService.class);
    }
}
