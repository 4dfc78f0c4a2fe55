/*
 * Lazily created single instance that keeps an application context, along with the bulk operation
 * kinds and a callback through which a row and one of those kinds are reported. The instance is
 * created on first use without synchronization; later calls return it unchanged.
 */
package com.calranor.bulkactions;

import android.content.Context;

public class BulkActionManager {

    private static BulkActionManager bulkActionManager;
    private Context context;

    public static final String BULK_ACTION_SETTINGS = "bulkActionSettings";

    public static enum BulkActionType {
        DELETE, SHARE, LOCK, UNLOCK
    }

    private BulkActionManager(Context context) {
        setContext(context);
    }

    public static BulkActionManager getInstance(Context context) {
        if (bulkActionManager == null) {
            // Stores the application context rather than the caller's context.
            bulkActionManager = new BulkActionManager(context.getApplicationContext());
        }
        return bulkActionManager;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public interface BulkActionsListener {
        void onBulkAction(BulkActionItem bulkActionItem, BulkActionManager.BulkActionType bulkActionType);
    }
}
