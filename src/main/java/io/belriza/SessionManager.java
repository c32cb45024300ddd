/*
 * Turns activity resume and pause callbacks into session events published through the SDK.
 * onResume and onPause only enqueue. A worker thread started in the constructor takes the queued
 * events in order. A resume emits a one-time app-open event, then starts a session or records a
 * switch to a different activity. A pause for the current activity waits up to three seconds for
 * the next queued event: a resume counts as a switch, and anything else ends the session. Session
 * state is guarded by this object's monitor. shutdown stops the worker and ends any open session.
 */
package io.belriza;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

class SessionManager implements Runnable {
    /**
     * One queued lifecycle callback; isStart is true for a resume and false for a pause.
     */
    private static class Event {
        @NonNull
        private final Activity activity;
        private final boolean isStart;

        private Event(@NonNull final Activity activity, final boolean isStart) {
            this.activity = activity;
            this.isStart = isStart;
        }
    }

    /**
     * The id and start time are fixed when the session opens. Only currentActivity changes, on
     * each switch.
     */
    private static class Session {
        @NonNull
        private final UUID sessionId = UUID.randomUUID();
        private final long sessionStart = System.currentTimeMillis();
        @NonNull
        private Activity currentActivity;

        private Session(@NonNull final Activity activity) {
            this.currentActivity = activity;
        }
    }

    /**
     * Set once and never cleared, so session_app_open is published at most once per
     * SessionManager.
     */
    private boolean hasOpen = false;
    @NonNull
    private final WeakReference<BelriZaSdk> sdk;
    @NonNull
    private final BlockingQueue<Event> queue;
    @Nullable
    private Thread worker;
    @Nullable
    private Session session = null;

    SessionManager(@NonNull final BelriZaSdk sdk) {
        this.sdk = new WeakReference<>(sdk);
        this.worker = new Thread(this);
        this.queue = new LinkedBlockingDeque<>();
        // The worker is started only after the queue is assigned, because run() reads the queue
        // immediately.
        this.worker.start();
    }

    /**
     * Called from handleStopEvent and shutdown, both while holding this object's lock. Without an
     * open session it publishes nothing.
     */
    private void endSession() {
        final Session session = this.session;
        if (session == null) {
            return;
        }
        final String sessionId = session.sessionId.toString();
        this.publishEvent(new UserEvent("session_tracking_end", sessionId).build());
        // Duration is wall-clock milliseconds since the session opened. For example, a start at
        // 1,000 and an end at 61,000 give 60,000.
        this.publishEvent(
                new UserEvent("session_tracking_duration", sessionId)
                        .setMilliseconds(System.currentTimeMillis() - this.session.sessionStart)
                        .build()
        );
        this.session = null;
    }

    private synchronized void handleStartEvent(@NonNull Activity activity) {
        if (!this.hasOpen) {
            this.hasOpen = true;
            this.publishEvent(new UserEvent("session_app_open").build());
        }
        // Activities are compared by identity. The same instance resuming again publishes nothing
        // and keeps the session as it is.
        if (this.session == null) {
            this.startSession(activity);
        } else if (this.session.currentActivity != activity) {
            this.publishEvent(
                    new UserEvent(
                            "session_tracking_switch",
                            this.session.sessionId.toString(),
                            this.session.currentActivity.getClass().getName(),
                            activity.getClass().getName()
                    ).build()
            );
            this.session.currentActivity = activity;
        }
    }

    private void handleStopEvent(@NonNull final Activity activity) throws InterruptedException {
        // The lock is released before the three-second wait, so shutdown can run and end the
        // session in the meantime.
        synchronized (this) {
            if (this.session == null || this.session.currentActivity != activity) {
                return;
            }
        }
        // A start event arriving shortly after the stop counts as a switch, not the end of the session
        Event event = this.queue.poll(3, TimeUnit.SECONDS);
        synchronized (this) {
            // Rechecked after the wait, because shutdown may have ended the session while the lock
            // was free.
            if (this.session == null || this.session.currentActivity != activity) {
                return;
            }
            // The polled event has been removed from the queue and never reaches run(). A polled
            // pause event is therefore dropped, and the session ends.
            if (event != null && event.isStart) {
                this.publishEvent(
                        new UserEvent(
                                "session_tracking_switch",
                                this.session.sessionId.toString(),
                                this.session.currentActivity.getClass().getName(),
                                event.activity.getClass().getName()
                        ).build()
                );
                this.session.currentActivity = event.activity;
            } else {
                this.endSession();
            }
        }
    }

    private void publishEvent(@NonNull final PublishableUserEvent event) {
        final BelriZaSdk sdk = this.sdk.get();
        if (sdk == null) return;
        sdk.publishEvent(event);
    }

    private void startSession(@NonNull Activity activity) {
        this.session = new Session(activity);
        this.publishEvent(
                new UserEvent(
                        "session_tracking_start",
                        this.session.sessionId.toString(),
                        activity.getClass().getName()
                ).build()
        );
    }

    void onPause(@NonNull final Activity activity) {
        // offer on an unbounded LinkedBlockingDeque does not block and does not fail for lack of
        // space.
        this.queue.offer(new Event(activity, false));
    }

    void onResume(@NonNull final Activity activity) {
        this.queue.offer(new Event(activity, true));
    }

    @Override
    public void run() {
        while (true) {
            try {
                // Events are handled one at a time on the worker thread, in the order the
                // callbacks enqueued them.
                final Event e = this.queue.take();
                if (e.isStart) {
                    this.handleStartEvent(e.activity);
                } else {
                    this.handleStopEvent(e.activity);
                }
            } catch (InterruptedException e) {
                // An interrupt from shutdown, during take or during the wait in handleStopEvent,
                // ends the loop. Events still queued are never handled.
                break;
            }
        }
    }

    /**
     * Clearing worker makes a second shutdown skip the interrupt. endSession then finds no session
     * and publishes nothing.
     */
    synchronized void shutdown() {
        if (this.worker != null) {
            this.worker.interrupt();
            this.worker = null;
        }
        this.endSession();
    }
}
