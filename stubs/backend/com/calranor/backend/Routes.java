/*
 * Stand-in for the operator's REST backend (a server that commands phone exchanges): its endpoints.
 * These are the endpoints of com.calranor.interfaces.BackendApi that the app's jobs call. Part of
 * BackendStandIn, a plain in-memory stand-in.
 *
 * Every handler works on JSON (not on the app's classes) in the caller's Account: what is PUT,
 * PATCHed or POSTed is stored and served back; lists such as voicemail threads and recording
 * conversations are worked out from the stored items. Settings objects (e.g. /voicemail,
 * /call-queue) take a shallow merge on PUT, because the app PUTs several body types to one path.
 */
package com.calranor.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.calranor.backend.Account.array;
import static com.calranor.backend.Account.mergeInto;
import static com.calranor.backend.Account.newestFirst;
import static com.calranor.backend.Account.norm;
import static com.calranor.backend.Account.objects;
import static com.calranor.backend.Account.str;
import static com.calranor.backend.Account.strings;
import static com.calranor.backend.Account.wrap;

final class Routes {

    static final String MESSAGES = "/voicemail/messages";
    static final String VOICEMAIL_GREETING = "/voicemail/greeting/download";
    static final String CALL_FORWARD = "/call-forward";
    static final String WAIT = "noAnswerWaitTimeBeforeCallForwardInSeconds";
    static final String RECORDINGS = "/call-recording/recordings";
    static final String DND = "/do-not-disturb/entries";
    static final String MEMBERS = "/group-number/members";
    static final String GROUPS = "/group-numbers";
    static final String QUEUE = "/call-queue/queue";
    static final String SPEAKS = "/opening-hours/speaks";
    static final String KEY_MENU_SPEAKS = "/speaks";
    static final String CALL = "/call";
    static final String BLIND = "/call/transfer/blind-transfer";
    static final String ATTENDED = "/call/transfer/attended-transfer";

    /** The id field of each list resource; POST and BackendStandIn.add assign it when missing. */
    static final Map<String, String> LIST_IDS = new LinkedHashMap<>();

    static {
        LIST_IDS.put(MESSAGES, "id");
        LIST_IDS.put(RECORDINGS, "recordingId");
        LIST_IDS.put(DND, "id");
        LIST_IDS.put(MEMBERS, "phoneNumber");
        LIST_IDS.put(GROUPS, "id");
        LIST_IDS.put(QUEUE, "id");
        LIST_IDS.put(BLIND, "id");
    }

    // ---- request, response, route ----

    interface Handler {
        Res on(Ctx c) throws IOException;
    }

    static final class Ctx {
        String method;
        String path;
        Map<String, String> query = new LinkedHashMap<>();
        Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];
        String contentType;
        String[] params = new String[0];
        Account a;
        BackendStandIn.TokenRecord token;

        String p(int i) {
            return params[i];
        }

