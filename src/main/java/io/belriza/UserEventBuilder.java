/*
 * Builds one publishable user event from up to three string dimensions and a value tagged with a
 * unit. The unit comes either from the named setters or from setValue with an explicit Unit.
 */
package io.belriza;

import androidx.annotation.NonNull;

public interface UserEventBuilder {
    PublishableUserEvent build();

    UserEventBuilder setAverageCount(double count);

    UserEventBuilder setCount(double count);

    UserEventBuilder setCurrency(double value);

    UserEventBuilder setDimension1(@NonNull String value);

    UserEventBuilder setDimension2(@NonNull String value);

    UserEventBuilder setDimension3(@NonNull String value);

    UserEventBuilder setLevel(double level);

    UserEventBuilder setMilliseconds(double millis);

    UserEventBuilder setSeconds(double seconds);

    UserEventBuilder setValue(double value, @NonNull Unit unit);
}
