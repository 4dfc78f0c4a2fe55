/*
 * Keeps opening hours data for closed periods in the default SharedPreferences and syncs it with
 * the backend. handleIfFirst fetches the available speaks and caches them under a key built from
 * the current phone number. When there is exactly one, it becomes active locally and on the
 * server, and server acceptance triggers a "downloadClosedSpeaks" broadcast. The feature flag and
 * speak list are keyed per number, while the active speak id, the week and the speak count use
 * fixed keys shared by all numbers.
 */
package com.calranor.callerhandling.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.preference.PreferenceManager;

import com.calranor.callerhandling.api.Speak;
import com.calranor.callerhandling.api.Week;
import com.calranor.dashboard.api.OpeningHoursSettings;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.utils.APIResponse;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.NetworkUtils;
import com.calranor.interfaces.BackendApi;
import com.calranor.managers.PhoneNumberManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OpeningHoursUtils {

    /**
     * Both fields are created once, when the class is first loaded, from the application context;
     * every write goes through this one editor and ends in apply.
     */
    private static SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext());
    private static SharedPreferences.Editor editor = preferences.edit();

    public static void setActiveSpeak(String speakId) {
        // A null id is ignored, which keeps the previously stored active speak.
        if (speakId != null)
            editor.putString("closed_active_speak", speakId).apply();
    }

    public static boolean hasFeatureSettings() {
        PhoneNumberManager phoneNumberManager = PhoneNumberManager.getInstance(BaseApplication.getContext());
        // Tells whether a flag was ever stored for the current number, which getFeatureSettings
        // alone cannot show because it defaults to false.
        return preferences.contains("oh_settings_" + phoneNumberManager.getCurrentNumber().getNumberWithCountryCode());
    }

    public static void setFeatureSettings(boolean status) {
        PhoneNumberManager phoneNumberManager = PhoneNumberManager.getInstance(BaseApplication.getContext());
        editor.putBoolean("oh_settings_" + phoneNumberManager.getCurrentNumber().getNumberWithCountryCode(), status).apply();
    }

    public static boolean getFeatureSettings() {
        PhoneNumberManager phoneNumberManager = PhoneNumberManager.getInstance(BaseApplication.getContext());
        return preferences.getBoolean("oh_settings_" + phoneNumberManager.getCurrentNumber().getNumberWithCountryCode(), false);
    }

    public static void handleIfFirst(final Context context) {
        // Runs only when the connection is reported as OK; otherwise nothing is fetched and no
        // callback follows.
        if (NetworkUtils.getConnectionState(context, false) == NetworkUtils.CONNECTION_STATE_OK) {
            BackendApi.getInstance().getOpeningHoursSpeaks().enqueue(new Callback<Map<String, Speak>>() {
                @Override
                public void onResponse(Call<Map<String, Speak>> call, Response<Map<String, Speak>> response) {
                    APIResponse.checkVersion(response, context);

                    if (response.isSuccessful()) {
                        Map<String, Speak> map = response.body();
                        try {
                            // An empty or missing map leaves the cached list untouched, so speaks
                            // from an earlier fetch stay in place.
                            if (map != null && map.size() != 0) {
                                List<Speak> speaks = new ArrayList<>(map.values());
                                // The map keys are dropped; only the Speak values are cached, in
                                // the map's iteration order.
                                saveLocalSpeaks(speaks);

                                // With two or more speaks, nothing is activated here.
                                if (speaks.size() == 1) {
                                    activateSpeak(context, speaks.get(0).speakId);
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    } else {
                        APIResponse.handleStatusCodes(context, response);
                    }
                }

                @Override
                public void onFailure(Call<Map<String, Speak>> call, Throwable t) {
                    AppUtils.log(this, t.getMessage());
                }
            });
        }
    }

    private static void activateSpeak(final Context context, String speakId) {
        // The active id is saved locally before the connection check, so it persists even when the
        // server update is skipped or fails.
        setActiveSpeak(speakId);
        if (NetworkUtils.getConnectionState(context, true) == NetworkUtils.CONNECTION_STATE_OK) {
            // The server receives the current number's stored feature flag, false if never set,
            // together with the new speak id.
            boolean enabled = OpeningHoursUtils.getFeatureSettings();
            BackendApi.getInstance().setOpeningHoursSettings(new OpeningHoursSettings(enabled, speakId)).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    APIResponse.checkVersion(response, context);

                    if (response.isSuccessful()) {
                        // The broadcast is sent only after the server has accepted the settings.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("downloadClosedSpeaks"));
                    } else {
                        APIResponse.handleStatusCodes(context, response);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    AppUtils.log(this, t.getMessage());
                }
            });
        }
    }

    public static List<Speak> getLocalSpeaks() {
        final PhoneNumberManager phoneNumberManager = PhoneNumberManager.getInstance(BaseApplication.getContext());
        final String json = preferences.getString("closed_speaks_" + phoneNumberManager.getCurrentNumber().getNumberWithCountryCode(), "");
        // The anonymous TypeToken subclass keeps the generic List<Speak> type, so Gson builds
        // Speak objects rather than untyped maps.
        final Type type = new TypeToken<List<Speak>>() {
        }.getType();
        final List<Speak> speaks = new Gson().fromJson(json, type);
        // An empty stored string makes Gson return null, which is replaced by an empty list, so
        // callers never receive null.
        return speaks == null ? new ArrayList<>() : speaks;
    }

    public static int getSpeaksSize() {
        return getLocalSpeaks().size();
    }

    public static void saveLocalSpeaks(final List<Speak> speaks) {
        final Gson gson = new Gson();
        final PhoneNumberManager phoneNumberManager = PhoneNumberManager.getInstance(BaseApplication.getContext());
        editor.putString("closed_speaks_" + phoneNumberManager.getCurrentNumber().getNumberWithCountryCode(), gson.toJson(speaks)).apply();
    }

    public static String getActiveSpeak() {
        // This key is not per number, so one active speak id is shared across all phone numbers.
        String id = preferences.getString("closed_active_speak", "");
        if (id != null)
        return id;
        return "";
    }

    public static void saveWeek(Week week) {
        final String json = new Gson().toJson(week);
        editor.putString("week", json).apply();
    }

    public static Week getWeek() {
        final String json = preferences.getString("week", "");
        // Returns null when no week has been saved, since Gson is then given the empty default
        // string.
        return new Gson().fromJson(json, Week.class);
    }

    /**
     * Zero-pads single-digit hours: "7" gives "07", while "12" is returned unchanged. The input is
     * parsed as an integer first, so "07" is rebuilt as "07", and a non-numeric string throws
     * NumberFormatException.
     */
    public static String getCorrectTime(String h) {
        int hours = Integer.parseInt(h);
        if (hours < 10) {
            return "0" + hours;
        } else {
            return h;
        }
    }

    public static void putLastNumberOfSpeaks(int size) {
        editor.putInt("OHSpeakCount", size).apply();
    }

    public static int getLastNumberOfSpeaks() {
        // Defaults to 1 when no count has been stored yet.
        return preferences.getInt("OHSpeakCount", 1);
    }
}
