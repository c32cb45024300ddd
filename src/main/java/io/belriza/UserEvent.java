package io.belriza;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Public event type handed to callers. Every constructor and setter here only delegates to
 * UserEventBase, which holds all state and checks. Instances are mutable and the setters return
 * this same object, so every holder of a reference sees every change.
 */
public class UserEvent extends UserEventBase {

    /**
     * Each value below is three runs of lowercase letters joined by two underscores, the shape
     * build() checks. Words inside a part are run together, as in "ad_appstore_launched", because
     * an extra underscore makes build() log an invalid-name warning. Constant names may split
     * words that the values join.
     */
    @NonNull
    public static final String AD_APP_INSTALLED = "ad_app_installed";

    @NonNull
    public static final String AD_APP_STORE_LAUNCHED = "ad_appstore_launched";

    @NonNull
    public static final String AD_CARD_CLICKED = "ad_card_clicked";

    @NonNull
    public static final String AD_CARD_CLOSED = "ad_card_closed";

    @NonNull
    public static final String AD_VIDEO_COMPLETED = "ad_video_completed";

    @NonNull
    public static final String AD_VIDEO_STARTED = "ad_video_started";

    @NonNull
    public static final String APP_RESOURCE_SINK = "app_resource_sink";

    @NonNull
    public static final String APP_RESOURCE_SOURCE = "app_resource_source";

    @NonNull
    public static final String IN_APP_PURCHASE_OPTION_CLICKED = "inapppurchase_option_clicked";

    @NonNull
    public static final String IN_APP_PURCHASE_OPTION_REQUESTED = "inapppurchase_option_requested";

    @NonNull
    public static final String IN_APP_PURCHASE_PAGE_SHOWN = "inapppurchase_page_shown";

    @NonNull
    public static final String OFFERWALL_APP_CLICKED = "offerwall_app_clicked";

    @NonNull
    public static final String OFFERWALL_APP_INSTALLED = "offerwall_app_installed";

    @NonNull
    public static final String OFFERWALL_APP_STORE_LAUNCHED = "offerwall_appstore_launched";

    @NonNull
    public static final String OFFERWALL_DIALOG_NEGATIVE = "offerwall_dialog_negative";

    @NonNull
    public static final String OFFERWALL_DIALOG_POSITIVE = "offerwall_dialog_positive";

    @NonNull
    public static final String OFFERWALL_DIALOG_SHOWN = "offerwall_dialog_shown";

    @NonNull
    public static final String OFFERWALL_PAGE_SHOWN = "offerwall_page_shown";

    @NonNull
    public static final String PROGRESSION_LEVEL_FAILED = "progression_level_failed";

    @NonNull
    public static final String PROGRESSION_LEVEL_FINISHED = "progression_level_finished";

    @NonNull
    public static final String PROGRESSION_LEVEL_STARTED = "progression_level_started";

    @NonNull
    public static final String REGISTRATION_AGE_GENDER_GIVEN = "registration_agegender_given";

    @NonNull
    public static final String REGISTRATION_AGE_GENDER_REQUESTED = "registration_agegender_requested";

    @NonNull
    public static final String REGISTRATION_LOGIN_METHOD_SELECTED = "registration_loginmethod_selected";

    @NonNull
    public static final String REGISTRATION_PROCESS_FINISHED = "registration_process_finished";

    @NonNull
    public static final String REGISTRATION_PROCESS_STARTED = "registration_process_started";

    @NonNull
    public static final String REGISTRATION_PROVIDER_AUTHORIZATION_FINISHED = "registration_providerauthorization_finished";

    @NonNull
    public static final String REGISTRATION_PROVIDER_AUTHORIZATION_STARTED = "registration_providerauthorization_started";

    @NonNull
    public static final String REGISTRATION_TOS_ACCEPTED = "registration_tos_accepted";

    @NonNull
    public static final String REGISTRATION_TOS_DECLINED = "registration_tos_declined";

    @NonNull
    public static final String REGISTRATION_TOS_SHOWN = "registration_tos_shown";

    @NonNull
    public static final String SESSION_APP_OPEN = "session_app_open";

    @NonNull
    public static final String SESSION_BUTTON_CLICKED = "session_button_clicked";

    @NonNull
    public static final String SESSION_DIALOG_NEGATIVE = "session_dialog_negative";

