/*
 * Saves the attribution result in a private SharedPreferences file and reads it back.
 * setAttributionFinished rewrites the whole file from a response. It carries over the first
 * attribution time and the install app version from the previous contents. getStoredResponse
 * rebuilds an AttributionResponse only when a uuid is present and the saved data version matches.
 * attributionAge and getAppVersionAtInstall read the timing and version values stored alongside.
 * Writes go through apply(), which commits to memory at once and to disk in the background.
 */
package io.belriza;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;
import java.util.UUID;

class Store {
    private static final String NAME = "belriza-attribution";
    private static final String KEY_DATA_VERSION = "version";
    private static final String KEY_IS_CREATE_FINISHED = "is_create_finished";
    private static final String KEY_INSTALL_APP_VERSION = "install_app_version";
    private static final String KEY_FIRST_ATTRIBUTION_AT = "first_attribution_at";
    private static final String KEY_LAST_ATTRIBUTION_AT = "last_attribution_at";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_CAMPAIGN_ID = "campaign_id";
    private static final String KEY_CAMPAIGN = "campaign";
    private static final String KEY_CHANNEL_ID = "channel_id";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_NETWORK_ID = "network_id";
    private static final String KEY_NETWORK = "network";
    private static final String KEY_SUB_ID = "sub_id";
    private static final String KEY_SUB_APP_ID = "sub_app_id";
    private static final String KEY_AD_SET_ID = "ad_set_id";
    private static final String KEY_TYPE = "type";
    private static final String KEY_CREATED_AT = "created_at";
    private static final String KEY_RECRUITER_ADVERTISER_ID = "recruiter_advertiser_id";
    private static final String KEY_RECRUITER_CLIENT_ID = "recruiter_client_id";
    /**
     * getStoredResponse ignores any data saved under another version, so changing this makes
     * earlier saved responses unreadable.
     */
    private static final int VERSION = 4;

    /**
     * Returns -1 if no attribution was ever recorded. Otherwise it returns the milliseconds
     * between the first and latest attribution, for example first 1,000 and last 4,000 give 3,000.
     */
    static long attributionAge(@NonNull Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        final long firstAt = prefs.getLong(KEY_FIRST_ATTRIBUTION_AT, -1);
        if (firstAt == -1) return -1;
        // A missing last time defaults to the first one, giving an age of 0.
        final long lastAt = prefs.getLong(KEY_LAST_ATTRIBUTION_AT, firstAt);
        return lastAt - firstAt;
    }

    /**
     * The first call stores the passed version, and later calls return the stored value whatever
     * they pass. For example, a first call with 5 saves 5, and a later call with 7 still returns
     * 5.
     */
    static long getAppVersionAtInstall(@NonNull Context context, long appVersion) {
        final SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        final long storedAppVersion = prefs.getLong(KEY_INSTALL_APP_VERSION, -1);
        if (storedAppVersion != -1) return storedAppVersion;
        prefs.edit().putLong(KEY_INSTALL_APP_VERSION, appVersion).apply();
        return appVersion;
    }

