/*
 * Client for the pass server. It exchanges an email and pass code for OAuth tokens, fetches the
 * pass with them, unlocks access points and refreshes passes, and reports every outcome
 * asynchronously through listener callbacks. A single auth service built at construction handles
 * token requests, while each API call builds a new Retrofit service whose OkHttp authenticator
 * renews tokens after a 401 and retries the request. When the configuration turns SDK storage on,
 * passes are kept as one JSON map from pass id to pass in shared preferences, and
 * unlock-by-pass-id and refresh look up tokens and passes there. The global SDK must be
 * initialized before getInstance, because the configuration is read from it on each call.
 */
package com.cynefen.sdk.onair.repository;

import android.text.TextUtils;
import android.util.Base64;

import com.cynefen.sdk.Constants;
import com.cynefen.sdk.CynefenErrorCodes;
import com.cynefen.sdk.CynefenSDK;
import com.cynefen.sdk.CynefenSDKInitializationException;
import com.cynefen.sdk.CynefenSharedPreferences;
import com.cynefen.sdk.interfaces.IOnUnlockAccessPointListener;
import com.cynefen.sdk.model.CynefenConfiguration;
import com.cynefen.sdk.model.CynefenError;
import com.cynefen.sdk.onair.CynefenOnair;
import com.cynefen.sdk.onair.CynefenOnairErrorCodes;
import com.cynefen.sdk.onair.interfaces.IOnRedeemPassListener;
import com.cynefen.sdk.onair.interfaces.IOnRetrieveSDKLocallyStoredPassesListener;
import com.cynefen.sdk.onair.model.CynefenAuthenticateResponse;
import com.cynefen.sdk.onair.model.CynefenCredentialValueRequestBody;
import com.cynefen.sdk.onair.model.CynefenJWTToken;
import com.cynefen.sdk.onair.model.CynefenOnairPass;
import com.cynefen.sdk.onair.model.CynefenOnairPassCredentials;
import com.cynefen.sdk.onair.model.CynefenTokens;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;

