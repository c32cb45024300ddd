/*
 * A fixed set of event dimension keys, each holding the lowercase wire name that toString returns
 * and fromString maps back.
 */
package io.belriza;

enum Dimension {
    CUSTOM_1("custom_1"),
    CUSTOM_2("custom_2"),
    CUSTOM_3("custom_3"),

    SESSION_ID("session_id"),

    PREVIOUS_APP_VERSION_CODE("previous_app_version_code"),

    ELEMENT_NAME("element_name"),
    ELEMENT_ID("element_id"),

    AGE("age"),

    GENDER("gender"),

    PROVIDER_NAME("provider_name"),

    METHOD("method"),

    AD_SDK_NAME("ad_sdk_name"),
    AD_NETWORK("ad_network"),
    AD_PLACEMENT("ad_placement"),

    ITEM_TYPE("item_type"),
    ITEM_NAME("item_name"),
    ITEM_ID("item_id"),

    CATEGORY_NAME("category_name");

    private final String dimension;

    Dimension(String dimension) {
        this.dimension = dimension;
    }

    /**
     * This scans all values comparing wire names, not enum names. "ad_network" gives AD_NETWORK,
     * but "AD_NETWORK", null or an unknown string gives null.
     */
    static Dimension fromString(String str) {
        for (Dimension dimension : Dimension.values())
            if (dimension.toString().equals(str)) return dimension;
        return null;
    }

    @Override
    public String toString() { return dimension; }
}
