/*
 * Sends JSON POST requests to the environment's routes, with client and user headers, over the
 * shared OkHttp client. Every post method builds headers and a body, then hands them to
 * executeAsyncPostRequest, which enqueues the call and returns at once. The outcome arrives later
 * on an OkHttp callback thread through a Promise. postAttribution and postEvent resolve with the
 * parsed JSON body, while postFirebaseInstanceId and postLogs wrap their promise in EmptyCallback,
 * which resolves with null.
 */
package io.belriza;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

class NetworkRequest {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    @NonNull
    private final Environment environment;
    @NonNull
    private final String apiToken;
    @NonNull
    private final HttpClient httpClient;

    NetworkRequest(@NonNull Environment environment, @NonNull String apiToken, @NonNull HttpClient client) {
        this.environment = environment;
        this.apiToken = apiToken;
        this.httpClient = client;
    }

    /**
     * If the URL does not parse, the method returns without calling either resolve or reject on
     * the callback.
     */
    private void executeAsyncPostRequest(@NonNull String url,
                                         @NonNull Headers headers,
                                         @Nullable RequestBody withBody,
                                         @NonNull Promise<JSONObject, Exception> callback) {
        final HttpUrl publishUrl = HttpUrl.parse(url);
        if (publishUrl == null) {
            return;
        }

        final Request.Builder request = new Request.Builder().url(publishUrl).headers(headers);
        // A null body leaves the builder at OkHttp's default GET method; every caller in this
        // class passes a body.
        if (withBody != null) {
            request.post(withBody);
        }

        this.httpClient.getClient().newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.reject(new RuntimeException("HTTP request failed", e));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    ResponseBody body = response.body();

                    // For a success status, body.string() reads the whole body. Invalid JSON
                    // rejects, and a null body leads to neither resolve nor reject.
                    if (response.isSuccessful()) {
                        if (body != null) {
                            JSONObject result = null;
                            try {
                                result = new JSONObject(body.string());
                            } catch (JSONException e) {
                                callback.reject(new RuntimeException("Failed to parse json", e));
                            }
                            if (result != null) {
                                callback.resolve(result);
                            }
                        }
                    } else {
                        // Closed before the reject, so a retry started from it can reuse the
                        // connection.
                        response.close();
                        if (body != null) {
                            // Example message: "Error status 404 was returned". An error status
                            // with no body is instead reported as "No response was returned".
                            callback.reject(new RuntimeException("Error status " + response.code() + " was returned"));
                        } else {
                            callback.reject(new RuntimeException("No response was returned"));
                        }
                    }
                } catch (Exception e) {
                    // This also catches exceptions thrown by the callback's own resolve or reject
                    // and turns them into a reject.
                    callback.reject(new RuntimeException("Failed to handle response", e));
                }
            }
        });
    }

    /**
     * Example: "com.example.app.debug" becomes the X-CLIENT-ID "com.example.app". X-USER-ID is
     * added only when a user id is given, and postAttribution passes null for it. OkHttp header
     * values may not be null, which is why postLogs substitutes "missing" for an absent advertiser
     * id.
     */
    private Headers getMarketingHeader(@NonNull Context hostContext, @NonNull String authToken, @NonNull String advertiserId, @Nullable String userId) {
        String packageId = hostContext.getPackageName().replace(".debug", "");

        Headers.Builder headers = new Headers.Builder();
        headers.add("X-CLIENT-ID", packageId);
        headers.add("X-CLIENT-TOKEN", authToken);
        headers.add("X-ADVERTISER-ID", advertiserId);
        if (userId != null) {
            headers.add("X-USER-ID", userId);
        }

        return headers.build();
    }

    void postAttribution(@NonNull Context hostContext, @NonNull String json, @NonNull String advertiserId, @NonNull Promise<JSONObject, Exception> callback) {
        final Headers headers = getMarketingHeader(hostContext, this.apiToken, advertiserId, null);

        final RequestBody body = RequestBody.create(JSON, json);
        this.executeAsyncPostRequest(this.environment.getUrl(Environment.Route.ATTRIBUTION), headers, body, callback);
    }

    /**
     * The event is serialized on the calling thread, so a JSONException reaches the caller
     * directly and no request is sent.
     */
    void postEvent(@NonNull Context hostContext, JSONEncodable event, @NonNull String advertiserId, @NonNull String userId, @NonNull Promise<JSONObject, Exception> callback) throws JSONException {
        final Headers headers = getMarketingHeader(hostContext, apiToken, advertiserId, userId);

        final RequestBody body = RequestBody.create(JSON, event.toJSON(new Formatter()).toString());

        executeAsyncPostRequest(environment.getUrl(Environment.Route.TRACK_EVENT), headers, body, callback);
    }

    void postFirebaseInstanceId(@NonNull Context hostContext, @NonNull String json, @NonNull String advertiserId, @NonNull String userId, @NonNull Promise<?, Exception> callback) {
        final Headers headers = getMarketingHeader(hostContext, this.apiToken, advertiserId, userId);

        final RequestBody body = RequestBody.create(JSON, json);
        this.executeAsyncPostRequest(this.environment.getUrl(Environment.Route.PUBLISH_FIREBASE_INSTANCE_ID), headers, body, new EmptyCallback(callback));
    }

    void postLogs(@NonNull Context hostContext, @NonNull String bundleId, @NonNull String json, @Nullable String advertiserId, @Nullable String userId, @NonNull Promise<?, Exception> callback) {
        final Headers headers = getMarketingHeader(hostContext, this.apiToken, advertiserId != null ? advertiserId : "missing", userId);

        final RequestBody body = RequestBody.create(JSON, json);
        // The log route is built with bundleId as an extra argument to getUrl.
        this.executeAsyncPostRequest(this.environment.getUrl(Environment.Route.LOG, bundleId), headers, body, new EmptyCallback(callback));
    }

    /**
     * Adapts a promise of any type to the JSON promise expected by executeAsyncPostRequest. It
     * passes rejections through unchanged and drops the parsed body, resolving with null.
     */
    private static class EmptyCallback implements Promise<JSONObject, Exception> {
        @NonNull
        private final Promise<?, Exception> callback;

        private EmptyCallback(@NonNull Promise<?, Exception> callback) {
            this.callback = callback;
        }

        @Override
        public void reject(@NonNull Exception data) {
            callback.reject(data);
        }

        @Override
        public void resolve(JSONObject value) {
            callback.resolve(null);
        }
    }
}
