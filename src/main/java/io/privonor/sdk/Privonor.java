/*
 * Gives the SDK's public calls a final holder class that cannot be instantiated, plus a place for
 * init options.
 */
package io.privonor.sdk;

/**
 * The offerwall SDK's public face: every call of {@link BaseClientAPI} is made through this class,
 * e.g. {@code Privonor.init(context, apiKey, listener)}.
 */
public final class Privonor extends BaseClientAPI {
    /**
     * Private, so no instance is ever created and the calls are made on the class itself.
     */
    private Privonor() {
    }

    /**
     * Options for {@link BaseClientAPI#init(android.content.Context, String, Options)}; the defaults
     * are used.
     */
    public static class Options {
    }
}
