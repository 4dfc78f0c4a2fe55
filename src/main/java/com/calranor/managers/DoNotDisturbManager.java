/*
 * Manages do-not-disturb entries, stored as JSON in default shared preferences under a key per
 * current phone number, mirrors each add, update and delete to the backend, and reads upcoming
 * device calendar events. Every change is applied locally first and the backend call follows. On a
 * failed or unsuccessful response the local change is undone: a failed add deletes, a failed
 * delete re-adds and a failed update restores a snapshot. A persisted "updating_entries" flag is
 * set while an update is in flight, and getEntriesAPI fetches nothing while it is set, so the
 * server list cannot overwrite the pending local edit.
 */
package com.calranor.managers;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v7.preference.PreferenceManager;

import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.utils.APIResponse;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dnd.api.DoNotDisturbEntry;
import com.calranor.dnd.model.CalendarEvent;
import com.calranor.interfaces.BackendApi;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import android.support.annotation.Nullable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DoNotDisturbManager {

    private Context context;
    private static DoNotDisturbManager doNotDisturbManager;


    private DoNotDisturbManager(Context context) {
        this.context = context;
        // A request from an earlier process cannot still be in flight.
        setUpdatingData(false);
    }

    public static DoNotDisturbManager getInstance(Context context) {
        if (doNotDisturbManager == null) {
            doNotDisturbManager = new DoNotDisturbManager(context.getApplicationContext());
        }
        return doNotDisturbManager;
    }

    /**
     * Builds the Instances URI with the widest begin and end bounds, so the time window comes only
     * from the selection below. Any SecurityException (no calendar permission) yields the events
     * read so far, usually an empty list.
     */
    public ArrayList<CalendarEvent> loadCalendarEvents(Context context) {
        ArrayList<CalendarEvent> calendarEvents = new ArrayList<>();
        long now = System.currentTimeMillis();

        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, Long.MIN_VALUE);
        ContentUris.appendId(builder, Long.MAX_VALUE);

        Uri calendarUri = builder.build();

        Cursor calendarCursor = context.getContentResolver().query(
                calendarUri,
                new String[]{
                        CalendarContract.Instances.TITLE,
                        CalendarContract.Instances.DESCRIPTION,
                        CalendarContract.Instances.BEGIN,
                        CalendarContract.Instances.END,
                        CalendarContract.Instances.ALL_DAY,
                        CalendarContract.Instances.CALENDAR_DISPLAY_NAME,
                        CalendarContract.Instances.CALENDAR_COLOR,

                },
                //Filter for future events in the next 30 days
                CalendarContract.Instances.END + " >= " + now +
                        " and " + CalendarContract.Instances.BEGIN + " <= " + (now + 2592000000L)
                        + " and " + CalendarContract.Instances.VISIBLE + " = 1",
                null,
                CalendarContract.Instances.BEGIN + " ASC"
        );

        try {
            if (calendarCursor != null) {
                Calendar calendar = Calendar.getInstance();
                while (calendarCursor.moveToNext()) {
                    // Column indexes follow the projection order: 0 title, 1 description, 2 begin,
                    // 3 end, 4 all-day, 5 calendar name, 6 colour.
                    calendar.setTimeInMillis(calendarCursor.getLong(3));
                    calendarEvents.add(
                            new CalendarEvent(context,
                                    calendarCursor.getString(0),
                                    calendarCursor.getString(1),
                                    calendarCursor.getString(5),
                                    calendarCursor.getLong(2),
                                    calendarCursor.getLong(3),
                                    calendarCursor.getInt(4),
                                    calendarCursor.getString(6))
                    );
                }
            }
        } catch (SecurityException e) {
            //Not possible to read calendar
        } finally {
            // The cursor is closed in finally so it is released on the permission error as well.
            if (calendarCursor != null) {
                calendarCursor.close();
            }
        }

        return calendarEvents;
    }

    /**
     * Sorts the caller's list in place by begin time before serialising, so the stored JSON and
     * the caller's list end up in the same order.
     */
    public void saveEntries(List<DoNotDisturbEntry> dndEntries) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        Collections.sort(dndEntries, (entryA, entryB) -> entryA.getBegin().compareTo(entryB.getBegin()));

        Gson gson = new Gson();
        String dndEntryListString = gson.toJson(dndEntries);
        PhoneNumberManager phoneNumberManager = PhoneNumberManager.getInstance(BaseApplication.getContext());


        // The key includes the current number with country code, so each number has its own entry
        // list and switching numbers switches lists.
        preferences.edit().putString(
                "dnd_entries_" + phoneNumberManager.getCurrentNumber().getNumberWithCountryCode(),
                dndEntryListString
        ).apply();
    }

    /**
     * Reads the list for the current number. When nothing is stored the default empty string makes
     * Gson return null, which addEntryLocal turns into a new list.
     */
    public List<DoNotDisturbEntry> getEntries() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String dndListString = preferences.getString("dnd_entries_" + PhoneNumberManager.getInstance(BaseApplication
                .getContext()).getCurrentNumber().getNumberWithCountryCode(), "");

        Gson gson = new Gson();
        return gson.fromJson(dndListString, new TypeToken<List<DoNotDisturbEntry>>() {
        }.getType());
    }

    /**
     * Like getEntryPositionById but also accepts a null or empty list, returning -1. Ids match
     * case-insensitively and the first match wins.
     */
    private int getEntryPosition(List<DoNotDisturbEntry> entryList, String entryId) {
        if (entryList != null && entryList.size() > 0) {
            int entryPosition = -1;

            for (int i = 0; i < entryList.size(); i++) {
                if (entryList.get(i).getId().equalsIgnoreCase(entryId)) {
                    entryPosition = i;
                    break;
                }
            }
            return entryPosition;
        } else {
            return -1;
        }
    }

    /**
     * Removes the entry locally. The backend delete runs only when the id was found and
     * deleteOnline is true, so a missing id calls no listener.
     */
    public void deleteEntry(DoNotDisturbEntry doNotDisturbEntry, boolean deleteOnline, @Nullable OnDeleteEntryListener listener) {
        List<DoNotDisturbEntry> entries = getEntries();

        int position = getEntryPositionById(entries, doNotDisturbEntry.getId());

        if (position != -1) {
            entries.remove(position);
            saveEntries(entries);

            if (deleteOnline)
                deleteEntryAPI(doNotDisturbEntry, listener);
        }
    }

    public int getEntryPositionById(List<DoNotDisturbEntry> entries, String entryId) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getId().equalsIgnoreCase(entryId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A failed delete re-adds the entry locally without syncing, so local storage again holds what
     * the server still has.
     */
    private void deleteEntryAPI(DoNotDisturbEntry doNotDisturbEntry, @Nullable OnDeleteEntryListener listener) {
        Call<ResponseBody> call = BackendApi.getInstance().deleteDndEntry(doNotDisturbEntry.getId());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                APIResponse.checkVersion(response, context);
                if (response.isSuccessful()) {
                    if (listener != null)
                        listener.onSuccessfulResponse();
                } else {
                    addEntry(doNotDisturbEntry, false, null);
                    if (listener != null)
                        listener.onUnsuccessfulResponse();
                    APIResponse.handleStatusCodes(context, response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                AppUtils.log(this, t.getMessage());

                addEntry(doNotDisturbEntry, false, null);
                if (listener != null)
                    listener.onFailure();
            }
        });
    }

    /**
     * Reading the entries twice gives tempEntries as a separate list, unaffected by the set or add
     * below, to restore if the backend rejects the change. An id not found locally is appended.
     */
    public void updateEntry(DoNotDisturbEntry doNotDisturbEntry, boolean updateOnline, @Nullable OnUpdateEntryListener listener) {
        List<DoNotDisturbEntry> entries = getEntries();
        List<DoNotDisturbEntry> tempEntries = getEntries();
        int position = getEntryPosition(entries, doNotDisturbEntry.getId());
        if (position != -1) {
            entries.set(position, doNotDisturbEntry);
        } else {
            entries.add(doNotDisturbEntry);
        }
        saveEntries(entries);


        if (updateOnline)
            updateEntryAPI(doNotDisturbEntry, tempEntries, listener);
    }

    private void updateEntryAPI(DoNotDisturbEntry doNotDisturbEntry, List<DoNotDisturbEntry> tempEntries, @Nullable OnUpdateEntryListener listener) {
        // Set before the request is queued, so a getEntriesAPI call made meanwhile does not fetch.
        setUpdatingData(true);
        Call<ResponseBody> call = BackendApi.getInstance().updateDndEntry(doNotDisturbEntry, doNotDisturbEntry.getId());

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                APIResponse.checkVersion(response, context);
                if (response.isSuccessful()) {
                    // The flag is cleared on every outcome; a leftover true would block
                    // getEntriesAPI until the next process start resets it in the constructor.
                    setUpdatingData(false);
                    if (listener != null)
                        listener.onSuccessfulResponse();
                } else {
                    setUpdatingData(false);
                    // Restores the list as it was before this update, dropping the optimistic
                    // change.
                    saveEntries(tempEntries);
                    if (listener != null)
                        listener.onUnsuccessfulResponse();
                    APIResponse.handleStatusCodes(context, response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                setUpdatingData(false);
                saveEntries(tempEntries);
                AppUtils.log(this, t.getMessage());
                if (listener != null)
                    listener.onFailure();
            }
        });
    }

    /**
     * The local add always happens. syncWithCloud false is also how deleteEntryAPI's rollback
     * re-inserts an entry without another request.
     */
    public void addEntry(DoNotDisturbEntry doNotDisturbEntry, boolean syncWithCloud, @Nullable OnAddEntryListener listener) {
        addEntryLocal(doNotDisturbEntry);

        if (syncWithCloud) {
            addEntryAPI(doNotDisturbEntry, listener);
        }
    }

    /**
     * Appends without checking ids, so adding an id that is already stored keeps both copies.
     */
    private void addEntryLocal(DoNotDisturbEntry doNotDisturbEntry) {
        List<DoNotDisturbEntry> doNotDisturbEntries = getEntries();

        if (doNotDisturbEntries == null) {
            doNotDisturbEntries = new ArrayList<>();
        }
        doNotDisturbEntries.add(doNotDisturbEntry);

        saveEntries(doNotDisturbEntries);

    }

    private void addEntryAPI(DoNotDisturbEntry doNotDisturbEntry, @Nullable OnAddEntryListener listener) {
        Call<Map<String, String>> call = BackendApi.getInstance().addDndEntry(doNotDisturbEntry);
        call.enqueue(new Callback<Map<String, String>>() {
            @Override
            public void onResponse(Call<Map<String, String>> call, Response<Map<String, String>> response) {
                APIResponse.checkVersion(response, context);

                if (response.isSuccessful()) {
                    if (listener != null)
                        listener.onSuccessfulResponse();
                } else {
                    // Rollback removes the locally added entry by id without a backend call.
                    deleteEntry(doNotDisturbEntry, false, null);
                    if (listener != null)
                        listener.onUnsuccessfulResponse();
                    APIResponse.handleStatusCodes(context, response);
                }
            }

            @Override
            public void onFailure(Call<Map<String, String>> call, Throwable t) {
                deleteEntry(doNotDisturbEntry, false, null);
                AppUtils.log(this, t.getMessage());

                if (listener != null)
                    listener.onFailure();
            }
        });
    }

    public interface OnAddEntryListener {
        void onSuccessfulResponse();

        void onUnsuccessfulResponse();

        void onFailure();
    }

    public interface OnDeleteEntryListener {
        void onSuccessfulResponse();

        void onUnsuccessfulResponse();

        void onFailure();
    }

    public interface OnGetEntryListener {
        void onSuccessfulResponse(List<DoNotDisturbEntry> doNotDisturbEntries);

        void onUnsuccessfulResponse();

        void onFailure();
    }

    public interface OnUpdateEntryListener {
        void onSuccessfulResponse();

        void onUnsuccessfulResponse();

        void onFailure();
    }

    /**
     * Stored in shared preferences, not a field, so the flag outlives the process; the constructor
     * clears it.
     */
    private void setUpdatingData(boolean isUpdating) {
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext()).edit().putBoolean("updating_entries", isUpdating).apply();
    }

    private boolean getUpdatingData() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext()).getBoolean("updating_entries", false);
    }

    /**
     * While an update is in flight this returns without calling the listener at all.
     */
    public void getEntriesAPI(final OnGetEntryListener listener) {
        if (!getUpdatingData()) {
            Call<List<DoNotDisturbEntry>> call = BackendApi.getInstance().getDndEntries();
            call.enqueue(new Callback<List<DoNotDisturbEntry>>() {
                @Override
                public void onResponse(Call<List<DoNotDisturbEntry>> call, Response<List<DoNotDisturbEntry>> response) {
                    APIResponse.checkVersion(response, context);
                    if (response.isSuccessful()) {
                        // saveEntries sorts the response list in place, so the listener receives
                        // the entries ordered by begin time, and they replace everything stored
                        // for the current number.
                        saveEntries(response.body());

                        listener.onSuccessfulResponse(response.body());
                    } else {
                        listener.onUnsuccessfulResponse();
                        APIResponse.handleStatusCodes(context, response);
                    }
                }

                @Override
                public void onFailure(Call<List<DoNotDisturbEntry>> call, Throwable t) {
                    AppUtils.log(this, t.getMessage());
                    listener.onFailure();
                }
            });
        }
    }
}
