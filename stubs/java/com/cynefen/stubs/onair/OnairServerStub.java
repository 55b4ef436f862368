package com.cynefen.stubs.onair;

import com.cynefen.sdk.onair.repository.CynefenSDKOnair;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the ONAIR auth and API server, which can't be reached from here. It serves on a
 * free loopback port the passes it is given: the OAuth token endpoint (grants "invitation" and
 * "refresh_token", Basic client credentials), GET api/pass and POST
 * api/access-points/{id}/unlock. Tokens are JWTs signed with HMAC-SHA256 under a key made at start,
 * with an expiry; an expired, forged or unknown token is refused with 401. Errors are JSON
 * {"message": ...}. {@link #pointSdkHere()} sets the SDK's server address settings to it.
 */
public class OnairServerStub implements AutoCloseable {

    private final String clientId;
    private final String clientSecret;
    private final byte[] signingKey = new byte[32];
    /** Invitations by "email\npassCode"; each names the pass it redeems. */
    private final Map<String, String> invitations = new ConcurrentHashMap<>();
    private final Map<String, String> emailsByPassId = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> passes = new ConcurrentHashMap<>();
    private final HttpServer server;
    private volatile long accessTokenSeconds = 3600;

    public OnairServerStub(String clientId, String clientSecret) throws IOException {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        new SecureRandom().nextBytes(signingKey);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/oauth/token", this::token);
        server.createContext("/api/pass", this::pass);
        server.createContext("/api/access-points/", this::unlock);
        server.start();
    }

    /** Adds a pass that the email redeems with the pass code; passJson is the pass as served. */
    public OnairServerStub addPass(String email, String passCode, String passJson) {
        JsonObject pass = JsonParser.parseString(passJson).getAsJsonObject();
        String passId = pass.get("pass").getAsString();
        passes.put(passId, pass);
        emailsByPassId.put(passId, email);
        invitations.put(email + "\n" + passCode, passId);
        return this;
    }

    /** The pass is withdrawn: fetching it answers 404 from now on. */
    public void removePass(String passId) {
        passes.remove(passId);
    }

    /** Lifetime of the access tokens issued from now on. */
    public void setAccessTokenSeconds(long seconds) {
        accessTokenSeconds = seconds;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Points the SDK's ONAIR address settings at this server. */
    public void pointSdkHere() {
        System.setProperty(CynefenSDKOnair.AUTH_API_URL_PROPERTY, baseUrl());
        System.setProperty(CynefenSDKOnair.API_URL_PROPERTY, baseUrl() + "api/");
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String basic = "Basic " + Base64.getEncoder().encodeToString(
                (clientId + ":" + clientSecret).getBytes(StandardCharsets.UTF_8));
        if (!"POST".equals(exchange.getRequestMethod())) {
            error(exchange, 405, "Method not allowed");
        } else if (!basic.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            error(exchange, 401, "Invalid client credentials");
        } else if ("invitation".equals(query.get("grant_type"))) {
            String passId = invitations.get(query.get("email") + "\n" + query.get("access_code"));
            if (passId == null) {
                error(exchange, 400, "Invalid email or pass code");
            } else {
                issueTokens(exchange, passId);
            }
        } else if ("refresh_token".equals(query.get("grant_type"))) {
            JsonObject claims = verify(query.get("refresh_token"), "refresh");
            if (claims == null) {
                error(exchange, 401, "Invalid or expired refresh token");
            } else {
                issueTokens(exchange, claims.get("pass").getAsString());
            }
        } else {
            error(exchange, 400, "Unsupported grant type");
        }
    }

    private void issueTokens(HttpExchange exchange, String passId) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("access_token", sign(passId, "access", accessTokenSeconds));
        body.addProperty("refresh_token", sign(passId, "refresh", 30L * 24 * 3600));
        body.addProperty("token_type", "bearer");
        body.addProperty("expires_in", accessTokenSeconds);
        send(exchange, 200, body.toString());
    }

    private void pass(HttpExchange exchange) throws IOException {
        JsonObject claims = bearer(exchange);
        if (claims == null) {
            return;
        }
        Map<String, String> query = query(exchange);
        String passId = claims.get("pass").getAsString();
        if (query.containsKey("passCode")) {
            // Redeem: the pass is looked up by its code among the token holder's invitations; a
            // passId, when given, must name that pass.
            String named = invitations.get(emailsByPassId.get(passId) + "\n" + query.get("passCode"));
            passId = query.containsKey("passId") && !query.get("passId").equals(named) ? null : named;
        }
        JsonObject pass = passId == null ? null : passes.get(passId);
        if (pass == null) {
            error(exchange, 404, "Pass not found");
        } else {
            send(exchange, 200, pass.toString());
        }
    }

    private void unlock(HttpExchange exchange) throws IOException {
        JsonObject claims = bearer(exchange);
        if (claims == null) {
            return;
        }
        String path = exchange.getRequestURI().getPath();
        JsonObject pass = passes.get(claims.get("pass").getAsString());
        if (!"POST".equals(exchange.getRequestMethod()) || !path.endsWith("/unlock")) {
            error(exchange, 404, "Not found");
        } else if (pass == null || !holdsAccessPoint(pass,
                path.substring("/api/access-points/".length(), path.length() - "/unlock".length()))) {
            error(exchange, 403, "Access point is not in this pass");
        } else {
            send(exchange, 200, "{}");
        }
    }

    private static boolean holdsAccessPoint(JsonObject pass, String accessPointId) {
        for (JsonElement site : pass.getAsJsonArray("sites")) {
            JsonArray accessPoints = site.getAsJsonObject().getAsJsonArray("accessPoints");
            for (JsonElement accessPoint : accessPoints) {
                if (accessPointId.equals(accessPoint.getAsJsonObject().get("id").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The claims of the request's valid access token; else answers 401 and returns null. */
    private JsonObject bearer(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        JsonObject claims = authorization != null && authorization.startsWith("Bearer ")
                ? verify(authorization.substring("Bearer ".length()), "access") : null;
        if (claims == null) {
            error(exchange, 401, "Invalid or expired access token");
        }
        return claims;
    }

    private String sign(String passId, String type, long seconds) {
        JsonObject claims = new JsonObject();
        String email = emailsByPassId.get(passId);
        claims.addProperty("sub", UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString());
        claims.addProperty("pass", passId);
        claims.addProperty("typ", type);
        claims.addProperty("jti", UUID.randomUUID().toString());
        claims.addProperty("exp", System.currentTimeMillis() / 1000 + seconds);
        String unsigned = encode("{\"alg\":\"HS256\",\"typ\":\"JWT\"}") + "." + encode(claims.toString());
        return unsigned + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(mac(unsigned));
    }

    /** The claims of a token this server signed, of the given type and not expired; else null. */
    private JsonObject verify(String token, String type) {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            byte[] signature = Base64.getUrlDecoder().decode(parts[2]);
            if (!MessageDigest.isEqual(signature, mac(parts[0] + "." + parts[1]))) {
                return null;
            }
            JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            boolean live = claims.get("exp").getAsLong() > System.currentTimeMillis() / 1000;
            return live && type.equals(claims.get("typ").getAsString()) ? claims : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private byte[] mac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.US_ASCII));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String json) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        send(exchange, code, body.toString());
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getRequestBody().readAllBytes();
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
