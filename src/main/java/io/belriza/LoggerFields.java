/*
 * The read side of structured log data: a map from string keys to string values.
 */
package io.belriza;

import androidx.annotation.NonNull;

import java.util.Map;

public interface LoggerFields {
    @NonNull
    Map<String, String> getFields();
}