    @NonNull
    public static final String SESSION_DIALOG_NEUTRAL = "session_dialog_neutral";

    @NonNull
    public static final String SESSION_DIALOG_POSITIVE = "session_dialog_positive";

    @NonNull
    public static final String SESSION_DIALOG_SHOWN = "session_dialog_shown";

    @NonNull
    public static final String SESSION_LOADING_FINISHED = "session_loading_finished";

    @NonNull
    public static final String SESSION_NOTIFICATION_CLICKED = "session_notification_clicked";

    @NonNull
    public static final String SESSION_NOTIFICATION_SHOWN = "session_notification_shown";

    @NonNull
    public static final String SESSION_SCREEN_SHOWN = "session_screen_shown";

    @NonNull
    public static final String SESSION_TRACKING_DURATION = "session_tracking_duration";

    @NonNull
    public static final String SESSION_TRACKING_END = "session_tracking_end";

    @NonNull
    public static final String SESSION_TRACKING_START = "session_tracking_start";

    @NonNull
    public static final String SESSION_TRACKING_SWITCH = "session_tracking_switch";

    @NonNull
    public static final String USAGE_PERMISSION_GIVEN = "usage_permission_given";

    @NonNull
    public static final String USAGE_PERMISSION_REQUIRED = "usage_permission_required";

    @NonNull
    public static final String USAGE_REQUEST_ACCEPTED = "usage_request_accepted";

    @NonNull
    public static final String USAGE_REQUEST_DECLINED = "usage_request_declined";

    @NonNull
    public static final String USAGE_REQUEST_SHOWN = "usage_request_shown";

    /**
     * Maps each constant's field name, prefixed with "EVENT_", to its event string, e.g.
     * "EVENT_SESSION_APP_OPEN" to "session_app_open". A constant added above is missing here until
     * a matching put is added below. Being a HashMap, its iteration order is not the order of the
     * puts.
     */
    @NonNull
    public static final Map<String, String> ALL_EVENTS = new HashMap<>();

