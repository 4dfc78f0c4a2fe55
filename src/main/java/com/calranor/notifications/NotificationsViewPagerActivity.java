/*
 * Shows a two-page, tabbed notification list and lets the toolbar drive bulk editing on the page
 * in view. onCreate binds the views, wires the three toolbar buttons to the adapter's current
 * fragment, then builds the PagerAdapter and connects it to the ViewPager and TabLayout. The
 * page-change listener turns edit mode off on the page being left and on the page arriving. It
 * also re-checks the bulk-edit icon while a swipe is in progress.
 */
package com.calranor.notifications;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.vvm.R;

public class NotificationsViewPagerActivity extends BaseActivity {


    @BindView(R.id.viewpager)
    ViewPager viewPager;

    @BindView(R.id.tabs)
    TabLayout tabLayout;

    @BindView(R.id.right_menu_icon1)
    ImageView bulkEditItem;

    @BindView(R.id.select_all)
    TextView selectAllTV;

    @BindView(R.id.backIcon)
    ImageView backButton;

    private PagerAdapter mAdapter;
    /**
     * Index of the page last reported by onPageSelected, starting at 0, so the listener can still
     * reach the page being left before it overwrites the index.
     */
    private int currentPos;


    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Called on every scroll frame, so the icon is re-checked against the adapter's
            // current fragment during a swipe.
            updateBulkEditIcon();
        }

        @Override
        public void onPageSelected(int position) {
            // Edit mode is cleared on the old page first; both pages stay alive because of the
            // offscreen limit, and the null check skips a page the adapter has already destroyed.
            Fragment fragment = mAdapter.getRegisteredFragment(currentPos);
            if (fragment != null) {
                NotificationFragment notificationFragment = (NotificationFragment) fragment;
                notificationFragment.setEditMode(false);
            }
            currentPos = position;
            // The arriving page is reset too, so it does not open in an edit mode left over from
            // an earlier visit.
            fragment = mAdapter.getRegisteredFragment(currentPos);
            if (fragment != null) {
                NotificationFragment notificationFragment = (NotificationFragment) fragment;
                notificationFragment.setEditMode(false);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        bulkEditItem.setOnClickListener(view -> toggleBulkEditState());
        selectAllTV.setOnClickListener(view -> chooseAllButtonClicked());
        backButton.setOnClickListener(view -> cancelBulkActionClicked());

        setAdapter(savedInstanceState);
        updateBulkEditIcon();
    }

    private void setAdapter(Bundle savedInstanceState) {
        // mAdapter starts null when onCreate runs, so the adapter is built here on the support
        // fragment manager. FragmentPagerAdapter finds fragments already restored in that manager
        // by tag and reuses them instead of calling getItem.
        if (savedInstanceState == null || mAdapter == null) {
            mAdapter = new PagerAdapter(getSupportFragmentManager(), getApplicationContext());
        }

        viewPager.addOnPageChangeListener(mPageChangeListener);

        setupViewPagerAndTabs();
    }

    private void cancelBulkActionClicked() {
        // Each toolbar handler casts to NotificationFragment, the only type getItem builds; the
        // null check covers the time before the pager has marked any page as primary.
        Fragment fragment = mAdapter.getCurrentFragment();
        if (fragment != null) {
            NotificationFragment notificationFragment = (NotificationFragment)fragment;
            notificationFragment.cancelBulkActionClicked();
        }
    }

    private void chooseAllButtonClicked() {
        Fragment fragment = mAdapter.getCurrentFragment();
        if (fragment != null) {
            NotificationFragment notificationFragment = (NotificationFragment)fragment;
            notificationFragment.chooseAllButtonClicked();
        }
    }

    private void toggleBulkEditState() {
        Fragment fragment = mAdapter.getCurrentFragment();
        if (fragment != null) {
            NotificationFragment notificationFragment = (NotificationFragment)fragment;
            notificationFragment.toggleBulkActionsEdit();
        }
    }

    private void setupViewPagerAndTabs() {
        viewPager.setAdapter(mAdapter);
        // The adapter has two pages, so a limit of 3 keeps both fragments instantiated and
        // registered, and onPageSelected can reset the one not in view.
        viewPager.setOffscreenPageLimit(3);
        // The start page comes from the intent's "position" extra and defaults to 0; ViewPager
        // clamps a value outside 0..1 to the nearest page.
        int position = getIntent().getIntExtra("position", 0);
        viewPager.setCurrentItem(position);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.tab_text_color_unselected),
                ContextCompat.getColor(this, R.color.tab_text_color));
        tabLayout.setupWithViewPager(viewPager);
    }

    public void updateBulkEditIcon() {
        Fragment fragment = mAdapter.getCurrentFragment();
        // instanceof also rejects null, so before any page is primary the icon keeps its current
        // visibility; otherwise it is hidden for an empty list and shown for a non-empty one.
        if (fragment instanceof NotificationFragment) {
            NotificationFragment notificationFragment = (NotificationFragment)fragment;
            if (notificationFragment.isEmpty()) {
                bulkEditItem.setVisibility(View.GONE);
            } else {
                bulkEditItem.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.notifications_activity;
    }
}
