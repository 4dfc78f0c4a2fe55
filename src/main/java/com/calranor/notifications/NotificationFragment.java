/*
 * Shows the notifications whose types come from the "notificationTypesShown" argument, with a
 * bulk-edit mode for selecting and deleting them. onCreateView binds its own views and fetches
 * toolbar views from the host activity. It then builds a NotificationAdapter with selection
 * listeners and listens for a local "contactsLoaded" broadcast to redraw rows. Notifications load
 * in two steps: the manager's cache is shown at once if it is non-empty, then an asynchronous
 * database result replaces it. setEditMode switches adapter selectability, toolbar icons and the
 * bottom delete menu's slide animation together, and the editMode flag decides what the back/close
 * button does. Under a NotificationsViewPagerActivity host, the select-all, back and bulk-edit
 * clicks are left unset here, and the host is asked to refresh its bulk-edit icon after each load.
 */
package com.calranor.notifications;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calranor.bulkactions.BulkActionAdapter;
import com.calranor.bulkactions.BulkActionItem;
import com.calranor.dashboard.activities.notifications.NotificationAdapter;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.models.notification.Notification;
import com.calranor.dashboard.models.notification.NotificationType;
import com.calranor.managers.NotificationManager;
import com.calranor.managers.PermissionManager;
import com.calranor.views.TextViewRegular;
import com.calranor.vvm.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationFragment extends Fragment implements NotificationAdapter.NotificationsLoadedCallback {

    /**
     * Captured in onCreateView; used by the notification manager and the layout manager.
     */
    private Context context;

    private NotificationAdapter adapter;

    @BindView(R.id.notifications_recyclerview) RecyclerView recyclerView;
    @BindView(R.id.bottom_menu) RelativeLayout bottomMenuLayout;
    @BindView(R.id.delete_item) ImageView deleteItemsButton;
    @BindView(R.id.notification_progress_bar) ProgressBar loadingBar;
    @BindView(R.id.delete_button_layout) RelativeLayout deleteBulkActionsLayout;

    @BindView(R.id.notification_page_empty_container) View emptyState;
    @BindView(R.id.empty_state_icon) ImageView emptyIcon;
    @BindView(R.id.empty_state_text) TextView emptyText;

    /**
     * These four toolbar views belong to the host activity and are found with findViewById rather
     * than ButterKnife, so unbind does not clear them.
     */
    private TextViewRegular chooseAllButton;
    private ImageView backButton;
    private ImageView bulkEditItem;
    private View toolbarNameLayout;
    /**
     * True between enterEditMode and exitEditMode. cancelBulkActionClicked uses it to choose
     * between leaving edit mode and finishing the activity.
     */
    private boolean editMode;
    private Unbinder unbinder;
    /**
     * Holds the latest loaded list, which isEmpty reads. It starts as an empty list until the
     * first load.
     */
    private List<Notification> notifications;

    private BroadcastReceiver broadcastReceiver;
    private NotificationSettings notificationSettings;

    /**
     * Kept as fields so the same listener instances are attached each time the view is created.
     */
    private View.OnClickListener cancelBulkActionListener = view -> cancelBulkActionClicked();
    private View.OnClickListener bulkActionsClickListener = view -> toggleBulkActionsEdit();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notification_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        context = getContext();

        /* Hide the empty state until notifications are loaded */
        emptyState.setVisibility(View.GONE);

        // Read first because setupEmptyState picks its icon and text from it.
        notificationSettings = ((NotificationSettings) (getArguments().getSerializable("notificationTypesShown")));
        setupEmptyState(notificationSettings);

        /* Setup action bar */
        chooseAllButton = getActivity().findViewById(R.id.select_all);
        backButton = getActivity().findViewById(R.id.backIcon);
        bulkEditItem = getActivity().findViewById(R.id.right_menu_icon1);
        toolbarNameLayout = getActivity().findViewById(R.id.toolbar_name_layout);

        // The icon is set for every host, even when the click listener below is not.
        bulkEditItem.setImageResource(R.drawable.ic_vector_bulk_edit);

        if (!(getActivity() instanceof NotificationsViewPagerActivity)) {
            bulkEditItem.setOnClickListener(bulkActionsClickListener);
            backButton.setOnClickListener(cancelBulkActionListener);
        }

        // A no-op listener makes taps on the toolbar name area do nothing.
        toolbarNameLayout.setOnClickListener(v -> {});

        if (!(getActivity() instanceof NotificationsViewPagerActivity)) {
            chooseAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chooseAllButtonClicked();
                }
            });
        }

        deleteBulkActionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The layout always gets the tap, but updateSelectionLayout's enabled flag decides
                // whether anything is deleted. It is disabled when nothing is selected or when
                // every selected item is locked.
                if (deleteItemsButton.isEnabled()) {
                    adapter.deleteSelectedFromList();
                    // Deleting also clears the selection and leaves edit mode. The next line then
                    // switches to the empty state if the list is now empty.
                    pushMessagesDeleted();
                    onNotificationsLoaded(adapter.isAdapterEmpty());
                }
            }
        });

        // With no settings, the list falls back to missed calls only.
        List<NotificationType> notificationTypeList = new ArrayList<>();
        if (notificationSettings != null) {
            notificationTypeList = notificationSettings.getNotificationTypeList();
        } else {
            notificationTypeList.add(NotificationType.MISSED_CALL);
        }

        /* Initialize List Adapter */
        adapter = new NotificationAdapter(getActivity(), notificationTypeList, this, new BulkActionAdapter.ItemSelectedListener() {

            @Override
            public void onItemSelected(BulkActionItem item) {
                updateSelectionLayout();

                // The label shows what the next tap of select-all will do, so it reads "deselect
                // all" once every item is selected.
                if (adapter.isAllItemsSelected())
                    chooseAllButton.setText(getString(R.string.deselect_all));
                else {
                    chooseAllButton.setText(getString(R.string.select_all));
                }
            }

            @Override
            public void onItemDeselected(BulkActionItem item) {
                updateSelectionLayout();
                // Any deselection means not every item is selected, so the label always returns to
                // "select all".
                chooseAllButton.setText(getString(R.string.select_all));
            }

            @Override
            public void onItemSwiped(BulkActionItem item) {
            }
        }, new NotificationAdapter.ItemClickedListener() {
            @Override
            public void onDeleteClicked(BulkActionItem item) {/* DO NOTHING */}

            @Override
            public void onItemClicked(BulkActionItem item) {/* DO NOTHING */}
        });

        /* Registers broadcast for when contacts have been loaded */
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only an intent matching "contactsLoaded" causes a full rebind of the visible
                // rows.
                if (intent.filterEquals(new Intent("contactsLoaded"))) {
                    adapter.notifyDataSetChanged();
                }
            }
        };

        // The receiver is registered on each view creation and unregistered in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,
                new IntentFilter("contactsLoaded"));

        // The permission result goes to the host activity's onRequestPermissionsResult, not to
        // this fragment.
        PermissionManager.getInstance(getActivity()).checkPermission(getActivity(),
                PermissionManager.PermissionEnum.READ_CONTACTS);

        // A list that includes missed calls also gets the missed-calls info header, even if other
        // types are shown too.
        if (notificationTypeList.contains(NotificationType.MISSED_CALL)) {
            adapter.setInfoText(R.string.missed_calls_info_header);
        }

        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        notifications = new ArrayList<>();
        loadNotificationsFromDatabase();
        // The bottom delete menu starts hidden and only slides in when edit mode is entered.
        setupBottomMenu();
        return view;
    }

    private void setupBottomMenu() {
        bottomMenuLayout.setVisibility(View.INVISIBLE);
        moveDown();
    }

    private void toggleSelectionEditLayout() {
        // Enters edit mode when the adapter reports that not all items are swiped open, and leaves
        // it otherwise.
        setEditMode(!adapter.isAllItemsSwipedOpen());
    }

    /**
     * Sets only the types argument; no "otherPhoneNumber" is passed this way.
     */
    public static NotificationFragment newInstance(NotificationSettings notificationSettings) {
        NotificationFragment notificationFragment = new NotificationFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("notificationTypesShown", notificationSettings);
        notificationFragment.setArguments(bundle);
        return notificationFragment;
    }

    private void showLoading(boolean loading) {
        // The null check matters because unbind clears loadingBar in onDestroyView, and the
        // database callback can still arrive afterwards.
        if (loadingBar != null) {
            if (loading) {
                loadingBar.setVisibility(View.VISIBLE);
            } else {
                loadingBar.setVisibility(View.GONE);
            }
        }
    }

    public void setEditMode(boolean isEditMode) {
        // The selection is cleared both when entering and when leaving, so every edit session
        // starts with nothing selected.
        adapter.setAllSelectLayouts(isEditMode);
        adapter.deselectAll();

        if (isEditMode) {
            enterEditMode();
        } else {
            exitEditMode();
        }
    }

    private void enterEditMode() {
        adapter.setSelectable(true);

        if (adapter.isAllItemsSelected()) {
            chooseAllButton.setText(getString(R.string.deselect_all));
        } else {
            chooseAllButton.setText(getString(R.string.select_all));
        }

        chooseAllButton.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.drawable.ic_vector_close);
        bulkEditItem.setVisibility(View.GONE);

        // Recomputes the delete button state for the selection just cleared.
        updateSelectionLayout();

        editMode = true;
        moveUp();
    }

    private void exitEditMode() {
        adapter.setSelectable(false);
        chooseAllButton.setVisibility(View.GONE);
        backButton.setImageResource(R.drawable.ic_vector_nav_back);

        // With nothing to edit, the bulk-edit icon stays hidden after leaving edit mode.
        if (adapter.isAdapterEmpty()) {
            bulkEditItem.setVisibility(View.GONE);

        } else {
            bulkEditItem.setVisibility(View.VISIBLE);
        }

        editMode = false;
        moveDown();
    }

    private void loadNotificationsFromDatabase() {
        showLoading(true);

        NotificationManager notificationManager = NotificationManager.getInstance(context);
        Activity activity = getActivity();
        List<Notification> notificationCache = notificationManager.getNotificationCache();
        // A non-empty cache is shown at once and the spinner hidden; the database load below still
        // runs and replaces it. With an empty cache the spinner stays until the callback.
        if (notificationCache != null && !notificationCache.isEmpty()) {
            showLoading(false);
            this.notifications = notificationCache;
            adapter.setItems(notificationCache);

            if (activity instanceof NotificationsViewPagerActivity) {
                ((NotificationsViewPagerActivity) activity).updateBulkEditIcon();
            }
        }
        // The host activity is captured before the call, so the callback uses the same activity
        // even if it runs later.
        notificationManager.loadNotificationsFromDatabase(notificationSettings.getNotificationTypeList(), notifications -> {
            showLoading(false);
            this.notifications = notifications;
            adapter.setItems(notifications);
            onNotificationsLoaded(adapter.isAdapterEmpty());
            // Items are marked read only after the adapter has received them.
            BaseApplication.getNotificationsDatabase().markNotificationsAsRead(adapter.getNewItems());

            if (activity instanceof NotificationsViewPagerActivity) {
                ((NotificationsViewPagerActivity) activity).updateBulkEditIcon();
            }
        });
    }

    public boolean isEmpty() {
        // True before any load has finished and when the loaded list is empty.
        return (notifications == null || notifications.isEmpty());
    }

    private void setupEmptyState(NotificationSettings notificationSettings) {
        // Missed-call art is chosen whenever MISSED_CALL is in the list, even alongside other
        // types.
        if (notificationSettings.getNotificationTypeList().contains(NotificationType.MISSED_CALL)) {
            emptyIcon.setImageResource(R.drawable.ic_vector_missed_calls_empty_state);
            emptyText.setText(R.string.missed_calls_page_empty_state);
        } else {
            emptyIcon.setImageResource(R.drawable.ic_vector_notification_empty_state);
            emptyText.setText(R.string.notification_page_empty_state);
        }
    }

    /**
     * Slides the bottom menu down and hides it when the animation ends.
     */
    public void moveDown() {
        // Slides the menu from its resting place down by its own current height. For example, a
        // 120 px menu animates translationY from 0 to 120 over 200 ms.
        ObjectAnimator mover = ObjectAnimator.ofFloat(bottomMenuLayout, "translationY", 0, bottomMenuLayout.getHeight());
        mover.setDuration(200);
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Checked because the view may already be unbound when the animation finishes.
                if (bottomMenuLayout != null) {
                    bottomMenuLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
        animSetXY.play(mover);
        animSetXY.start();
    }

    public void moveUp() {
        // Made visible before the slide so the movement can be seen; it moves from one height
        // below back to 0.
        bottomMenuLayout.setVisibility(View.VISIBLE);
        ObjectAnimator mover = ObjectAnimator.ofFloat(bottomMenuLayout, "translationY", bottomMenuLayout.getHeight(), 0);
        mover.setDuration(200);
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.play(mover);
        animSetXY.start();
    }

    public void cancelBulkActionClicked() {
        // In edit mode the button acts as "close" and only leaves edit mode; otherwise it acts as
        // "back" and finishes the host.
        if (this.editMode) {
            this.toggleSelectionEditLayout();
            // Recomputes the delete button state after the mode switch.
            this.updateSelectionLayout();
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }

    }

    public void toggleBulkActionsEdit() {
        this.toggleSelectionEditLayout();
        this.updateSelectionLayout();
    }

    /**
     * Called after deletion: it clears the selection, disables delete, then toggles the mode,
     * which in practice leaves edit mode.
     */
    private void pushMessagesDeleted() {
        adapter.deselectAll();
        updateSelectionLayout();
        toggleSelectionEditLayout();
    }

    private void resetSelectionLayout() {
        // The grey tint and the disabled state always go together, and the delete tap handler
        // reads the enabled flag.
        deleteItemsButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.deactivated_bulk_buttons));
        deleteItemsButton.setEnabled(false);
    }

    private void updateSelectionLayout() {
        // With nothing selected, delete is disabled. With a selection, it is disabled only when
        // every selected item is locked. For example, 3 selected with 1 locked leaves it enabled,
        // while 2 selected with both locked disables it.
        if (adapter.isAnyItemSelected()) {

            if (adapter.isSelectedLocked()) {

                if (adapter.isAllSelectedLocked()) {
                    deleteItemsButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.deactivated_bulk_buttons));
                    deleteItemsButton.setEnabled(false);
                } else {
                    deleteItemsButton.setColorFilter(null);
                    deleteItemsButton.setEnabled(true);
                }

            } else {
                deleteItemsButton.setColorFilter(null);
                deleteItemsButton.setEnabled(true);
            }

        } else {
            resetSelectionLayout();
        }
    }

    public void chooseAllButtonClicked() {
        // Toggles between selecting and deselecting everything; the label shows the action the
        // next tap will take.
        if (adapter.isAllItemsSelected()) {
            chooseAllButton.setText(getString(R.string.select_all));
            adapter.deselectAll();
        } else {
            chooseAllButton.setText(getString(R.string.deselect_all));
            adapter.selectAll();
        }

        updateSelectionLayout();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in onCreateView. unbind then nulls the bound views, which
        // is why showLoading, onNotificationsLoaded and the animation end check for null.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        unbinder.unbind();
    }

    @Override
    public void onNotificationsLoaded(boolean isEmpty) {
        // recyclerView is null after onDestroyView, and a late database callback can still call
        // this method.
        if (recyclerView != null) {
            if (isEmpty) {
                recyclerView.setVisibility(View.GONE);
                emptyState.setVisibility(View.VISIBLE);
                // The non-empty branch leaves bulkEditItem as it is; exitEditMode shows it again
                // when the adapter has items.
                bulkEditItem.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyState.setVisibility(View.GONE);
            }
        }
    }
}
