// Stand-in for Google Play services tasks: a task that is complete when made.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        activity.runOnUiThread(() -> listener.onSuccess(result));
        return this;
    }
}
