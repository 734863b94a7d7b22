/*
 * Runs work off the main thread with AsyncTask. runInBackground wraps a Callable and returns the
 * started task, whose result is read from the task itself. runAfterDelay sleeps in the background
 * and then runs a Runnable in onPostExecute, which AsyncTask calls on the main thread.
 */
package com.garvazo.android.commons;

import android.os.AsyncTask;
import android.util.Log;

import java.util.concurrent.Callable;

class AsyncTaskHelper {
    private static final String LOG_TAG = "asyncTaskHelper";

    /**
     * Checked exceptions from the callable are rethrown as RuntimeException on the worker thread.
     * An exception thrown by execute itself is logged, and null is returned instead of the task.
     */
    static <T> AsyncTask<Void, Void, T> runInBackground(final Callable<T> callable) {
        AsyncTask<Void, Void, T> toReturn = new AsyncTask<Void, Void, T>() {
            @Override
            protected T doInBackground(Void... params) {
                try {
                    return callable.call();
                } catch (Exception e) {
                    throw new RuntimeException("exception while running callable: " + e, e);
                }
            }
        };
        try {
            toReturn.execute(null, null, null);
        } catch (Exception e) {
            Log.i(LOG_TAG, "exception thrown while getting result from callable: " + e, e);
            return null;
        }
        return toReturn;
    }

    /**
     * An interrupt ends the sleep early, and the runnable still runs. If the task is cancelled,
     * AsyncTask skips onPostExecute, so the runnable never runs.
     */
    public static AsyncTask runAfterDelay(final long delayInMillis, final Runnable runnable) {
        AsyncTask toReturn = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    Thread.sleep(delayInMillis);
                } catch (InterruptedException e) {
                    // ignore
                }
                return null;
            }

            @Override
            public void onPostExecute(Object result) {
                runnable.run();
            }
        };
        toReturn.execute();
        return toReturn;
    }

}
