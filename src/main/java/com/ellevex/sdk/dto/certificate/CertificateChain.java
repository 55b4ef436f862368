package com.ellevex.sdk.dto.certificate;

/** Skeleton: the Ellevex helper fills it. */
public class CertificateChain {
}
