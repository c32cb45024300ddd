/*
 * Holds one promotion as fixed values: a reward multiplier and the start and stop of the window in
 * which it applies.
 */
package io.privonor.sdk;

import java.util.Date;

/**
 * A promotion that multiplies the rewards by a factor between two dates.
 */
public class PrivonorPromoEvent {
    /**
     * A factor, so a boost of 2.0 turns a reward of 50 coins into 100.
     */
    private final double boostFactor;
    private final Date startDate;
    private final Date stopDate;

    public PrivonorPromoEvent(double boostFactor, Date startDate, Date stopDate) {
        this.boostFactor = boostFactor;
        this.startDate = startDate;
        this.stopDate = stopDate;
    }

    public double getBoostFactor() {
        return boostFactor;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getStopDate() {
        return stopDate;
    }
}
