/*
 * Measures how long a level or quest lasted, from its start event to a matching finish or fail
 * event. Timers are kept in SharedPreferences, so they survive restarts. measureDuration looks
 * each event up in eventsMap. A start event writes a fresh timer under a key built from the event
 * details plus element name and id. A stop event finds the matching timer, pauses it, deletes it
 * and returns the accumulated milliseconds. handleAppStop and handleAppStart pause and resume
 * every stored timer, so time in the background is not counted, and those passes drop timers older
 * than 30 days.
 */
package io.belriza;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

class EventTimeTracker {
    private final SharedPreferences store;
    private final TimeSource timeSource;

    /**
     * Maps each registered start or stop event to its shared TrackedEvents entry. The map is
     * filled only in the constructor.
     */
    private final Map<EventDetails, TrackedEvents> eventsMap = new HashMap<>();

    EventTimeTracker(Context context) {
        this(context, new SystemTimeSource());
    }

    EventTimeTracker(Context context, TimeSource timeSource) {
        this.store = context.getSharedPreferences("belriza-event-time-tracker", Context.MODE_PRIVATE);
        this.timeSource = timeSource;
        registerEvents(
            new EventDetails[]{UserEvent.PROGRESSION_LEVEL_START},
            new EventDetails[]{UserEvent.PROGRESSION_LEVEL_FINISH, UserEvent.PROGRESSION_LEVEL_FAIL},
            new Dimension[]{Dimension.ELEMENT_NAME, Dimension.ELEMENT_ID}
        );
        registerEvents(
            new EventDetails[]{UserEvent.PROGRESSION_QUEST_START},
            new EventDetails[]{UserEvent.PROGRESSION_QUEST_FINISH, UserEvent.PROGRESSION_QUEST_FAIL},
            new Dimension[]{Dimension.ELEMENT_NAME, Dimension.ELEMENT_ID}
        );
    }

    /**
     * The key is name, category, element and action joined by colons, followed by
     * ":dimension:value" for each relevant dimension. A missing value becomes empty, so element_id
     * absent ends the key in "element_id:". Start and stop keys match because handleStop builds
     * the key from the start event's details.
     */
    private String getEventKey(EventDetails ed, Map<Dimension, String> dimensionMap, Dimension[] relevantDimensions) {
        StringBuilder b = new StringBuilder();
        b.append(ed.getName()).append(':');
        b.append(ed.getCategory()).append(':');
        b.append(ed.getElement()).append(':');
        b.append(ed.getAction());
        for (Dimension d: relevantDimensions) {
            String val = dimensionMap.get(d);
            if (val == null) val = "";
            b.append(':');
            b.append(d.toString()).append(':').append(val);
        }
        return b.toString();
    }

    private void handleStart(PublishableUserEvent event, Dimension[] relevantDimensions) {
        SharedPreferences.Editor store = this.store.edit();
        // A repeated start with the same key overwrites the old timer, so it restarts from zero.
        TrackedEvent te = new TrackedEvent(getEventKey(event.getName(), event.getDimensions(), relevantDimensions), timeSource);
        te.write(store);
        store.apply();
    }

    private double handleStop(PublishableUserEvent event, EventDetails[] startEvents, Dimension[] relevantDimensions) {
        // Each possible start event is tried in turn using the stop event's own dimensions, and
        // the first stored timer found wins. If none matches, the result is -1.
        for (EventDetails start : startEvents) {
            String key = getEventKey(start, event.getDimensions(), relevantDimensions);
            TrackedEvent te = TrackedEvent.read(key, store, timeSource);
            if (te == null) continue;
            // For example, accumulated 4000 with lastStart 10000 and now 13000 yields 7000.
            te.pause(timeSource);
            store.edit().remove(key).apply();
            return te.accumulatedMilliseconds;
        }
        return -1;
    }

    private void map(Consumer<TrackedEvent> consumer) {
        // The editor is cleared first, so only entries rewritten in this loop survive. Non-string,
        // unparsable and expired entries are therefore deleted.
        SharedPreferences.Editor store = this.store.edit().clear();
        for (Map.Entry<String, ?> e : this.store.getAll().entrySet()) {
            if (!(e.getValue() instanceof String)) continue;
            try {
                TrackedEvent te = TrackedEvent.parse(e.getKey(), (String) e.getValue(), timeSource);
                if (te.expired(timeSource)) continue;
                consumer.accept(te, timeSource);
                te.write(store);
            }
            catch (Exception ex) { /* ignore */ }
        }
        store.apply();
    }

