/*
 * Null-safe string checks, exposed to Java as static methods through JvmStatic.
 */
package app.crypto;

import kotlin.jvm.JvmStatic;
import kotlin.text.StringsKt;

public final class StringUtils {
    @JvmStatic
    public static final boolean isNullOrEmpty(String str) {
        boolean result;
        if (str != null) {
            // Whitespace-only text such as " " has a nonzero length, so it counts as not empty
            // here.
            result = str.length() == 0;
        } else {
            result = true;
        }

        return result;
    }

    @JvmStatic
    public static final boolean isNotBlank(String string) {
        boolean result;
        // Kotlin treats empty or all-whitespace text as blank, so both "" and " " give false.
        if (string != null && !StringsKt.isBlank(string)) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }
}
