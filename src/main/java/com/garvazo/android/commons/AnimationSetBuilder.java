/*
 * Wraps an AnimationSet so that a duration and an interpolator can be set once and copied onto
 * each animation added afterwards. The setters also apply their value to the set itself. get()
 * hands the set over and ends the builder's use.
 */
package com.garvazo.android.commons;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;

public class AnimationSetBuilder {
    private AnimationSet animations;
    private int durationMillis;
    private Interpolator interpolator;
    private boolean shareInterpolator;

    public static AnimationSetBuilder getInstance(boolean shareInterpolator) {
        return new AnimationSetBuilder(shareInterpolator);
    }

    private AnimationSetBuilder(boolean shareInterpolator) {
        this.shareInterpolator = shareInterpolator;
        this.animations = new AnimationSet(shareInterpolator);
    }

    /**
     * The builder copies the interpolator (only when shared) and a positive duration only onto
     * animations added after the matching setter ran. For example, setDurationInMillis(400) then
     * addAnimation(a) calls a.setDuration(400), while a duration of 0 leaves a's own duration
     * alone.
     */
    public AnimationSetBuilder addAnimation(Animation animation) {
        if (shareInterpolator) {
            if (interpolator != null) {
                animation.setInterpolator(interpolator);
            }
        }
        if (durationMillis > 0) {
            animation.setDuration(durationMillis);
        }
        animations.addAnimation(animation);
        return this;
    }

    public AnimationSetBuilder setDurationInMillis(int durationMillis) {
        this.durationMillis = durationMillis;
        animations.setDuration(durationMillis);
        return this;
    }

    public AnimationSetBuilder setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        animations.setInterpolator(interpolator);
        return this;
    }

    /**
     * The field is nulled after the hand-over, so any later call on this builder throws
     * NullPointerException; each builder yields one set.
     */
    public AnimationSet get() {
        AnimationSet toReturn = animations;
        animations = null;
        return toReturn;
    }
}
