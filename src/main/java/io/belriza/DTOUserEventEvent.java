/*
 * Encodes a single event's name, three dimensions, value and unit.
 */
package io.belriza;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event; a null unit is sent as "event", the label the rest of the SDK uses for it.
 */
class DTOUserEventEvent implements JSONEncodable {
    @NonNull
    private final String name;
    @NonNull
    private final String dimension1;
    @NonNull
    private final String dimension2;
    @NonNull
    private final String dimension3;
    /**
     * org.json's put(String, double) throws a JSONException for NaN or an infinite value, so such
     * a value makes toJSON fail.
     */
    private final double value;
    @Nullable
    private final Unit unit;

    DTOUserEventEvent(@NonNull String name, @NonNull String dimension1, @NonNull String dimension2,
                      @NonNull String dimension3, double value, @Nullable Unit unit) {
        this.name = name;
        this.dimension1 = dimension1;
        this.dimension2 = dimension2;
        this.dimension3 = dimension3;
        this.value = value;
        this.unit = unit;
    }

    @NonNull
    @Override
    public JSONObject toJSON(@NonNull Formatter formatter) throws JSONException {
        return new JSONObject()
                .put("name", name)
                .put("dimension1", dimension1)
                .put("dimension2", dimension2)
                .put("dimension3", dimension3)
                .put("value", value)
                .put("unit", unit == null ? "event" : unit.toString());
    }
}
