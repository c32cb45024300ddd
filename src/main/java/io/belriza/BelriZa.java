package io.belriza;

import java.lang.ref.WeakReference;
import java.util.Date;

public class BelriZa {
    /**
     * These flags ensure each app event is sent at most once.
     */
    private static boolean started = false, loaded = false;
    /**
     * Taken when this class is first loaded.
     */
    private static long appStartedAt = System.currentTimeMillis();
    private static long loadStartedAt = 0, loadDoneAt = 0;

    /**
     * A weak reference, so this static does not keep the SDK alive. Once it is collected, events
     * wait until setSdk is called again.
     */
    private static WeakReference<BelriZaSdkImpl> sdk = null;

    private static AppEvent getAppLoadEvent() {
        // Needs both timestamps. Loading 1200 to 3700 gives 2500 ms.
        if (!loaded && loadStartedAt != 0 && loadDoneAt != 0) {
            loaded = true;
            return new AppEvent(loadStartedAt, loadDoneAt);
        }
        return null;
    }

    private static AppEvent getAppStartedAt() {
        if (!started && appStartedAt != 0) {
            started = true;
            return new AppEvent(appStartedAt);
        }
        return null;
    }

    /**
     * Call this method from your application onCreate method, to capture the launch time of the application
     * more accurately, excluding loading of the application and load of your SDK.
     * Only valid during the initial launch of the application, this method is ignore on consequent calls.
     * Ignore if your code doesn't sit in the application directly, or in a direct subclass.
     */
    public static synchronized void notifyAppStart() {
        // The first recorded value is kept.
        if (appStartedAt == 0) appStartedAt = System.currentTimeMillis();
        notifyQueuedEvents();
    }

    /**
     * Call this method from your Application onCreate to track the total time it takes to load all game assets.
     * Call only once; upon subsequent calls this method is ignored.
     *
     * Ignore this method if your code doesn't sit in the application directly, or in a direct subclass.
     */
    public static synchronized void notifyLoadDone() {
        // The first call wins; later calls only retry delivery.
        if (loadDoneAt == 0) loadDoneAt = System.currentTimeMillis();
        notifyQueuedEvents();
    }

    /**
     * Call this method at the earliest when your game starts loading in order to track the total time of loading game assets.
     * Call only once; upon subsequent calls this method is ignored.
     *
     * Ignore this method if your code doesn't sit in the application directly, or in a direct subclass.
     */
    public static synchronized void notifyLoadStart() {
        // The first call wins; later calls only retry delivery.
        if (loadStartedAt == 0) loadStartedAt = System.currentTimeMillis();
        notifyQueuedEvents();
    }

    /**
     * Runs only from synchronized methods, so the flag checks and the sends never interleave.
     */
    private static void notifyQueuedEvents() {
        if (sdk != null) {
            BelriZaSdkImpl sdk = BelriZa.sdk.get();
            if (sdk != null) {
                AppEvent startEvent = getAppStartedAt();
                if (startEvent != null) sdk.notifyAppStart(startEvent);
                AppEvent loadEvent = getAppLoadEvent();
                if (loadEvent != null) sdk.notifyAppLoad(loadEvent);
            }
        }
    }

    static synchronized void setSdk(BelriZaSdkImpl sdk) {
        BelriZa.sdk = new WeakReference<>(sdk);
        notifyQueuedEvents();
    }

    static class AppEvent {
        private final Date startedAt;
        private final double startingTook;

        /**
         * The start duration runs up to when the event is built, which is when an SDK is first
         * available.
         */
        private AppEvent(long startedAt) { this(startedAt, System.currentTimeMillis()); }

        private AppEvent(long startedAt, long doneAt) {
            this.startedAt = new Date(startedAt);
            // The long difference widens to double, in milliseconds.
            this.startingTook = doneAt - startedAt;
        }

        Date getStartedAt() { return startedAt; }

        double getStartingTook() { return startingTook; }
    }
}