import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Route;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * This is the singleton class will be used to interact with Cynefen Onair API
 *
 * To use this class call {@link CynefenSDKOnair#getInstance()}
 */
public class CynefenSDKOnair implements ICynefenSDKOnair {
    /**
     * volatile so that the unlocked first check in getInstance never sees a reference to a
     * half-built object.
     */
    private static volatile CynefenSDKOnair instance;
    private static final Object LOCK = new Object();
    /**
     * Built once against the auth base URL and used for both the invitation grant and the
     * refresh-token grant, including from TokenAuthenticator on OkHttp's threads.
     */
    private ICynefenOnairAuthService onairAuthService;

    /**
     * Settings that point the SDK at another ONAIR server; the fixed addresses are the defaults.
     */
    public static final String API_URL_PROPERTY = "cynefen.onair.api.url";
    public static final String AUTH_API_URL_PROPERTY = "cynefen.onair.auth.url";

    /**
     * Needs CynefenSDK to be initialized first, because later calls read its configuration through
     * the same instance.
     */
    private CynefenSDKOnair() throws CynefenSDKInitializationException {
        // Checked before any client is built; the exception leaves instance null, so a later
        // getInstance after init can try again.
        if (CynefenSDK.getInstance().getContext() == null) {
            throw new CynefenSDKInitializationException("CynefenSDK was not initialized. Please call " +
                    "CynefenSDK.getInstance().init()");
        }
        // No authenticator here: token requests carry Basic client credentials rather than bearer
        // tokens, so a 401 from this service is returned as it is.
        OkHttpClient client = new OkHttpClient.Builder()
                .build();

        Retrofit retrofit = new Retrofit.Builder().client(client)
                .baseUrl(getCynefenAuthApiURL())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Retrofit generates the implementation of the private interface; its relative paths
        // resolve against the auth base URL.
        onairAuthService = retrofit.create(ICynefenOnairAuthService.class);
    }

    /**
     * Read on every API service build, so a property set between calls takes effect; relative
     * paths such as pass go under this URL, so a value with a path must end in a slash as Retrofit
     * requires. A malformed value is printed and null is returned.
     */
    private URL getCynefenApiURL(){
        URL buildUrl = null;
        try {
            buildUrl = new URL(System.getProperty(API_URL_PROPERTY, "https://api.sdk-vendor.example/api/"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return buildUrl;
    }

    /**
     * Read only once, when the singleton builds its auth service, so changing the property
     * afterwards has no effect on this instance.
     */
    private URL getCynefenAuthApiURL(){
        URL buildUrl = null;
        try {
            buildUrl = new URL(System.getProperty(AUTH_API_URL_PROPERTY, "https://auth.sdk-vendor.example"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return buildUrl;
    }

    /**
     * Use this method to get the CynefenSDKOnair instance.
     *
     * @return an object of {@link CynefenSDKOnair} singleton
     */
    public static CynefenSDKOnair getInstance() throws CynefenSDKInitializationException {
        // The first check skips the lock once the instance exists; the second, under LOCK, stops
        // two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new CynefenSDKOnair();
                }
            }
        }
        return instance;
    }

    /**
     * Invitation grant: sends the Basic client credentials, with the email and pass code as query
     * parameters, and hands the returned access and refresh tokens to the listener.
     */
    private void authenticate(String email, String token, final IOnAuthenticationListener listener){
        String base64Secret = getBase64Secret();
        onairAuthService.authenticate(base64Secret, "invitation", email, token).enqueue(
                new Callback<CynefenAuthenticateResponse>() {
                    @Override
                    public void onResponse(Call<CynefenAuthenticateResponse> call, Response<CynefenAuthenticateResponse> response) {
                        if (response.isSuccessful()) {
                            CynefenAuthenticateResponse authenticateResponse = response.body();
                            // A 2xx with no body becomes a local error instead of a success with
                            // null tokens.
                            if (authenticateResponse != null) {
                                listener.onSuccess(authenticateResponse.getAccessToken(), authenticateResponse.getRefreshToken());
                            } else {
                                CynefenError error = new CynefenError("Authentication response is null", CynefenOnairErrorCodes.ONAIR_REDEEM_PASS_MISSING_DATA);
                                listener.onFailed(error);
                            }
                        } else {
                            // Non-2xx: the error carries the HTTP status and the server's message,
                            // built by getCynefenAPIErrorResponse.
                            listener.onFailed(getCynefenAPIErrorResponse(response));
                        }
                    }

                    @Override
                    public void onFailure(Call<CynefenAuthenticateResponse> call, Throwable t) {
                        // Network or conversion failure: there is no HTTP status, so the negative
                        // local code is used with the exception's message.
                        CynefenError error = new CynefenError(t.getLocalizedMessage(), CynefenOnairErrorCodes.ONAIR_SERVER_CALL_FAILED);
                        listener.onFailed(error);
                    }
                });
    }

    /**
     * @param email : Customer email, provided by the end user or application
     * @param token : Pass code used to redeem the pass
     * @param listener : Listener to receive the redeem results
     */
    @Override
    public void redeemPass(final String email, final String token, IOnRedeemPassListener listener) {
        // Two chained requests: the token exchange first, then the pass fetch with the new bearer
        // token; a failure in the first is forwarded unchanged and the second is never sent.
        authenticate(email, token, new IOnAuthenticationListener() {
            @Override
            public void onSuccess(String accessToken, String refreshToken) {
                // The user id comes from the JWT payload, decoded locally without a server call.
                String userId = decodeAccessToken(accessToken).getUserId();
                String auth = "Bearer " + accessToken;
                // passId is null, so Retrofit leaves it out of the query; the same pass code used
                // to log in selects the pass.
                getCynefenOnairApiServiceInstance(new CynefenTokens(accessToken, refreshToken))
                        .refreshPass(auth, null, token).enqueue(
                        new Callback<CynefenOnairPass>() {
                            @Override
                            public void onResponse(Call<CynefenOnairPass> call, Response<CynefenOnairPass> response) {
                                if (response.isSuccessful()) {
                                    CynefenOnairPass pass = response.body();
                                    if(pass != null){

                                        // Credentials are attached so the stored pass can later be
                                        // found by its access token or pass id and its tokens
                                        // renewed.
                                        pass.setCynefenOnairPassCredentials(new CynefenOnairPassCredentials(userId,
                                                new CynefenTokens(accessToken, refreshToken)));

                                        // Saved before the listener runs, so a listener that reads
                                        // the local passes already sees this one; a pass with the
                                        // same id replaces the earlier entry.
                                        if (CynefenSDK.getInstance().getCynefenConfiguration().isUseSDKStorage()) {
                                            addPass(pass.getPassId(), pass);
                                        }
                                        listener.onSuccess(pass);

                                    }else{
                                        listener.onFailed(new CynefenError("Failed to get pass", CynefenOnairErrorCodes.ONAIR_REDEEM_PASS_MISSING_DATA));
                                    }
                                } else {
                                    listener.onFailed(getCynefenAPIErrorResponse(response));
                                }
                            }

                            @Override
                            public void onFailure(Call<CynefenOnairPass> call, Throwable t) {
                                CynefenError error = new CynefenError(t.getLocalizedMessage(), CynefenOnairErrorCodes.ONAIR_SERVER_CALL_FAILED);
                                listener.onFailed(error);
                            }
                        });
            }

            @Override
            public void onFailed(CynefenError error) {
                // An authentication failure reaches the caller with its original code, either the
                // HTTP status or the local negative code.
                listener.onFailed(error);
            }
        });
    }

    /**
     * Each call gets a new client and Retrofit, with the authenticator bound to the given tokens
     * object so a renewal updates that same object.
     */
    private ICynefenOnairApiService getCynefenOnairApiServiceInstance(CynefenTokens tokens) {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .authenticator(new TokenAuthenticator(tokens))
                .build();

        Retrofit retrofit = new Retrofit.Builder().client(httpClient)
                .baseUrl(getCynefenApiURL())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(ICynefenOnairApiService.class);
    }

    /**
     * @param accessToken : Tokens received from redeem pass
     * @param credentialValue : Credential data pulled from the container that the user scanned to get the pass
     * @param accessPointId : Cynefen access point id that the user selected
     * @param listener : Listener to receive the unlock results
     */
    @Override
    public void unlockAccessPoint(CynefenTokens accessToken, String credentialValue, String accessPointId, IOnUnlockAccessPointListener listener) {
        // Works whether storage is on or off; after a 401 the authenticator renews these tokens in
        // place and the unlock is retried with the new header.
        String auth = "Bearer " + accessToken.getAccessToken();

        getCynefenOnairApiServiceInstance(accessToken)
                .unlockAccessPoint(auth, accessPointId, new CynefenCredentialValueRequestBody(credentialValue))
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            listener.onSuccess();
                        } else {
                            listener.onFailed(getCynefenAPIErrorResponse(response));
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        CynefenError error = new CynefenError(t.getLocalizedMessage(), CynefenOnairErrorCodes.ONAIR_SERVER_CALL_FAILED);
                        listener.onFailed(error);
                    }
                });
    }

    /**
     * @param passId : Pass id associated with the access points
     * @param accessPointId : Cynefen access point id that the user selected
     * @param listener : Listener to receive the unlock results
     */
    @Override
    public void unlockAccessPoint(String passId, String accessPointId, IOnUnlockAccessPointListener listener) {
        // Only usable with storage on, because the tokens come from the stored pass map.
        if(CynefenSDK.getInstance().getCynefenConfiguration().isUseSDKStorage()) {

            // Null when nothing is stored or no pass has this id; the listener then fails and no
            // request is made.
            CynefenTokens cynefenTokens = getTokensByPassId(passId);
            if (cynefenTokens == null) {
                listener.onFailed(new CynefenError("Access point not found in pass", CynefenErrorCodes.SDK_ACCESS_POINT_NOT_FOUND_IN_LOCAL_STORAGE));
                return;
            }

            String auth = "Bearer " + cynefenTokens.getAccessToken();

            // The pass id itself is sent as the credential value in the request body.
            getCynefenOnairApiServiceInstance(cynefenTokens)
                    .unlockAccessPoint(auth, accessPointId, new CynefenCredentialValueRequestBody(passId))
                    .enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            if (response.isSuccessful()) {
                                listener.onSuccess();
                            } else {
                                listener.onFailed(getCynefenAPIErrorResponse(response));
                            }
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            CynefenError error = new CynefenError(t.getLocalizedMessage(), CynefenOnairErrorCodes.ONAIR_SERVER_CALL_FAILED);
                            listener.onFailed(error);
                        }
                    });
        }else{
            // With storage off the call fails at once without touching the network.
            listener.onFailed(new CynefenError("SDK is set to not use SDK storage", CynefenErrorCodes.SDK_NOT_CONFIGURED_FOR_LOCAL_STORAGE));
        }
    }

    /**
     * @param listener : Listener to receive tokens list
     */
    @Override
    public void retrieveSDKLocallyStoredPasses(IOnRetrieveSDKLocallyStoredPassesListener listener) {
        // The map is keyed by pass id in insertion order; it is null when nothing has ever been
        // saved and empty after every pass has been removed.
        if(CynefenSDK.getInstance().getCynefenConfiguration().isUseSDKStorage()) {
            listener.onSuccess(getPasses());
        }else{
            listener.onFailed(new CynefenError("SDK is set to not use SDK storage", CynefenErrorCodes.SDK_NOT_CONFIGURED_FOR_LOCAL_STORAGE));
        }
    }

    /**
     * This method will return the full Pass Object, based on the tokens provided.
     * If the pass is not found by the server, then a null pass will be issued.
     * <p>
     * When {@link CynefenConfiguration#useSDKStorage} is set to true, SDK will fail if passes are not stored.
     * When {@link CynefenConfiguration#useSDKStorage} is set to false, SDK will not check if passes are stored.
     *
     * @param tokens   : The tokens that needs to be refreshed. The new pass will be associated with the given {@link CynefenTokens}
     * @param listener : Listener to receive the redeemed pass info
     */
    @Override
    public void refreshPass(final CynefenTokens tokens, final IOnRedeemPassListener listener) {
        // With storage on, the tokens must match the access token of a stored pass; this check
        // runs before any request.
        if(CynefenSDK.getInstance().getCynefenConfiguration().isUseSDKStorage()){
            CynefenOnairPass oldPass = getPassByAccessToken(tokens.getAccessToken());
            if(oldPass == null){
                listener.onFailed(new CynefenError("Pass to refresh is not found", CynefenErrorCodes.SDK_PASS_NOT_FOUND_IN_LOCAL_STORAGE));
                return;
            }
        }

        // Captured before the request, so if the authenticator renews the tokens this string still
        // holds the access token the call started with.
        final String accessToken = tokens.getAccessToken();
        String auth = "Bearer " + accessToken;

        // No pass id or code: the server picks the pass from the bearer token alone.
        getCynefenOnairApiServiceInstance(tokens)
                .refreshPass(auth)
                .enqueue(new Callback<CynefenOnairPass>() {
                    @Override
                    public void onResponse(Call<CynefenOnairPass> call, Response<CynefenOnairPass> response) {
                        if (response.isSuccessful()) {
                            CynefenOnairPass body = response.body();
                            // A successful response with an empty body is reported with
                            // ONAIR_REDEEM_PASS_MISSING_DATA, as in redeemPass.
                            if (body != null) {
                                // The user id is decoded from the access token captured above, not
                                // from a renewed one.
                                CynefenJWTToken decodedAccessToken = decodeAccessToken(accessToken);
                                String newUserId = decodedAccessToken.getUserId();
                                // The tokens as this call left them: the authenticator renews the
                                // caller's tokens in place when the access token has expired.
                                CynefenTokens newTokens = new CynefenTokens(tokens.getAccessToken(), tokens.getRefreshToken());
                                // The new credentials replace any parsed ones, so the stored entry
                                // holds the renewed token pair.
                                body.setCynefenOnairPassCredentials(new CynefenOnairPassCredentials(newUserId, newTokens));

                                if (CynefenSDK.getInstance().getCynefenConfiguration().isUseSDKStorage()) {
                                    // Same pass id overwrites the old entry, keeping its place in
                                    // the map's order.
                                    addPass(body.getPassId(), body);
                                }
                                listener.onSuccess(body);
                            } else {
                                listener.onFailed(new CynefenError("Failed to get pass", CynefenOnairErrorCodes.ONAIR_REDEEM_PASS_MISSING_DATA));
                            }
                        } else if(response.code() == 404) {
                            // 404 means the server no longer has the pass: it is removed from
                            // local storage and the listener gets success with a null pass, not an
                            // error.
                            if (CynefenSDK.getInstance().getCynefenConfiguration().isUseSDKStorage()) {
                                // Looked up by the tokens' current access token, which after a
                                // renewal is the one the authenticator saved on the stored pass.
                                CynefenOnairPass oldPass = getPassByAccessToken(tokens.getAccessToken());
                                if(oldPass != null) {
                                    removePass(oldPass.getPassId());
                                }
                            }
                        listener.onSuccess(null);
                        } else {
                            // Any other non-2xx status, such as 401 after the authenticator gave
                            // up, is reported with its HTTP code.
                            listener.onFailed(getCynefenAPIErrorResponse(response));
                        }
                    }

                    @Override
                    public void onFailure(Call<CynefenOnairPass> call, Throwable t) {
                        CynefenError error = new CynefenError(t.getLocalizedMessage(), CynefenOnairErrorCodes.ONAIR_SERVER_CALL_FAILED);
                        listener.onFailed(error);
                    }
                });
    }

    /**
     * Read-modify-write of the whole JSON map in shared preferences, synchronized with removePass so
     * that the authenticator's thread and a callback do not lose each other's entries.
     */
    private synchronized void addPass(String passId, CynefenOnairPass pass) {
        // A new Gson per call; the map is read, changed and written back inside this synchronized
        // method.
        final Gson gson = new Gson();
        LinkedHashMap<String, CynefenOnairPass> passes = getPasses();
        // getPasses returns null when the stored string is the empty default, so a new map is
        // started.
        if (passes == null) {
            passes = new LinkedHashMap<>();
        }
        // Putting an existing key replaces the value but keeps its original position in the
        // LinkedHashMap's order.
        passes.put(passId, pass);
        // The whole map is rewritten as one JSON string under a single preferences key.
        CynefenSharedPreferences.putString(Constants.KEY_PASSES, gson.toJson(passes));
    }

    private synchronized void removePass(String passId) {
        final Gson gson = new Gson();
        LinkedHashMap<String, CynefenOnairPass> passes = getPasses();
        if (passes == null) {
            passes = new LinkedHashMap<>();
        }
        // Removing an id that is absent leaves the map unchanged, but it is still written back.
        passes.remove(passId);
        CynefenSharedPreferences.putString(Constants.KEY_PASSES, gson.toJson(passes));
    }

    /**
     * Gson returns null for the empty default string, so every caller handles a null map; the
     * LinkedHashMap target type keeps the JSON key order.
     */
    private LinkedHashMap<String, CynefenOnairPass> getPasses() {
        Gson gson = new Gson();
        return gson.fromJson(CynefenSharedPreferences.getString(Constants.KEY_PASSES, ""),
                new TypeToken<LinkedHashMap<String, CynefenOnairPass>>() {
                }.getType());
    }

    /**
     * The decoder yields the payload JSON, which is mapped onto the JWT model; only the user id is
     * read from it in this class.
     */
    private CynefenJWTToken decodeAccessToken(String accessToken) {
        String jwtToken = CynefenOnair.decodeJWTToken(accessToken);
        Gson gson = new Gson();
        return gson.fromJson(jwtToken, CynefenJWTToken.class);
    }

    /**
     * Linear scan in insertion order, returning the first pass whose stored access token equals
     * the argument; it relies on every saved pass having credentials, which redeemPass and
     * refreshPass set.
     */
    private CynefenOnairPass getPassByAccessToken(String accessToken) {
        LinkedHashMap<String, CynefenOnairPass> passLinkedHashMap = getPasses();
        if (passLinkedHashMap != null && !passLinkedHashMap.isEmpty()) {
            for (CynefenOnairPass pass : passLinkedHashMap.values()) {
                if (pass.getCynefenOnairPassCredentials().getTokens().getAccessToken().equals(accessToken)) {
                    return pass;
                }
            }
        }
        return null;
    }

    /**
     * Direct lookup by map key; null when storage is empty or the id is absent.
     */
    private CynefenTokens getTokensByPassId(String passId){
        LinkedHashMap<String, CynefenOnairPass> passLinkedHashMap = getPasses();
        if (passLinkedHashMap != null && !passLinkedHashMap.isEmpty()) {
            CynefenOnairPass pass = passLinkedHashMap.get(passId);
            if(pass != null){
                return pass.getCynefenOnairPassCredentials().getTokens();
            }
        }
        return null;
    }

    /**
     * OkHttp calls authenticate after a 401 from the API; returning a request retries it,
     * returning null stops and lets the 401 reach the callback as an unsuccessful response.
     */
    private class TokenAuthenticator implements Authenticator {

        /**
         * The same object the caller passed in, so renewed tokens become visible to it, as
         * refreshPass relies on.
         */
        CynefenTokens tokens;

        TokenAuthenticator(CynefenTokens tokens) {
            this.tokens = tokens;
        }

        @Override
        public Request authenticate(Route route, okhttp3.Response response) {
            CynefenOnairPass onairPass = null;
            LinkedHashMap<String, CynefenOnairPass> passes;
            // The stored pass is found before refreshing, while its access token still equals the
            // old one; with storage off no pass is looked up.
            if(CynefenSDK.getInstance().getCynefenConfiguration().isUseSDKStorage()) {
                Gson gson = new Gson();
                // Same deserialization as getPasses, done inline; null for the empty default
                // string.
                passes = gson.fromJson(CynefenSharedPreferences.getString(Constants.KEY_PASSES, ""),
                        new TypeToken<LinkedHashMap<String, CynefenOnairPass>>() {
                        }.getType());

                if (passes != null && !passes.isEmpty()) {
                    for (CynefenOnairPass pass : passes.values()) {
                        if (pass.getCynefenOnairPassCredentials().getTokens().getAccessToken().equals(tokens.getAccessToken())) {
                            onairPass = pass;
                            break;
                        }
                    }
                }
            }

            // The refresh token is read from the shared tokens object, so a pair renewed earlier
            // through this object is the one used.
            final String refreshToken = tokens.getRefreshToken();
            String base64Secret = getBase64Secret();

            // Refresh-token grant on the auth service, with the same Basic client credentials as
            // the invitation grant.
            Call<CynefenAuthenticateResponse> authResponseCall =
                    onairAuthService.refreshToken(base64Secret, "refresh_token", refreshToken);

            String newAccessToken = null;
            try {
                // execute blocks this thread until the grant returns; an error status gives a null
                // body, so nothing changes and null is returned below.
                Response<CynefenAuthenticateResponse> refreshTokenResponse = authResponseCall.execute();
                CynefenAuthenticateResponse authenticateResponse = refreshTokenResponse.body();
                // The new access token is used whether or not a stored pass was found, so the
                // request is retried with storage off too.
                if (authenticateResponse != null) {
                    newAccessToken = authenticateResponse.getAccessToken();
                    String newRefreshToken = authenticateResponse.getRefreshToken();

                    // Both tokens must be non-empty before the caller's and the stored tokens are
                    // replaced. A stored pass is re-saved either way.
                    if (!TextUtils.isEmpty(newAccessToken) && !TextUtils.isEmpty(newRefreshToken)) {
                        tokens.setTokens(newAccessToken, newRefreshToken);
                        if (onairPass != null) {
                            onairPass.getCynefenOnairPassCredentials().setTokens(new CynefenTokens(newAccessToken, newRefreshToken));
                        }
                    }
                    // Saved through addPass so this write is serialized with other map updates.
                    if (onairPass != null) {
                        addPass(onairPass.getPassId(), onairPass);
                    }
                }
            } catch (Exception e) {
                // Any failure, from the network or from re-saving, is only printed; if the new
                // access token was already read, the request is still retried.
                e.printStackTrace();
            }
            // For example, if the refresh returns access token X, the original request is rebuilt
            // with the Authorization header set to Bearer X, replacing the old value.
            if (newAccessToken != null) {
                return response.request().newBuilder()
                        .header("Authorization", "Bearer " + newAccessToken)
                        .build();
            } else {
                return null;
            }
        }
    }

    /**
     * Paths are relative to the API base URL; both refreshPass overloads call the same GET pass
     * endpoint, and only the first sends pass id and pass code queries.
     */
    private interface ICynefenOnairApiService {
        @POST("access-points/{accessPointId}/unlock")
        Call<Void> unlockAccessPoint(@Header("Authorization") String token,
                                     @Path("accessPointId") String accessPointId,
                                     @Body CynefenCredentialValueRequestBody requestBody);

        @GET("pass")
        Call<CynefenOnairPass> refreshPass(@Header("Authorization") String token, @Query("passId") String passId, @Query("passCode") String passCode);

        @GET("pass")
        Call<CynefenOnairPass> refreshPass(@Header("Authorization") String token);
    }

    /**
     * Both methods post to the same token endpoint and are told apart by grant_type; all arguments
     * go in the query string, with client credentials in the Authorization header.
     */
    private interface ICynefenOnairAuthService {
        @POST("oauth/token")
        Call<CynefenAuthenticateResponse> refreshToken(@Header("Authorization") String token,
                                                     @Query("grant_type") String grantType,
                                                     @Query("refresh_token") String refreshToken);

        @POST("oauth/token")
        Call<CynefenAuthenticateResponse> authenticate(@Header("Authorization") String token,
                                                     @Query("grant_type") String grantType,
                                                     @Query("email") String email,
                                                     @Query("access_code") String passcode);
    }

    /**
     * Callback that passes the token pair from authenticate on to redeemPass.
     */
    private interface IOnAuthenticationListener {
        void onSuccess(String accessToken, String refreshToken);
        void onFailed(CynefenError error);
    }

    /**
     * HTTP Basic value from the configuration: for client id a and secret b, the string a:b
     * encodes to YTpi, giving Basic YTpi; NO_WRAP keeps line breaks out of the header.
     */
    private String getBase64Secret() {
        CynefenConfiguration cynefenConfiguration = CynefenSDK.getInstance().getCynefenConfiguration();
        String clientCredentials = cynefenConfiguration.getClientId() + ":" + cynefenConfiguration.getClientSecret();
        String base64Credentials = Base64.encodeToString(clientCredentials.getBytes(),
                Base64.NO_WRAP);
        return "Basic " + base64Credentials;
    }

    /**
     * The error code is the HTTP status, such as 403, unlike the negative local codes; a body of
     * {"message":"Denied"} gives the message Denied.
     */
    private CynefenError getCynefenAPIErrorResponse(Response response) {
        int errorCode = response.code();
        String errorMessage = "";
        try {
            if (response.errorBody() != null) {
                // string() consumes the body, so it can be read only once; a body that is not JSON
                // or lacks message falls back to the HTTP reason phrase.
                JSONObject errorObject = new JSONObject(response.errorBody().string());
                errorMessage = errorObject.getString("message");
            } else {
                errorMessage = response.message();
            }
        } catch (Exception e) {
            errorMessage = response.message();
        }
        return new CynefenError(errorMessage, errorCode);
    }

}
