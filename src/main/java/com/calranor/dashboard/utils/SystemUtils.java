/*
 * Static device helpers that read Build, display metrics and system services. The two contact
 * queries read ContactsContract phone rows, which hold one row per number. getContactsFromDB
 * groups those rows into Contact objects by contact id. getTypeByNumberFromDatabase scans one
 * contact's rows for a matching number. Both catch SecurityException when contacts permission is
 * missing, and both close their cursor in finally.
 */
package com.calranor.dashboard.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;
import com.calranor.dashboard.models.Contact;
import com.calranor.models.PhoneNumber;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Device helpers: platform version checks, unit conversion, keyboard, call state and the device
 * contacts.
 */
public class SystemUtils {

    /**
     * Filter value of getContactsFromDB that reads every contact.
     */
    private static final String ALL_CONTACTS = "all";
    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private SystemUtils() {
    }

    public static boolean versionEqualOrAboveMarshmallow() {
        // Marshmallow is API level 23, the first level with runtime permissions.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean versionEqualOrAboveOreo() {
        // Oreo is API level 26.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static int convertDpsToPixels(Context context, int dps) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5.0, so 5 rather than a truncated 4.
        return (int) (dps * scale + 0.5f);
    }

    /**
     * Push messages need Google Play services; true when its package is installed and enabled.
     */
    public static boolean checkPlayServices(Context context) {
        try {
            // With flags 0, getApplicationInfo throws NameNotFoundException when the package is
            // not installed. A package that is installed but disabled returns false through
            // enabled.
            return context.getPackageManager().getApplicationInfo(PLAY_SERVICES_PACKAGE, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            AppUtils.log("SystemUtils", "Google Play services not available");
            return false;
        }
    }

    /**
     * Device name sent when logging in, e.g. "Samsung SM-G950F".
     */
    public static String getModelInfo() {
        String manufacturer = StringUtils.capitalizeWords(Build.MANUFACTURER);
        String model = Build.MODEL;
        // The comparison ignores case. When the model already starts with the manufacturer, for
        // example manufacturer "acme" and model "ACME X1", only capitalizeWords of the model is
        // returned, so the name does not appear twice.
        if (model.toLowerCase().startsWith(Build.MANUFACTURER.toLowerCase())) {
            return StringUtils.capitalizeWords(model);
        }
        return manufacturer + " " + model;
    }

    public static void hideSoftKeyboard(Context context, EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && editText != null) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * True while the phone is in a call.
     */
    public static boolean isInCall(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // MODE_IN_CALL is the telephony call mode. VoIP calls use MODE_IN_COMMUNICATION, so they
        // report false here.
        return audioManager != null && audioManager.getMode() == AudioManager.MODE_IN_CALL;
    }

    /**
     * Reads the device contacts that have phone numbers, one Contact per contact id with all its
     * numbers, sorted by name. The filter "all" reads every contact; any other value keeps the
     * contacts whose name contains it. Needs READ_CONTACTS; without it the list is empty.
     */
    public static ArrayList<Contact> getContactsFromDB(Context context, String filter) {
        // A LinkedHashMap keeps insertion order, so the name-sorted order of the query survives
        // grouping by contact id.
        LinkedHashMap<String, Contact> contacts = new LinkedHashMap<>();

        String selection = null;
        String[] selectionArgs = null;
        // A null or empty filter behaves like "all". Otherwise the filter is wrapped in % on both
        // sides as a LIKE pattern, so "an" matches both "Anna" and "Dan". Any % or _ inside the
        // filter also act as wildcards.
        if (!TextUtils.isEmpty(filter) && !ALL_CONTACTS.equals(filter)) {
            selection = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ?";
            selectionArgs = new String[] { "%" + filter + "%" };
        }

        Cursor cursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[] {
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.PHOTO_URI },
                    selection, selectionArgs,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");

            if (cursor != null) {
                ColumnIndexCache cache = new ColumnIndexCache();
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cache.getColumnIndex(cursor, ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    String name = cursor.getString(cache.getColumnIndex(cursor, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String number = cursor.getString(cache.getColumnIndex(cursor, ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String type = cursor.getString(cache.getColumnIndex(cursor, ContactsContract.CommonDataKinds.Phone.TYPE));
                    String photoUri = cursor.getString(cache.getColumnIndex(cursor, ContactsContract.CommonDataKinds.Phone.PHOTO_URI));

                    // Rows with no number are skipped, so a contact whose rows all lack a number
                    // never appears.
                    if (TextUtils.isEmpty(number)) {
                        continue;
                    }

                    Contact contact = contacts.get(id);
                    // A contact with several numbers produces several rows sharing one contact id;
                    // only the first row creates the Contact and sets its id and photo.
                    if (contact == null) {
                        // The first number read becomes the contact's main number.
                        contact = new Contact(name != null ? name : "", new PhoneNumber(number));
                        contact.setId(id);
                        contact.setUri(photoUri);
                        contacts.put(id, contact);
                    }
                    // Every row is added to the number list, the first row included, so the main
                    // number also appears in the list. A contact with a mobile row and a work row
                    // ends with two entries.
                    contact.addPhoneNumber(new PhoneNumber(number, type));
                }
            }
        } catch (SecurityException e) {
            // The exception is logged rather than thrown, so the caller receives whatever the map
            // holds.
            Crashlytics.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return new ArrayList<>(contacts.values());
    }

    /**
     * The type (mobile, home, work...) the device contact with this id gives the number; OTHER
     * when the contact does not have it.
     */
    public static PhoneNumber.PhoneNumberType getTypeByNumberFromDatabase(Context context, String contactId, PhoneNumber phoneNumber) {
        // Returns without querying when either input is null.
        if (contactId == null || phoneNumber == null) {
            return PhoneNumber.PhoneNumberType.OTHER;
        }

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[] {
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.TYPE },
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[] { contactId }, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Columns 0 and 1 are NUMBER and TYPE in projection order; reordering the
                    // projection would swap what is read here.
                    PhoneNumber number = new PhoneNumber(cursor.getString(0), cursor.getString(1));
                    // Matching is whatever equalsNumber decides. If the contact has the number
                    // more than once, the first matching row's type wins.
                    if (number.equalsNumber(phoneNumber)) {
                        return number.getTypeEnum();
                    }
                }
            }
        } catch (SecurityException e) {
            Crashlytics.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return PhoneNumber.PhoneNumberType.OTHER;
    }
}