    @Nullable
    static AttributionResponse getStoredResponse(@NonNull Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        final String uuid = prefs.getString(KEY_UUID, "");
        final int version = prefs.getInt(KEY_DATA_VERSION, 0);
        // Returns null when the uuid is missing or empty, or when the data was saved under a
        // different version. UUID.fromString below throws IllegalArgumentException if the stored
        // uuid is not well formed.
        if (TextUtils.isEmpty(uuid) || version != VERSION) return null;
        final int campaignId = prefs.getInt(KEY_CAMPAIGN_ID, 0);
        final String campaignName = prefs.getString(KEY_CAMPAIGN, null);
        final String type = prefs.getString(KEY_TYPE, null);
        final int channelId = prefs.getInt(KEY_CHANNEL_ID, 0);
        final String channelName = prefs.getString(KEY_CHANNEL, null);
        final int networkId = prefs.getInt(KEY_NETWORK_ID, 0);
        final String networkName = prefs.getString(KEY_NETWORK, null);
        final String subId = prefs.getString(KEY_SUB_ID, null);
        final String subAppId = prefs.getString(KEY_SUB_APP_ID, null);
        final String adSetId = prefs.getString(KEY_AD_SET_ID, null);
        final String recruiterAdvertiserId = prefs.getString(KEY_RECRUITER_ADVERTISER_ID, null);
        final String recruiterClientId = prefs.getString(KEY_RECRUITER_CLIENT_ID, null);
        // A missing creation time falls back to the current time.
        final long createdAt = prefs.getLong(KEY_CREATED_AT, System.currentTimeMillis());
        // Missing names and type become empty strings. Empty optional ids become null. A recruiter
        // is built only when its advertiser id is non-empty.
        return new AttributionResponseImpl(
                UUID.fromString(uuid),
                new AttributionResponseImpl.IdStringImpl(campaignId, campaignName == null ? "" : campaignName),
                type == null ? "" : type,
                new AttributionResponseImpl.IdStringImpl(channelId, channelName == null ? "" : channelName),
                new AttributionResponseImpl.IdStringImpl(networkId, networkName == null ? "" : networkName),
                TextUtils.isEmpty(subId) ? null : subId,
                TextUtils.isEmpty(subAppId) ? null : subAppId,
                TextUtils.isEmpty(adSetId) ? null : adSetId,
                TextUtils.isEmpty(recruiterAdvertiserId) ? null : new AttributionResponseImpl.RecruiterImpl(
                        recruiterAdvertiserId,
                        recruiterClientId == null ? "" : recruiterClientId
                ),
                new Date(createdAt)
        );
    }

    static void setAttributionFinished(@NonNull Context context, @NonNull AttributionResponse response) {
        final SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        final long appVersion = prefs.getLong(KEY_INSTALL_APP_VERSION, -1);
        final long now = System.currentTimeMillis();
        // The first attribution time is kept from earlier calls. On the very first call it equals
        // now, so the age starts at 0.
        final long firstAt = prefs.getLong(KEY_FIRST_ATTRIBUTION_AT, now);
        // clear() wipes every key first, so optional fields missing from this response do not
        // survive from an older one.
        final SharedPreferences.Editor editor = prefs.edit()
                .clear()
                .putInt(KEY_DATA_VERSION, VERSION)
                .putBoolean(KEY_IS_CREATE_FINISHED, true)
                .putString(KEY_UUID, response.getUuid().toString())
                .putInt(KEY_CAMPAIGN_ID, response.getCampaign().getId())
                .putString(KEY_CAMPAIGN, response.getCampaign().getName())
                .putString(KEY_TYPE, response.getType())
                .putInt(KEY_CHANNEL_ID, response.getChannel().getId())
                .putString(KEY_CHANNEL, response.getChannel().getName())
                .putInt(KEY_NETWORK_ID, response.getNetwork().getId())
                .putString(KEY_NETWORK, response.getNetwork().getName())
                .putLong(KEY_CREATED_AT, response.getCreatedAt().getTime())
                .putLong(KEY_FIRST_ATTRIBUTION_AT, firstAt)
                .putLong(KEY_LAST_ATTRIBUTION_AT, now);
        if (response.getSubId() != null) {
            editor.putString(KEY_SUB_ID, response.getSubId());
        }
        if (response.getSubAppId() != null) {
            editor.putString(KEY_SUB_APP_ID, response.getSubAppId());
        }
        if (response.getAdSetId() != null) {
            editor.putString(KEY_AD_SET_ID, response.getAdSetId());
        }
        if (response.getRecruiter() != null) {
            editor.putString(KEY_RECRUITER_ADVERTISER_ID, response.getRecruiter().getAdvertiserId())
                    .putString(KEY_RECRUITER_CLIENT_ID, response.getRecruiter().getClientId());
        }
        // The install app version survives the clear() above
        if (appVersion != -1) editor.putLong(KEY_INSTALL_APP_VERSION, appVersion);
        editor.apply();
    }
}
