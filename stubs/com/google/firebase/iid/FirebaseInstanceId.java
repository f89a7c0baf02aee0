// Stand-in for Firebase's FirebaseInstanceId (the push-token service). The id and token are made
// once on this device (random) and kept in the app's shared preferences "firebase_iid", as the
// real service keeps its registration.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final Context context;

    private FirebaseInstanceId(Context context) { this.context = context; }

    public static synchronized FirebaseInstanceId getInstance() {
        Context app = FirebaseApp.getInstance().getApplicationContext();
        if (instance == null || instance.context != app) instance = new FirebaseInstanceId(app);
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences prefs = context.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        // The id and token are made locally with no network call, so they never fail, change or
        // expire here, unlike Firebase, whose token comes from its servers.
        if (!prefs.contains("token")) {
            prefs.edit().putString("id", UUID.randomUUID().toString())
                    .putString("token", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        String id = prefs.getString("id", null);
        String token = prefs.getString("token", null);
        return new Task<>(new InstanceIdResult() {
            @Override public String getId() { return id; }
            @Override public String getToken() { return token; }
        });
    }
}
