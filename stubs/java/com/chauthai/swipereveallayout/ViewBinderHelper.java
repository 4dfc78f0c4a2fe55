// Stand-in for ViewBinderHelper of the swipe-reveal-layout library (com.chauthai:swipe-reveal-layout),
// which no registry here serves: it keeps, per row id, whether the row is open and whether its
// swipe is locked, and gives that state back to whichever recycled SwipeRevealLayout is bound to
// the id. With setOpenOnlyOne(true) opening a row closes all the others.
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Unlike the library, which has saveStates and restoreStates taking a Bundle, this stub keeps open
 * and locked states only in memory, so they do not survive a recreated activity.
 */
public class ViewBinderHelper {

    private final Map<String, Boolean> openStates = new HashMap<>();
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private final Set<String> lockedIds = new HashSet<>();
    private boolean openOnlyOne;

    /**
     * Binds a (possibly recycled) layout to the row with the given id and shows that row's state
     * at once, without animation.
     */
    public void bind(SwipeRevealLayout swipeLayout, final String id) {
        // A recycled layout no longer stands for the row it showed before.
        layouts.values().remove(swipeLayout);
        layouts.put(id, swipeLayout);

        swipeLayout.setStateChangeListener(new SwipeRevealLayout.StateChangeListener() {
            @Override
            public void onStateChanged(boolean opened) {
                openStates.put(id, opened);
                if (opened && openOnlyOne) {
                    closeOthers(id);
                }
            }
        });

        if (Boolean.TRUE.equals(openStates.get(id))) {
            swipeLayout.open(false);
        } else {
            swipeLayout.close(false);
        }
        swipeLayout.setLockDrag(lockedIds.contains(id));
    }

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    public void openLayout(String id) {
        openStates.put(id, true);
        SwipeRevealLayout layout = layouts.get(id);
        if (layout != null) {
            layout.open(true);
        }
        if (openOnlyOne) {
            closeOthers(id);
        }
    }

    public void closeLayout(String id) {
        openStates.put(id, false);
        SwipeRevealLayout layout = layouts.get(id);
        if (layout != null) {
            layout.close(true);
        }
    }

    public void lockSwipe(String id) {
        setLockSwipe(id, true);
    }

    public void unlockSwipe(String id) {
        setLockSwipe(id, false);
    }

    private void setLockSwipe(String id, boolean lock) {
        if (lock) {
            lockedIds.add(id);
        } else {
            lockedIds.remove(id);
        }
        SwipeRevealLayout layout = layouts.get(id);
        if (layout != null) {
            layout.setLockDrag(lock);
        }
    }

    private void closeOthers(String id) {
        for (Map.Entry<String, Boolean> entry : openStates.entrySet()) {
            if (!entry.getKey().equals(id)) {
                entry.setValue(false);
            }
        }
        for (Map.Entry<String, SwipeRevealLayout> entry : layouts.entrySet()) {
            if (!entry.getKey().equals(id)) {
                entry.getValue().close(true);
            }
        }
    }
}
