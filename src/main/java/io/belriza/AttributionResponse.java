/*
 * Read-only view of an attribution answer as AttributionTask.parse builds it. Each IdString pairs
 * a numeric id with a name, and parse fills in 0 and "" when the server leaves that object out.
 * getRecruiter gives null when the answer has no "recruiter" object.
 */
package io.belriza;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;
import java.util.UUID;

/**
 * What the server answered to the attribution request.
 */
public interface AttributionResponse {
    @NonNull
    UUID getUuid();

    @NonNull
    IdString getCampaign();

    @NonNull
    String getType();

    @NonNull
    IdString getChannel();

    @NonNull
    IdString getNetwork();

    @Nullable
    String getSubId();

    @Nullable
    String getSubAppId();

    @Nullable
    String getAdSetId();

    @Nullable
    Recruiter getRecruiter();

    @NonNull
    Date getCreatedAt();

    interface IdString {
        int getId();

        @NonNull
        String getName();
    }

    interface Recruiter {
        @NonNull
        String getAdvertiserId();

        @NonNull
        String getClientId();
    }
}
