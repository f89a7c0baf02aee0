// Stand-in for androidx.media.R (AndroidX Media's resource ids, not served here). As in a real
// build, a library's R names the app's own resource ids; src/main/res/values/androidx.xml
// declares them.
package androidx.media;

public final class R {
    public static final class id {
        public static final int icon = app.squadron.isuzu.R.id.icon;
        public static final int text = app.squadron.isuzu.R.id.text;
        public static final int time = app.squadron.isuzu.R.id.time;
        public static final int title = app.squadron.isuzu.R.id.title;
    }
}
