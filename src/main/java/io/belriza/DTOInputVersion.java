/*
 * Encodes a major and minor pair as a JSON object, so that version 3.7, for example, becomes
 * {"major":3,"minor":7}.
 */
package io.belriza;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

class DTOInputVersion implements JSONEncodable {
    private final int major;
    private final int minor;

    DTOInputVersion(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    @NonNull
    @Override
    public JSONObject toJSON(@NonNull Formatter formatter) throws JSONException {
        return new JSONObject()
                .put("major", major)
                .put("minor", minor);
    }
}
