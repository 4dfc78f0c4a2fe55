/*
 * Shows a looping animation while the app starts up, then sends the user on through LoginHelper.
 * onCreate binds the views, prepares the animation, clears this app's notifications, applies a
 * number switch if the intent asks for one, and starts the login services. onResume starts the
 * animation, refreshes the contact cache and asks ModuleManager for the user and dashboard. Each
 * callback except a successful tile response calls checkPhoneNumberAndNavigateToStart with a user
 * or null. onPause stops the animation, so onCreate must have set it up first.
 */
package com.calranor.dashboard.activities.splash;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calranor.dashboard.api.User;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.managers.ContactManager;
import com.calranor.managers.ModuleManager;
import com.calranor.managers.PhoneNumberManager;
import com.calranor.managers.UserManager;
import com.calranor.uihelpers.LoginHelper;
import com.calranor.vvm.R;
import com.calranor.dashboard.activities.BaseActivity;

import java.util.List;

public class SplashActivity extends BaseActivity{

	/**
	 * Intent extra keys: CHANGE_CURRENT_NUMBER is a boolean flag, and CURRENT_NUMBER is read only
	 * when that flag is true.
	 */
	public static final String CHANGE_CURRENT_NUMBER = "changeCurrentNumber";
	public static final String CURRENT_NUMBER = "currentNumber";

	@BindView(R.id.animation)
	ImageView loadingAnimation;

	private AnimationDrawable animation;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ButterKnife.bind(this);



		loadingAnimation.setImageResource(R.drawable.dashboard_animation);
		// The cast needs dashboard_animation to inflate to an AnimationDrawable; otherwise it
		// throws ClassCastException.
		animation = (AnimationDrawable) loadingAnimation.getDrawable();
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes every notification this app has posted.
		notificationManager.cancelAll();


		PhoneNumberManager phoneNumberManager = PhoneNumberManager.getInstance(BaseApplication.getContext());
		// Defaults to false, so an intent without the flag leaves the current number unchanged.
		if (getIntent().getBooleanExtra(CHANGE_CURRENT_NUMBER, false)) {
			phoneNumberManager.setCurrentNumber(getIntent().getStringExtra(CURRENT_NUMBER));
		}

		LoginHelper.startLoginServicesAndCheckAuth(this);
	}


	@Override
	protected void onResume() {
		super.onResume();
		animation.start();


		// Runs on every resume, not only the first launch.
		ContactManager.getInstance(this).updateContactCache();
		ModuleManager moduleManager = ModuleManager.getInstance(this);
		moduleManager.getUserAndDashboard(new ModuleManager.OnRetrieveModulesListener() {
			@Override
			public void onModulesSet(User user) {
				LoginHelper.checkPhoneNumberAndNavigateToStart(SplashActivity.this, user);
			}

			@Override
			public void onModulesError() {
				LoginHelper.checkPhoneNumberAndNavigateToStart(SplashActivity.this, null);
			}

			@Override
			public void onNoTokenFound(User user) {
				LoginHelper.checkPhoneNumberAndNavigateToStart(SplashActivity.this, user);
			}
		}, new ModuleManager.OnGetDashboardTilesListener() {
			@Override
			public void onSuccessfulResponse(List<com.calranor.models.Module> modules) {

			}

			@Override
			public void onUnsuccessfulResponse() {
				LoginHelper.checkPhoneNumberAndNavigateToStart(SplashActivity.this, null);
			}

			@Override
			public void onFailure() {
				// On failure this falls back to the user UserManager already holds, where
				// onUnsuccessfulResponse passes null.
				UserManager userManager = UserManager.getInstance(SplashActivity.this);
				LoginHelper.checkPhoneNumberAndNavigateToStart(SplashActivity.this, userManager.getCurrentUser());
			}
		});
	}


	@Override
	protected void onPause() {
		super.onPause();
		animation.stop();
		// Zero for both animations turns off the activity transition.
		overridePendingTransition(0, 0);
	}


	@Override
	public int getLayoutResourceId() {
		return R.layout.splash_activity_layout;
	}

}
