/*
 * Fixed pair of the user's gender and birthday as given; either may be null, since the constructor
 * checks neither.
 */
package io.privonor.sdk;

import java.util.Date;

public class PrivonorUserProfile {
    private final PrivonorGender gender;
    private final Date birthday;

    public PrivonorUserProfile(PrivonorGender gender, Date birthday) {
        this.gender = gender;
        this.birthday = birthday;
    }

    public PrivonorGender getGender() {
        return gender;
    }

    public Date getBirthday() {
        return birthday;
    }
}
