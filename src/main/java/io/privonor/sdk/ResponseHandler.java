/*
 * Base class for per-request reply handlers. Subclasses supply the three success forms. onError
 * turns an answered HTTP error into a ServerErrorException and lets connection failures pass
 * without throwing.
 */
package io.privonor.sdk;

import android.content.Context;

import com.androidnetworking.error.ANError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the back end's reply to one request. BackEndClient calls the onResponse form that fits
 * the reply's JSON, or onError.
 */
abstract class ResponseHandler {
    /**
     * Kept for subclasses that need a context while they handle the reply.
     */
    protected final Context context;

    ResponseHandler(Context context) {
        this.context = context;
    }

    public abstract void onResponse(JSONObject response);

    public abstract void onResponse(JSONArray response);

    public abstract void onResponse(String response);

    /**
     * Throws ServerErrorException when the server answered with an error code; returns when there was no answer at
     * all, such as without a network.
     */
    public void onError(ANError error) throws ServerErrorException {
        // A code above zero means the server did answer, so 404 becomes a ServerErrorException
        // with code 404; a code of 0 means no response arrived.
        if (error.getErrorCode() > 0) {
            throw new ServerErrorException(error.getErrorCode(), error);
        }
    }
}
