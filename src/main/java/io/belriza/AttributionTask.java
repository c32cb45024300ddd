/*
 * Builds the attribution request from the advertiser id and, when it can be had, the install
 * referrer, then posts it through NetworkRequest. The outer promise is settled exactly once on
 * each path. A missing id, a failed future, a JSON error, a network rejection or a parse failure
 * each reject it. On success the parsed answer is first stored and written to the logger, and only
 * then resolves it. The two futures are read with blocking get calls, so execute must not run on a
 * thread that the futures' own work depends on.
 */
package io.belriza;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.installreferrer.api.ReferrerDetails;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the attribution request, stores the server's answer and resolves with it. It blocks on the
 * advertiser id and the install referrer, so it runs on the SDK's executor.
 */
class AttributionTask implements Task<AttributionResponse, Exception> {
    @NonNull
    private final Context context;
    /**
     * get() blocks until the id is known. A failed future throws an ExecutionException, which the
     * outer catch turns into a rejection.
     */
    @NonNull
    private final Future<String> advertiserId;
    @NonNull
    private final Future<ReferrerDetails> referrerDetails;
    @NonNull
    private final Environment environment;
    @NonNull
    private final String apiToken;
    @NonNull
    private final HttpClient httpClient;
    @NonNull
    private final HttpLogger logger;

    AttributionTask(@NonNull Context context, @NonNull Future<String> advertiserId, @NonNull Future<ReferrerDetails> referrerDetails,
                    @NonNull Environment environment, @NonNull String apiToken, @NonNull HttpClient httpClient, @NonNull HttpLogger logger) {
        this.context = context;
        this.advertiserId = advertiserId;
        this.referrerDetails = referrerDetails;
        this.environment = environment;
        this.apiToken = apiToken;
        this.httpClient = httpClient;
        this.logger = logger;
    }

    @Override
    public void execute(@NonNull final Promise<AttributionResponse, Exception> promise) {
        try {
            // The local shadows the field of the same name; from here on, advertiserId means the
            // resolved string.
            final String advertiserId = this.advertiserId.get();
            if (advertiserId == null) {
                promise.reject(new RuntimeException("Failed to acquire advertiser id"));
                return;
            }
            // The id goes into the request body and is also passed to postAttribution on its own.
            final JSONObject request = new JSONObject().put("advertiser_id", advertiserId);
            // A referrer that can't be had, as on a device without the Play Store, is left out.
            try {
                final ReferrerDetails details = this.referrerDetails.get();
                // The two timestamps are the referrer's values in seconds, exactly as
                // ReferrerDetails reports them.
                request.put("install_referrer", details.getInstallReferrer())
                        .put("referrer_click_timestamp", details.getReferrerClickTimestampSeconds())
                        .put("install_begin_timestamp", details.getInstallBeginTimestampSeconds());
            } catch (Exception e) {
                // The request then goes out without the three referrer keys. This catch covers
                // only the referrer, so a referrer failure never rejects the promise.
                logger.info("Attributing without install referrer", new LoggerFieldsImpl().with("exception", e));
            }
            new NetworkRequest(environment, apiToken, httpClient).postAttribution(context, request.toString(), advertiserId,
                    new Promise<JSONObject, Exception>() {
                        @Override
                        public void resolve(JSONObject json) {
                            try {
                                final AttributionResponse response = parse(json);
                                // The answer is stored and the logger gets the uuid before resolve
                                // is called, so code that runs on resolve already sees both.
                                Store.setAttributionFinished(context, response);
                                logger.setUuid(response.getUuid());
                                promise.resolve(response);
                            } catch (Exception e) {
                                promise.reject(e);
                            }
                        }

                        @Override
                        public void reject(@NonNull Exception e) {
                            promise.reject(e);
                        }
                    });
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    /**
     * "uuid" is required; absent ids read as 0, absent names and type as "", a missing creation
     * time as now.
     */
    @NonNull
    private static AttributionResponse parse(@NonNull JSONObject json) throws Exception {
        // optJSONObject gives null both for an absent key and for a value that is not an object,
        // and either way the recruiter becomes null.
        final JSONObject recruiter = json.optJSONObject("recruiter");
        // Example: {"uuid": a valid uuid, "campaign": {"id": 7}} yields campaign (7, ""), channel
        // and network (0, ""), type "", the three sub-ids null, no recruiter and createdAt set to
        // now.
        return new AttributionResponseImpl(
                UUID.fromString(json.getString("uuid")),
                idString(json, "campaign"),
                json.optString("type"),
                idString(json, "channel"),
                idString(json, "network"),
                optString(json, "sub_id"),
                optString(json, "sub_app_id"),
                optString(json, "ad_set_id"),
                recruiter == null ? null : new AttributionResponseImpl.RecruiterImpl(
                        recruiter.getString("advertiser_id"), recruiter.optString("client_id")),
                json.isNull("created_at") ? new Date() : new Formatter().parseDate(json.getString("created_at"))
        );
    }

    /**
     * A key that is absent, JSON null or not an object gives (0, ""). Inside the object, a missing
     * "id" reads as 0 and a missing "name" as "".
     */
    @NonNull
    private static AttributionResponseImpl.IdStringImpl idString(@NonNull JSONObject json, @NonNull String key) {
        final JSONObject value = json.optJSONObject(key);
        return value == null
                ? new AttributionResponseImpl.IdStringImpl(0, "")
                : new AttributionResponseImpl.IdStringImpl(value.optInt("id"), value.optString("name"));
    }

    /**
     * This returns null for an absent key or JSON null, where JSONObject.optString would return
     * "", which keeps the Nullable fields null rather than empty.
     */
    @Nullable
    private static String optString(@NonNull JSONObject json, @NonNull String key) throws JSONException {
        return json.isNull(key) ? null : json.getString(key);
    }
}
