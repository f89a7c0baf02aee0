// Stand-in for androidx.core.content.ContextCompat (AndroidX Core, not served here): the platform
// calls it wraps on API 23 and later.
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.concurrent.Executor;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    public static Executor getMainExecutor(Context context) {
        return context.getMainExecutor();
    }
}
