/*
 * Shows a list of key-menu entries and lets the user open one group in the same content container.
 * onCreate places the list fragment without a back-stack entry, and openGroup stores the chosen
 * key through KeyMenuUtils before pushing a group fragment onto the back stack. The back-stack
 * count therefore tells the code whether a group is showing: at zero the toolbar title is reset
 * and no options menu is shown. onBackPressed checks a stored speak-change flag and may show a
 * dialog before leaving.
 */
package com.calranor.callerhandling.activites.key_menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.View;

import com.calranor.callerhandling.activites.key_menu.speak.SpeakActivity;
import com.calranor.callerhandling.api.Key;
import com.calranor.callerhandling.utils.KeyMenuUtils;
import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.views.RoundedDialog;
import com.calranor.vvm.R;

public class PressMenuActivity extends BaseActivity {
	/**
	 * Assigned in onCreate; openGroup and onBackPressed read it, so they must not run before
	 * onCreate.
	 */
	private FragmentManager fm;
	final PressMenuFragment  pressMenuFragment = new PressMenuFragment();

	final String pressMenuFragmentTAG = "PRESS_MENU_FRAGMENT";


	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setDisplayHomeAsUpEnabled(true);
		Bundle extras = getIntent().getExtras();
		// Intent extras are forwarded only when present; otherwise the list fragment gets no
		// arguments.
		if (extras != null) pressMenuFragment.setArguments(extras);
		setNavigationOnClickListener(v -> onBackPressed());
		fm = getSupportFragmentManager();
		// No addToBackStack here, so the list is the base state and a back-stack count of zero
		// means it is on screen.
		fm.beginTransaction()
				.replace(R.id.content, pressMenuFragment, pressMenuFragmentTAG)
				.commit();
		// Runs on every push or pop: the title is reset only on returning to the list, and the
		// menu is always rebuilt so onCreateOptionsMenu sees the new count.
		fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				FragmentManager fm = getSupportFragmentManager();
				if (fm.getBackStackEntryCount() == 0) {
					String title = getString(R.string.keyMenuTitle);
					setToolbarTitle(title);
				}
				invalidateOptionsMenu();
			}
		});
	}






	/**
	 * Returning false at the list level hides the menu, and clear drops items inflated while a
	 * group was shown.
	 */
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		FragmentManager fm = getSupportFragmentManager();
		if (fm.getBackStackEntryCount() == 0) {
			menu.clear();
			return false;
		}
		getMenuInflater().inflate(R.menu.key_menu_group_menu, menu);
		return true;
	}





	/**
	 * The chosen key reaches the group fragment only through KeyMenuUtils, and it is stored before
	 * the transaction, so it stays set even if the transaction fails.
	 */
	public void openGroup(Key group) {
		KeyMenuUtils.setCurrentKey(PressMenuActivity.this, group);
		try {

			KeyMenuGroupFragment keyMenuGroupFragment = new KeyMenuGroupFragment();

			// addToBackStack(null) makes back pop the group, which takes the count from 0 to 1.
			fm.beginTransaction()
					.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left)
					.addToBackStack(null)
					.replace(R.id.content, keyMenuGroupFragment)
					.commit();

		} catch (Exception e) {
			AppUtils.log(PressMenuActivity.this, "message: " + e.getMessage());
		}
	}


	/**
	 * With exactly one entry the group is popped normally; at any other count a pending speak
	 * change prompts the dialog first.
	 */
	@Override public void onBackPressed() {
		if (fm.getBackStackEntryCount() == 1) {
			super.onBackPressed();
		} else if (KeyMenuUtils.getChangeSpeak(this)) {
            // showing a dialog here
            RoundedDialog dialog = new RoundedDialog(this)
                    .setTitle(R.string.update_key_message)
                    .setMessage(getString(R.string.changed_ivr))
                    .setNeutralButton(R.string.not_now, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The flag is cleared before leaving so the prompt is not shown again
                            // on the next back press.
                            KeyMenuUtils.setChangeSpeak(false,PressMenuActivity.this);
                            PressMenuActivity.super.onBackPressed();
                        }
                    })
                    .setPositiveButton(R.string.update, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The flag is left set here, so back still prompts on return.
                            Intent intent = new Intent(PressMenuActivity.this,SpeakActivity.class);
                            startActivity(intent);
                        }
                    });
            dialog.show();
            dialog.setTransparentBackground(true);

		} else super.onBackPressed();
	}


	/**
	 * The layout must contain R.id.content, the container both fragments replace.
	 */
	@Override public int getLayoutResourceId() {
		return R.layout.press_menu_activity;
	}
}
