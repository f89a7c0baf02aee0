/*
 * Matches the whole text against Android's Patterns.EMAIL_ADDRESS, so a partial match fails, and
 * null gives false instead of an exception.
 */
package app.squadron.util;

import android.util.Patterns;

/**
 * Tells whether a text is an e-mail address.
 */
public final class EmailChecker {
    public static final EmailChecker DEFAULT = new EmailChecker();

    public boolean isValid(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
