/*
 * Holds up to nine keys in a fixed array, where the key in slot i carries the number string i + 1.
 * The DTO constructor places each key by its parsed map key, and addKey fills the first empty
 * slot. deleteKey clears the matching slot and shifts later keys down, renumbering them. setKeys
 * replaces the whole array from a list. numberOfKeys is kept alongside the array by these methods,
 * but setNumberOfKeys can overwrite it freely.
 */
package com.calranor.callerhandling.model;

import com.calranor.callerhandling.api.Key;
import com.calranor.callerhandling.api.KeyDTO;
import com.calranor.callerhandling.api.KeyMenuDTO;
import com.calranor.dashboard.utils.AppUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KeyMenu {
    /**
     * The slot index is always the key number minus one.
     */
    private Key[] keys = new Key[9];
    private int numberOfKeys = 0;

    public KeyMenu() {

    }

    public KeyMenu(KeyMenuDTO keyMenuDTO) {
        this();
        Iterator iterator = keyMenuDTO.getKeys().entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            int index;
            try {
                // Map keys must be "1" to "9". A non-numeric key is logged and skipped, and a
                // number outside that range throws ArrayIndexOutOfBoundsException on the next
                // line.
                index = Integer.parseInt((String) entry.getKey());
            } catch (NumberFormatException e) {
                AppUtils.log(this, e.getMessage());
                continue;
            }
            keys[ index - 1] = new Key((KeyDTO)(entry.getValue()));
            keys[index - 1].setNumber((String)(entry.getKey()));
            numberOfKeys++;
        }
    }

    public void addKey(Key key) {
        if (keys == null) {
            keys = new Key[9];
        }
        // When all nine slots are full, the key is dropped and the count is unchanged.
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == null) {
                key.setNumber(String.valueOf(i + 1));
                keys[i] = key;
                numberOfKeys++;
                break;
            }
        }
    }

    public void updateKey(Key key) {
        if (key == null) return;

        for(int i = 0; i < keys.length; i++) {
            // Keys are matched by number string, so the key passed in must already carry the
            // number of the slot it replaces.
            if (keys[i] != null && key.getNumber().equals(keys[i].getNumber())) {
                keys[i] = key;
                break;
            }
        }
    }

    public void deleteKey(Key key) {
        if (key == null) return;
        boolean foundKey = false;

        // Keys after the removed one shift down a slot and are renumbered
        for(int i = 0; i < keys.length; i++) {
            if (keys[i] != null) {
                // Deleting "2" from keys 1, 2 and 3 clears slot 1, moves key 3 into it and renames
                // it "2", leaving slot 2 empty.
                if (!foundKey && key.getNumber().equals(keys[i].getNumber())) {
                    keys[i] = null;
                    numberOfKeys--;
                    foundKey = true;
                } else {
                    if (foundKey) {
                        keys[i-1] = keys[i];
                        keys[i-1].setNumber(String.valueOf(i));
                        keys[i] = null;
                    }
                }
            }
        }
    }

    public Key[] getKeys() {
        return keys;
    }

    public void setKeys(List<Key> keys) {
        if (this.keys == null) return;

        this.keys = new Key[9];

        // The list must hold at most nine keys, or the array index overflows.
        for (int i = 0; i < keys.size(); i++) {
            this.keys[i] = keys.get(i);
            this.keys[i].setNumber(String.valueOf(i + 1));
        }
        numberOfKeys = keys.size();
    }

    public int getNumberOfKeys() {
        return numberOfKeys;
    }

    /**
     * This sets the counter directly, without looking at the array.
     */
    public void setNumberOfKeys(int numberOfKeys) {
        this.numberOfKeys = numberOfKeys;
    }
}
