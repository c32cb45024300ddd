/*
 * Encodes the device part of an event: the connection type string under "connection_type" and the
 * OS object under "os".
 */
package io.belriza;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

class DTOUserEventDevice implements JSONEncodable {
    @NonNull
    private final String connectionType;
    @NonNull
    private final DTOUserEventDeviceOS os;

    DTOUserEventDevice(@NonNull String connectionType, @NonNull DTOUserEventDeviceOS os) {
        this.connectionType = connectionType;
        this.os = os;
    }

    @NonNull
    @Override
    public JSONObject toJSON(@NonNull Formatter formatter) throws JSONException {
        return new JSONObject()
                .put("connection_type", connectionType)
                .put("os", os.toJSON(formatter));
    }
}