    static {
        // Runs once at class initialization. Keys and values are each unique, so no put overwrites
        // an earlier entry.
        ALL_EVENTS.put("EVENT_AD_APP_INSTALLED", AD_APP_INSTALLED);
        ALL_EVENTS.put("EVENT_AD_APP_STORE_LAUNCHED", AD_APP_STORE_LAUNCHED);
        ALL_EVENTS.put("EVENT_AD_CARD_CLICKED", AD_CARD_CLICKED);
        ALL_EVENTS.put("EVENT_AD_CARD_CLOSED", AD_CARD_CLOSED);
        ALL_EVENTS.put("EVENT_AD_VIDEO_COMPLETED", AD_VIDEO_COMPLETED);
        ALL_EVENTS.put("EVENT_AD_VIDEO_STARTED", AD_VIDEO_STARTED);
        ALL_EVENTS.put("EVENT_APP_RESOURCE_SINK", APP_RESOURCE_SINK);
        ALL_EVENTS.put("EVENT_APP_RESOURCE_SOURCE", APP_RESOURCE_SOURCE);
        ALL_EVENTS.put("EVENT_IN_APP_PURCHASE_OPTION_CLICKED", IN_APP_PURCHASE_OPTION_CLICKED);
        ALL_EVENTS.put("EVENT_IN_APP_PURCHASE_OPTION_REQUESTED", IN_APP_PURCHASE_OPTION_REQUESTED);
        ALL_EVENTS.put("EVENT_IN_APP_PURCHASE_PAGE_SHOWN", IN_APP_PURCHASE_PAGE_SHOWN);
        ALL_EVENTS.put("EVENT_OFFERWALL_APP_CLICKED", OFFERWALL_APP_CLICKED);
        ALL_EVENTS.put("EVENT_OFFERWALL_APP_INSTALLED", OFFERWALL_APP_INSTALLED);
        ALL_EVENTS.put("EVENT_OFFERWALL_APP_STORE_LAUNCHED", OFFERWALL_APP_STORE_LAUNCHED);
        ALL_EVENTS.put("EVENT_OFFERWALL_DIALOG_NEGATIVE", OFFERWALL_DIALOG_NEGATIVE);
        ALL_EVENTS.put("EVENT_OFFERWALL_DIALOG_POSITIVE", OFFERWALL_DIALOG_POSITIVE);
        ALL_EVENTS.put("EVENT_OFFERWALL_DIALOG_SHOWN", OFFERWALL_DIALOG_SHOWN);
        ALL_EVENTS.put("EVENT_OFFERWALL_PAGE_SHOWN", OFFERWALL_PAGE_SHOWN);
        ALL_EVENTS.put("EVENT_PROGRESSION_LEVEL_FAILED", PROGRESSION_LEVEL_FAILED);
        ALL_EVENTS.put("EVENT_PROGRESSION_LEVEL_FINISHED", PROGRESSION_LEVEL_FINISHED);
        ALL_EVENTS.put("EVENT_PROGRESSION_LEVEL_STARTED", PROGRESSION_LEVEL_STARTED);
        ALL_EVENTS.put("EVENT_REGISTRATION_AGE_GENDER_GIVEN", REGISTRATION_AGE_GENDER_GIVEN);
        ALL_EVENTS.put("EVENT_REGISTRATION_AGE_GENDER_REQUESTED", REGISTRATION_AGE_GENDER_REQUESTED);
        ALL_EVENTS.put("EVENT_REGISTRATION_LOGIN_METHOD_SELECTED", REGISTRATION_LOGIN_METHOD_SELECTED);
        ALL_EVENTS.put("EVENT_REGISTRATION_PROCESS_FINISHED", REGISTRATION_PROCESS_FINISHED);
        ALL_EVENTS.put("EVENT_REGISTRATION_PROCESS_STARTED", REGISTRATION_PROCESS_STARTED);
        ALL_EVENTS.put("EVENT_REGISTRATION_PROVIDER_AUTHORIZATION_FINISHED", REGISTRATION_PROVIDER_AUTHORIZATION_FINISHED);
        ALL_EVENTS.put("EVENT_REGISTRATION_PROVIDER_AUTHORIZATION_STARTED", REGISTRATION_PROVIDER_AUTHORIZATION_STARTED);
        ALL_EVENTS.put("EVENT_REGISTRATION_TOS_ACCEPTED", REGISTRATION_TOS_ACCEPTED);
        ALL_EVENTS.put("EVENT_REGISTRATION_TOS_DECLINED", REGISTRATION_TOS_DECLINED);
        ALL_EVENTS.put("EVENT_REGISTRATION_TOS_SHOWN", REGISTRATION_TOS_SHOWN);
        ALL_EVENTS.put("EVENT_SESSION_APP_OPEN", SESSION_APP_OPEN);
        ALL_EVENTS.put("EVENT_SESSION_BUTTON_CLICKED", SESSION_BUTTON_CLICKED);
        ALL_EVENTS.put("EVENT_SESSION_DIALOG_NEGATIVE", SESSION_DIALOG_NEGATIVE);
        ALL_EVENTS.put("EVENT_SESSION_DIALOG_NEUTRAL", SESSION_DIALOG_NEUTRAL);
        ALL_EVENTS.put("EVENT_SESSION_DIALOG_POSITIVE", SESSION_DIALOG_POSITIVE);
        ALL_EVENTS.put("EVENT_SESSION_DIALOG_SHOWN", SESSION_DIALOG_SHOWN);
        ALL_EVENTS.put("EVENT_SESSION_LOADING_FINISHED", SESSION_LOADING_FINISHED);
        ALL_EVENTS.put("EVENT_SESSION_NOTIFICATION_CLICKED", SESSION_NOTIFICATION_CLICKED);
        ALL_EVENTS.put("EVENT_SESSION_NOTIFICATION_SHOWN", SESSION_NOTIFICATION_SHOWN);
        ALL_EVENTS.put("EVENT_SESSION_SCREEN_SHOWN", SESSION_SCREEN_SHOWN);
        ALL_EVENTS.put("EVENT_SESSION_TRACKING_DURATION", SESSION_TRACKING_DURATION);
        ALL_EVENTS.put("EVENT_SESSION_TRACKING_END", SESSION_TRACKING_END);
        ALL_EVENTS.put("EVENT_SESSION_TRACKING_START", SESSION_TRACKING_START);
        ALL_EVENTS.put("EVENT_SESSION_TRACKING_SWITCH", SESSION_TRACKING_SWITCH);
        ALL_EVENTS.put("EVENT_USAGE_PERMISSION_GIVEN", USAGE_PERMISSION_GIVEN);
        ALL_EVENTS.put("EVENT_USAGE_PERMISSION_REQUIRED", USAGE_PERMISSION_REQUIRED);
        ALL_EVENTS.put("EVENT_USAGE_REQUEST_ACCEPTED", USAGE_REQUEST_ACCEPTED);
        ALL_EVENTS.put("EVENT_USAGE_REQUEST_DECLINED", USAGE_REQUEST_DECLINED);
        ALL_EVENTS.put("EVENT_USAGE_REQUEST_SHOWN", USAGE_REQUEST_SHOWN);
    }

