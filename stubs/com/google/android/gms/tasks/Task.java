// Stand-in for Google Play services Task: a result that is already known, handed to each success
// listener on the main thread (as Play services does), after the caller has returned.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public TResult getResult() { return result; }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        return this;
    }

    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Only a destroyed activity skips the call here; Play services already removes the
            // listener when the activity stops.
            if (!activity.isDestroyed()) listener.onSuccess(result);
        });
        return this;
    }
}
