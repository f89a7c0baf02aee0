// Stand-in for Firebase Crashlytics' internal Logger, as app/obrodex/format/StringFormatter.kt calls
// it: d() writes to the log.
package com.google.firebase.crashlytics.internal;

import android.util.Log;

public class Logger {
    /**
     * Always logs, unlike the Crashlytics Logger, which first checks Log.isLoggable for debug.
     */
    public void d(String text) { Log.d("FirebaseCrashlytics", text); }
}
