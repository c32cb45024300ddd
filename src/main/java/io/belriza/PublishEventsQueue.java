/*
 * Batches user events on one worker thread and hands each batch to the SDK for publishing. Callers
 * enqueue events through publishEvent into a bounded in-memory queue. The worker takes events
 * already held in the EventStore before new ones, persists each new event, and groups up to 100
 * events, or as many as arrive within 30 seconds, into one batch for spawnPublishEventTask.
 * notifyPublished deletes published events from the store and resolves their futures. notifyFailed
 * parks failed events in a retry queue, which is resent when a connectivity broadcast shows an
 * active network. The done flag and a null-event sentinel end the worker, and shutdown is the only
 * path that unregisters the receiver and joins the thread.
 */
package io.belriza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

class PublishEventsQueue extends BroadcastReceiver implements Runnable {
    /**
     * Upper bound on events per batch. Each fetch round is capped at 100 minus the current batch
     * size, so a batch can reach this value exactly but never pass it.
     */
    private static final int MAX_BATCH_SIZE = 100;
    /**
     * Seconds a partial batch may keep collecting; processEvent turns it into a deadline 30 * 1000
     * = 30000 ms after it starts.
     */
    private static final long WAIT_TIME = 30;

    /**
     * Hand-off from publishEvent to the worker; put blocks callers while 128 messages are waiting.
     */
    private final BlockingQueue<Message> queue = new ArrayBlockingQueue<>(128);
    /**
     * Set by shutdown or when the worker exits. Once set, publishEvent rejects new events and
     * processEvent stops collecting.
     */
    private final AtomicBoolean done = new AtomicBoolean(false);
    /**
     * Held weakly so this queue does not keep the SDK alive. A cleared reference ends the worker
     * through processBatch and makes onReceive return early.
     */
    private final WeakReference<BelriZaSdkImpl> sdk;
    private final EventStore eventStore;
    /**
     * Failed events waiting for a connectivity change; guarded by this object's lock, which
     * notifyFailed and runRetry share.
     */
    private final Queue<PublishingEvent> retryQueue;
    private final Context context;
    /**
     * Set to null by shutdown after the join, which also records that the receiver is already
     * unregistered.
     */
    private Thread worker;

    PublishEventsQueue(BelriZaSdkImpl sdk) {
        this.worker = new Thread(this);
        this.worker.setName("BelriZa_PublishEventsQueue_Worker");

        this.sdk = new WeakReference<>(sdk);
        this.context = sdk.getContext();
        this.eventStore = new EventStore(this.context, sdk.getLogger());

        this.retryQueue = new ArrayDeque<>();

        // Connectivity broadcasts reach runRetry through onReceive; the registration lasts until
        // shutdown.
        this.context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Started last so the thread sees every field assigned above.
        this.worker.start();
    }

    /**
     * Builds the request payload for one batch: one event DTO per event in list order, plus the
     * app, SDK and bundle versions, and user and device details read from deviceInfo at call time.
     */
    static JSONEncodable build(List<PublishingEvent> events, Context context, DeviceInfo deviceInfo, String appId, String bundleVersion,
                                 String deviceModel, UUID buildId, UUID sessionId, BundleVersionProvider bundleVersionProvider) {
        NamedVersion appVersion = deviceInfo.getAppVersion(context);
        Version sdkVersion = VersionImpl.currentSdkVersion();
        DTOUserEventEvent[] eventsDto = new DTOUserEventEvent[events.size()];
        int i = 0;
        for (PublishingEvent event : events) {
            eventsDto[i] = new DTOUserEventEvent(
                    event.getEvent().getName().getName(),
                    event.getEvent().getName().getCategory(),
                    event.getEvent().getName().getElement(),
                    event.getEvent().getName().getAction(),
                    event.getEvent().getDimensions(),
                    event.getEvent().getValue(),
                    event.getEvent().getUnit(),
                    event.getHappenedAt());
            i++;
        }
        return new DTOUserEvent(
                new DTOInputAppVersion(appVersion),
                new DTOInputVersion(sdkVersion),
                bundleVersionProvider.getVersion(),
                new DTOUserEventUser(
                        deviceInfo.getAndroidId(context),
                        appId,
                        bundleVersion,
                        deviceModel,
                        deviceInfo.getCountryIso(context),
                        deviceInfo.getDeviceLocale(context),
                        buildId,
                        sessionId
                ),
                new DTOUserEventDevice(
                        deviceInfo.getConnectionType(context),
                        new DTOUserEventDeviceOS(
                                deviceInfo.getOSVersion(),
                                deviceInfo.getOSLevel()
                        )
                ),
                eventsDto
        );
    }

