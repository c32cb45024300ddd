/*
 * Exposes the partner-app data as a public final type whose only constructor forwards every
 * argument, unchanged, to BasePrivonorPartnerApp.
 */
package io.privonor.sdk;

import java.util.Date;
import java.util.List;

public final class PrivonorPartnerApp extends BasePrivonorPartnerApp {
    /**
     * Seventeen arguments in a fixed order, forwarded in that same order, so any change must keep
     * this list, the super call and the base constructor aligned.
     */
    public PrivonorPartnerApp(String appId, String title, String shortDescription, String iconImageUrl, String landscapeImageUrl,
                              String videoUrl, String clickId, List<RewardLevel> rewardLevels, boolean autoClickEnabled,
                              String clickUrl, String impressionUuid, boolean inAppPurchaseEnabled, Date dateAdded,
                              double rewardMultiplier, String appCategory, String portraitImageUrl, String portraitVideoUrl) {
        super(appId, title, shortDescription, iconImageUrl, landscapeImageUrl, videoUrl, clickId, rewardLevels, autoClickEnabled,
                clickUrl, impressionUuid, inAppPurchaseEnabled, dateAdded, rewardMultiplier, appCategory, portraitImageUrl, portraitVideoUrl);
    }
}
