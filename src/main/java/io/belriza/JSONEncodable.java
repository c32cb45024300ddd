/*
 * Lets a model write itself as a JSONObject, given the shared Formatter.
 */
package io.belriza;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

interface JSONEncodable {
    @NonNull
    JSONObject toJSON(@NonNull Formatter formatter) throws JSONException;
}
