/*
 * Logger that writes to Android's Log under TAG, with the level matching the method name. Extra
 * field sets are flattened into the message text before writing.
 */
package io.belriza;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

class LoggerImpl implements Logger {
    @NonNull
    static final String TAG = "AlAttLib";

    @NonNull
    private String encodeMessage(@NonNull String s, @Nullable LoggerFields[] extras) {
        if (extras != null && extras.length != 0) {
            final StringBuilder message = new StringBuilder();
            message.append(s);
            for (LoggerFields e : extras) {
                if (e == null) {
                    continue;
                }
                for (Map.Entry<String, String> entry : e.getFields().entrySet()) {
                    message.append(", ").append(entry.getKey()).append(" = ").append(entry.getValue());
                }
            }
            s = message.toString();
        }
        return s;
    }

    @Override
    public void debug(@NonNull String s, LoggerFields... extras) {
        Log.d(TAG, encodeMessage(s, extras));
    }

    @Override
    public void error(@NonNull String s, @NonNull Exception e, LoggerFields... extras) {
        Log.e(TAG, encodeMessage(s, extras), e);
    }

    @Override
    public void error(@NonNull String s, LoggerFields... extras) {
        Log.e(TAG, encodeMessage(s, extras));
    }

    @Override
    public void info(@NonNull String s, LoggerFields... extras) {
        Log.i(TAG, encodeMessage(s, extras));
    }

    @Override
    public void warn(@NonNull String s, LoggerFields... extras) {
        Log.w(TAG, encodeMessage(s, extras));
    }
}
