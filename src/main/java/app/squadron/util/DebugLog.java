/*
 * Debug logging and checks that are gated by the static flag, which starts false, so each method
 * does nothing until debugEnabled is set.
 */
package app.squadron.util;

import android.util.Log;

public class DebugLog {
    public static boolean debugEnabled;
    
    public static void logDebug(String message, Class<?> clazz) {
        if (debugEnabled) {
            // The tag is the simple class name in upper case; a nested class keeps its "$" part.
            String tag = clazz.getName().substring(clazz.getName().lastIndexOf(".") + 1).toUpperCase();
            if (message == null) 
                message = tag + ": null";
            else 
                message = tag + ": " + message;
            // Every message goes under the fixed log tag "TEST", with the class tag inside the
            // text.
            Log.i("TEST", message);
        }
    }
    
    public static void log(String message, Class<?> clazz) {
        logDebug(message, clazz);
    }

    public static void logError(String message) {
        if (debugEnabled) Log.e("TEST", "ERROR: " + message);
    }

    public static void throwIfDebug(String message) {
        if (debugEnabled) {
            // Failures show up at once in debug runs, while with the flag off this call does
            // nothing.
            throw new RuntimeException(message);
        }
    }
}
