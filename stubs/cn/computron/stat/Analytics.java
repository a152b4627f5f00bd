// Stand-in for the analytics SDK (cn.computron.stat.Analytics and its variants: cn.computron.analytics,
// cn.computron.stats, StatAgent, StatEventAgent, cn.computron.c.f_2, cn.b.b.f, the EventTrackers),
// which is not served. It records the last 1000 events in memory and sends nothing.
package cn.computron.stat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Analytics {

    private static final int MAX_EVENTS = 1000;
    private static final List<String> EVENTS = new ArrayList<>();

    public static void onEvent(Context context, String eventId) {
        synchronized (EVENTS) {
            EVENTS.add(eventId);
            if (EVENTS.size() > MAX_EVENTS) {
                EVENTS.remove(0);
            }
        }
    }

    public static void trackEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void track(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void a(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void onPageEvent(Context context, String pageName) {
        onEvent(context, pageName);
    }

    /** The events recorded so far, oldest first. */
    public static List<String> getEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }
}
