/*
 * Stand-in for the operator's REST backend (a server that commands phone exchanges): one account.
 * The state of one phone number's account. Part of BackendStandIn, a plain in-memory stand-in;
 * nothing here talks to a phone exchange.
 *
 * An account is a JSON document store keyed by resource path (no trailing slash), e.g. "/user",
 * "/voicemail" (an object), "/voicemail/messages" (a list: a JSON array of items), plus a byte
 * store keyed by download path, e.g. "/voicemail/messages/7/download".
 */
package com.calranor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Account {

    /** The account's phone number with country code, e.g. "4512345678". */
    final String number;
    final Map<String, JsonElement> docs = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();

    Account(String number, String userId) {
        this.number = number;
        JsonObject user = new JsonObject();
        user.addProperty("userId", userId);
        user.addProperty("phoneNumber", number);
        user.add("features", new JsonObject());
        docs.put("/user", user);
        // Settings a real account always has and the app reads whole: opening hours off (no open
        // days, no closed message), a no-answer wait inside the app's 5-30 s (the voicemail
        // timeout) and the account's own number as its outbound number.
        obj("/opening-hours").addProperty("enabled", false);
        obj("/opening-hours").addProperty("activeSpeak", "");
        obj("/call-forward").addProperty(Routes.WAIT, 20);
        obj("/outbound-number").addProperty("currentOutboundNumber", number);
        JsonArray permitted = new JsonArray();
        permitted.add(number);
        obj("/outbound-number").add("permittedOutboundNumbers", permitted);
    }

    /** The object stored at path, created empty when there is none. */
    JsonObject obj(String path) {
        JsonElement e = docs.get(path);
        if (e == null || !e.isJsonObject()) {
            e = new JsonObject();
            docs.put(path, e);
        }
        return e.getAsJsonObject();
    }

    /** The list stored at path, created empty when there is none. */
    JsonArray list(String path) {
        JsonElement e = docs.get(path);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            docs.put(path, e);
        }
        return e.getAsJsonArray();
    }

    JsonObject find(String listPath, String idField, String id) {
        for (JsonElement e : list(listPath)) {
            if (e.isJsonObject() && sameId(str(e.getAsJsonObject(), idField), id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Removes the item with that id; false when there is none. */
    boolean remove(String listPath, String idField, String id) {
        Iterator<JsonElement> it = list(listPath).iterator();
        while (it.hasNext()) {
            JsonElement e = it.next();
            if (e.isJsonObject() && sameId(str(e.getAsJsonObject(), idField), id)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    /** Copies the fields of src into the item with that id (its id field is kept); null when absent. */
    JsonObject merge(String listPath, String idField, String id, JsonObject src) {
        JsonObject item = find(listPath, idField, id);
        if (item != null) {
            mergeInto(item, src, idField);
        }
        return item;
    }

    // ---- JSON helpers shared by the handlers ----

    /** Shallow merge: each field of src replaces the same field of target, except the skipped ones. */
    static void mergeInto(JsonObject target, JsonObject src, String... skip) {
        for (Map.Entry<String, JsonElement> entry : src.entrySet()) {
            boolean skipped = false;
            for (String s : skip) {
                if (s.equals(entry.getKey())) skipped = true;
            }
            if (!skipped) target.add(entry.getKey(), entry.getValue().deepCopy());
        }
    }

    static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    /**
     * A phone number in the form the app sends (country code, no plus): "12345678", "+45 12 34 56 78"
     * and "004512345678" all give "4512345678". Values without digits (e.g. "CLIR") are upper-cased.
     */
    static String norm(String number) {
        if (number == null) return null;
        String digits = number.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) return number.trim().toUpperCase();
        while (digits.startsWith("0")) digits = digits.substring(1);
        return digits.length() == 8 ? "45" + digits : digits;
    }

    /** Ids match ignoring case, and phone-number ids match in any of the forms norm accepts. */
    static boolean sameId(String a, String b) {
        if (a == null || b == null) return false;
        return a.equalsIgnoreCase(b) || norm(a).equals(norm(b));
    }

    /** The strings of a JSON array, or of the first array field of an object ({"voicemailIds": [...]}). */
    static List<String> strings(JsonElement body) {
        List<String> out = new ArrayList<>();
        JsonArray array = null;
        if (body != null && body.isJsonArray()) {
            array = body.getAsJsonArray();
        } else if (body != null && body.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : body.getAsJsonObject().entrySet()) {
                if (entry.getValue().isJsonArray()) {
                    array = entry.getValue().getAsJsonArray();
                    break;
                }
            }
        }
        if (array != null) {
            for (JsonElement e : array) {
                if (e.isJsonPrimitive()) out.add(e.getAsString());
            }
        }
        return out;
    }

    /** The objects of a JSON array, or of the named array field of an object. */
    static List<JsonObject> objects(JsonElement body, String field) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement array = body != null && body.isJsonObject() ? body.getAsJsonObject().get(field) : body;
        if (array != null && array.isJsonArray()) {
            for (JsonElement e : array.getAsJsonArray()) {
                if (e.isJsonObject()) out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** A copy of the list sorted by a date field, newest first (the dates are ISO 8601 strings). */
    static List<JsonObject> newestFirst(Iterable<JsonElement> items, final String dateField) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : items) {
            if (e.isJsonObject()) out.add(e.getAsJsonObject());
        }
        out.sort((a, b) -> {
            String da = str(a, dateField);
            String db = str(b, dateField);
            if (da == null) return db == null ? 0 : 1;
            if (db == null) return -1;
            return db.compareTo(da);
        });
        return out;
    }

    static JsonArray array(List<JsonObject> items) {
        JsonArray out = new JsonArray();
        for (JsonObject o : items) out.add(o);
        return out;
    }

    static JsonObject wrap(String field, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(field, value);
        return o;
    }
}
