/*
 * Persists pending events in a private SharedPreferences file, one JSON string per event under
 * "event_" plus its id, alongside a version and an id counter. The constructor loads stored events
 * once into an in-memory queue, which readStoredEvent drains. storeEvents and removeEvents write
 * or delete single entries without touching that queue, and getNextId hands out increasing ids. A
 * stored version other than 1 wipes the file.
 */
package io.belriza;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

class EventStore {
    private static final String NAME = "belriza-attribution-event-store";

    private static final String KEY_DATA_VERSION = "version", KEY_NEXT_ID = "next_id", KEY_EVENT_PREFIX = "event_";
    private static final int VERSION = 1;

    private final Logger logger;

    private final Queue<StorableEvent> storedEvents;

    EventStore(Context ctx, Logger logger) {
        this.logger = logger;
        SharedPreferences store = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // A missing version key defaults to VERSION, so a file without one is accepted. Only a
        // different stored version clears everything and leaves nothing queued.
        if (store.getInt(KEY_DATA_VERSION, VERSION) != VERSION) {
            store.edit().clear().apply();
            storedEvents = null;
            return;
        }

        Map<String, ?> storeMap = store.getAll();
        // storedEvents stays null when nothing is stored, and readStoredEvent treats that as
        // empty.
        if (storeMap.isEmpty()) {
            storedEvents = null;
            return;
        }

        // Capacity is the total entry count, including the version and counter keys, so every
        // event entry fits and offer never fails.
        storedEvents = new ArrayBlockingQueue<>(storeMap.size());
        for (Map.Entry<String, ?> entry : storeMap.entrySet()) {
            if (!entry.getKey().startsWith(KEY_EVENT_PREFIX)) continue;
            try {
                // For example, the key "event_12" gives id 12. A malformed suffix, a non-string
                // value or bad JSON throws, and that entry is logged and skipped but stays in
                // preferences.
                int eventID = Integer.parseInt(entry.getKey().substring(KEY_EVENT_PREFIX.length()));
                StorableEvent event = new StorableEvent(eventID, (String) entry.getValue());
                storedEvents.offer(event);
            }
            catch (Exception e) { logger.error("failed to parse event", e); }
        }
    }

    /**
     * This is synchronized so two callers never receive the same id. apply updates the in-memory
     * preferences at once, so the next call sees the new counter.
     */
    synchronized int getNextId(Context ctx) {
        SharedPreferences store = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        if (store.getInt(KEY_DATA_VERSION, VERSION) != VERSION) {
            // On a version mismatch the file is wiped and the counter restarts: this call returns
            // 0 and stores 1 as the next id.
            store.edit().clear().putInt(KEY_DATA_VERSION, VERSION).putInt(KEY_NEXT_ID, 1).apply();
            return 0;
        }
        // A missing counter starts at 0. For example, a stored 5 returns 5 and stores 6.
        final int id = store.getInt(KEY_NEXT_ID, 0);
        store.edit().putInt(KEY_NEXT_ID, id + 1).apply();
        return id;
    }

    /**
     * Returns each event loaded at construction once, then null. Events stored later are never
     * added to this queue.
     */
    synchronized StorableEvent readStoredEvent() {
        if (storedEvents == null) return null;
        return storedEvents.poll();
    }

    <T extends StorableEvent> void removeEvents(Context ctx, List<T> events) {
        SharedPreferences.Editor store = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        Iterator<T> iterator = events.iterator();
        while (iterator.hasNext()) {
            store.remove(KEY_EVENT_PREFIX + iterator.next().getId());
        }
        store.apply();
    }

    void storeEvents(Context ctx, List<StorableEvent> events) {
        if (events.isEmpty()) return;
        SharedPreferences.Editor store = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        for (StorableEvent event : events) {
            String encoded;
            try {
                // An event that fails to encode is logged and skipped, and the rest of the batch
                // is still written.
                encoded = event.encode().toString();
            }
            catch (JSONException e) {
                logger.error("failed to store event", e);
                continue;
            }

            // The key is built from the id alone, so storing the same id again replaces the
            // earlier entry.
            store.putString(KEY_EVENT_PREFIX + event.id, encoded);
        }
        store.apply();
    }

    static class StorableEvent {
        private static final String KEY_EVENT = "event", KEY_HAPPENED_AT = "happenedAt";

        private final int id;
        private final PublishableUserEvent event;
        private final Date happenedAt;

        StorableEvent(int id, PublishableUserEvent event) {
            this(id, event, event.getHappenedAtOrNow());
        }

        StorableEvent(int id, PublishableUserEvent event, Date happenedAt) {
            this.id = id;
            this.event = event;
            this.happenedAt = happenedAt;
        }

        /**
         * This reverses encode. It expects an "event" object and a "happenedAt" string in
         * Formatter's date format; a missing key or an unparsable date throws.
         */
        private StorableEvent(int id, String encoded) throws ParseException, JSONException {
            JSONObject storedJson = new JSONObject(encoded);
            this.id = id;
            event = new PublishableUserEvent(storedJson.getJSONObject(KEY_EVENT));
            happenedAt = new Formatter().parseDate(storedJson.getString(KEY_HAPPENED_AT));
        }

        private JSONObject encode() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(KEY_EVENT, event.encode());
            json.put(KEY_HAPPENED_AT, new Formatter().formatDate(happenedAt));
            return json;
        }

        PublishableUserEvent getEvent() { return event; }

        Date getHappenedAt() { return happenedAt; }

        int getId() { return id; }
    }
}
