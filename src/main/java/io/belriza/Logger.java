/*
 * The logging contract the SDK writes through: five methods, each taking a message and optional
 * LoggerFields extras, and error can also take an exception.
 */
package io.belriza;

import androidx.annotation.NonNull;

public interface Logger {
    void debug(@NonNull String s, LoggerFields... extras);

    void error(@NonNull String s, @NonNull Exception e, LoggerFields... extras);

    void error(@NonNull String s, LoggerFields... extras);

    void info(@NonNull String s, LoggerFields... extras);

    void warn(@NonNull String s, LoggerFields... extras);
}
