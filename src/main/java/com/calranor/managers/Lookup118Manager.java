/*
 * Looks up owner information for phone numbers through the backend and caches the results as
 * Contact118 entries. The cache lives both in an in-memory map keyed by PhoneNumber and as a JSON
 * list under "contacts_118" in default shared preferences. lookupPhoneNumberList sends a batch,
 * records a successful entry for each returned number and an unsuccessful one for each requested
 * number the response did not cover, and appends all of them to the stored list.
 * getCached118Number fills the map from preferences only when it is empty. shouldLookup judges
 * staleness from an entry's timestamp, and createContactFrom118 turns an entry with an owner into
 * a Contact.
 */
package com.calranor.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.calranor.callerhandling.api.Lookup;
import com.calranor.callerhandling.api.Owner;
import com.calranor.dashboard.models.Contact;
import com.calranor.dashboard.models.Contact118;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.DashboardUtils;
import com.calranor.interfaces.BackendApi;
import com.calranor.models.LookupList;
import com.calranor.models.PhoneNumber;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Lookup118Manager {

    private Context context;
    /**
     * Keyed by PhoneNumber equality, so a later put for the same number replaces the earlier
     * entry. It starts empty and is filled lazily from preferences.
     */
    private HashMap<PhoneNumber, Contact118> contact118CacheMap;

    private static Lookup118Manager lookup118Manager;

    private Lookup118Manager(Context context) {
        setContext(context);
        contact118CacheMap = new HashMap<>();
    }

    public static Lookup118Manager getInstance(Context context) {
        if (lookup118Manager == null) {
            lookup118Manager = new Lookup118Manager(context.getApplicationContext());
        }
        return lookup118Manager;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Merges the stored list into the map without clearing it. Entries are put in stored order, so
     * a number stored more than once ends with its last entry. An absent key yields "", which Gson
     * parses to null, handled by the check below.
     */
    public void updateLookup118Cache() {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        List<Contact118> cachedContacts = gson.fromJson(sharedPreferences.getString("contacts_118", ""), new TypeToken<List<Contact118>>() { }.getType());

        if(cachedContacts != null) {
            for (Contact118 contact : cachedContacts) {
                contact118CacheMap.put(contact.getPhoneNumber(), contact);
            }
        }
    }

    /**
     * Linear scan returning the first entry whose number matches under equalsNumber, or null when
     * none does.
     */
    public Lookup findLookup(PhoneNumber aPhoneNumber, List<Lookup> lookupList) {
        for (Lookup lookup : lookupList) {
            if(aPhoneNumber.equalsNumber(lookup.getPhoneNumber()))
                return lookup;
        }

        return null;
    }

    public Contact getCached118AsContact(PhoneNumber phoneNumber) {
        return createContactFrom118(getCached118Number(phoneNumber));
    }

    /**
     * Returns null for a missing entry or one without an owner, which includes every entry
     * recorded as unsuccessful by lookupPhoneNumberList. Otherwise the owner name is trimmed and
     * passed with the flag true and the entry's number.
     */
    public Contact createContactFrom118(Contact118 contact118) {
        if(contact118 == null) return null;

        Owner owner = contact118.getOwner();

        if(owner == null) return null;

        return new Contact(owner.getName().trim(), true, contact118.getPhoneNumber());
    }

    /**
     * The caller's set is changed in place: numbers found in the response are removed from it.
     * Nothing is sent when the set is empty or DashboardUtils.hasLookup() is false.
     */
    public void lookupPhoneNumberList(final HashSet<PhoneNumber> phoneNumbersToBeLookedup, final LookupPhoneNumberListListener lookupPhoneNumberListListener) {
        if(phoneNumbersToBeLookedup.isEmpty() || !DashboardUtils.hasLookup()) {
            lookupPhoneNumberListListener.onNothingToLookup();
            return;
        }

        // Copied to a list for the request body and the log line below.
        List<PhoneNumber> list = new ArrayList<>(phoneNumbersToBeLookedup);

        AppUtils.log(this,"lookupPhoneNumberList size: " + list.size());

        StringBuilder sb = new StringBuilder();
        for (PhoneNumber p : list) {
            sb.append("; ");
            sb.append(p.getNumberWithCountryCode());
        }
        AppUtils.log(this,"Looking up: " + sb);

        // The service base address is read from the system property calranor.lookup.url, with a
        // built-in default when it is unset.
        BackendApi.getInstance(System.getProperty("calranor.lookup.url", "https://rpl.api.service.example")).lookupPhoneNumberList(new LookupList(list)).enqueue(new Callback<List<Lookup>>() {
            @Override
            public void onResponse(Call<List<Lookup>> call, Response<List<Lookup>> response) {
                if(response.isSuccessful()) {
                    AppUtils.log(this,"Lookup118Manager - lookupPhoneNumberList " + response.body().size() + " end " + new Date().toString());

                    List<Lookup> lookupList = response.body();
                    List<Contact118> contact118List = new ArrayList<>();

                    for (Lookup lookup : lookupList) {
                        // A returned entry without a number cannot be keyed, so it is reported to
                        // Crashlytics and not cached. The number it answered stays in the set and
                        // is later recorded as unregistered.
                        if(lookup.getPhoneNumber() != null) {
                            contact118List.add(putLookupIntoCacheAndGetContact118(lookup.getPhoneNumber(), lookup));
                            // Removal needs the returned PhoneNumber to be equal to the requested
                            // one; otherwise the requested number stays in the set and also gets
                            // an unsuccessful entry.
                            phoneNumbersToBeLookedup.remove(lookup.getPhoneNumber());
                        } else {
                            Crashlytics.logException(new NullPointerException("phoneNumber is null after lookup! Owner is " + lookup.getOwner()));
                        }
                    }

                    // Example: asking for A, B and C and getting entries for A and C leaves B
                    // here. B is cached with no owner and successfulLookup false, so
                    // createContactFrom118 later returns null for it.
                    List<PhoneNumber> unregisteredNumbersList = new ArrayList<>(phoneNumbersToBeLookedup);

                    for (PhoneNumber phoneNumber : unregisteredNumbersList) {
                        Contact118 unregisteredContact118 = new Contact118(null, phoneNumber);
                        unregisteredContact118.setSuccessfulLookup(false);
                        unregisteredContact118.setUpdateTimeInMillis(System.currentTimeMillis());

                        putContact118IntoCache(phoneNumber, unregisteredContact118);

                        contact118List.add(unregisteredContact118);
                    }

                    // Persists both groups in one write, which also puts them into the map again.
                    addListToContact118Cache(contact118List);

                    // The listener gets the raw response list, not the Contact118 entries built
                    // from it.
                    lookupPhoneNumberListListener.onLookupCompleted(lookupList);
                } else {
                    // On an HTTP error, as on a transport failure, nothing is cached and the
                    // caller's set is left unchanged.
                    lookupPhoneNumberListListener.onLookupFailed();
                }
            }

            @Override
            public void onFailure(Call<List<Lookup>> call, Throwable t) {
                AppUtils.log(this, t.getMessage());
                lookupPhoneNumberListListener.onLookupFailed();
            }
        });
    }

    /**
     * Loads from preferences only when the map is completely empty, and returns null for a number
     * never cached. While preferences are empty as well, every call re-reads them.
     */
    public Contact118 getCached118Number(PhoneNumber phoneNumber) {
        if(contact118CacheMap.isEmpty()) updateLookup118Cache();

        return contact118CacheMap.get(phoneNumber);
    }

    /**
     * A missing entry always needs a lookup. Example: an entry updated 61 days ago gives
     * 5,270,400,000 ms, at or above the threshold, so true; at 59 days it gives false.
     */
    public boolean shouldLookup(Contact118 contact118) {
        if (contact118 == null) return true;

        long timeSinceLastUpdate = System.currentTimeMillis() - contact118.getUpdateTimeInMillis();

        // Look up again once the cached entry is 60 days old
        return timeSinceLastUpdate >= 5184000000L;
    }

    /**
     * A null lookup still produces an entry, with no owner and successfulLookup false. Any
     * non-null lookup counts as successful even if its owner is null. Only the map is updated
     * here, not preferences.
     */
    public Contact118 putLookupIntoCacheAndGetContact118(PhoneNumber phoneNumber, Lookup lookup) {
        Owner lookupOwner = null;

        if(lookup != null) {
            lookupOwner = lookup.getOwner();
        }

        Contact118 contact118 = new Contact118(lookupOwner, phoneNumber);
        contact118.setSuccessfulLookup(lookup != null);

        contact118.setUpdateTimeInMillis(System.currentTimeMillis());

        putContact118IntoCache(contact118.getPhoneNumber(), contact118);

        return contact118;
    }

    private void putContact118IntoCache(PhoneNumber phoneNumber, Contact118 contact118) {
        contact118CacheMap.put(phoneNumber, contact118);
    }

    /**
     * Reads the whole stored list, appends each new entry without removing older ones for the same
     * number, and writes it back asynchronously with apply(). Because updateLookup118Cache lets
     * the last entry win, the newest entry for a number is the one used after a reload.
     */
    private void addListToContact118Cache(List<Contact118> contactList) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        String jsonString = sharedPreferences.getString("contacts_118", "");
        Gson gson = new Gson();
        List<Contact118> cachedContacts = gson.fromJson(jsonString, new TypeToken<List<Contact118>>() { }.getType());

        if(cachedContacts == null) {
            cachedContacts = new ArrayList<>();
        }

        for (Contact118 contact118 : contactList) {
            putContact118IntoCache(contact118.getPhoneNumber(), contact118);

            cachedContacts.add(contact118);
        }

        String cacheJsonString = gson.toJson(cachedContacts);
        editor.putString("contacts_118", cacheJsonString).apply();
    }

    public interface LookupPhoneNumberListListener {
        void onLookupCompleted(List<Lookup> contactList);
        void onLookupFailed();
        void onNothingToLookup();
    }
    
}
