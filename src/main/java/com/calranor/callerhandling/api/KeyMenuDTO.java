/*
 * Gson-mapped key menu whose "actions" object maps a 1-based key position to its KeyDTO.
 */
package com.calranor.callerhandling.api;

import com.calranor.callerhandling.model.KeyMenu;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class KeyMenuDTO {

    @SerializedName("actions")
    private Map<String, KeyDTO> keys = new HashMap<>();


    public KeyMenuDTO() {
    }

    public KeyMenuDTO(KeyMenu menu) {
        this();
        Key[] menuKeys = menu.getKeys();
        for (int i = 0; i < menuKeys.length; i++) {
            // Empty slots are skipped, so positions can have gaps: keys {A, null, C} give entries
            // "1" and "3".
            if (menuKeys[i] != null) {
                keys.put(String.valueOf(i + 1), new KeyDTO(menuKeys[i]));
            }
        }
    }

    public Map<String, KeyDTO> getKeys() {
        return keys;
    }

    public void setKeys(Map<String, KeyDTO> keys) {
        this.keys = keys;
    }
}
