package app.squadron.isuzu;

/**
 * Build settings that the Android build would generate; this build is a release build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
