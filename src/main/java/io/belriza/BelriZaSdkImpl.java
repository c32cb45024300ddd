/*
 * Core SDK: the constructor turns the API token prefix into an environment and a bare token,
 * creates the HTTP client and remote logger, restores the cached user uuid, registers the bundle
 * broadcast receiver and activity lifecycle callbacks, and finally registers itself with
 * InstanceManager. All network work runs on one thread pool as Futures. The advertiser id, install
 * referrer and attribution futures are created once and then shared by attributeUser,
 * publishEvent, getAffiliateLink and publishFirebaseInstanceId. onDestroy undoes the registrations
 * and shuts down the executor and HTTP client. Once the executor is shut down it rejects new
 * tasks, so no further calls should be made.
 */
package io.belriza;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.ReceiverCallNotAllowedException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.installreferrer.api.ReferrerDetails;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class BelriZaSdkImpl implements BelriZaSdk {
    /**
     * The value is 15 * 60 * 1000 = 900000 ms. A stored attribution is reused only when its age is
     * at least this much; a younger one is fetched again.
     */
    private static final long OLD_ATTRIBUTION_AGE = 15L * 60 * 1000; // 15 minutes
    @NonNull
    private final Context context;
    @NonNull
    private final Environment environment;
    @NonNull
    final HttpLogger logger;
    /**
     * The three futures are lazily created and then kept for the life of the instance. They are
     * only assigned inside the synchronized methods getAdvertiserId and attributeUser.
     */
    @Nullable
    private Future<ReferrerDetails> referrerDetails = null;
    @Nullable
    private Future<String> advertiserId = null;
    @Nullable
    private Future<AttributionResponse> attributionResponse = null;
    @NonNull
    private final String apiToken;
    @NonNull
    private final ExecutorService executor;
    @NonNull
    private final Version appVersionAtInstall;
    @NonNull
    private final Application.ActivityLifecycleCallbacks activityLifecycleListener = new ActivityLifecycleListener(this);
    @Nullable
    private final Application app;
    @NonNull
    private final HttpClient httpClient;
    @NonNull
    private final BundleVersionListener bundleVersionListener;
    @NonNull
    private final UrlShortener urlShortener;
    @NonNull
    private final SessionManager sessionManager = new SessionManager(this);

    BelriZaSdkImpl(@NonNull BelriZaSdkBuilder builder, @Nullable Application app, @Nullable Activity activity) {
        this.urlShortener = builder.urlShortener;
        // Example: "sandbox-abc" gives SANDBOX and token "abc", and "prod-xyz" gives PRODUCTION
        // and "xyz". The bare token is what every request and the logger receive.
        if (builder.apiToken.startsWith("sandbox-")) {
            this.environment = Environment.SANDBOX;
            this.apiToken = builder.apiToken.substring("sandbox-".length());
        } else if (builder.apiToken.startsWith("prod-")) {
            this.environment = Environment.PRODUCTION;
            this.apiToken = builder.apiToken.substring("prod-".length());
        } else {
            throw new IllegalArgumentException("Failed to parse API token - it should start with 'prod-' or 'sandbox-', instead got '" + builder.apiToken + "'");
        }

        this.httpClient = new HttpClient(environment);

        this.context = builder.context;
        // The logger is built before the cache lookup below, because getCachedAttribution reports
        // parse failures through it.
        this.logger = new HttpLoggerImpl(builder.logger, environment, apiToken, httpClient, context);
        AttributionResponse storedResponse = getCachedAttribution();
        if (storedResponse != null) {
            logger.setUuid(storedResponse.getUuid());
        }
        this.appVersionAtInstall = new VersionImpl(Store.getAppVersionAtInstall(this.context, DeviceInfo.getInstance().getAppVersion(this.context)));
        this.bundleVersionListener = new BundleVersionListener(this.context, this.logger);

        this.executor = buildExecutor();

        this.app = app;

        // Registration failures are only logged, and setRegistered(true) runs only after a
        // successful registerReceiver. This lets onDestroy unregister exactly when registration
        // worked.
        if (builder.enableBroadcastReceiver) {
            try {
                IntentFilter filter = new IntentFilter("info.applike.applikebundleloader.BUNDLE_UPDATED");
                filter.addCategory("info.applike.applikebundleloader.STATUS");
                context.registerReceiver(this.bundleVersionListener, filter);
                this.bundleVersionListener.setRegistered(true);
            } catch (ReceiverCallNotAllowedException e) {
                logger.info("Failed to register bundle version listener, we are not allowed to do so");
            } catch (Exception e) {
                // unexpected
                logger.error("Failed to register bundle version listener", e);
            }
        }

        // app is null when the builder had activity tracking off or its context was not an
        // Application.
        if (this.app != null) {
            try {
                this.app.registerActivityLifecycleCallbacks(this.activityLifecycleListener);
                // Lifecycle callbacks registered now only see later events, so the builder's
                // current activity, already resumed, is fed to onResume by hand.
                if (activity != null) {
                    this.onResume(activity);
                }
            } catch (Exception e) {
                logger.error("Failed to register activity lifecycle listener", e);
            }
        }

        InstanceManager.setInstance(this);
    }

    /**
     * Core and maximum sizes are both 30 and the queue is unbounded. Threads are therefore created
     * up to 30 and further tasks wait in the queue. With core timeout allowed, every idle thread
     * ends after 60 s, so an idle SDK holds no threads.
     */
    private static ExecutorService buildExecutor() {
        final ThreadPoolExecutor result = new ThreadPoolExecutor(
                30,
                30,
                60, TimeUnit.SECONDS,
                new LinkedBlockingDeque<>());
        result.allowCoreThreadTimeOut(true);
        return result;
    }

    @NonNull
    private <T> Future<T> executeAsFuture(@NonNull Task<T, Exception> task) {
        final TaskFuture<T> taskFuture = new TaskFuture<>(task);
        this.executor.execute(taskFuture);
        return taskFuture;
    }

    @NonNull
    private synchronized Future<String> getAdvertiserId() {
        if (advertiserId == null) {
            advertiserId = executeAsFuture(new AdvertiserIdReaderTask(context, logger));
        }
        return advertiserId;
    }

    @Override
    @NonNull
    public synchronized Future<AttributionResponse> attributeUser() {
        if (attributionResponse != null) {
            return attributionResponse;
        }
        // Examples: -1 (first launch) or 600000 (10 min) lead to a network fetch. 1200000 (20 min)
        // returns the stored response if one exists and parses; otherwise it falls through to the
        // fetch.
        final long attributionAge = Store.attributionAge(context);
        // attributionAge < 0 means that this is the first launch

        if (attributionAge >= OLD_ATTRIBUTION_AGE) {
            try {
                AttributionResponse storedResponse = Store.getStoredResponse(context);
                if (storedResponse != null) {
                    // wrap in value future
                    attributionResponse = new ValueFuture<>(storedResponse);
                    logger.setUuid(storedResponse.getUuid());
                    logger.debug("Using cached attribution");
                    return attributionResponse;
                }
            } catch (Exception e) {
                logger.error("Failed to parse stored response data", e);
            }
        }

        if (referrerDetails == null) {
            referrerDetails = executeAsFuture(new InstallReferrerReader(context));
        }
        // The attribution request needs the advertiser id and install referrer futures, and is
        // wrapped in RetryingTask with a limit of 3.
        attributionResponse = executeAsFuture(
                new RetryingTask<>(
                        new AttributionTask(context, getAdvertiserId(), referrerDetails, environment, apiToken, httpClient, logger),
                        logger,
                        3));

        // This monitor only blocks a pool thread until attribution finishes and logs which case
        // led to the fetch; failures are logged here and do not reach callers of the returned
        // Future.
        executor.execute(() -> {
            try {
                attributionResponse.get();

                if (attributionAge >= OLD_ATTRIBUTION_AGE) {
                    logger.info("Attribution should have been older than 15 minutes, but was not cached", new LoggerFieldsImpl().with("attributionAge", attributionAge));
                } else if (attributionAge < 0) {
                    logger.info("Fetched first (or new) attribution");
                } else {
                    logger.info("Attribution was fetched again because it was younger than 15 minutes", new LoggerFieldsImpl().with("attributionAge", attributionAge));
                }
            } catch (Exception e) {
                logger.error("Failed to wait for attribution", e);
            }
        });

        return attributionResponse;
    }

    @Override
    @NonNull
    public Future<String> getAffiliateLink(@Nullable String channel) {
        return executeAsFuture(promise -> {
            try {
                final String packageId = context.getPackageName().replace(".debug", "");
                String link = environment.getAffiliateDomain() + "/android/" + packageId + "/" + attributeUser().get().getUuid().toString();
                if (channel != null) {
                    try {
                        // URLEncoder form-encodes, so channel "summer sale" becomes "summer+sale".
                        // If encoding fails, the link goes out without a channel.
                        link += "?channel=" + URLEncoder.encode(channel, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        logger.error("Failed to encode channel with utf-8", e);
                    }
                }

                try {
                    // The shortener gets at most 5 seconds. A timeout, an error or an empty result
                    // all fall through to resolving with the long link.
                    String result = urlShortener.shorten(link).get(5, TimeUnit.SECONDS);
                    if (!TextUtils.isEmpty(result)) {
                        promise.resolve(result);
                        return;
                    }
                } catch (Exception e) {
                    logger.error("Failed to shorten url", e);
                }
                promise.resolve(link);
            } catch (Exception e) {
                promise.reject(e);
            }
        });
    }

    @Override
    @NonNull
    public Version getAppVersionAtInstall() {
        return appVersionAtInstall;
    }

    @Override
    @Nullable
    public AttributionResponse getCachedAttribution() {
        try {
            return Store.getStoredResponse(context);
        } catch (Exception e) {
            logger.error("Failed to parse stored response data", e);
            return null;
        }
    }

    @Override
    @NonNull
    public Version getSdkVersion() {
        return VersionImpl.currentSdkVersion();
    }

    @Override
    public void onDestroy() {
        InstanceManager.clearInstance(this);
        this.sessionManager.shutdown();
        if (this.app != null) {
            try {
                this.app.unregisterActivityLifecycleCallbacks(this.activityLifecycleListener);
            } catch (Exception e) {
                logger.error("Failed to unregister activity lifecycle listener", e);
            }
        }

        try {
            if (bundleVersionListener.isRegistered()) {
                context.unregisterReceiver(this.bundleVersionListener);
                this.bundleVersionListener.setRegistered(false);
            }
        } catch (Exception e) {
            logger.error("Failed to unregister bundle version listener", e);
        }
        executor.shutdown();
        httpClient.shutdown();
    }

    /**
     * Forwarded to sessionManager. The constructor also calls onResume directly for the builder's
     * activity.
     */
    void onPause(@NonNull Activity activity) {
        this.sessionManager.onPause(activity);
    }

    void onResume(@NonNull Activity activity) {
        this.sessionManager.onResume(activity);
    }

    @Override
    @NonNull
    public Future<?> publishEvent(@NonNull PublishableUserEvent event) {
        return executeAsFuture(
                new RetryingTask<>(
                        new PublishEventTask(context, logger, event, getAdvertiserId(), attributeUser(), bundleVersionListener, environment, httpClient, apiToken),
                        logger,
                        5));
    }

    @Override
    public Future<?> publishFirebaseInstanceId(@NonNull String instanceId) {
        return executeAsFuture(new RetryingTask<>(promise -> {
            try {
                final String userId = attributeUser().get().getUuid().toString();
                final String advertiserId = getAdvertiserId().get();
                // A null advertiser id rejects this attempt rather than sending a request without
                // the header value.
                if (advertiserId == null) {
                    promise.reject(new RuntimeException("Failed to acquire advertiser id"));
                    return;
                }
                String json = new DTOPublishFirebaseInstanceIdRequest(userId, instanceId).toJSON(new Formatter()).toString();
                logger.info("Publishing new instance id " + instanceId + " for user " + userId);
                new NetworkRequest(this.environment, this.apiToken, httpClient)
                        .postFirebaseInstanceId(context,
                                json,
                                advertiserId,
                                userId,
                                promise);
            } catch (Exception e) {
                promise.reject(e);
            }
        }, logger, 3));
    }

    @Override
    public <V> void toPromise(@NonNull Future<V> future, @NonNull Promise<V, Exception> promise) {
        this.executor.execute(() -> {
            // Because of the wrapper, if the caller's resolve throws, the catch blocks cannot also
            // deliver a reject; only the first outcome goes through.
            final Promise<V, Exception> firstOutcome = new PromiseImpl<>(promise);
            try {
                firstOutcome.resolve(future.get());
            } catch (ExecutionException e) {
                final Exception failure;
                final Throwable cause = e.getCause();
                if (cause instanceof Exception) {
                    failure = (Exception) cause;
                } else {
                    failure = e;
                }
                firstOutcome.reject(failure);
            } catch (Exception e) {
                firstOutcome.reject(e);
            }
        });
    }
}
