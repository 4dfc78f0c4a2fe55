/*
 * Wraps a list of press-menu items and stores them. addToDatabase walks the items in list order,
 * writing each one to the press-menu groups database and then its group numbers.
 */
package com.calranor.callerhandling.api;

import android.support.v7.preference.PreferenceManager;

import com.calranor.callerhandling.db.PressMenuGroupsDatabase;
import com.calranor.dashboard.application.BaseApplication;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PressMenuItemResponse {
    private final List<PressMenuItem> items;

    public PressMenuItemResponse(List<PressMenuItem> items) {
        this.items = items;
    }

    public void addToDatabase() {
        PressMenuGroupsDatabase database = BaseApplication.getPressMenuGroupsDatabase();
        Set<String> ids = new HashSet<>();
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext()).edit();
        for (PressMenuItem pressMenuGroup : items) {
            ids.add(pressMenuGroup.getId());
            // The group is added before its numbers, which get this item's id as their associated
            // id.
            database.addGroup(pressMenuGroup);
            pressMenuGroup.addGroupNumbersToDatabase();
        }
    }
}
