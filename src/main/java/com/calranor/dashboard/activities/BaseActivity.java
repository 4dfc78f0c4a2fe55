/*
 * Base screen for the dashboard activities. In onCreate it inflates the layout the subclass
 * returns, installs the toolbar, and looks up the title, the no-connection bar and the navigation
 * icon. It records itself as the application's current activity in onResume, and it clears that
 * record on pause or destroy only while it is still the current one. It also plays slide
 * animations whenever an activity is started from it or it finishes. The navigation helpers work
 * on views found in onCreate, so subclasses must call them after super.onCreate.
 */
package com.calranor.dashboard.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.utils.ViewUtils;
import com.calranor.interfaces.NoConnectionBarToolbar;
import com.calranor.vvm.R;

import java.util.ArrayList;

public abstract class BaseActivity extends AppCompatActivity implements NoConnectionBarToolbar {

    protected BaseApplication mBaseApplication;

    private ImageView mHomeAsUp;
    private TextView mTitle;
    private View noConnectionBar;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBaseApplication = (BaseApplication) getApplicationContext();
        // Layout ids in this list keep their own title view; for any other layout, the toolbar's
        // title is copied into toolbar_title.
        ArrayList<Integer> customActivities = mBaseApplication.getCustomActivities();

        final int layoutResourceId = getLayoutResourceId();
        this.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_primary_dark));


        // A layout id of 0 or less skips all view setup, so the view fields stay null and the
        // helpers below do nothing.
        if (layoutResourceId > 0) {
            setContentView(layoutResourceId);
            mToolbar = findViewById(R.id.toolbar);
            if (mToolbar != null) {
                setSupportActionBar(mToolbar);
            }
            noConnectionBar = findViewById(R.id.no_connection_bar);

            if (!customActivities.contains(layoutResourceId)) {
                mTitle = findViewById(R.id.toolbar_title);
                if (mTitle != null) {
                    mTitle.setText(mToolbar.getTitle());
                }
            }

            mHomeAsUp = findViewById(R.id.homeAsUpIcon);
        }
    }

    /**
     * Subclasses return the layout to inflate; a value above 0 is needed for the toolbar and the
     * views to be set up.
     */
    public abstract int getLayoutResourceId();


    @Override
    public void startActivity(Intent intent) {
        super .startActivity(intent);
        // The transition is set after the start call so that it applies to the activity being
        // opened.
        overridePendingTransitionEnter();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransitionExit();
    }


    protected void overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity so that the application can reach the screen currently in the
        // foreground.
        mBaseApplication.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        clearReferences();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        clearReferences();
        super.onDestroy();
    }

    private void clearReferences() {
        // The equality check stops an activity that is no longer current from clearing a newer
        // activity's registration.
        if (equals(BaseApplication.getCurrentActivity())) {
            mBaseApplication.setCurrentActivity(null);
        }
    }

    /**
     * Keeps the toolbar for the helpers and sets its title color before installing it. Any
     * exception is logged to Crashlytics and not thrown, so the screen keeps running without an
     * action bar.
     */
    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        try {
            mToolbar = toolbar;

            mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.toolbar_title_text_color));
            super.setSupportActionBar(mToolbar);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }



    /**
     * Shows the back arrow in tint color; passing false leaves the icon as it is.
     */
    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        if (enabled && mToolbar != null && mHomeAsUp != null) {
            mHomeAsUp.setImageResource(R.drawable.ic_vector_nav_back);
            mHomeAsUp.setVisibility(View.VISIBLE);
            mHomeAsUp.setColorFilter(ContextCompat.getColor(this, R.color.navigation_icon_color), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Same as setDisplayHomeAsUpEnabled, but shows the dashboard icon.
     */
    public void setNavigationToDashIcon(boolean enabled){
        if (enabled && mToolbar != null && mHomeAsUp != null) {
            mHomeAsUp.setImageResource(R.drawable.ic_dashboard_top);
            mHomeAsUp.setVisibility(View.VISIBLE);
            mHomeAsUp.setColorFilter(ContextCompat.getColor(this, R.color.navigation_icon_color), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Always shows the close icon when both the toolbar and the icon view exist.
     */
    public void setDisplayHomeAsCloseEnabled() {
        if (mToolbar != null && mHomeAsUp != null) {
            mHomeAsUp.setImageResource(R.drawable.ic_vector_nav_close);
            mHomeAsUp.setVisibility(View.VISIBLE);
            mHomeAsUp.setColorFilter(ContextCompat.getColor(this, R.color.navigation_icon_color), PorterDuff.Mode.SRC_IN);
        }
    }


    /**
     * Writes to the custom title view, which onCreate finds only for layouts outside the
     * custom-activity list.
     */
    public void setToolbarTitle(String title) {
        if (mToolbar != null) {
            mTitle.setText(title);
        }
    }

    /**
     * The listener goes on the custom icon view, not on the toolbar's own navigation button.
     */
    public void setNavigationOnClickListener(View.OnClickListener onClickListener) {
        if (mHomeAsUp != null) {
            mHomeAsUp.setOnClickListener(onClickListener);
        }
    }

    @Override
    public View getNoConnectionBar() {
        return noConnectionBar;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Tints the menu icons each time the menu is prepared; returning true keeps the menu
        // shown.
        ViewUtils.colorizeMenuIcons(this, menu);
        return true;
    }
}
