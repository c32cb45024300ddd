/*
 * Encodes the body that publishes a Firebase instance id, with the user id under "user_id" and the
 * instance id under "instance_id", both exactly as given.
 */
package io.belriza;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

class DTOPublishFirebaseInstanceIdRequest implements JSONEncodable {
    @NonNull
    private final String userId;
    @NonNull
    private final String instanceId;

    DTOPublishFirebaseInstanceIdRequest(@NonNull String userId, @NonNull String instanceId) {
        this.userId = userId;
        this.instanceId = instanceId;
    }

    @NonNull
    @Override
    public JSONObject toJSON(@NonNull Formatter formatter) throws JSONException {
        return new JSONObject()
                .put("user_id", userId)
                .put("instance_id", instanceId);
    }
}