    private void registerEvents(EventDetails[] start, EventDetails[] stop, Dimension[] relevantDimensions) {
        // Sorting in place by ordinal fixes the dimension order inside keys, whatever order the
        // caller listed them in.
        Arrays.sort(relevantDimensions, (Dimension a, Dimension b) -> a.ordinal() - b.ordinal());
        TrackedEvents startEventsEntry = new TrackedEvents(relevantDimensions);
        // A stop entry remembers every start event it can close. A start entry has stopFor null,
        // which is how measureDuration tells the two apart.
        TrackedEvents stopEventsEntry = new TrackedEvents(start, relevantDimensions);
        for (EventDetails details: start) eventsMap.put(details, startEventsEntry);
        for (EventDetails details: stop) eventsMap.put(details, stopEventsEntry);
    }

    /**
     * Resume restarts the clock but keeps accumulated time, so a pause followed by a resume leaves
     * the gap between them out.
     */
    void handleAppStart() { map(TrackedEvent::resume); }

    void handleAppStop() { map(TrackedEvent::pause); }

    /**
     * Measures the duration of the given event, in milliseconds.
     * @param event The event to measure the duration of
     * @return The duration in milliseconds, or a negative value if the event isn't a stop event.
     */
    double measureDuration(PublishableUserEvent event) {
        // An unregistered event returns -1 at once, and a start event returns -1 after writing its
        // timer.
        TrackedEvents te = eventsMap.get(event.getName());
        if (te == null) return -1;
        if (te.stopFor == null) {   // this is a start event
            handleStart(event, te.relevantDimensions);
            return -1;
        }
        return handleStop(event, te.stopFor, te.relevantDimensions);
    }

    /**
     * Resets the store containing the event tracking data
     */
    void resetStore() { store.edit().clear().apply(); }

    interface TimeSource {
        long currentTimeMillis();
    }

    interface Consumer<T> {
        void accept(T t, TimeSource timeSource);
    }

    private static class SystemTimeSource implements TimeSource {
        @Override
        public long currentTimeMillis() { return System.currentTimeMillis(); }
    }

    private static class TrackedEvent {
        /**
         * 30 days is 30*24*60*60*1000 = 2,592,000,000 ms, which exceeds int range, so the L suffix
         * keeps the arithmetic in long.
         */
        private static final long MAX_AGE = 30L /*30 days*/ * 24 * 60 * 60 * 1000;

        private final String key;

        /**
         * A lastStart of 0 marks a paused timer.
         */
        private long createdAt, accumulatedMilliseconds, lastStart;

        private TrackedEvent(String key, TimeSource timeSource) {
            this.key = key;
            accumulatedMilliseconds = 0;
            createdAt = lastStart = timeSource.currentTimeMillis();
        }

        /**
         * Age is counted from creation, not from accumulated time, so paused timers still expire.
         */
        private boolean expired(TimeSource timeSource) { return createdAt < timeSource.currentTimeMillis() - MAX_AGE; }

        private static TrackedEvent parse(String key, String value, TimeSource timeSource) {
            // The value reads back the createdAt:accumulated:lastStart format that write produces.
            // Fewer than three parts or non-numeric parts throw.
            String[] entries = value.split(":", 3);
            TrackedEvent te = new TrackedEvent(key, timeSource);
            te.createdAt = Long.parseLong(entries[0]);
            te.accumulatedMilliseconds = Long.parseLong(entries[1]);
            te.lastStart = Long.parseLong(entries[2]);
            return te;
        }

        private void pause(TimeSource timeSource) {
            // The guard means pausing an already paused timer adds nothing.
            if (lastStart > 0)
                accumulatedMilliseconds += timeSource.currentTimeMillis() - lastStart;
            lastStart = 0;
        }

        private static TrackedEvent read(String key, SharedPreferences store, TimeSource timeSource)
        {
            String trackingData = store.getString(key, null);
            if (trackingData == null) return null;
            try {
                return TrackedEvent.parse(key, trackingData, timeSource);
            } catch (Exception e) {
                // We couldn't parse the value, so let's just delete it.
                store.edit().remove(key).apply();
                return null;
            }
        }

        private void resume(TimeSource timeSource) {
            lastStart = timeSource.currentTimeMillis();
        }

        private void write(SharedPreferences.Editor store) {
            store.putString(key, createdAt + ":" + accumulatedMilliseconds + ":" + lastStart);
        }
    }

    private static class TrackedEvents
    {
        private final EventDetails[] stopFor;
        private final Dimension[] relevantDimensions;

        private TrackedEvents(Dimension[] relevantDimensions) {
            this.stopFor = null;
            this.relevantDimensions = relevantDimensions;
        }

        private TrackedEvents(EventDetails[] stopFor, Dimension[] relevantDimensions) {
            this.stopFor = stopFor;
            this.relevantDimensions = relevantDimensions;
        }
    }
}
