package io.privonor.sdk;

import android.content.Context;

import com.androidnetworking.error.ANError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the back end's reply to one request. m calls the onResponse form that fits the reply's
 * JSON, or onError.
 */
abstract class q {
    protected final Context context;

    q(Context context) {
        this.context = context;
    }

    public abstract void onResponse(JSONObject response);

    public abstract void onResponse(JSONArray response);

    public abstract void onResponse(String response);

    /**
     * Throws p when the server answered with an error code; returns when there was no answer at
     * all, such as without a network.
     */
    public void onError(ANError error) throws p {
        if (error.getErrorCode() > 0) {
            throw new p(error.getErrorCode(), error);
        }
    }
}
