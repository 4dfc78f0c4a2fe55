/*
 * Describes one press-menu group with its call method, order, state and group numbers, and stores
 * those numbers. addGroupNumbersToDatabase stamps each GroupNumber with this item's id before
 * handing it to the group-numbers database.
 */
package com.calranor.callerhandling.api;

import android.support.v7.preference.PreferenceManager;

import com.calranor.callerhandling.db.GroupNumbersDatabase;
import com.calranor.dashboard.application.BaseApplication;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PressMenuItem {

    /**
     * Known values for state; the field itself is a plain string and is not checked against them.
     */
    public static final String STATE_NEW = "new";
    public static final String STATE_CHECKED = "checked";
    public static final String STATE_ARCHIVED = "archived";
    private String id;
    private String name;
    private String callMethod;
    private String order;

    private String state;

    private List<GroupNumber> groupNumbers;

    /**
     * The constructor overwrites this, so it holds whatever is passed, null included.
     */
    private String syncState = "";

    public PressMenuItem(String id, String name, String callMethod, String order, List<GroupNumber> groupNumbers, String state, String syncState) {
        this.id = id;
        this.name = name;
        this.callMethod = callMethod;
        this.order = order;
        this.groupNumbers = groupNumbers;
        this.state = state;
        this.syncState = syncState;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getName() {
        return this.name;
    }

    public String getId() {
        return this.id;
    }

    public String getOrder() {
        return this.order;
    }

    public String getCallMethod() {
        return this.callMethod;
    }

    public List<GroupNumber> getGroupNumbers() {
        return this.groupNumbers;
    }

    public void setGroupNumbers(List<GroupNumber> groupNumbers) {
        this.groupNumbers = groupNumbers;
    }

    public String getSyncState() {
        return syncState;
    }

    /**
     * Throws NullPointerException if groupNumbers is null; an empty list stores nothing.
     */
    public void addGroupNumbersToDatabase() {
        GroupNumbersDatabase db = BaseApplication.getGroupNumbersDatabase();
        Set<String> numbers = new HashSet<>();
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext()).edit();
        for (GroupNumber groupNumber : groupNumbers) {
            // Mutates the GroupNumber objects in the caller's list, setting their associated id to
            // this item's id.
            groupNumber.setAssociatedId(id);
            numbers.add(groupNumber.getNumber());
            db.addGroupNumber(groupNumber);
        }
    }
}
