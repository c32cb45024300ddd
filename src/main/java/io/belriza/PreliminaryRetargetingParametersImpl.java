/*
 * Builds retargeting parameters from a VIEW intent's data URI and string extras. It also exposes a
 * validation future that stays pending until whoever holds this object calls resolve or reject.
 */
package io.belriza;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

class PreliminaryRetargetingParametersImpl
    extends RetargetingParametersImpl
    implements PreliminaryRetargetingParameters, Promise<PreliminaryRetargetingParameters.ValidateResult, Exception> {
    private final ResolvableFuture<ValidateResult> validatedResult = new ResolvableFuture<>();

    private PreliminaryRetargetingParametersImpl(String uri, Map<String, String> parameters) {
        super(true, uri, parameters);
    }

    static PreliminaryRetargetingParametersImpl fromIntent(Intent intent) {
        // Returns null for a null intent, an action other than VIEW, or a missing URI or extras
        // bundle.
        if (intent == null) return null;
        if (!Intent.ACTION_VIEW.equals(intent.getAction())) return null;

        String uri = intent.getDataString();
        Bundle extras = intent.getExtras();
        if (uri == null || extras == null) return null;

        Map<String, String> parameters = new HashMap<>();
        for (String key: extras.keySet()) {
            Object value = extras.get(key);
            // Only String extras are copied; values of any other type are dropped.
            if (value instanceof String) parameters.put(key, (String) value);
        }

        return new PreliminaryRetargetingParametersImpl(uri, parameters);
    }

    @Override
    public void reject(Exception error) {
        validatedResult.reject(error);
    }

    @Override
    public void resolve(ValidateResult result) {
        validatedResult.resolve(result);
    }

    @Override
    public Future<ValidateResult> validate() {
        // The same future is returned on every call, and its outcome comes from the first resolve
        // or reject made on it.
        return validatedResult;
    }
}
