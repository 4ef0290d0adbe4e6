/*
 * Stand-in for the analytics SDK that the app reports its events and screen sessions to. No registry
 * serves that SDK; this one writes each report to the log and sends nothing.
 */
package analytics.core.tracking.client;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public final class EventTracker {

    private static final String TAG = "EventTracker";
    private static final EventTracker INSTANCE = new EventTracker();

    private String session;

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "event " + name + (params == null ? "" : " " + params) + (session == null ? "" : " in " + session));
    }

    public void startSession(Activity activity) {
        session = activity.getClass().getSimpleName();
        Log.i(TAG, "session start " + session);
    }

    public void stopSession() {
        Log.i(TAG, "session stop " + session);
        session = null;
    }
}
