package status;

import java.util.ArrayList;
import java.util.List;

/** The service's current state and the entries recorded so far. */
public class EventLog {

    public static final List<String> entries = new ArrayList<>();
    public static String state;
    /**
     * Starts STOPPED, so shouldUpdateNotification is false until a state with another category is
     * set.
     */
    public static EventCategory category = EventCategory.STOPPED;

    /** Sets the current state and records it. */
    public static synchronized void updateState(String state, String message, int resId, EventCategory category) {
        EventLog.state = state;
        EventLog.category = category;
        record(state, message, resId, category);
    }

    public static synchronized void record(String state, String message, int resId, EventCategory category) {
        // The resource id is not kept; an entry is category, state and message joined by spaces.
        entries.add(category + " " + state + " " + message);
    }

    public static synchronized boolean shouldUpdateNotification() {
        return category != EventCategory.STOPPED;
    }
}