        String header(String name) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                if (h.getKey().equalsIgnoreCase(name)) return h.getValue();
            }
            return null;
        }

        JsonElement json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) return JsonNull.INSTANCE;
            return new JsonParser().parse(text);
        }

        JsonObject jsonObj() {
            JsonElement e = json();
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
    }

    static final class Res {
        private static final Gson GSON = new Gson();
        final int code;
        final byte[] body;
        final String type;

        Res(int code, byte[] body, String type) {
            this.code = code;
            this.body = body;
            this.type = type;
        }

        static Res json(int code, JsonElement e) {
            return new Res(code, GSON.toJson(e).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        static Res ok(JsonElement e) {
            return json(200, e);
        }

        static Res ok() {
            return json(200, new JsonObject());
        }

        static Res created(JsonElement e) {
            return json(201, e);
        }

        /** An error with the body the app parses (AuthError: {"code": ...}). */
        static Res error(int code, String errorCode) {
            JsonObject o = new JsonObject();
            o.addProperty("code", errorCode);
            return json(code, o);
        }

        static Res notFound() {
            return error(404, "NotFound");
        }

        static Res audio(byte[] bytes) {
            return new Res(200, bytes, "audio/wav");
        }
    }

    static final class Route {
        final String method;
        final String[] pattern;
        final boolean open;
        final Handler handler;

        Route(String method, String pattern, boolean open, Handler handler) {
            this.method = method;
            this.pattern = split(pattern);
            this.open = open;
            this.handler = handler;
        }

        /** The {name} segments of the path, or null when the path does not match. */
        String[] match(String[] path) {
            if (path.length != pattern.length) return null;
            List<String> params = new ArrayList<>();
            for (int i = 0; i < path.length; i++) {
                if (pattern[i].startsWith("{")) params.add(path[i]);
                else if (!pattern[i].equals(path[i])) return null;
            }
            return params.toArray(new String[0]);
        }
    }

    static String[] split(String path) {
        String p = path.replaceAll("^/+|/+$", "");
        return p.isEmpty() ? new String[0] : p.split("/+");
    }

    /** "/call-recording/" and "/call-recording" are one resource. */
    static String normPath(String path) {
        String[] segments = split(path);
        return segments.length == 0 ? "/" : "/" + String.join("/", segments);
    }

    private final List<Route> table = new ArrayList<>();

    Route find(String method, String path) {
        String[] segments = split(path);
        for (Route r : table) {
            if (r.method.equals(method) && r.match(segments) != null) return r;
        }
        return null;
    }

    boolean pathKnown(String path) {
        String[] segments = split(path);
        for (Route r : table) {
            if (r.match(segments) != null) return true;
        }
        return false;
    }

    static Res run(Route r, Ctx c) throws IOException {
        c.params = r.match(split(c.path));
        return r.handler.on(c);
    }

    /** A route that needs a valid Auth-Token (the caller's account is in Ctx.a). */
    private void on(String method, String pattern, Handler h) {
        table.add(new Route(method, pattern, false, h));
    }

    /** A route served without a token. */
    private void open(String method, String pattern, Handler h) {
        table.add(new Route(method, pattern, true, h));
    }

    /** GET answers the stored object; PUT (and PATCH) merge the body into it. */
    private void settings(String path) {
        on("GET", path, c -> Res.ok(c.a.obj(path)));
        Handler put = c -> {
            mergeInto(c.a.obj(path), c.jsonObj());
            return Res.ok(c.a.obj(path));
        };
        on("PUT", path, put);
        on("PATCH", path, put);
    }

    private static Res file(Ctx c, String path) {
        byte[] bytes = c.a.files.get(path);
        return bytes == null ? Res.notFound() : Res.audio(bytes);
    }

    private static JsonObject withId(String field, String id) {
        JsonObject o = new JsonObject();
        o.addProperty(field, id);
        return o;
    }

    // ---- the endpoints ----

    Routes(BackendStandIn s) {
        open("GET", "/", c -> Res.ok());
        // Before PUT /auth/{authenticationId}, which has the same shape.
        on("PUT", "/auth/registration-id", s::putRegistrationId);
        open("POST", "/auth", s::startAuthentication);
        open("PUT", "/auth/{authenticationId}", s::finishAuthentication);
        on("GET", "/auth/tokens", s::listTokens);
        on("DELETE", "/auth/tokens/{token}", s::revokeToken);

        on("GET", "/user", c -> Res.ok(c.a.obj("/user")));
        on("DELETE", "/user", s::deleteUser);
        on("GET", "/dashboard", c -> {
            JsonObject dashboard = c.a.obj("/dashboard");
            if (!dashboard.has("tiles")) dashboard.add("tiles", new JsonArray());
            return Res.ok(dashboard);
        });

        voicemail();
        callForward();
        lookup(s);
        callRecording();
        doNotDisturb();
        settings("/reveal-caller-id");
        settings("/call-queue");
        on("GET", QUEUE, c -> Res.ok(c.a.list(QUEUE)));
        openingHours();
        keyMenu();
        groups();
        callGreeting();
        outboundNumber();
        calls();
    }

    private void voicemail() {
        on("GET", MESSAGES, c -> Res.ok(wrap("messages", array(newestFirst(c.a.list(MESSAGES), "date")))));
        // Body {"messages": [{"id": ..., "state": ...}]}: each listed message takes the given fields;
        // an id the account doesn't have (e.g. deleted meanwhile) fails the whole request.
        on("PUT", MESSAGES, c -> {
            for (JsonObject change : objects(c.json(), "messages")) {
                if (c.a.find(MESSAGES, "id", str(change, "id")) == null) return Res.notFound();
            }
            for (JsonObject change : objects(c.json(), "messages")) {
                c.a.merge(MESSAGES, "id", str(change, "id"), change);
            }
            return Res.ok(wrap("messages", c.a.list(MESSAGES)));
        });
        // Body {"voicemailIds": [...]}.
        on("DELETE", MESSAGES, c -> {
            for (String id : strings(c.json())) deleteMessage(c.a, id);
            return Res.ok();
        });
        on("DELETE", MESSAGES + "/{id}", c -> deleteMessage(c.a, c.p(0)) ? Res.ok() : Res.notFound());
        on("GET", MESSAGES + "/{id}/download", c -> file(c, MESSAGES + "/" + c.p(0) + "/download"));

        on("GET", "/voicemail/threads", c -> Res.ok(wrap("threads", threads(c.a))));
        // Body {"phoneNumbers": [...]}: every message from those numbers goes.
        on("DELETE", "/voicemail/threads", c -> {
            Set<String> numbers = new HashSet<>();
            for (String n : strings(c.json())) numbers.add(norm(n));
            for (JsonObject m : objects(c.a.list(MESSAGES), null)) {
                if (numbers.contains(norm(str(m, "from")))) deleteMessage(c.a, str(m, "id"));
            }
            return Res.ok();
        });
        on("GET", "/voicemail/threads/{otherPhoneNumber}", c -> {
            List<JsonObject> messages = new ArrayList<>();
            for (JsonObject m : newestFirst(c.a.list(MESSAGES), "date")) {
                if (norm(c.p(0)).equals(norm(str(m, "from")))) messages.add(m);
            }
            return Res.ok(wrap("messages", array(messages)));
        });

        // SMS notification and push flags (sendSmsOnVoicemailReceived, sendPushOnVoicemail, sendPushOnHangup).
        settings("/voicemail");

        // 404 means "no greeting of your own"; a greeting exists once one is uploaded.
        on("GET", "/voicemail/greeting", c -> c.a.files.containsKey(VOICEMAIL_GREETING)
                ? Res.ok(withSize(c.a.files.get(VOICEMAIL_GREETING))) : Res.notFound());
        on("DELETE", "/voicemail/greeting", c -> c.a.files.remove(VOICEMAIL_GREETING) != null ? Res.ok() : Res.notFound());
        on("POST", "/voicemail/greeting/upload", c -> {
            c.a.files.put(VOICEMAIL_GREETING, c.body);
            return Res.ok(withSize(c.body));
        });
        on("GET", VOICEMAIL_GREETING, c -> file(c, VOICEMAIL_GREETING));
    }

    private static JsonObject withSize(byte[] bytes) {
        JsonObject o = new JsonObject();
        o.addProperty("size", bytes.length);
        return o;
    }

    private static boolean deleteMessage(Account a, String id) {
        a.files.remove(MESSAGES + "/" + id + "/download");
        return a.remove(MESSAGES, "id", id);
    }

    /** One thread per caller: the latest message date and the count of messages in state "new". */
    private static JsonArray threads(Account a) {
        Map<String, JsonObject> byCaller = new LinkedHashMap<>();
        for (JsonObject m : newestFirst(a.list(MESSAGES), "date")) {
            String caller = norm(str(m, "from"));
            if (caller == null) continue;
            JsonObject thread = byCaller.get(caller);
            if (thread == null) {
                thread = new JsonObject();
                thread.addProperty("otherPhoneNumber", caller);
                thread.addProperty("mostRecentCallDate", str(m, "date"));
                thread.addProperty("newCount", 0);
                byCaller.put(caller, thread);
            }
            if ("new".equals(str(m, "state"))) {
                thread.addProperty("newCount", thread.get("newCount").getAsInt() + 1);
            }
        }
        return array(new ArrayList<>(byCaller.values()));
    }

    private void callForward() {
        on("GET", CALL_FORWARD, c -> Res.ok(c.a.obj(CALL_FORWARD)));
        on("PUT", CALL_FORWARD, c -> {
            c.a.obj(CALL_FORWARD).addProperty("enabled", true);
            return Res.ok(c.a.obj(CALL_FORWARD));
        });
        on("DELETE", CALL_FORWARD, c -> {
            c.a.obj(CALL_FORWARD).addProperty("enabled", false);
            return Res.ok(c.a.obj(CALL_FORWARD));
        });
        // The timeout is the call forward's no-answer wait.
        on("GET", CALL_FORWARD + "/timeout", c -> {
            JsonObject timeout = new JsonObject();
            JsonElement wait = c.a.obj(CALL_FORWARD).get(WAIT);
            if (wait != null) timeout.add("timeout", wait);
            return Res.ok(timeout);
        });
        on("PUT", CALL_FORWARD + "/timeout", c -> {
            JsonElement timeout = c.jsonObj().get("timeout");
            if (timeout == null) return Res.error(400, "InvalidArgument");
            c.a.obj(CALL_FORWARD).add(WAIT, timeout);
            return Res.ok(c.jsonObj());
        });
    }

    /** The 118 caller lookup: names the test registered with BackendStandIn.setLookupName. */
    private void lookup(BackendStandIn s) {
        on("POST", "/phone-numbers/lookup", c -> {
            JsonArray found = new JsonArray();
            for (String n : strings(c.json())) {
                JsonObject lookup = s.lookup(n);
                if (lookup != null) found.add(lookup);
            }
            return Res.ok(found);
        });
        on("GET", "/phone-numbers/{phoneNumber}", c -> {
            JsonObject lookup = s.lookup(c.p(0));
            return lookup == null ? Res.notFound() : Res.ok(lookup);
        });
    }

    private void callRecording() {
        settings("/call-recording");
        on("GET", "/call-recording/conversations", c -> Res.ok(conversations(c.a)));
        on("GET", "/call-recording/conversations/{otherPhoneNumber}/recordings", c -> {
            List<JsonObject> recordings = new ArrayList<>();
            for (JsonObject r : newestFirst(c.a.list(RECORDINGS), "start")) {
                if (norm(c.p(0)).equals(otherParty(c.a, r))) recordings.add(r);
            }
            int offset = Math.min(intParam(c, "offset", 0), recordings.size());
            int limit = intParam(c, "limit", recordings.size());
            return Res.ok(array(recordings.subList(offset, Math.min(recordings.size(), offset + limit))));
        });
        on("GET", RECORDINGS, c -> Res.ok(array(newestFirst(c.a.list(RECORDINGS), "start"))));
        // Body [{"recordingId": ..., "locked": ...}].
        on("PUT", RECORDINGS, c -> {
            for (JsonObject update : objects(c.json(), null)) {
                c.a.merge(RECORDINGS, "recordingId", str(update, "recordingId"), update);
            }
            return Res.ok(c.a.list(RECORDINGS));
        });
        // Body {<ids>: [...]}.
        on("DELETE", RECORDINGS, c -> {
            for (String id : strings(c.json())) deleteRecording(c.a, id);
            return Res.ok();
        });
        on("PUT", RECORDINGS + "/{recordingId}", c -> {
            JsonObject r = c.a.merge(RECORDINGS, "recordingId", c.p(0), c.jsonObj());
            return r == null ? Res.notFound() : Res.ok(r);
        });
        on("DELETE", RECORDINGS + "/{recordingId}", c -> deleteRecording(c.a, c.p(0)) ? Res.ok() : Res.notFound());
        on("GET", RECORDINGS + "/{recordingId}/download", c -> file(c, RECORDINGS + "/" + c.p(0) + "/download"));
    }

    private static int intParam(Ctx c, String name, int fallback) {
        try {
            return Math.max(0, Integer.parseInt(c.query.get(name)));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static boolean deleteRecording(Account a, String id) {
        a.files.remove(RECORDINGS + "/" + id + "/download");
        return a.remove(RECORDINGS, "recordingId", id);
    }

    /** The party of a recording that is not the account's own number. */
    private static String otherParty(Account a, JsonObject recording) {
        String caller = norm(str(recording, "caller"));
        return a.number.equals(caller) ? norm(str(recording, "callee")) : caller;
    }

    /** One conversation per other party, with the start of its latest recording. */
    private static JsonArray conversations(Account a) {
        Map<String, JsonObject> byParty = new LinkedHashMap<>();
        for (JsonObject r : newestFirst(a.list(RECORDINGS), "start")) {
            String other = otherParty(a, r);
            if (other == null || byParty.containsKey(other)) continue;
            JsonObject conversation = new JsonObject();
            conversation.addProperty("otherPhoneNumber", other);
            conversation.addProperty("mostRecentCallDate", str(r, "start"));
            byParty.put(other, conversation);
        }
        return array(new ArrayList<>(byParty.values()));
    }

    private void doNotDisturb() {
        on("GET", DND, c -> Res.ok(c.a.list(DND)));
        // Answers the new entry's id: {"id": ...}.
        on("POST", DND, c -> Res.created(withId("id", BackendStandIn.add(c.a, DND, c.jsonObj()))));
        on("PUT", DND + "/{id}", c -> {
            JsonObject entry = c.a.merge(DND, "id", c.p(0), c.jsonObj());
            return entry == null ? Res.notFound() : Res.ok(entry);
        });
        on("DELETE", DND + "/{id}", c -> c.a.remove(DND, "id", c.p(0)) ? Res.ok() : Res.notFound());
    }

    private void openingHours() {
        settings("/opening-hours");
        // {"monday": {"open": {...}, "close": {...}}, ...}; a day without an entry is closed.
        on("GET", "/opening-hours/days", c -> Res.ok(c.a.obj("/opening-hours/days")));
        on("PUT", "/opening-hours/days/{weekday}", c -> {
            c.a.obj("/opening-hours/days").add(c.p(0).toLowerCase(), c.jsonObj());
            return Res.ok(c.jsonObj());
        });
        on("DELETE", "/opening-hours/days/{weekday}", c -> {
            c.a.obj("/opening-hours/days").remove(c.p(0).toLowerCase());
            return Res.ok();
        });

        // Closed-hours messages: a map speakId -> {speakId, id, speakName}.
        on("GET", SPEAKS, c -> Res.ok(c.a.obj(SPEAKS)));
        // Multipart: part "speak" is the audio, part "data" is {"speakName": ...}.
        on("POST", SPEAKS, c -> {
            Map<String, byte[]> parts = multipart(c.contentType, c.body);
            if (!parts.containsKey("speak")) return Res.error(400, "InvalidArgument");
            JsonObject speak = new JsonObject();
            byte[] data = parts.get("data");
            if (data != null) {
                JsonElement e = new JsonParser().parse(new String(data, StandardCharsets.UTF_8));
                if (e.isJsonObject()) mergeInto(speak, e.getAsJsonObject());
            }
            return Res.created(addSpeak(c.a, SPEAKS, speak, parts.get("speak")));
        });
        on("PUT", SPEAKS + "/{speakId}", c -> {
            JsonElement speak = c.a.obj(SPEAKS).get(c.p(0));
            if (speak == null) return Res.notFound();
            mergeInto(speak.getAsJsonObject(), c.jsonObj(), "speakId", "id");
            return Res.ok(speak);
        });
        on("DELETE", SPEAKS + "/{speakId}", c -> {
            c.a.files.remove(SPEAKS + "/" + c.p(0) + "/download");
            return c.a.obj(SPEAKS).remove(c.p(0)) != null ? Res.ok() : Res.notFound();
        });
        on("GET", SPEAKS + "/{speakId}/download", c -> file(c, SPEAKS + "/" + c.p(0) + "/download"));

        // Key-menu announcements: the body is the audio; answers the Speak {id, speakId}.
        on("POST", KEY_MENU_SPEAKS + "/upload", c -> Res.created(addSpeak(c.a, KEY_MENU_SPEAKS, new JsonObject(), c.body)));
        on("GET", KEY_MENU_SPEAKS + "/{speakId}/download", c -> file(c, KEY_MENU_SPEAKS + "/" + c.p(0) + "/download"));
    }

    private static JsonObject addSpeak(Account a, String mapPath, JsonObject speak, byte[] audio) {
        String id = BackendStandIn.nextId();
        speak.addProperty("id", id);
        speak.addProperty("speakId", id);
        a.obj(mapPath).add(id, speak);
        a.files.put(mapPath + "/" + id + "/download", audio);
        return speak;
    }

    private void keyMenu() {
        settings("/key-menu");
        // {"actions": {"1": {name, callMethod, orderBy, call: [...]}, ...}, "speak": <speakId>}; PATCH merges.
        on("GET", "/key-menu/menu", c -> {
            JsonObject menu = c.a.obj("/key-menu/menu");
            if (!menu.has("actions")) menu.add("actions", new JsonObject());
            return Res.ok(menu);
        });
        on("PATCH", "/key-menu/menu", c -> {
            mergeInto(c.a.obj("/key-menu/menu"), c.jsonObj());
            return Res.ok(c.a.obj("/key-menu/menu"));
        });
    }

    private void groups() {
        settings("/group-number");
        on("GET", MEMBERS, c -> Res.ok(c.a.list(MEMBERS)));
        // {"phoneNumber": ..., "timeout": ...}; a number already in the group takes the new fields.
        on("POST", MEMBERS, c -> {
            JsonObject member = c.jsonObj();
            if (str(member, "phoneNumber") == null) return Res.error(400, "InvalidArgument");
            if (c.a.merge(MEMBERS, "phoneNumber", str(member, "phoneNumber"), member) == null) {
                BackendStandIn.add(c.a, MEMBERS, member);
            }
            return Res.created(c.a.find(MEMBERS, "phoneNumber", str(member, "phoneNumber")));
        });
        // Body [numbers in the new ring order]; members not listed keep their place after them.
        on("PUT", MEMBERS + "/order", c -> {
            JsonArray ordered = new JsonArray();
            for (String n : strings(c.json())) {
                JsonObject member = c.a.find(MEMBERS, "phoneNumber", n);
                if (member != null) {
                    c.a.remove(MEMBERS, "phoneNumber", n);
                    ordered.add(member);
                }
            }
            ordered.addAll(c.a.list(MEMBERS));
            c.a.docs.put(MEMBERS, ordered);
            return Res.ok(ordered);
        });
        on("PUT", MEMBERS + "/{memberPhoneNumber}", c -> {
            JsonObject member = c.a.merge(MEMBERS, "phoneNumber", c.p(0), c.jsonObj());
            return member == null ? Res.notFound() : Res.ok(member);
        });
        on("DELETE", MEMBERS + "/{phoneNumber}", c -> c.a.remove(MEMBERS, "phoneNumber", c.p(0)) ? Res.ok() : Res.notFound());

        // Groups the number belongs to: [{id: <group number>, active, presence, members: [...]}].
        on("GET", GROUPS, c -> Res.ok(c.a.list(GROUPS)));
        on("PUT", GROUPS + "/{id}", c -> {
            JsonObject group = c.a.merge(GROUPS, "id", c.p(0), c.jsonObj());
            return group == null ? Res.notFound() : Res.ok(group);
        });
    }

    private void callGreeting() {
        // The greeting can be turned on only once one is recorded (403 otherwise).
        on("PUT", "/call-greeting", c -> {
            JsonElement on = c.jsonObj().get("enabled");
            if (on != null && on.getAsBoolean() && !c.a.files.containsKey("/call-greeting/download")) {
                return Res.error(403, "NoGreeting");
            }
            mergeInto(c.a.obj("/call-greeting"), c.jsonObj());
            return Res.ok(c.a.obj("/call-greeting"));
        });
        settings("/call-greeting");
        on("POST", "/call-greeting/upload", c -> {
            c.a.files.put("/call-greeting/download", c.body);
            return Res.ok(withSize(c.body));
        });
        on("GET", "/call-greeting/download", c -> file(c, "/call-greeting/download"));
    }

    private void outboundNumber() {
        // {"currentOutboundNumber": ..., "permittedOutboundNumbers": [...]}.
        on("GET", "/outbound-number", c -> Res.ok(c.a.obj("/outbound-number")));
        on("PUT", "/outbound-number/current", c -> {
            mergeInto(c.a.obj("/outbound-number"), c.jsonObj());
            return Res.ok(c.a.obj("/outbound-number"));
        });
    }

    /**
     * The ongoing call is the object at "/call" ({otherPartyPhoneNumber, isOtherPartyOrigin,
     * startedAt}), set by BackendStandIn.setCall; transfers act on it.
     */
    private void calls() {
        settings("/call/transfer/settings");
        on("GET", "/call/transfer/can-transfer", c -> {
            JsonObject answer = new JsonObject();
            JsonElement call = c.a.docs.get(CALL);
            answer.addProperty("canTransfer", call != null);
            if (call != null) mergeInto(answer, call.getAsJsonObject());
            return Res.ok(answer);
        });
        // Body {"destination": ...}: the caller is handed over and the user's call ends.
        on("POST", BLIND, c -> {
            JsonElement call = c.a.docs.remove(CALL);
            if (call == null) return Res.error(409, "NoOngoingCall");
            JsonObject transfer = transfer(c, call.getAsJsonObject(), "completed");
            BackendStandIn.add(c.a, BLIND, transfer);
            return Res.ok(transfer);
        });
        on("POST", ATTENDED, c -> {
            JsonElement call = c.a.docs.get(CALL);
            if (call == null) return Res.error(409, "NoOngoingCall");
            JsonObject transfer = transfer(c, call.getAsJsonObject(), "ongoing");
            String id = BackendStandIn.nextId();
            transfer.addProperty("attendedTransferId", id);
            c.a.obj(ATTENDED).add(id, transfer);
            return Res.created(transfer);
        });
        on("GET", ATTENDED + "/{attendedTransferId}", c -> {
            JsonElement transfer = c.a.obj(ATTENDED).get(c.p(0));
            return transfer == null ? Res.notFound() : Res.ok(transfer);
        });
        on("POST", ATTENDED + "/{attendedTransferId}/complete", c -> {
            JsonElement transfer = c.a.obj(ATTENDED).get(c.p(0));
            if (transfer == null) return Res.notFound();
            transfer.getAsJsonObject().addProperty("state", "completed");
            c.a.docs.remove(CALL);
            return Res.ok(transfer);
        });
        // Cancels the transfer; the user stays in the call.
        on("DELETE", ATTENDED + "/{attendedTransferId}", c -> {
            JsonElement transfer = c.a.obj(ATTENDED).remove(c.p(0));
            return transfer == null ? Res.notFound() : Res.ok(transfer);
        });
        on("POST", "/call/hang-up", c -> c.a.docs.remove(CALL) != null ? Res.ok() : Res.error(409, "NoOngoingCall"));
    }

    private static JsonObject transfer(Ctx c, JsonObject call, String state) {
        JsonObject transfer = new JsonObject();
        transfer.addProperty("destination", norm(str(c.jsonObj(), "destination")));
        transfer.addProperty("transferee", str(call, "otherPartyPhoneNumber"));
        transfer.addProperty("transferor", c.a.number);
        transfer.addProperty("startedAt", BackendStandIn.isoNow());
        transfer.addProperty("state", state);
        return transfer;
    }

    // ---- multipart/form-data ----

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern PART_NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");

    /** The parts of a multipart/form-data body by name. */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        Matcher m = contentType == null ? null : BOUNDARY.matcher(contentType);
        if (m == null || !m.find()) return parts;
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, headerEnd, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            Matcher name = PART_NAME.matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2)));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = from; i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
