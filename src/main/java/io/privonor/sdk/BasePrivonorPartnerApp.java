/*
 * Holds one partner app's data as BackEndClient parses it from a Campaigns entry: texts, image and
 * video URLs, click data, a creation date, a reward multiplier and the reward levels. Every field
 * is final and set once in the constructor. The constructor is package-private and the class
 * abstract, so only subclasses in this package can create instances; the public side is getters
 * only.
 */
package io.privonor.sdk;

import java.util.Date;
import java.util.List;

/**
 * A partner app as the back end describes it, with the levels of time in the app that earn coins.
 */
public abstract class BasePrivonorPartnerApp {
    private final String appId;
    private final String title;
    private final String shortDescription;
    private final String iconImageUrl;
    private final String landscapeImageUrl;
    private final String videoUrl;
    private final String clickId;
    private final List<RewardLevel> rewardLevels;
    private final boolean autoClickEnabled;
    private final String clickUrl;
    private final String impressionUuid;
    private final boolean inAppPurchaseEnabled;
    private final Date dateAdded;
    private final double rewardMultiplier;
    private final String appCategory;
    private final String portraitImageUrl;
    private final String portraitVideoUrl;

    /**
     * In BackEndClient's parse, clickId is passed null and impressionUuid takes CreativeSetUUID.
     * dateAdded comes from SdkState.parseDate of CreatedAt, and rewardMultiplier is 1.0 when
     * Multiplier is missing.
     */
    BasePrivonorPartnerApp(String appId, String title, String shortDescription, String iconImageUrl, String landscapeImageUrl,
                           String videoUrl, String clickId, List<RewardLevel> rewardLevels, boolean autoClickEnabled,
                           String clickUrl, String impressionUuid, boolean inAppPurchaseEnabled, Date dateAdded,
                           double rewardMultiplier, String appCategory, String portraitImageUrl, String portraitVideoUrl) {
        this.appId = appId;
        this.title = title;
        this.shortDescription = shortDescription;
        this.iconImageUrl = iconImageUrl;
        this.landscapeImageUrl = landscapeImageUrl;
        this.videoUrl = videoUrl;
        this.clickId = clickId;
        // Stored as given and not copied, so a caller still holding the list can change what
        // getRewardLevels returns.
        this.rewardLevels = rewardLevels;
        this.autoClickEnabled = autoClickEnabled;
        this.clickUrl = clickUrl;
        this.impressionUuid = impressionUuid;
        this.inAppPurchaseEnabled = inAppPurchaseEnabled;
        this.dateAdded = dateAdded;
        this.rewardMultiplier = rewardMultiplier;
        this.appCategory = appCategory;
        this.portraitImageUrl = portraitImageUrl;
        this.portraitVideoUrl = portraitVideoUrl;
    }

    public String getAppId() {
        return appId;
    }

    public String getTitle() {
        return title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public String getLandscapeImageUrl() {
        return landscapeImageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getClickId() {
        return clickId;
    }

    public List<RewardLevel> getRewardLevels() {
        return rewardLevels;
    }

    /**
     * Comes from IsAutoClickEnabled, which BackEndClient's parse requires.
     */
    public boolean isAutoClickEnabled() {
        return autoClickEnabled;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getImpressionUuid() {
        return impressionUuid;
    }

    /**
     * Comes from InAppPurchaseEnabled, and is false when that key is absent.
     */
    public boolean isInAppPurchaseEnabled() {
        return inAppPurchaseEnabled;
    }

    public Date getDateAdded() {
        return dateAdded;
    }

    public double getRewardMultiplier() {
        return rewardMultiplier;
    }

    public String getAppCategory() {
        return appCategory;
    }

    public String getPortraitImageUrl() {
        return portraitImageUrl;
    }

    public String getPortraitVideoUrl() {
        return portraitVideoUrl;
    }

    /**
     * Reaching a level's time in the app earns its coins.
     */
    public static class RewardLevel {
        /**
         * The level number, from the back end's Level key.
         */
        private final int step;
        /**
         * Read from the back end's Seconds key; it is the same unit as the foreground seconds that
         * BaseAppTrackingSetup reports.
         */
        private final long timeRequired;
        /**
         * Read from the back end's Coins key for this one level.
         */
        private final long coinsEarned;

        /**
         * Public, unlike the outer constructor, so levels can also be built outside the package.
         */
        public RewardLevel(int step, long timeRequired, long coinsEarned) {
            this.step = step;
            this.timeRequired = timeRequired;
            this.coinsEarned = coinsEarned;
        }

        public int getStep() {
            return step;
        }

        /**
         * @return seconds in the app
         */
        public long getTimeRequired() {
            return timeRequired;
        }

        public long getCoinsEarned() {
            return coinsEarned;
        }
    }
}
