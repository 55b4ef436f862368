package com.ellevex.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Stands in for the Ellevex server's certificate endpoint (POST certificates/ephemeral), on a free
 * loopback port. It reads the ephemeral public key of {@code {"ephemeralKey": base64 X.509}},
 * refuses with 400 what is not a public key, answers 423 when it was started for an account that
 * still needs verification, and otherwise issues a certificate over that very key, signed by its
 * own CA made at start: {@code {"certificates": [leaf, CA]}}, each the base64 of its DER encoding.
 */
public final class EllevexServerStub {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final HttpServer server;
    private final boolean verificationNeeded;
    private final ObjectMapper mapper = new ObjectMapper();
    private final KeyPair caKeys;
    private final X509Certificate caCertificate;
    private final AtomicLong serial = new AtomicLong(1);

    private EllevexServerStub(boolean verificationNeeded) throws Exception {
        this.verificationNeeded = verificationNeeded;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        caKeys = generator.generateKeyPair();
        X500Name ca = new X500Name("CN=Ellevex stand-in CA");
        caCertificate = sign(new JcaX509v3CertificateBuilder(ca, BigInteger.ZERO, new Date(),
                new Date(System.currentTimeMillis() + 365 * DAY_MILLIS), ca, caKeys.getPublic())
                .addExtension(Extension.basicConstraints, true, new BasicConstraints(true)));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/certificates/ephemeral", this::register);
        server.start();
    }

    /**
     * Starts the stand-in for an account that is verified, or that still needs verification.
     */
    public static EllevexServerStub start(boolean verificationNeeded) throws Exception {
        return new EllevexServerStub(verificationNeeded);
    }

    /** The base address the client is given, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void register(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer(exchange, 405, message("POST only"));
                return;
            }
            PublicKey key;
            try {
                JsonNode body = mapper.readTree(exchange.getRequestBody());
                byte[] encoded = Base64.getDecoder().decode(body.path("ephemeralKey").asText());
                key = new JcaPEMKeyConverter().getPublicKey(SubjectPublicKeyInfo.getInstance(encoded));
            } catch (Exception e) {
                answer(exchange, 400, message("not a public key: " + e.getMessage()));
                return;
            }
            if (verificationNeeded) {
                answer(exchange, 423, message("account needs verification"));
                return;
            }
            X509Certificate leaf = sign(new JcaX509v3CertificateBuilder(caCertificate,
                    BigInteger.valueOf(serial.getAndIncrement()), new Date(),
                    new Date(System.currentTimeMillis() + DAY_MILLIS), new X500Name("CN=ephemeral"), key));
            ObjectNode chain = mapper.createObjectNode();
            chain.putArray("certificates")
                    .add(Base64.getEncoder().encodeToString(leaf.getEncoded()))
                    .add(Base64.getEncoder().encodeToString(caCertificate.getEncoded()));
            answer(exchange, 200, chain);
        } catch (Exception e) {
            answer(exchange, 500, message(String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private X509Certificate sign(X509v3CertificateBuilder certificate) throws Exception {
        return new JcaX509CertificateConverter().getCertificate(
                certificate.build(new JcaContentSignerBuilder("SHA256withECDSA").build(caKeys.getPrivate())));
    }

    private ObjectNode message(String text) {
        return mapper.createObjectNode().put("message", text);
    }

    private void answer(HttpExchange exchange, int code, JsonNode json) throws IOException {
        byte[] bytes = mapper.writeValueAsBytes(json);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
