package io.belriza;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.regex.Pattern;

/**
 * Mutable holder behind UserEvent. Fields stay editable after build(). Each build() passes their
 * current values to a new PublishableUserEvent, and later setters only reassign these fields.
 */
class UserEventBase implements UserEventBuilder {

    // namespace_event_action
    private static final Pattern VALID_NAME = Pattern.compile("[a-z]+_[a-z]+_[a-z]+");

    @NonNull
    private final String name;

    @NonNull
    private String dimension1;

    @NonNull
    private String dimension2;

    @NonNull
    private String dimension3;

    private double value;

    @Nullable
    private Unit unit;

    /**
     * Creates a UserEvent object with default values for all properties besides the event name.
     *
     * @param name Name of the event
     */
    public UserEventBase(@NonNull String name) {
        // With nothing but a name, the event has empty dimensions, value 1 and a null unit.
        this(name, "");
    }

    /**
     * Creates an UserEvent with the given event name, a numeric value and unit.
     *
     * @param name  Name of the event
     * @param value Numeric value of the unit
     * @param unit  Unit of the value
     */
    public UserEventBase(@NonNull String name, double value, @NonNull Unit unit) {
        this(name, "", "", "", value, unit);
    }

    /**
     * Creates an UserEvent with the given event name and a dimension.
     *
     * @param name       Name of the event
     * @param dimension1 First dimension
     */
    public UserEventBase(@NonNull String name, @NonNull String dimension1) {
        this(name, dimension1, "");
    }

    /**
     * Creates an UserEvent with the given event name and two dimensions.
     *
     * @param name       Name of the event
     * @param dimension1 First dimension
     * @param dimension2 Second dimension
     */
    public UserEventBase(@NonNull String name, @NonNull String dimension1, @NonNull String dimension2) {
        this(name, dimension1, dimension2, "");
    }

    /**
     * Creates an UserEvent with the given event name and dimensions.
     *
     * @param name       Name of the event
     * @param dimension1 First dimension
     * @param dimension2 Second dimension
     * @param dimension3 Third dimension
     */
    public UserEventBase(@NonNull String name, @NonNull String dimension1, @NonNull String dimension2, @NonNull String dimension3) {
        // Only an empty name is rejected, and that by exception. The name's format is checked
        // later in build() and only logged.
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Event name must not be empty");
        }
        this.name = name;
        this.dimension1 = dimension1;
        this.dimension2 = dimension2;
        this.dimension3 = dimension3;
        // The default is value 1 with no unit. Only the constructor that takes a value starts with
        // a non-null unit.
        value = 1;
        unit = null;
    }

    /**
     * Creates an UserEvent with the given event name, dimensions, a numeric value and unit.
     *
     * @param name       Name of the event
     * @param dimension1 First dimension
     * @param dimension2 Second dimension
     * @param dimension3 Third dimension
     * @param value      Numeric value of the unit
     * @param unit       Unit of the value
     */
    public UserEventBase(@NonNull String name, @NonNull String dimension1, @NonNull String dimension2,
                         @NonNull String dimension3, double value, @NonNull Unit unit) {
        // Same check as the four-dimension constructor. This one assigns value and unit itself
        // instead of delegating.
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Event name must not be empty");
        }
        this.name = name;
        this.dimension1 = dimension1;
        this.dimension2 = dimension2;
        this.dimension3 = dimension3;
        this.value = value;
        this.unit = unit;
    }

    @Override
    public PublishableUserEvent build() {
        // matches() requires the whole name to fit: three nonempty runs of a-z joined by two
        // underscores. "session_app_open" passes; "Session_app_open", "session_app_open2" and
        // "a_b_c_d" fail. A failure only logs a warning with a RuntimeException attached, and the
        // event is still built.
        if (!VALID_NAME.matcher(name).matches()) {
            Log.w("AlAttLib", new RuntimeException("Invalid event name, should be 'namespace_event_action': " + name));
        }
        return new PublishableUserEvent(name, dimension1, dimension2, dimension3, value, unit);
    }

    @NonNull
    String getName() {
        return name;
    }

    /**
     * Sets the value to the raw average count and unit to {@link Unit#COUNT_AVERAGE}.
     *
     * @param count Raw average count
     * @return Same builder
     * @see UserEventBuilder#setAverageCount(double)
     */
    @Override
    public UserEventBuilder setAverageCount(double count) {
        // Every typed setter goes through setValue, so value and unit are always replaced
        // together.
        setValue(count, Unit.COUNT_AVERAGE);
        return this;
    }

    /**
     * Sets the value to the raw count and unit to {@link Unit#COUNT}.
     *
     * @param count Raw count
     * @return Same builder
     * @see UserEventBuilder#setCount(double)
     */
    @Override
    public UserEventBuilder setCount(double count) {
        setValue(count, Unit.COUNT);
        return this;
    }

    /**
     * Sets the value for the currency as raw units and unit to {@link Unit#CURRENCY}.
     *
     * @param value Raw currency
     * @return Same builder
     * @see UserEventBuilder#setCurrency(double)
     */
    @Override
    public UserEventBuilder setCurrency(double value) {
        setValue(value, Unit.CURRENCY);
        return this;
    }

    /**
     * Sets value for first dimension of the event.
     *
     * @param value Value for the dimension, empty String if not applicable
     * @return Same builder
     * @see UserEventBuilder#setDimension1(String)
     */
    @Override
    public UserEventBuilder setDimension1(@NonNull String value) {
        this.dimension1 = value;
        return this;
    }

    /**
     * Sets value for second dimension of the event.
     *
     * @param value Value for the dimension, empty String if not applicable
     * @return Same builder
     * @see UserEventBuilder#setDimension2(String)
     */
    @Override
    public UserEventBuilder setDimension2(@NonNull String value) {
        this.dimension2 = value;
        return this;
    }

    @Override
    public UserEventBuilder setDimension3(@NonNull String value) {
        this.dimension3 = value;
        return this;
    }

    /**
     * Sets the numeric value for current level and unit {@link Unit#LEVEL}.
     *
     * @param level Current level
     * @return Same builder
     * @see UserEventBuilder#setLevel(double)
     */
    @Override
    public UserEventBuilder setLevel(double level) {
        setValue(level, Unit.LEVEL);
        return this;
    }

    /**
     * Sets the value for duration in milliseconds and the unit to {@link Unit#MILLISECONDS}.
     *
     * @param millis Duration in milliseconds
     * @return Same builder
     * @see UserEventBuilder#setMilliseconds(double)
     */
    @Override
    public UserEventBuilder setMilliseconds(double millis) {
        setValue(millis, Unit.MILLISECONDS);
        return this;
    }

    /**
     * Sets the value for duration in seconds and the unit to {@link Unit#SECONDS}.
     *
     * @param seconds Duration in seconds
     * @return Same builder
     * @see UserEventBuilder#setSeconds(double)
     */
    @Override
    public UserEventBuilder setSeconds(double seconds) {
        setValue(seconds, Unit.SECONDS);
        return this;
    }

    /**
     * Sets both the value with given unit and also sets unit to the given unit.
     *
     * @param value Numeric value of the unit
     * @param unit  Unit of the value
     * @return Same builder
     * @see UserEventBuilder#setValue(double, Unit)
     */
    @Override
    public UserEventBuilder setValue(double value, @NonNull Unit unit) {
        // Overwrites any earlier value and unit. No range or sign check is made on the value.
        this.value = value;
        this.unit = unit;
        return this;
    }
}
