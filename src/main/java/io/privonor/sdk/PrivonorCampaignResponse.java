/*
 * Carries one campaign reply as fixed values: the partner app list, the coins earned, the levels
 * reached and the optional promotion.
 */
package io.privonor.sdk;

import java.util.List;

/**
 * Partner apps with what the user has earned in them so far (nothing for apps not installed yet),
 * and the promotion running now, or null.
 */
public class PrivonorCampaignResponse {
    /**
     * Kept as passed, not copied, so later changes to the caller's list show through
     * getPartnerApps.
     */
    private final List<PrivonorPartnerApp> partnerApps;
    /**
     * A double, so fractional coin amounts are kept as they are.
     */
    private final double earnedCoins;
    private final int reachedLevels;
    /**
     * Null when no promotion runs, so callers must check it before use.
     */
    private final PrivonorPromoEvent promoEvent;

    public PrivonorCampaignResponse(List<PrivonorPartnerApp> partnerApps, double earnedCoins, int reachedLevels, PrivonorPromoEvent promoEvent) {
        this.partnerApps = partnerApps;
        this.earnedCoins = earnedCoins;
        this.reachedLevels = reachedLevels;
        this.promoEvent = promoEvent;
    }

    public List<PrivonorPartnerApp> getPartnerApps() {
        return partnerApps;
    }

    public double getEarnedCoins() {
        return earnedCoins;
    }

    public int getReachedLevels() {
        return reachedLevels;
    }

    public PrivonorPromoEvent getPromoEvent() {
        return promoEvent;
    }
}
