/*
 * Shows the current number's module tiles in a two-column grid, with the first tile taking a full
 * row, and lets the user switch numbers from the toolbar. ModuleAdapter holds the tile list and
 * builds each tile's view, while ModuleGridAdapter only wraps those views in frames for the
 * RecyclerView. A DataSetObserver links the two adapters, so the grid follows every change that
 * ModuleAdapter reports. On resume, and when a number is picked in the account dialog, the screen
 * sets the subtitle, fetches the tiles again and checks the one-time migration popup for that
 * number. Tapping a tile starts the activity that ModuleManager maps to its module.
 */
package com.calranor.dashboard.activities.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.dashboard.activities.settings.MainSettingsActivity;
import com.calranor.dashboard.adapters.AccountAdapter;
import com.calranor.dashboard.api.User;
import com.calranor.dashboard.interfaces.RecyclerClickListener;
import com.calranor.dashboard.views.AccountDialog;
import com.calranor.dashboard.views.RoundedDialog;
import com.calranor.managers.ModuleManager;
import com.calranor.managers.PhoneNumberManager;
import com.calranor.models.Module;
import com.calranor.models.PhoneNumber;
import com.calranor.notifications.NotificationsViewPagerActivity;
import com.calranor.uihelpers.NoConnectionBarHelper;
import com.calranor.vvm.R;
import com.calranor.vvm.activities.main.PhoneNumberSpinnerItem;

import java.util.List;

/**
 * The default start screen: a two-column grid of the user's modules with the brand tile spanning
 * the full width on top. The modules and the voicemail badge are refreshed from the backend on
 * every resume.
 */
public class DashboardActivity extends BaseActivity implements RecyclerClickListener {

