/*
 * Lists the gender values a user profile can carry, with a catch-all value for anything else.
 */
package io.privonor.sdk;

public enum PrivonorGender {
    MALE,
    FEMALE,
    OTHER
}
