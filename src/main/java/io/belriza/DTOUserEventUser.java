/*
 * Encodes the user part of an event. Because put with a null value removes the key, a null
 * androidId or countryIso leaves "android_id" or "country" out. The uuid is sent in its standard
 * string form.
 */
package io.belriza;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

class DTOUserEventUser implements JSONEncodable {
    @Nullable
    private final String androidId;
    @NonNull
    private final String advertiserId;
    @Nullable
    private final String countryIso;
    @NonNull
    private final String locale;
    @NonNull
    private final UUID uuid;

    DTOUserEventUser(@Nullable String androidId, @NonNull String advertiserId, @Nullable String countryIso,
                     @NonNull String locale, @NonNull UUID uuid) {
        this.androidId = androidId;
        this.advertiserId = advertiserId;
        this.countryIso = countryIso;
        this.locale = locale;
        this.uuid = uuid;
    }

    @NonNull
    @Override
    public JSONObject toJSON(@NonNull Formatter formatter) throws JSONException {
        return new JSONObject()
                .put("android_id", androidId)
                .put("advertiser_id", advertiserId)
                .put("country", countryIso)
                .put("locale", locale)
                .put("uuid", uuid.toString());
    }
}
