// Stand-in for androidx.biometric.R (AndroidX Biometric's resource ids, not served here). As in a
// real build, a library's R names the app's own resource ids; src/main/res/values/androidx.xml
// declares those that the app's resources would otherwise lack.
package androidx.biometric;

public final class R {
    public static final class attr {
        public static final int autoCompleteTextViewStyle = app.squadron.isuzu.R.attr.autoCompleteTextViewStyle;
        public static final int colorAccent = app.squadron.isuzu.R.attr.colorAccent;
        public static final int colorPrimary = app.squadron.isuzu.R.attr.colorPrimary;
    }
}
