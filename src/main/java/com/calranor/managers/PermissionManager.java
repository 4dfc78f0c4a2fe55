/*
 * Checks and requests Android runtime permissions for four permissions. PermissionEnum pairs each
 * manifest permission name with a request code. On Marshmallow and above, the check methods
 * collect the permissions not yet granted and ask the system for all of them in one request, made
 * through the given Activity or Fragment, so the result comes back to that component's permission
 * callback. Below Marshmallow, permissions are granted at install time, so the check methods run
 * the follow-up work straight away. For contacts this means a cache refresh, a "contactsLoaded"
 * local broadcast and a contacts observer. For the calendar it means a calendar observer. One
 * instance holds the application context for the permission lookups.
 */
package com.calranor.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager
{
    /**
     * The system hands the same number back with the permission result, so these codes must stay
     * distinct to tell requests apart.
     */
    public static final int PERMISSIONS_REQUEST_READ_CONTACTS = 1;
    public static final int PERMISSIONS_REQUEST_WRITE_FILES = 2;
    public static final int PERMISSIONS_REQUEST_READ_CALENDAR = 3;
    public static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 4;

    public enum PermissionEnum
    {
        /**
         * Each value is used as the request code for its permission.
         */
        READ_CONTACTS(PERMISSIONS_REQUEST_READ_CONTACTS, "android.permission.READ_CONTACTS"),
        WRITE_FILES(PERMISSIONS_REQUEST_WRITE_FILES, "android.permission.WRITE_EXTERNAL_STORAGE"),
        READ_CALENDAR(PERMISSIONS_REQUEST_READ_CALENDAR, "android.permission.READ_CALENDAR"),
        RECORD_AUDIO(PERMISSIONS_REQUEST_RECORD_AUDIO, "android.permission.RECORD_AUDIO");

        /**
         * value is the request code, and strValue is the manifest permission name that is passed
         * to the system.
         */
        private final int value;
        private final String strValue;

        PermissionEnum(int value, String strValue)
        {
            this.value = value;
            this.strValue = strValue;
        }

        public int getPermissionValue()
        {
            return value;
        }

        public String getPermissionString()
        {
            return strValue;
        }
    }

    private Context mContext;
    private static PermissionManager permissionManager = null;

    private PermissionManager(Context context)
    {
        this.mContext = context;
    }

    public static PermissionManager getInstance(Context context)
    {
        if (permissionManager == null)
        {
            permissionManager = new PermissionManager(context.getApplicationContext());
        }

        return permissionManager;
    }

    public boolean hasPermission(PermissionEnum permissionString)
    {
        // Below Marshmallow this reports granted for any permission declared in the manifest.
        return ContextCompat.checkSelfPermission(mContext,permissionString.getPermissionString()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only READ_CONTACTS and READ_CALENDAR have follow-up work; the other two do nothing here. For
     * contacts, the cache refresh is started before the broadcast is sent and before the observer
     * is registered.
     */
    private void registerObservers(PermissionEnum permissionString)
    {
        if (permissionString.equals(PermissionEnum.READ_CONTACTS))
        {
            //Initialise contact manager
            ContactManager.getInstance(mContext).updateContactCache();

            LocalBroadcastManager.getInstance(BaseApplication.getContext())
                    .sendBroadcast(new Intent("contactsLoaded"));
            BaseApplication.registerContactsObserver();
        }
        else if (permissionString.equals(PermissionEnum.READ_CALENDAR))
        {
            BaseApplication.registerCalendarObserver();
        }
    }

    /**
     * Only the missing permissions are requested, but the request code always comes from the first
     * array element. For example, passing [READ_CALENDAR, RECORD_AUDIO] with only audio missing
     * sends RECORD_AUDIO under code 3. When everything is already granted, nothing is requested
     * and no observers are registered here.
     */
    public void checkPermission(Activity activity, PermissionEnum[] permissionStrings)
    {
        if (SystemUtils.versionEqualOrAboveMarshmallow())
        {
            List<String> requestList = new ArrayList<String>();
            for (PermissionEnum permissionString : permissionStrings)
            {
                boolean hasPermission = (ContextCompat.checkSelfPermission(mContext, permissionString.getPermissionString()) == PackageManager.PERMISSION_GRANTED);
                if(!hasPermission)
                {
                    requestList.add(permissionString.getPermissionString());
                }
            }
            // No explanation needed, we can request the permission.
            if(requestList.size() > 0)
            {
                requestPermissions(activity,requestList.toArray(new String[requestList.size()]), permissionStrings[0].getPermissionValue());
            }
        }
        else
        {
            for (PermissionEnum permission : permissionStrings)
            {
                registerObservers(permission);
            }
        }
    }

    /**
     * Returns the grant state at the moment of the call. If a request was just launched, this is
     * false, because the user's answer arrives later through the permission callback. The request
     * goes through the array version with a one-element array, which checks the grant state once
     * more.
     */
    public boolean checkPermission(Activity activity, PermissionEnum permissionString)
    {
        if (SystemUtils.versionEqualOrAboveMarshmallow())
        {
            boolean hasPermission = (ContextCompat.checkSelfPermission(mContext, permissionString.getPermissionString()) == PackageManager.PERMISSION_GRANTED);
            if(!hasPermission)
            {
                // No explanation needed, we can request the permission.
                checkPermission(activity, new PermissionEnum[]{permissionString});
            }
        }
        else
        {
            registerObservers(permissionString);
        }
        // Below Marshmallow, the observers are registered again on every call before this returns.
        return hasPermission(permissionString);
    }

    /**
     * Same steps as the Activity version, but the request goes through the support Fragment, so
     * the result reaches that fragment's onRequestPermissionsResult. The request code again comes
     * from the first element.
     */
    public void checkPermission(Fragment fragment, PermissionEnum[] permissionStrings)
    {
        if (SystemUtils.versionEqualOrAboveMarshmallow())
        {
            List<String> requestList = new ArrayList<String>();
            for (PermissionEnum permissionString : permissionStrings)
            {
                boolean hasPermission = (ContextCompat.checkSelfPermission(mContext, permissionString.getPermissionString()) == PackageManager.PERMISSION_GRANTED);
                if(!hasPermission)
                {
                    requestList.add(permissionString.getPermissionString());
                }
            }
            // No explanation needed, we can request the permission.
            if(requestList.size() > 0)
            {
                requestPermissions(fragment,requestList.toArray(new String[requestList.size()]), permissionStrings[0].getPermissionValue());
            }
        }
        else
        {
            for (PermissionEnum permission : permissionStrings)
            {
                registerObservers(permission);
            }
        }
    }

    /**
     * The Fragment counterpart of the single-permission check. It returns the current grant state,
     * which is false while a request launched here is still pending.
     */
    public boolean checkPermission(Fragment fragment, PermissionEnum permissionString)
    {
        if (SystemUtils.versionEqualOrAboveMarshmallow())
        {
            boolean hasPermission = (ContextCompat.checkSelfPermission(mContext, permissionString.getPermissionString()) == PackageManager.PERMISSION_GRANTED);
            if(!hasPermission)
            {
                // No explanation needed, we can request the permission.
                checkPermission(fragment, new PermissionEnum[]{permissionString});
            }
        }
        else
        {
            registerObservers(permissionString);
        }
        return hasPermission(permissionString);
    }

    /**
     * ActivityCompat sends the outcome to the activity's onRequestPermissionsResult, together with
     * requestCode.
     */
    private void requestPermissions(Activity activity , String[] permissions, int requestCode)
    {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    private void requestPermissions(Fragment fragment , String[] permissions, int requestCode)
    {
        // The support Fragment's request routes the outcome to the fragment itself rather than to
        // its host activity.
        fragment.requestPermissions(permissions, requestCode);
    }

}
