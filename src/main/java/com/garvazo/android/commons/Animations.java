/*
 * Supplies slide, fade and spinner-timing building blocks for views. Each factory builds an
 * animation, attaches it to every given view with setAnimation and returns it, but does not start
 * it; the caller starts it, for example through executeAnimationNow. The fade variants switch view
 * visibility in an end listener, and NoopAnimationListener lets those listeners override only the
 * callback they need.
 */
package com.garvazo.android.commons;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

public class Animations {
    public final static int LONG_ANIMATION_DURATION_MS = 1200;
    public final static int MEDIUM_ANIMATION_DURATION_MS = 800;

    public final static int SHORT_ANIMATION_DURATION_MS = 400;
    /**
     * 400 * 0.625 gives 250 ms.
     */
    public final static int EXTRA_SHORT_ANIMATION_DURATION_MS = (int) (SHORT_ANIMATION_DURATION_MS * 0.625);
    final public static LinearInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();

    /**
     * Slides along X from the view's own position to one full view width left (0 to -1 relative to
     * self); Y stays at 0.
     */
    public static Animation getMakeOutAnimationLeft(View... view) {
        TranslateAnimation toReturn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        setAnimationToViews(toReturn, view);
        return toReturn;
    }

    /**
     * Reverse of getMakeOutAnimationLeft: starts one view width to the left and ends at the view's
     * own position.
     */
    public static Animation getMakeInAnimationLeft(View... view) {
        TranslateAnimation toReturn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        setAnimationToViews(toReturn, view);
        return toReturn;
    }

    public static Animation getMakeOutAnimationRight(View... view) {
        TranslateAnimation toReturn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        setAnimationToViews(toReturn, view);
        return toReturn;
    }

    public static Animation getMakeInAnimationRight(View... view) {
        TranslateAnimation toReturn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        setAnimationToViews(toReturn, view);
        return toReturn;
    }

    /**
     * Starts one full parent height below (RELATIVE_TO_PARENT 1.0) and ends at the view's own
     * position, so the view enters from beneath its parent.
     */
    public static Animation getMakeInAnimationBottom(View... view) {
        TranslateAnimation toReturn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        setAnimationToViews(toReturn, view);
        return toReturn;
    }

    /**
     * Ends one parent height below the start, carrying the view out through the bottom of its
     * parent.
     */
    public static Animation getMakeOutAnimationBottom(View... view) {
        TranslateAnimation toReturn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
        setAnimationToViews(toReturn, view);
        return toReturn;
    }

    /**
     * Mirror of getMakeInAnimationBottom, using -1.0 of the parent height so the view enters from
     * above.
     */
    public static Animation getMakeInAnimationTop(View... view) {
        TranslateAnimation toReturn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        setAnimationToViews(toReturn, view);
        return toReturn;
    }

    public static Animation getMakeOutAnimationTop(View... view) {
        TranslateAnimation toReturn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f);
        setAnimationToViews(toReturn, view);
        return toReturn;
    }

    /**
     * Fades from opaque to transparent over SHORT_ANIMATION_DURATION_MS, then sets every view GONE
     * in the end callback so the views also give up their layout space.
     */
    public static Animation getMakeOutAnimationVisibility(View... views) {
        final AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(SHORT_ANIMATION_DURATION_MS);
        setAnimationToViews(animation, views);
        animation.setAnimationListener(new NoopAnimationListener() {
            @Override
            public void onAnimationEnd(final Animation animation) {
                for (View view : views) {
                    view.setVisibility(View.GONE);
                }
            }
        });
        return animation;
    }


    /**
     * Visibility becomes VISIBLE only in the end callback, after the 0-to-1 fade has run; views
     * are attached in a local loop that matches setAnimationToViews.
     */
    public static Animation getMakeInAnimationVisibility(View... views) {
        final AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(SHORT_ANIMATION_DURATION_MS);
        animation.setAnimationListener(new NoopAnimationListener() {
            @Override
            public void onAnimationEnd(final Animation animation) {
                for (View view : views) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        });
        for (View view : views) {
            view.setAnimation(animation);
        }
        return animation;
    }

    /**
     * Puts the animations in a set with a shared linear interpolator. setDurationInMillis runs
     * before any addAnimation, so each animation is given the duration when it is positive; a
     * duration of 0 or less keeps their own durations. The set is started at once.
     */
    public static void executeAnimationNow(int duration, Animation... animations) {
        AnimationSetBuilder builder = AnimationSetBuilder.getInstance(true)
                .setInterpolator(LINEAR_INTERPOLATOR).setDurationInMillis(duration);
        for (Animation animation : animations) {
            builder.addAnimation(animation);
        }
        builder.get().startNow();
    }

    /**
     * Attaches without starting; an empty varargs array attaches to nothing.
     */
    private static void setAnimationToViews(Animation animation, View... views) {
        for (View view : views) {
            view.setAnimation(animation);
        }
    }

    /**
     * Empty callbacks so anonymous subclasses, like the visibility listeners above, override only
     * onAnimationEnd.
     */
    public static class NoopAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
