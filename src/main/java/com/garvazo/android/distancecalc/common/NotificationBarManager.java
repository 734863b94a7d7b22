/*
 * Shows and hides an in-layout message bar, found by view id in the given activity, with a short
 * slide animation from the left. Both methods return quietly when the bar is missing, and showing
 * also returns quietly when the bar's text view is missing. Showing the same text again does
 * nothing. New text first hides the visible bar, so the change animates in afresh.
 */
package com.garvazo.android.distancecalc.common;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvazo.android.commons.AnimationSetBuilder;
import com.garvazo.android.commons.Animations;
import com.garvazo.android.distancecalc.R;

public class NotificationBarManager {
	private static final String lg = "notificationBarManager";


	public static void showNotificationBar(final Activity activity, final int notificationBarId, final String text) {
		final LinearLayout notificationBar = activity.findViewById(notificationBarId);
		if (notificationBar == null) {
			Log.i(lg, String.format("no notification bar present in activity with id %s. returning", notificationBarId));
			return;
		}
		final TextView notificationTextView = notificationBar.findViewById(R.id.notificationTextView);
		if (notificationTextView == null) {
			Log.i(lg, String.format("no notification bar text view present in notificationbar with id %s. returning", notificationBarId));
			return;
		}
		
		// isShown is also false when an ancestor view is hidden, so such a bar counts as not
		// visible and is shown again.
		if (notificationBar.isShown()) {
			Log.i(lg, "notification bar is already visible");
			final String oldText = notificationTextView.getText().toString();
			if (oldText.equals(text)) {
				Log.d(lg, "text is same too. returning");
				return;
			} else {
				Log.d(lg, "but text is not same");
				hideNotificationBar(activity, notificationBarId);
			}
		}
		
		// The text is set before the slide-in so the bar never animates in with old content.
		notificationTextView.setText(text);
		
		AnimationSetBuilder.getInstance(true)
		.setInterpolator(Animations.LINEAR_INTERPOLATOR)
		.setDurationInMillis(Animations.SHORT_ANIMATION_DURATION_MS)
		.addAnimation(Animations.getMakeInAnimationLeft(notificationBar))
		.get()
		.startNow();
		notificationBar.setVisibility(View.VISIBLE);

		// Returning true consumes every touch on the bar, so taps do not reach the views beneath
		// it; the listener is replaced on each show.
		notificationBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

	}

	public static void hideNotificationBar(final Activity activity, final int notificationBarId) {
		final LinearLayout notificationBar = activity.findViewById(notificationBarId);
		if (notificationBar == null) {
			Log.i(lg, String.format("no notification bar present in activity with id %s. returning", notificationBarId));
			return;
		}
		if (!notificationBar.isShown()) {
			return;
		}
		AnimationSetBuilder.getInstance(true)
		.setInterpolator(Animations.LINEAR_INTERPOLATOR)
		.setDurationInMillis(Animations.SHORT_ANIMATION_DURATION_MS)
		.addAnimation(Animations.getMakeOutAnimationLeft(notificationBar))
		.get()
		.startNow();
		
		notificationBar.setVisibility(View.GONE);
	}

}
