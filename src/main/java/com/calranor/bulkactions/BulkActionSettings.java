/*
 * Keeps the set of bulk action types that are turned on. A new instance turns on every
 * BulkActionManager.BulkActionType value, and the setter can replace the whole set.
 */
package com.calranor.bulkactions;

import java.util.HashSet;
import java.util.Set;

public class BulkActionSettings {

    private Set<BulkActionManager.BulkActionType> bulkActionsEnabled = new HashSet<>();

    public BulkActionSettings() {
        BulkActionManager.BulkActionType[] allEnums = BulkActionManager.BulkActionType.values();
        for (BulkActionManager.BulkActionType type : allEnums) {
            bulkActionsEnabled.add(type);
        }
    }

    public boolean isBulkActionEnabled(BulkActionManager.BulkActionType bulkActionType) {
        // A null set passed to the setter makes every type report as off.
        if (bulkActionsEnabled != null) {
            return bulkActionsEnabled.contains(bulkActionType);
        }
        return false;
    }

    public Set<BulkActionManager.BulkActionType> getBulkActionsEnabled() {
        // Returns the stored set itself, so a caller's changes alter these settings directly.
        return bulkActionsEnabled;
    }

    public void setBulkActionsEnabled(Set<BulkActionManager.BulkActionType> bulkActionsEnabled) {
        this.bulkActionsEnabled = bulkActionsEnabled;
    }
}
