// Stand-in for Firebase Analytics: events and the user id go to the log, nowhere else.
package com.google.firebase.analytics;

import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static final class Event {
        public static final String SCREEN_VIEW = "screen_view";

        private Event() {}
    }

    public static final class Param {
        public static final String SCREEN_NAME = "screen_name";
        public static final String SCREEN_CLASS = "screen_class";

        private Param() {}
    }

    private FirebaseAnalytics() {}

    /**
     * Takes no Context, unlike Firebase's getInstance(Context).
     */
    public static FirebaseAnalytics getInstance() { return instance; }

    public void logEvent(String name, Bundle params) { Log.d("FirebaseAnalytics", name + " " + params); }

    public void setUserId(String id) { Log.d("FirebaseAnalytics", "user " + id); }

    public void setUserProperty(String name, String value) { Log.d("FirebaseAnalytics", "property " + name + "=" + value); }
}
