// Stand-in for Firebase's FirebaseApp: keeps the application context for the other Firebase
// stand-ins. There is no Firebase project or network here.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) { this.context = context; }

    /**
     * Firebase keeps and returns the first default app, while this replaces it when the
     * application context differs.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        // A new application (as each test's) starts anew
        if (instance == null || instance.context != context.getApplicationContext())
            instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) throw new IllegalStateException("FirebaseApp is not initialized");
        return instance;
    }

    public Context getApplicationContext() { return context; }
}
