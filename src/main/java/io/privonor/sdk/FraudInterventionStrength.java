/*
 * Orders the three intervention levels and turns any stored integer into one of them.
 */
package io.privonor.sdk;

/**
 * How strongly the back end intervenes against a user it suspects of fraud.
 */
enum FraudInterventionStrength {
    NONE,
    SUSPICIOUS,
    FRAUD;

    /**
     * Maps the stored strength: 0 (or less) is NONE, 1 SUSPICIOUS, 2 and more FRAUD.
     */
    static FraudInterventionStrength fromValue(int strength) {
        // Clamping keeps the array index in range: 5 becomes min(5, 2) = 2 (FRAUD) and -1 becomes
        // max(0, -1) = 0 (NONE).
        return values()[Math.max(0, Math.min(strength, FRAUD.ordinal()))];
    }
}
