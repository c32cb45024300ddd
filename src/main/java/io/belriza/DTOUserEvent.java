package io.belriza;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a TRACK_EVENT request. A null bundle version leaves its key out.
 */
class DTOUserEvent implements JSONEncodable {
    @NonNull
    private final DTOInputVersion appVersion;
    @NonNull
    private final DTOInputVersion sdkVersion;
    @Nullable
    private final String bundleVersion;
    @NonNull
    private final DTOUserEventUser user;
    @NonNull
    private final DTOUserEventDevice device;
    @NonNull
    private final DTOUserEventEvent event;

    DTOUserEvent(@NonNull DTOInputVersion appVersion, @NonNull DTOInputVersion sdkVersion, @Nullable String bundleVersion,
                 @NonNull DTOUserEventUser user, @NonNull DTOUserEventDevice device, @NonNull DTOUserEventEvent event) {
        this.appVersion = appVersion;
        this.sdkVersion = sdkVersion;
        this.bundleVersion = bundleVersion;
        this.user = user;
        this.device = device;
        this.event = event;
    }

    @NonNull
    @Override
    public JSONObject toJSON(@NonNull Formatter formatter) throws JSONException {
        // org.json's put removes the key when the value is null, which is how a null bundleVersion
        // leaves "bundle_version" out instead of sending JSON null.
        return new JSONObject()
                .put("app_version", appVersion.toJSON(formatter))
                .put("sdk_version", sdkVersion.toJSON(formatter))
                .put("bundle_version", bundleVersion)
                .put("user", user.toJSON(formatter))
                .put("device", device.toJSON(formatter))
                .put("event", event.toJSON(formatter));
    }
}
