/*
 * Immutable holder for a parsed attribution answer: the constructor stores each value as given and
 * every getter returns it unchanged. The fields are final, so a response can be passed to other
 * threads once it has been constructed. IdStringImpl and RecruiterImpl are equally plain holders
 * for the nested objects.
 */
package io.belriza;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;
import java.util.UUID;

class AttributionResponseImpl implements AttributionResponse {
    @NonNull
    private final UUID uuid;
    /**
     * This is (0, "") when the server sent no campaign object. The same applies to channel and
     * network.
     */
    @NonNull
    private final IdStringImpl campaign;
    @NonNull
    private final String type;
    @NonNull
    private final IdStringImpl channel;
    @NonNull
    private final IdStringImpl network;
    /**
     * This is null when the key is absent or JSON null, and the same holds for subAppId and
     * adSetId. An empty string means the server actually sent "".
     */
    @Nullable
    private final String subId;
    @Nullable
    private final String subAppId;
    @Nullable
    private final String adSetId;
    /**
     * This is null when the answer had no "recruiter" object.
     */
    @Nullable
    private final RecruiterImpl recruiter;
    /**
     * Holds the server's time, or the moment of parsing when "created_at" was missing or null.
     */
    @NonNull
    private final Date createdAt;

    /**
     * Stores every argument as given, so callers must keep the NonNull ones non-null.
     */
    AttributionResponseImpl(@NonNull UUID uuid, @NonNull IdStringImpl campaign, @NonNull String type,
                            @NonNull IdStringImpl channel, @NonNull IdStringImpl network,
                            @Nullable String subId, @Nullable String subAppId, @Nullable String adSetId,
                            @Nullable RecruiterImpl recruiter, @NonNull Date createdAt) {
        this.uuid = uuid;
        this.campaign = campaign;
        this.type = type;
        this.channel = channel;
        this.network = network;
        this.subId = subId;
        this.subAppId = subAppId;
        this.adSetId = adSetId;
        this.recruiter = recruiter;
        this.createdAt = createdAt;
    }

    @NonNull
    @Override
    public UUID getUuid() {
        return uuid;
    }

    @NonNull
    @Override
    public IdString getCampaign() {
        return campaign;
    }

    @NonNull
    @Override
    public String getType() {
        return type;
    }

    @NonNull
    @Override
    public IdString getChannel() {
        return channel;
    }

    @NonNull
    @Override
    public IdString getNetwork() {
        return network;
    }

    @Nullable
    @Override
    public String getSubId() {
        return subId;
    }

    @Nullable
    @Override
    public String getSubAppId() {
        return subAppId;
    }

    @Nullable
    @Override
    public String getAdSetId() {
        return adSetId;
    }

    @Nullable
    @Override
    public Recruiter getRecruiter() {
        return recruiter;
    }

    @NonNull
    @Override
    public Date getCreatedAt() {
        // This returns the stored Date object itself, and Date is mutable, so a change a caller
        // makes to it shows up in this response.
        return createdAt;
    }

    /**
     * An id of 0 with an empty name is what parse produces for a missing object. An object that
     * lacks only "id" also reads as id 0, through optInt.
     */
    static class IdStringImpl implements IdString {
        private final int id;
        @NonNull
        private final String name;

        IdStringImpl(int id, @NonNull String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public int getId() {
            return id;
        }

        @NonNull
        @Override
        public String getName() {
            return name;
        }
    }

    /**
     * parse requires advertiserId, because getString throws when it is absent, but clientId
     * becomes "" when the server leaves it out.
     */
    static class RecruiterImpl implements Recruiter {
        @NonNull
        private final String advertiserId;
        @NonNull
        private final String clientId;

        RecruiterImpl(@NonNull String advertiserId, @NonNull String clientId) {
            this.advertiserId = advertiserId;
            this.clientId = clientId;
        }

        @NonNull
        @Override
        public String getAdvertiserId() {
            return advertiserId;
        }

        @NonNull
        @Override
        public String getClientId() {
            return clientId;
        }
    }
}