    /**
     * Blocking fetch that starts a new batch. A stored event is taken first; otherwise the worker
     * waits on the in-memory queue with no timeout. The list is then filled up to MAX_BATCH_SIZE
     * messages without blocking.
     */
    private List<Message> getNextMessages() throws InterruptedException {
        List<Message> messages;
        Message m = getStoredMessage();
        if (m != null) {
            messages = new ArrayList<>();
        } else {
            m = this.queue.take();
            if (m == null) {
                return Collections.emptyList();
            }
            messages = new ArrayList<>();
        }
        messages.add(m);
        getNextMessages(messages, MAX_BATCH_SIZE);
        return messages;
    }

    /**
     * Timed fetch for later rounds of a batch. It returns an empty list when nothing is stored and
     * no message arrives within timeLeft ms, which ends the collecting loop in processEvent; a
     * timeLeft of zero or less makes poll return at once.
     */
    private List<Message> getNextMessages(long timeLeft, int numberLeft) throws InterruptedException {
        Message m = getStoredMessage();
        if (m != null) {
            List<Message> messages = new ArrayList<>();
            messages.add(m);
            getNextMessages(messages, numberLeft);
            return messages;
        }

        m = this.queue.poll(timeLeft, TimeUnit.MILLISECONDS);
        if (m == null) {
            return Collections.emptyList();
        }

        List<Message> messages = new ArrayList<>();
        messages.add(m);
        getNextMessages(messages, numberLeft);
        return messages;
    }

    /**
     * Tops the list up to numberLeft messages in total, counting those already in it, and drains
     * stored events before the in-memory queue; neither loop blocks. Example: with 1 message in
     * the list and numberLeft 40, up to 39 more are added.
     */
    private void getNextMessages(List<Message> messages, int numberLeft) {
        while (messages.size() < numberLeft) {
            Message m = getStoredMessage();
            if (m == null) {
                break;
            }
            messages.add(m);
        }
        while (messages.size() < numberLeft) {
            Message m = this.queue.poll();
            if (m == null) {
                break;
            }
            messages.add(m);
        }
    }

    private Message getStoredMessage() {
        EventStore.StorableEvent se = eventStore.readStoredEvent();
        if (se == null) {
            return null;
        }
        // Restored events get no promise, so notifyPublished has nothing to resolve for them.
        return new Message(new PublishingEvent(se.getId(), se.getEvent(), se.getHappenedAt()));
    }

    /**
     * A collected SDK is reported as an interruption, so run leaves its loop and marks the queue
     * done.
     */
    private void processBatch(List<PublishingEvent> batch) throws InterruptedException {
        if (batch.isEmpty()) {
            return;
        }
        BelriZaSdkImpl sdk = this.sdk.get();
        if (sdk == null) {
            throw new InterruptedException();
        }
        sdk.spawnPublishEventTask(batch);
    }

    /**
     * Collects one batch and returns whether the worker should keep running. Each round persists
     * its new events, then either stops without publishing on the sentinel or the done flag,
     * publishes early once the batch is full, or fetches more within the time left. Example: 40
     * events at start plus 60 more within 30 s make 100, which goes out at once; otherwise the
     * batch is published when a fetch comes back empty.
     */
    private boolean processEvent(List<Message> messages) throws InterruptedException {
        List<PublishingEvent> batch = new ArrayList<>(MAX_BATCH_SIZE);
        long now = System.currentTimeMillis();
        long timeLeft = now + WAIT_TIME * 1000;

        while (!messages.isEmpty()) {
            boolean isShutdown = false;
            List<PublishingEvent> localEvents = new ArrayList<>(messages.size());
            for (Message message: messages) {
                // A null event is the sentinel queued by shutdown.
                if (message.event == null) {
                    isShutdown = true;
                } else {
                    localEvents.add(message.event);
                    batch.add(message.event);
                }
            }

            // Persisting before any return keeps this round's events in the store even when
            // shutdown or done stops the batch from being published.
            eventStore.storeEvents(context, localEvents);

            if (isShutdown) {
                return false;
            }

            if (batch.size() == MAX_BATCH_SIZE) {
                processBatch(batch);
                return true;
            }

            if (done.get()) {
                return false;
            }

            // The deadline is fixed when processEvent starts, so each wait is shorter than the
            // last. After 12 s of rounds, the next poll waits about 18000 ms for at most 100 minus
            // the batch size messages.
            messages = getNextMessages(timeLeft - System.currentTimeMillis(), MAX_BATCH_SIZE - batch.size());
        }

        // Reached when a fetch returns nothing; processBatch skips an empty batch.
        processBatch(batch);
        return true;
    }

