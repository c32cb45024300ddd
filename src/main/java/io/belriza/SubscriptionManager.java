/*
 * Keeps listeners under increasing integer ids and runs a handler on each of them. subscribe
 * returns a Subscription whose call removes that listener.
 */
package io.belriza;

import java.util.HashMap;
import java.util.Map;

class SubscriptionManager<L> {
    private final Map<Integer, L> subscriptions;
    private int nextId;

    SubscriptionManager() {
        this.nextId = 1;
        this.subscriptions = new HashMap<>();
    }

    /**
     * Runs handlers in HashMap order while holding the lock. A handler must not subscribe or
     * unsubscribe here, because a change to the map during the loop throws
     * ConcurrentModificationException.
     */
    synchronized void call(SubscriptionHandler<L> handler) {
        for (L listener : this.subscriptions.values()) {
            handler.handle(listener);
        }
    }

    synchronized Subscription subscribe(L listener) {
        int newId = this.nextId;
        this.nextId++;
        this.subscriptions.put(newId, listener);
        // Ids are never reused, so calling the returned Subscription a second time removes
        // nothing.
        return () -> {
            synchronized (this) {
                this.subscriptions.remove(newId);
            }
        };
    }

    interface SubscriptionHandler<L> {
        void handle(L listener);
    }
}
