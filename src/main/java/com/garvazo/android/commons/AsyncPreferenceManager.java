/*
 * Reads and writes the app's default SharedPreferences. String and long values are read and
 * committed synchronously on the caller's thread. getSharedPreferencesInBackground starts an
 * AsyncTask that loads the preferences object off the main thread.
 */
package com.garvazo.android.commons;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

public class AsyncPreferenceManager {
    private static final String LOG_TAG = "garvazoPrefManager";

    public static String getSharedPreferenceStringValue(Context context, String key, String defaultValue) {
        return getSharedPreferences(context).getString(key, defaultValue);
    }

    /**
     * commit() writes synchronously and returns false if the write did not reach storage.
     */
    public static boolean setSharedPreferenceStringValue(Context context, String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * The task has no onPostExecute, so its result is only reachable through the returned task,
     * for example get(). The task starts executing before it is returned.
     */
    public static AsyncTask<Void, Void, SharedPreferences> getSharedPreferencesInBackground(Context ctx) {
        Log.i(LOG_TAG, "obtaining shared preferences in background");
        AsyncTask<Void, Void, SharedPreferences> toReturn = new AsyncTask<Void, Void, SharedPreferences>() {
            @Override
            protected SharedPreferences doInBackground(Void... params) {
                return getSharedPreferences(ctx);
            }
        };
        toReturn.execute(null, null, null);
        return toReturn;
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static long getSharedPreferenceLongValue(Context context, String key, long defaultValue) {
        return getSharedPreferences(context).getLong(key, defaultValue);
    }

    /**
     * The boxed Long is unboxed by putLong, so a null value throws NullPointerException.
     */
    public static boolean setSharedPreferenceLongValue(Context context, String key, Long value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putLong(key, value);
        return editor.commit();
    }
}
