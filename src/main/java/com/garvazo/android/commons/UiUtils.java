/*
 * Shows or hides the soft keyboard, builds an endless spinner rotation and formats durations as
 * localized day, hour and minute text from string resources.
 */
package com.garvazo.android.commons;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;

import com.garvazo.commons.R;

public class UiUtils {
    /**
     * Hides the keyboard using the view's window token, so the view must be attached to a window;
     * flags 0 means no special hide behaviour.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * One full turn about the view's centre every 800 ms, with a linear interpolator and repeating
     * forever.
     */
    public static Animation getSpinnerAnimation() {
        Animation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(Animations.MEDIUM_ANIMATION_DURATION_MS);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        return rotateAnimation;
    }

    /**
     * Under a minute, the text is justNow; above maxDays, only the whole day count is shown.
     * Otherwise each nonzero part is added with its singular or plural suffix. For example,
     * 90,060,000 ms gives 1 day (86,400,000), then 3,600,000 is 1 hour and 60,000 is 1 min:
     * "1"+daysSingular+" 1"+hoursSingular+" 1"+minsSingular.
     */
    public static String getDayHourMinString(Context context, long durationInMillis, int maxDays) {
        if (durationInMillis < 1000 * 60) {
            return context.getString(R.string.justNow);
        }
        int days = (int) (durationInMillis / (1000 * 3600 * 24));
        if (days > maxDays) {
            return days + context.getString(R.string.daysPlural);
        }
        int hours = (int) (durationInMillis % (1000 * 3600 * 24) / (1000 * 3600));
        int mins = (int) (durationInMillis % (1000 * 3600) / (1000 * 60));
        return (days > 0 ? days > 1 ? days + context.getString(R.string.daysPlural) : days
                + context.getString(R.string.daysSingular) : "") + (days > 0 ? " " : "")
                + (hours > 0 ? hours > 1 ? hours + context.getString(R.string.hoursPlural) : hours
                + context.getString(R.string.hoursSingular) : "") + (hours > 0 ? " " : "")
                + (mins > 0 ? mins > 1 ? mins + context.getString(R.string.minsPlural) : mins
                + context.getString(R.string.minsSingular) : "");
    }
}