    /**
     * Drains the retry queue into batches of up to MAX_BATCH_SIZE under the lock, then spawns them
     * after releasing it so notifyFailed is not blocked meanwhile. Example: 250 failed events
     * become batches of 100, 100 and 50.
     */
    private void runRetry(BelriZaSdkImpl sdk) {
        List<List<PublishingEvent>> events;

        // synchronize retry queue access
        synchronized (this) {
            if (retryQueue.isEmpty()) {
                return;
            }

            events = new ArrayList<>();

            while (!retryQueue.isEmpty()) {
                List<PublishingEvent> batch = new ArrayList<>(MAX_BATCH_SIZE);
                for (int i = 0; i < MAX_BATCH_SIZE; i++) {
                    if (retryQueue.isEmpty()) {
                        break;
                    }
                    PublishingEvent e = retryQueue.remove();
                    batch.add(e);
                }
                events.add(batch);
            }
        }

        for (List<PublishingEvent> batch: events) {
            sdk.spawnPublishEventTask(batch);
        }
    }

    /**
     * The events stay queued until a connectivity broadcast arrives while a network is active.
     */
    synchronized void notifyFailed(List<PublishingEvent> events) {
        retryQueue.addAll(events);
    }

    /**
     * Deletes the events from the store, then resolves the future of each event that came from
     * publishEvent; events read back from the store carry no promise.
     */
    void notifyPublished(List<PublishingEvent> events) {
        eventStore.removeEvents(context, events);
        for (PublishingEvent event : events) {
            Log.d("BelriZaSdk", "Published event in batch: " + event.getEvent().getName());
            if (event.promise != null) {
                event.promise.resolve(event);
            }
        }
    }

    /**
     * Resends failed batches on any connectivity broadcast, but only while an active network
     * exists and the SDK is still reachable; otherwise the retry queue is left as it is.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null) {
            return;
        }

        BelriZaSdkImpl sdk = this.sdk.get();
        if (sdk == null) {
            return;
        }

        runRetry(sdk);
    }

    /**
     * Gives the event a store id and queues it for the worker, blocking while 128 messages are
     * waiting. The returned future completes when the event's promise is resolved. A shut-down
     * queue or an interrupted put yields a future that has already failed.
     */
    Future<?> publishEvent(PublishableUserEvent event) {
        if (this.done.get()) {
            return new ErrorFuture<>(new IllegalStateException("queue has been shut down"));
        }
        try {
            ResolvableFuture<PublishingEvent> promise = new ResolvableFuture<>();
            PublishingEvent publishable = new PublishingEvent(this.eventStore.getNextId(this.context), event, promise);
            this.queue.put(new Message(publishable));
            // Maps the resolved PublishingEvent back to the caller's user event.
            return new TransformingFuture<>(promise, EventStore.StorableEvent::getEvent);
        } catch (InterruptedException ex) {
            return new ErrorFuture<>(ex);
        }
    }

    /**
     * Runs one processEvent call per batch until done is set, processEvent returns false, or an
     * interruption occurs. The finally block sets done on every exit path, so later publishEvent
     * calls fail at once.
     */
    @Override
    public void run() {
        try {
            while (true) {
                if (this.done.get()) {
                    break;
                }
                List<Message> messages = getNextMessages();
                if (!processEvent(messages)) {
                    break;
                }
            }
        } catch (InterruptedException ex) {
            // interruption stops the worker
        } finally {
            this.done.set(true);
        }
    }

    synchronized void shutdown(Logger logger) {
        // worker is null once an earlier call has finished, and the receiver with it.
        if (this.worker != null) {
            this.context.unregisterReceiver(this);
        }
        // Done is set before the sentinel so a worker busy in processEvent also stops at its next
        // check.
        this.done.set(true);
        // offer never blocks. The sentinel wakes a worker waiting in take, and a worker past take
        // stops on the done flag.
        this.queue.offer(new Message(null));
        if (this.worker != null) {
            try {
                // The lock is held while waiting, so notifyFailed and runRetry block until the
                // worker has exited.
                this.worker.join();
            } catch (InterruptedException ex) {
                logger.error("Failed to shutdown event publisher thread", ex);
            }
            this.worker = null;
        }
    }

    /**
     * Queue element wrapper. ArrayBlockingQueue refuses null elements, so a wrapper with a null
     * event serves as the shutdown sentinel.
     */
    private static class Message {
        private final PublishingEvent event;

        private Message(PublishingEvent event) {
            this.event = event;
        }
    }

    /**
     * Event in flight with its store id. The private constructor is for fresh events from
     * publishEvent, which carry a promise; the other is for events restored from the store with
     * their original time.
     */
    static class PublishingEvent extends EventStore.StorableEvent {
        private final Promise<PublishingEvent, Throwable> promise;

        private PublishingEvent(int id, PublishableUserEvent event, Promise<PublishingEvent, Throwable> promise) {
            super(id, event);
            this.promise = promise;
        }

        PublishingEvent(int id, PublishableUserEvent event, Date happenedAt) {
            super(id, event, happenedAt);
            this.promise = null;
        }
    }
}
