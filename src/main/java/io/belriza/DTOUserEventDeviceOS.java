/*
 * Encodes the OS part of a device as the release string under "version" and the integer API level
 * under "level".
 */
package io.belriza;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

class DTOUserEventDeviceOS implements JSONEncodable {
    @NonNull
    private final String version;
    private final int level;

    DTOUserEventDeviceOS(@NonNull String version, int level) {
        this.version = version;
        this.level = level;
    }

    @NonNull
    @Override
    public JSONObject toJSON(@NonNull Formatter formatter) throws JSONException {
        return new JSONObject()
                .put("version", version)
                .put("level", level);
    }
}
