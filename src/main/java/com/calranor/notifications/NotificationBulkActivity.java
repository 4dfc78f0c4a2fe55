/*
 * Hosts a single NotificationFragment that lists only missed-call notifications for the number
 * passed in the "otherPhoneNumber" intent extra. onCreate builds the fragment's arguments from
 * that extra and a NotificationSettings holding just MISSED_CALL. It titles the toolbar with the
 * matching contact's name or the formatted number, asks for the contacts permission, and adds the
 * fragment only on a fresh start. Back navigation pops the fragment back stack and finishes once
 * only the first entry is left. A granted contacts permission triggers a contact load.
 */
package com.calranor.notifications;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calranor.dashboard.activities.BaseActivity;
import com.calranor.dashboard.models.Contact;
import com.calranor.dashboard.models.notification.NotificationType;
import com.calranor.dashboard.utils.ContactUtils;
import com.calranor.managers.ContactManager;
import com.calranor.managers.PermissionManager;
import com.calranor.models.PhoneNumber;
import com.calranor.vvm.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationBulkActivity extends BaseActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Filled by ButterKnife.bind in onCreate through the generated
     * NotificationBulkActivity_ViewBinding.
     */
    @BindView(R.id.content_frame) LinearLayout content;

    /**
     * Each new activity instance builds a fresh fragment. After recreation it still gets arguments
     * but is never added, because the fragment manager restores the one it saved.
     */
    private final NotificationFragment notificationFragment = new NotificationFragment();
    private FragmentManager fm;

    @Override public int getLayoutResourceId() {
        return R.layout.notification_bulk_activity_layout;
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means the activity shows no options menu.
        return false;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before any code that reads content.
        ButterKnife.bind(this);

        setupToolbar();

        Intent intent = getIntent();
        // The same extra is also passed to the fragment below. If it is missing,
        // updateToolbarTitle returns early and the title is left as it was.
        updateToolbarTitle(intent.getStringExtra("otherPhoneNumber"));
        // Only MISSED_CALL is listed, so the fragment shows the missed-call empty state and info
        // header.
        List<NotificationType> notificationTypeList = new ArrayList<>();
        notificationTypeList.add(NotificationType.MISSED_CALL);
        NotificationSettings notificationSettings = new NotificationSettings();
        notificationSettings.setNotificationTypeList(notificationTypeList);
        Bundle bundle = new Bundle();
        bundle.putString("otherPhoneNumber", intent.getStringExtra("otherPhoneNumber"));
        // The fragment reads this Serializable back under the same "notificationTypesShown" key.
        bundle.putSerializable("notificationTypesShown", notificationSettings);
        notificationFragment.setArguments(bundle);

        // The answer arrives in onRequestPermissionsResult below.
        PermissionManager.getInstance(this).checkPermission(this, PermissionManager.PermissionEnum.READ_CONTACTS);
        fm = getSupportFragmentManager();
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would create a second copy.
        if (savedInstanceState == null) {
            // addToBackStack makes this the first back stack entry, so the count is 1 while only
            // this fragment shows; onBackPressed relies on that.
            fm.beginTransaction().addToBackStack(null).add(R.id.content, notificationFragment).commit();
        }
    }

    private void setupToolbar() {
        setNavigationToDashIcon(false);
        setBackButtonClickListener();
    }

    public void setBackButtonClickListener() {
        // A toolbar navigation tap goes through the same path as the system back key.
        setNavigationOnClickListener(view -> onBackPressed());
    }

    private void updateToolbarTitle(String otherPhoneNumber) {
        if (otherPhoneNumber == null)
            return;
        PhoneNumber number = new PhoneNumber(otherPhoneNumber);
        Contact contactPickedAlready = ContactManager.getInstance(this).getContactByNumber(number);
        // Falls back to the formatted number when no contact matches or the match has an empty
        // name.
        if (contactPickedAlready == null || contactPickedAlready.getName().isEmpty()) {
            setToolbarTitle(number.getFormattedNumber());
        } else {
            setToolbarTitle(contactPickedAlready.getNameAndType(number));
        }
    }

    @Override public void onBackPressed() {
        // A count of 1 means only the initial fragment is left. Popping it would leave an empty
        // frame, so the activity finishes instead.
        if (fm.getBackStackEntryCount() == 1) {
            finish();
        } else {
            setNavigationToDashIcon(true);
            fm.popBackStack();
        }
    }

    /**
     * Only the contacts request with a first result of granted triggers loading contacts; a denied or
     * cancelled request (empty results) does nothing.
     */
    @Override public void onRequestPermissionsResult(int requestCode,
            @NonNull String permissions[], @NonNull int[] grantResults) {

        if (grantResults.length > 0
                && requestCode == PermissionManager.PERMISSIONS_REQUEST_READ_CONTACTS
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission has been granted. proceed with contact sync.
            ContactUtils.loadContacts(this);
        }
    }
}
