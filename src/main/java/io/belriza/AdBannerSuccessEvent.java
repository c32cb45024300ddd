package io.belriza;

/**
 * Event representing a successful ad banner placement, by an ad SDK in the app.
 */
public class AdBannerSuccessEvent implements PredefinedUserEvent {

    private final UserEventBase baseEvent;

    /**
     * AdBannerSuccessEvent represents a successful ad banner placement, by an ad SDK in the app.  It contains details
     * of the ad SDK used, the ad network that provided the ad and the placement of the ad in the app.
     *
     * @param adSdkName     Name of the ad SDK used in the application, if applicable; for example "AppLovin
     *                      MAX SDK"
     * @param adNetworkName Name of the ad network that provided the ad that was displayed; for example
     *                      "AppLovin"
     * @param placement     Name of the placement of the ad in the app, which could be something like
     *                      "home_screen_take_over" or "results_screen_take_over"
     */
    public AdBannerSuccessEvent(String adSdkName, String adNetworkName, String placement) {
        // Only the event name is set here; the other slots are null and the value is 0.0, so the
        // ad details travel solely as dimensions.
        baseEvent = new UserEventBase(UserEvent.AD_BANNER_SUCCESS, null, null, null, 0.0, null, null);
        baseEvent.setDimension(Dimension.AD_SDK_NAME, adSdkName);
        baseEvent.setDimension(Dimension.AD_NETWORK, adNetworkName);
        baseEvent.setDimension(Dimension.AD_PLACEMENT, placement);
    }

    /**
     * Delegates to the base event, which carries the three dimensions set in the constructor.
     */
    @Override
    public PublishableUserEvent build() {
        return baseEvent.build();
    }
}
