/*
 * Supplies the notification screen's two pages, each a NotificationFragment told which
 * notification types to show. Each tab is titled with the unread count for those same types. The
 * adapter also keeps its own index of live fragments and of the fragment the ViewPager marks as
 * primary. The activity reads these to route toolbar actions and to reset edit mode.
 */
package com.calranor.notifications;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.models.notification.NotificationType;
import com.calranor.vvm.R;

import java.util.ArrayList;
import java.util.List;

public class PagerAdapter extends FragmentPagerAdapter {

    /**
     * Position-to-fragment map kept in step with instantiateItem and destroyItem, so it holds only
     * fragments attached to the pager.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();
    /**
     * Set by setPrimaryItem and null until the pager first marks a page as primary.
     */
    private Fragment currentFragment;

    private Context context;

    public PagerAdapter(FragmentManager fm, Context applicationContext) {
        super(fm);
        this.context = applicationContext;
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // A reference comparison, so the field changes only when the pager switches to a different
        // fragment object.
        if (getCurrentFragment() != object) {
            currentFragment = ((Fragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }


    @Override
    public Fragment getItem(int i) {
        Fragment f = null;

        // Page 0 covers queue hangups and missed calls, and page 1 covers group calls and key
        // menu. getPageTitle repeats the same lists, so both switches must change together. Any
        // other index returns null, and getCount keeps the pager from asking for one.
        switch (i) {
            case 0:
                List<NotificationType> setting1 = new ArrayList<>();
                setting1.add(NotificationType.QUEUE_HANGUP);
                setting1.add(NotificationType.MISSED_CALL);
                NotificationSettings notificationSettings1 = new NotificationSettings();
                notificationSettings1.setNotificationTypeList(setting1);
                f = new NotificationFragment();
                Bundle bundle1 = new Bundle();
                // The type list reaches the fragment as a Serializable argument under
                // "notificationTypesShown", and it survives when the fragment is recreated.
                bundle1.putSerializable("notificationTypesShown", notificationSettings1);
                f.setArguments(bundle1);
                break;
            case 1:
                List<NotificationType> setting2 = new ArrayList<>();
                setting2.add(NotificationType.GROUP_CALL);
                setting2.add(NotificationType.KEY_MENU);
                NotificationSettings notificationSettings2 = new NotificationSettings();
                notificationSettings2.setNotificationTypeList(setting2);
                f = new NotificationFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("notificationTypesShown", notificationSettings2);
                f.setArguments(bundle2);
                break;
        }
        return f;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                List<NotificationType> setting1 = new ArrayList<>();
                setting1.add(NotificationType.QUEUE_HANGUP);
                setting1.add(NotificationType.MISSED_CALL);

                int numberOfUnread = BaseApplication.getNotificationsDatabase().getUnreadNotificationsByNotificationTypeList(setting1);

                // Example: with 3 unread the label is the title string plus " (3)", and with 0
                // unread no suffix is added. The count is queried from the database on every title
                // request.
                return context.getString(R.string.missed_call_notification_activity_title) + ((numberOfUnread > 0) ? (" (" + numberOfUnread + ")") : "");

            case 1:
                List<NotificationType> setting2 = new ArrayList<>();
                setting2.add(NotificationType.GROUP_CALL);
                setting2.add(NotificationType.KEY_MENU);
                int numberOfUnreadOthers = BaseApplication.getNotificationsDatabase().getUnreadNotificationsByNotificationTypeList(setting2);

                return context.getString(R.string.other_notification_activity_title) + ((numberOfUnreadOthers > 0) ? (" (" + numberOfUnreadOthers + ")") : "");
        }
        return "";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns a fragment already held by the fragment manager when it finds
        // one, so the registered entry may be a restored instance rather than a new one from
        // getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the superclass detaches the fragment, so lookups stop returning it.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
