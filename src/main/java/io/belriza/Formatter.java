/*
 * Parses the server's timestamp strings into Date values through one pattern that is fixed to UTC
 * and to US formatting.
 */
package io.belriza;

import androidx.annotation.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The server's date format, ISO 8601 in UTC, e.g. "2026-12-16T06:49:19.000Z".
 */
class Formatter {
    @NonNull
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    Formatter() {
        // The 'Z' in the pattern is a quoted literal, so without this zone every time would be
        // read as device-local.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @NonNull
    Date parseDate(@NonNull String date) throws ParseException {
        return dateFormat.parse(date);
    }
}
