/*
 * Stores and reads key menu state in the current user's SharedPreferences, obtained from
 * UserManager: the on/off flag, the menu and current key as Gson JSON, the selected speak id and a
 * change flag. Every accessor looks the preferences up again, so values follow whichever user is
 * current at call time, and writes use apply, which returns before the data reaches disk.
 * changeSpeakId combines two local writes with a KeyMenuManager update, and getSeekbarProgress is
 * a pure mapping with no storage.
 */
package com.calranor.callerhandling.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calranor.callerhandling.api.Key;
import com.calranor.callerhandling.model.KeyMenu;
import com.calranor.managers.KeyMenuManager;
import com.calranor.managers.UserManager;
import com.google.gson.Gson;

public class KeyMenuUtils {

    /**
     * Private constructor; the class offers only static helpers.
     */
    private KeyMenuUtils() {
    }

    public static boolean getKeyMenuEnabledLocal(Context context) {
        UserManager mUserManager = UserManager.getInstance(context);
        SharedPreferences preferences = mUserManager.getSharedPreferencesForCurrentUser();
        // Defaults to false when no status has been stored for this user.
        return preferences.getBoolean("keyMenuStatus", false);
    }

    public static void setKeyMenuEnabledLocal(Context context, boolean status) {
        UserManager mUserManager = UserManager.getInstance(context);
        SharedPreferences preferences = mUserManager.getSharedPreferencesForCurrentUser();
        preferences.edit().putBoolean("keyMenuStatus", status).apply();
    }

    public static KeyMenu getKeyMenu(Context context) {
        UserManager mUserManager = UserManager.getInstance(context);
        SharedPreferences preferences = mUserManager.getSharedPreferencesForCurrentUser();
        String json = preferences.getString("key_menu", "");
        // With no stored menu, the empty default string is handed to Gson, which yields null, so
        // callers must handle a null result.
        return new Gson().fromJson(json, KeyMenu.class);
    }

    public static void setKeyMenu(Context context, KeyMenu keyMenu) {
        String json = new Gson().toJson(keyMenu);
        UserManager mUserManager = UserManager.getInstance(context);
        SharedPreferences preferences = mUserManager.getSharedPreferencesForCurrentUser();
        preferences.edit().putString("key_menu", json).apply();
    }

    public static String getSpeakId(Context context) {
        UserManager mUserManager = UserManager.getInstance(context);
        SharedPreferences preferences = mUserManager.getSharedPreferencesForCurrentUser();
        // Returns an empty string, not null, when no id has been saved.
        return preferences.getString("speak_id", "");
    }

    public static void setSpeakId(Context context, String id) {
        UserManager mUserManager = UserManager.getInstance(context);
        SharedPreferences preferences = mUserManager.getSharedPreferencesForCurrentUser();
        preferences.edit().putString("speak_id", id).apply();
    }

    /**
     * The id is saved and the change flag cleared locally before KeyMenuManager is called, with a
     * null second argument, so the local state is written independently of that call.
     */
    public static void changeSpeakId(Context context, String id) {
        setSpeakId(context, id);
        setChangeSpeak(false, context);
        KeyMenuManager keyMenuManager = KeyMenuManager.getInstance(context);
        keyMenuManager.setKeyMenuSpeakId(id, null);
    }

    public static void setChangeSpeak(boolean status, Context context) {
        UserManager mUserManager = UserManager.getInstance(context);
        SharedPreferences preferences = mUserManager.getSharedPreferencesForCurrentUser();
        preferences.edit().putBoolean("changeSpeak", status).apply();
    }

    public static boolean getChangeSpeak(Context context) {
        UserManager mUserManager = UserManager.getInstance(context);
        SharedPreferences preferences = mUserManager.getSharedPreferencesForCurrentUser();
        return preferences.getBoolean("changeSpeak", false);
    }

    public static Key getCurrentKey(Context context) {
        UserManager mUserManager = UserManager.getInstance(context);
        SharedPreferences preferences = mUserManager.getSharedPreferencesForCurrentUser();
        String json = preferences.getString("current_key", "");
        // As with getKeyMenu, a missing entry gives Gson an empty string and the method returns
        // null.
        return new Gson().fromJson(json, Key.class);
    }

    public static void setCurrentKey(Context context, Key key) {
        String json = new Gson().toJson(key);
        UserManager mUserManager = UserManager.getInstance(context);
        SharedPreferences preferences = mUserManager.getSharedPreferencesForCurrentUser();
        preferences.edit().putString("current_key", json).apply();
    }

    /**
     * Maps a selection index to a value in steps of five: index n from 0 to 5 gives 5 * (n + 1),
     * so 0 gives 5 and 3 gives 20. Any other index, negative or above 5, falls back to 10, the
     * same value as index 1.
     */
    public static int getSeekbarProgress(final int selection) {
        switch (selection) {
            case 0:
                return 5;
            case 1:
                return 10;
            case 2:
                return 15;
            case 3:
                return 20;
            case 4:
                return 25;
            case 5:
                return 30;
            default:
                return 10;
        }
    }
}
