/*
 * Drives an in-call bar view. showSnackbar fades the bar to the active color, hides its grey
 * cover, fills in caller text from saved preferences and starts a one-second timer that writes the
 * elapsed time. hideSnackbar stops that timer and fades the bar back, showing the cover again once
 * the fade ends. The static handler, duration view and start time are shared by both methods and
 * the timer, so showSnackbar must run before any tick.
 */
package com.calranor.switchboard.utils;

import android.Manifest;
import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.calranor.dashboard.models.Contact;
import com.calranor.dashboard.utils.SystemUtils;
import com.calranor.managers.ContactManager;
import com.calranor.models.PhoneNumber;
import com.calranor.vvm.R;
import com.calranor.vvm.utils.DateUtils;

public class SwitchboardHelper
{
	/**
	 * Posts to the Looper of the thread that first initializes this class, so timer ticks run on
	 * that thread.
	 */
	static Handler handler = new Handler();
	/**
	 * Set by showSnackbar and written by each timer tick.
	 */
	static TextView duration;
	/**
	 * Start time read from whichever preference key the attended flag selects, and passed to
	 * DateUtils on every tick.
	 */
	static String startedAt;
	static String time;
	private SwitchboardHelper() {
		// Prevent Instantiation
	}

	public static void showSnackbar(final View snackView, final Context context, boolean attended, int animationDuration) {
		// Requires the background to be a ColorDrawable; any other drawable throws
		// ClassCastException here, with no try around it.
		final int colorFrom = ((ColorDrawable)snackView.getBackground()).getColor();
		final int colorTo = ContextCompat.getColor(context, R.color.call_snackbar_color_active);
		ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
		colorAnimation.setDuration(animationDuration);
		colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				snackView.setBackgroundColor((int) animator.getAnimatedValue());
			}
		});
		colorAnimation.start();
		snackView.findViewById(R.id.greyCover).setVisibility(View.GONE);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		TextView bottomCallStatus;
		PhoneNumber phoneNumber;
		bottomCallStatus = snackView.findViewById(R.id.bottom_call_title);
		duration = snackView.findViewById(R.id.duration);
		// Missing preference keys yield empty strings, which still produce a PhoneNumber and an
		// empty start time.
		if (attended) {
			phoneNumber = new PhoneNumber(preferences.getString("attended_destination", ""));
			startedAt = preferences.getString("attended_started_at", "");
		} else {
			phoneNumber = new PhoneNumber(preferences.getString("otherPartyPhoneNumber", ""));
			startedAt = preferences.getString("startedAt", "");
		}
		// Shows the formatted number alone unless a matching contact is found, in which case the
		// name goes in front.
		String callerData = phoneNumber.getFormattedNumber();
		ContactManager cm = ContactManager.getInstance(context);
		
		// From Marshmallow on, contacts are read only when READ_CONTACTS is granted; older
		// versions look up the contact directly.
		if (SystemUtils.versionEqualOrAboveMarshmallow()) {
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
				Contact contact = cm.getContactByNumber(phoneNumber);
				if (contact != null) {
					callerData = contact.getName() + " " + phoneNumber.getFormattedNumber();
				}
			}
		} else
		{
			Contact contact = cm.getContactByNumber(phoneNumber);
			if (contact != null) {
				callerData = contact.getName() + " " + phoneNumber.getFormattedNumber();
			}
		}
		bottomCallStatus.setText(callerData);

		// Re-posts itself each second until the next showSnackbar or hideSnackbar removes it,
		// so only one timer runs at a time.
		final Runnable r = new Runnable() {
			public void run() {
				updateCurrentTime(context);
				handler.postDelayed(this, 1000);	
			}
		};
		// Clearing every pending callback before posting is what keeps the timer single; the first
		// update lands one second later, not at once.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(r, 1000);

	}

	public static void hideSnackbar(final View snackView, final Context context) {
		// Stopped before the view work, so no tick writes a duration after this point even if the
		// code below throws.
		handler.removeCallbacksAndMessages(null);
		// Any exception in the view updates is caught and dropped, leaving the bar in whatever
		// state it had reached.
		try {
			TextView callStateTv = snackView.findViewById(R.id.callStateTv);
			callStateTv.setText(context.getString(R.string.not_in_call));
			final int colorFrom = ((ColorDrawable)snackView.getBackground()).getColor();
			final int colorTo = ContextCompat.getColor(context, R.color.call_snackbar_color);
			ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
			// Uses a fixed 250 ms, unlike showSnackbar, which takes its duration as a parameter.
			colorAnimation.setDuration(250);
			colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					snackView.setBackgroundColor((int) animator.getAnimatedValue());
				}
			});
			colorAnimation.addListener(new ValueAnimator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {

				}

				@Override
				public void onAnimationEnd(Animator animator) {
					// The cover comes back only after the fade ends, reversing showSnackbar hiding
					// it at the start.
					snackView.findViewById(R.id.greyCover).setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationCancel(Animator animator) {

				}

				@Override
				public void onAnimationRepeat(Animator animator) {

				}
			});
			colorAnimation.start();
		} catch (Exception e) {

		}
	}

	private static void updateCurrentTime(Context context){
		// Recomputed from the stored start time on each tick rather than by counting ticks, so a
		// late tick still shows the correct elapsed time.
		time = DateUtils.getDifference(context,startedAt);
		duration.setText(time);
	}
}
