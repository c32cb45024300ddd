/*
 * Publishes one user event as a task. execute first waits on the advertiser-id and attribution
 * futures. It then builds the encodable payload from the event and device info, and posts it
 * through a new NetworkRequest. The caller's promise is resolved with the original event once the
 * post succeeds. It is rejected if the advertiser id is null, if a future fails, if building
 * throws, or if the post reports failure. Future.get blocks, so execute holds its calling thread
 * until both values are available.
 */
package io.belriza;

import android.Manifest;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import java.util.UUID;
import java.util.concurrent.Future;

import org.json.JSONObject;

class PublishEventTask implements Task<PublishableUserEvent, Exception> {
    @NonNull
    private final Context context;
    @NonNull
    private final Logger logger;
    @NonNull
    private final PublishableUserEvent event;
    @NonNull
    private final Future<String> advertiserId;
    @NonNull
    private final Future<AttributionResponse> attributionResponse;
    @NonNull
    private final BundleVersionListener bundleVersionListener;
    @NonNull
    private final Environment environment;
    @NonNull
    private final HttpClient httpClient;
    @NonNull
    private final String apiToken;

    PublishEventTask(
            @NonNull final Context context,
            @NonNull final Logger logger,
            @NonNull final PublishableUserEvent event,
            @NonNull final Future<String> advertiserId,
            @NonNull final Future<AttributionResponse> attributionResponse,
            @NonNull final BundleVersionListener bundleVersionListener,
            @NonNull final Environment environment,
            @NonNull final HttpClient httpClient,
            @NonNull final String apiToken
    ) {
        this.context = context;
        this.logger = logger;
        this.event = event;
        this.advertiserId = advertiserId;
        this.attributionResponse = attributionResponse;
        this.bundleVersionListener = bundleVersionListener;
        this.environment = environment;
        this.httpClient = httpClient;
        this.apiToken = apiToken;
    }

    @Override
    @RequiresPermission(allOf = {Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE})
    public void execute(@NonNull final Promise<PublishableUserEvent, Exception> promise) {
        try {
            // Blocks until the advertiser id is ready. An ExecutionException or
            // InterruptedException from the future goes to the catch below and rejects the
            // caller's promise.
            final String advertiserId = this.advertiserId.get();
            // A null id stops the publish before any payload is built. The return keeps the code
            // from going on to post with a missing id.
            if (advertiserId == null) {
                promise.reject(new RuntimeException("Failed to acquire advertiser id"));
                return;
            }
            // The attribution response is awaited only after the advertiser id. Its uuid is used
            // both inside the payload and as a separate string argument to the post.
            final UUID uuid = this.attributionResponse.get().getUuid();
            this.logger.debug("Publishing event", this.event.toFields());
            final JSONEncodable dto = this.event.build(
                    this.context,
                    DeviceInfo.getInstance(),
                    advertiserId,
                    uuid,
                    this.bundleVersionListener
            );
            // The same advertiser id and uuid are sent twice: inside the encoded dto and as
            // separate postEvent arguments.
            new NetworkRequest(this.environment, this.apiToken, this.httpClient).postEvent(
                    this.context,
                    dto,
                    advertiserId,
                    uuid.toString(),
                    new Promise<JSONObject, Exception>() {
                        @Override
                        public void reject(@NonNull Exception e) {
                            // The post's own exception is kept as the cause, so the caller can see
                            // why the request failed.
                            promise.reject(new RuntimeException("Publish post request failed", e));
                        }

                        @Override
                        public void resolve(JSONObject result) {
                            // Resolves with the event this task was built for; the server's JSON
                            // reply is not used.
                            promise.resolve(event);
                        }
                    }
            );
        } catch (Exception e) {
            // Catches only what is thrown synchronously up to and during the postEvent call.
            // Failures reported later go through the inner promise's reject instead.
            promise.reject(e);
        }
    }
}