    /**
     * Creates a UserEvent object with default values for all properties besides the event name.
     *
     * @param eventName Name of the event
     */
    public UserEvent(@NonNull String eventName) {
        // An empty name throws IllegalArgumentException here. A name of the wrong shape is
        // accepted and only reported later by build(). Dimensions default to empty strings, value
        // to 1 and unit to null.
        super(eventName);
    }

    /**
     * Creates an UserEvent with the given event name, a numeric value and unit.
     *
     * @param eventName Name of the event
     * @param value     Numeric value of the unit
     * @param unit      Unit of the value
     */
    public UserEvent(@NonNull String eventName, double value, @NonNull Unit unit) {
        // The three dimensions start as empty strings. Value and unit are kept as given.
        super(eventName, value, unit);
    }

    /**
     * Creates an UserEvent with the given event name and a dimension.
     *
     * @param eventName  Name of the event
     * @param dimension1 First dimension
     */
    public UserEvent(@NonNull String eventName, @NonNull String dimension1) {
        // Dimensions not passed start as empty strings, value as 1 and unit as null.
        super(eventName, dimension1);
    }

    /**
     * Creates an UserEvent with the given event name and two dimensions.
     *
     * @param eventName  Name of the event
     * @param dimension1 First dimension
     * @param dimension2 Second dimension
     */
    public UserEvent(@NonNull String eventName, @NonNull String dimension1, @NonNull String dimension2) {
        super(eventName, dimension1, dimension2);
    }

    /**
     * Creates an UserEvent with the given event name and dimensions.
     *
     * @param eventName  Name of the event
     * @param dimension1 First dimension
     * @param dimension2 Second dimension
     * @param dimension3 Third dimension
     */
    public UserEvent(@NonNull String eventName, @NonNull String dimension1, @NonNull String dimension2, @NonNull String dimension3) {
        // All three dimensions are given here, but value still defaults to 1 and unit to null.
        super(eventName, dimension1, dimension2, dimension3);
    }

    /**
     * Creates an UserEvent with the given event name, dimensions, a numeric value and unit.
     *
     * @param eventName  Name of the event
     * @param dimension1 First dimension
     * @param dimension2 Second dimension
     * @param dimension3 Third dimension
     * @param value      Numeric value of the unit
     * @param unit       Unit of the value
     */
    public UserEvent(@NonNull String eventName, @NonNull String dimension1, @NonNull String dimension2,
                     @NonNull String dimension3, double value, @NonNull Unit unit) {
        // The only constructor here that sets dimensions, value and unit together. The empty-name
        // check still applies.
        super(eventName, dimension1, dimension2, dimension3, value, unit);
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
        // These overrides only forward to UserEventBase, which returns this same object, so a
        // chain of calls edits one event. The declared return type is UserEventBuilder, so a chain
        // continues on the interface, not on UserEvent.
        return super.setAverageCount(count);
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
        return super.setCount(count);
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
        return super.setCurrency(value);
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
        return super.setDimension1(value);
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
        return super.setDimension2(value);
    }

    /**
     * Like setDimension1 and setDimension2, this replaces the third dimension. An empty string
     * means not applicable.
     */
    @Override
    public UserEventBuilder setDimension3(@NonNull String value) {
        return super.setDimension3(value);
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
        return super.setLevel(level);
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
        return super.setMilliseconds(millis);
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
        return super.setSeconds(seconds);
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
        // Every unit-specific setter above ends up here, so the last value setter called decides
        // both value and unit. For example, setCount(3) followed by setSeconds(1.5) leaves 1.5 in
        // SECONDS.
        return super.setValue(value, unit);
    }
}