    /**
     * View types for ModuleGridAdapter: only position 0 gets TYPE_BRAND, which matches the span
     * lookup that gives position 0 both columns.
     */
    private static final int TYPE_BRAND = 0;
    private static final int TYPE_MODULE = 1;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.toolbar_number_layout)
    View mToolbarArea;

    @BindView(R.id.subtitle)
    TextView mToolbarSubtitle;

    @BindView(R.id.notification_icon_layout)
    ImageView notificationIcon;

    @BindView(R.id.settings_icon)
    ImageView settingsIcon;

    /**
     * Owns the tile list and the tile views; ModuleGridAdapter reads its count, items and views
     * and keeps no list of its own.
     */
    private ModuleAdapter mModuleAdapter;
    private ModuleGridAdapter mGridAdapter;
    /**
     * The account dialog shown last; recyclerViewListClicked dismisses it after a number is
     * picked.
     */
    private AccountDialog mDialog;

    @Override
    public int getLayoutResourceId() {
        return R.layout.dashboard_activity_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any use of the bound fields below, which stay null until binding.
        ButterKnife.bind(this);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayShowTitleEnabled(false);

        // Both toolbar icons get the same tint; SRC_IN keeps each icon's shape and paints it in
        // that color.
        int iconColor = ContextCompat.getColor(this, R.color.navigation_icon_color);
        notificationIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        settingsIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);

        mModuleAdapter = new ModuleAdapter(this);
        mGridAdapter = new ModuleGridAdapter();
        // ModuleAdapter is a list adapter; the grid adapter redraws whenever it changes.
        mModuleAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                mGridAdapter.notifyDataSetChanged();
            }
        });

        // Two spans per row: with the lookup below, position 0 fills a row and every other tile
        // takes one column, so tiles 1 and 2 share the second row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The brand tile takes the whole first row.
                return position == 0 ? 2 : 1;
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mGridAdapter);

        // The stored list shows at once; onResume replaces it with the backend's.
        mModuleAdapter.setItems(ModuleManager.getInstance(this).getModules());

        // The account dialog reports item clicks back through recyclerViewListClicked, because
        // this activity is passed to its adapter as the listener.
        mToolbarArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountDialog();
            }
        });

        notificationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashboardActivity.this, NotificationsViewPagerActivity.class));
            }
        });

        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashboardActivity.this, MainSettingsActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so a number changed on another screen shows here;
        // getFormattedNumber is called on the result directly, so a current number must exist.
        PhoneNumber currentNumber = PhoneNumberManager.getInstance(this).getCurrentNumber();
        mToolbarSubtitle.setText(currentNumber.getFormattedNumber());

        // The fetch runs each time the screen comes back; the tiles stored at creation only fill
        // the gap until the response arrives.
        refreshModules();
        showSipMigrationPopup(currentNumber);
    }

    /**
     * Fetches the dashboard tiles and the user; redrawing the tiles also refreshes the voicemail
     * badge, which ModuleAdapter reads from GET /voicemail/threads.
     */
    private void refreshModules() {
        // Only the tiles listener acts: a successful list replaces the adapter's items and a
        // failure shows the no-connection bar, while the user callbacks and an unsuccessful
        // response leave the screen as it is.
        ModuleManager.getInstance(this).getUserAndDashboard(new ModuleManager.OnRetrieveModulesListener() {
            @Override
            public void onModulesSet(User user) {
            }

            @Override
            public void onModulesError() {
            }

            @Override
            public void onNoTokenFound(User user) {
            }
        }, new ModuleManager.OnGetDashboardTilesListener() {
            @Override
            public void onSuccessfulResponse(List<Module> modules) {
                // The grid is redrawn through the observer registered in onCreate when
                // ModuleAdapter reports the change.
                mModuleAdapter.setItems(modules);
            }

            @Override
            public void onUnsuccessfulResponse() {
            }

            @Override
            public void onFailure() {
                NoConnectionBarHelper.showNoConnectionBar(DashboardActivity.this);
            }
        });
    }

    /**
     * The flag is written per number by the "sipMigrationCompleted" push. It is cleared before
     * the popup shows, so the popup appears only once.
     */
    private void showSipMigrationPopup(PhoneNumber number) {
        // The preferences file is named after the number with its country code, so each number
        // keeps its own flag.
        SharedPreferences preferences = getSharedPreferences(number.getNumberWithCountryCode(), MODE_PRIVATE);

        if (preferences.getBoolean("showSipMigrationPopup", false)) {
            // apply writes to disk later but updates the in-memory preferences at once, so a quick
            // second resume already reads false.
            preferences.edit().putBoolean("showSipMigrationPopup", false).apply();

            RoundedDialog dialog = new RoundedDialog(this)
                    .setTitle(R.string.sip_migration_popup_title)
                    .setMessage(R.string.sip_migration_popup_message)
                    .setNeutralButton(R.string.ok, null);

            dialog.show();
            dialog.setTransparentBackground(true);
        }
    }

    /**
     * A new adapter and dialog are built on every tap; mDialog is replaced so that a pick
     * dismisses the dialog that is actually showing.
     */
    private void showAccountDialog() {
        final AccountAdapter mAccountAdapter = new AccountAdapter(DashboardActivity.this, this);
        mDialog = new AccountDialog(DashboardActivity.this);
        mDialog.setTransparentBackground(true);
        mDialog.setAdapter(mAccountAdapter);
        mDialog.show();
    }

    @Override
    public void recyclerViewListClicked(View v, int position, Object object) {
        // The clicked object is cast to PhoneNumberSpinnerItem, so the account adapter must hand
        // over such items; any other type throws ClassCastException.
        PhoneNumber number = ((PhoneNumberSpinnerItem) object).getPhoneNumber();
        // The number is made current before the refresh, so the tile fetch and the popup check
        // below both use the picked number.
        PhoneNumberManager.getInstance(this).setCurrentNumber(number);
        mToolbarSubtitle.setText(number.getFormattedNumber());
        mDialog.dismiss();

        refreshModules();
        showSipMigrationPopup(number);
    }

    /**
     * ModuleManager maps the module's enum to the Intent that is started.
     */
    private void openModule(Module module) {
        startActivity(ModuleManager.getInstance(this).getModuleAction(module.getModuleEnum()));
    }

    /**
     * Shows the views of ModuleAdapter in the grid: each row is a frame holding the view that
     * ModuleAdapter returns for that position.
     */
    private class ModuleGridAdapter extends RecyclerView.Adapter<ModuleGridAdapter.ModuleHolder> {

        /**
         * Same count as ModuleAdapter, so an empty list leaves the grid empty, with no brand tile
         * either.
         */
        @Override
        public int getItemCount() {
            return mModuleAdapter.getCount();
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_BRAND : TYPE_MODULE;
        }

        /**
         * Every view type gets the same empty full-width frame; its content comes from
         * ModuleAdapter at bind time.
         */
        @Override
        public ModuleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ModuleHolder(frame);
        }

        @Override
        public void onBindViewHolder(final ModuleHolder holder, int position) {
            // The frame's current child is passed as convertView so ModuleAdapter can reuse it;
            // when a different view comes back, the old one is swapped out so the frame holds only
            // one child.
            View oldView = holder.frame.getChildCount() > 0 ? holder.frame.getChildAt(0) : null;
            View view = mModuleAdapter.getView(position, oldView, holder.frame);
            if (view != oldView) {
                holder.frame.removeAllViews();
                holder.frame.addView(view);
            }

            // The listener reads the holder's position when clicked, so a tile that moved after
            // binding opens the module now at that place; NO_POSITION during a removal is ignored.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int clickedPosition = holder.getAdapterPosition();
                    if (clickedPosition != RecyclerView.NO_POSITION) {
                        openModule(mModuleAdapter.getItem(clickedPosition));
                    }
                }
            });
        }

        /**
         * The frame is the holder's item view and the parent passed to ModuleAdapter.getView.
         */
        class ModuleHolder extends RecyclerView.ViewHolder {
            final FrameLayout frame;

            ModuleHolder(FrameLayout frame) {
                super(frame);
                this.frame = frame;
            }
        }
    }
}
