/*
 * Holds one user event: a name, three dimension strings, a numeric value and an optional unit.
 * build combines these fields with app and SDK versions, a bundle version, device identifiers,
 * locale, connection type and OS info into a DTOUserEvent tree for sending. equals and hashCode
 * cover all six fields. toFields and toString render the event for logs, leaving out empty
 * dimensions and showing a null unit as "event".
 */
package io.belriza;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import java.util.UUID;

public class PublishableUserEvent {
    @NonNull
    private final String name;
    @NonNull
    private final String dimension1;
    @NonNull
    private final String dimension2;
    @NonNull
    private final String dimension3;
    private final double value;
    /**
     * Null means no unit. Logging, toString and hashCode all treat it as the word "event".
     */
    @Nullable
    private final Unit unit;

    PublishableUserEvent(
            @NonNull final String name,
            @NonNull final String dimension1,
            @NonNull final String dimension2,
            @NonNull final String dimension3,
            final double value,
            @Nullable final Unit unit
    ) {
        this.name = name;
        this.dimension1 = dimension1;
        this.dimension2 = dimension2;
        this.dimension3 = dimension3;
        this.value = value;
        this.unit = unit;
    }

    @RequiresPermission(allOf = {Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE})
    JSONEncodable build(@NonNull final Context context, @NonNull final DeviceInfo info, @NonNull final String advertiserId, @NonNull final UUID uuid, @NonNull final BundleVersionProvider provider) {
        // Only the major and minor parts of the app and SDK versions are put into the payload.
        final Version app = new VersionImpl(info.getAppVersion(context));
        final Version sdk = VersionImpl.currentSdkVersion();
        return new DTOUserEvent(
                new DTOInputVersion(app.getMajor(), app.getMinor()),
                new DTOInputVersion(sdk.getMajor(), sdk.getMinor()),
                provider.getVersion(),
                new DTOUserEventUser(info.getAndroidId(context), advertiserId, info.getCountryIso(context), info.getDeviceLocale(context), uuid),
                new DTOUserEventDevice(
                        info.getConnectionType(context),
                        new DTOUserEventDeviceOS(info.getOSVersion(), info.getOSLevel())
                ),
                new DTOUserEventEvent(
                        this.name,
                        this.dimension1,
                        this.dimension2,
                        this.dimension3,
                        this.value,
                        this.unit
                )
        );
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // instanceof is false for null, so equals(null) returns false without touching any field.
        if (!(obj instanceof PublishableUserEvent)) return false;
        final PublishableUserEvent event = (PublishableUserEvent) obj;
        // The value is compared with ==, so 0.0 and -0.0 count as equal, which hashCode has to
        // match. A NaN value makes an event unequal even to itself. The unit is compared by
        // reference.
        return this.name.equals(event.name) &&
                this.dimension1.equals(event.dimension1) &&
                this.dimension2.equals(event.dimension2) &&
                this.dimension3.equals(event.dimension3) &&
                this.value == event.value &&
                this.unit == event.unit;
    }

    @Override
    public int hashCode() {
        // Below API 24 the value is truncated, so 2.7 and 2.2 both give 2. The same event
        // therefore hashes differently on different API levels, so a hash must not be stored or
        // compared across devices. -0.0 hashes as 0.0, since equals finds the two equal.
        final int value = Build.VERSION.SDK_INT >= 24 ? Double.valueOf(this.value == 0 ? 0.0 : this.value).hashCode() : (int) this.value;
        // Folds the fields in the same order equals checks them, multiplying by 31 before each
        // addition. Integer overflow simply wraps.
        int h = this.name.hashCode();
        h = h * 31 + this.dimension1.hashCode();
        h = h * 31 + this.dimension2.hashCode();
        h = h * 31 + this.dimension3.hashCode();
        h = h * 31 + value;
        // A null unit hashes exactly like the string "event".
        h = h * 31 + (this.unit == null ? "event".hashCode() : this.unit.hashCode());
        return h;
    }

    @NonNull
    LoggerFields toFields() {
        // The builder is returned directly as the LoggerFields, so with() calls here fill the
        // result itself.
        final LoggerFieldsBuilder builder = new LoggerFieldsImpl();
        builder.with("event_name", this.name);
        // The value is always logged, including zero; dimensions are added only when non-empty.
        builder.with("event_value", this.value);
        if (!TextUtils.isEmpty(this.dimension1)) builder.with("event_dimension1", this.dimension1);
        if (!TextUtils.isEmpty(this.dimension2)) builder.with("event_dimension2", this.dimension2);
        if (!TextUtils.isEmpty(this.dimension3)) builder.with("event_dimension3", this.dimension3);
        builder.with("event_unit", this.unit == null ? "event" : this.unit.toString());
        return builder;
    }

    @Override
    @NonNull
    public String toString() {
        final StringBuilder out = new StringBuilder();
        // Example: name "purchase", dimension1 "shop", value 2.5 and a null unit give
        // "[PublishableUserEvent purchase, dimension1 = shop, value = 2.5 event]".
        out.append("[PublishableUserEvent ").append(this.name);
        if (!TextUtils.isEmpty(this.dimension1))
            out.append(", dimension1 = ").append(this.dimension1);
        if (!TextUtils.isEmpty(this.dimension2))
            out.append(", dimension2 = ").append(this.dimension2);
        if (!TextUtils.isEmpty(this.dimension3))
            out.append(", dimension3 = ").append(this.dimension3);
        out.append(", value = ").append(this.value).append(" ").append(this.unit == null ? "event" : this.unit.toString());
        out.append("]");
        return out.toString();
    }
}
