/*
 * Stand-in for the operator's REST backend (a server that commands phone exchanges) and its 118 lookup.
 * The app reaches them through com.calranor.interfaces.BackendApi and Lookup118Manager.
 *
 * A plain stand-in: a small in-memory HTTP server (JDK com.sun.net.httpserver) on a free
 * 127.0.0.1 port. It commands no exchange and sends no SMS. State starts empty (a new account has
 * only the settings a real one always has, see Account) or from what a test or the start command
 * seeds, and changes only by the requests: what the app PUTs, PATCHes and POSTs is stored per phone
 * number and served back (see Routes for the endpoints, Account for the store).
 *
 * Sign-in: POST /auth {phoneNumber} creates an authentication with an id and a 6-digit code, the
 * "SMS", which the host reads with getLastSmsCode; PUT /auth/{id} {pin} answers {"token": ...} for
 * the right code. Every endpoint but these and GET / (the version ping) answers 401 unless the
 * Auth-Token header carries a token issued here and not revoked (the app sends it after the 401
 * challenge). When set, the headers Newer-App-Required / Newer-App-Available go on every answer.
 *
 * pointAppHere() sets the system properties calranor.api.url and calranor.lookup.url, which point
 * the app's BackendApi and Lookup118Manager at the running stand-in.
 */
package com.calranor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import static com.calranor.backend.Account.norm;
import static com.calranor.backend.Account.str;

public final class BackendStandIn {

    public static final String API_URL_PROPERTY = "calranor.api.url";
    public static final String LOOKUP_URL_PROPERTY = "calranor.lookup.url";

    private static final AtomicInteger SEQUENCE = new AtomicInteger();
    private static volatile BackendStandIn running;

    private final Routes routes = new Routes(this);
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Pending sign-ins by authentication id: {phoneNumber, code, deviceName, appName, registrationId}. */
    private final Map<String, JsonObject> authentications = new LinkedHashMap<>();
    private final Map<String, String> lastSmsCodes = new LinkedHashMap<>();
    private final Map<String, TokenRecord> tokens = new LinkedHashMap<>();
    private final Map<String, String> lookupNames = new LinkedHashMap<>();
    private String newerAppRequired;
    private String newerAppAvailable;
    /** "METHOD /path" -> the error code an authenticated request there gets (0: the connection drops). */
    private final Map<String, Integer> failures = new LinkedHashMap<>();

    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;

    /** A token issued by PUT /auth/{id}: its TokensList entry and the push registration id. */
    static final class TokenRecord {
        final String phoneNumber;
        final JsonObject json = new JsonObject();
        String registrationId;

        TokenRecord(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        String token() {
            return str(json, "token");
        }
    }

    // ---- lifecycle ----

    /** Binds 127.0.0.1 on a free port and returns the base URL, "http://127.0.0.1:<port>/". */
    public synchronized String start() throws IOException {
        if (server != null) return baseUrl;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        running = this;
        return baseUrl;
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
        if (baseUrl.equals(System.getProperty(API_URL_PROPERTY))) System.clearProperty(API_URL_PROPERTY);
        if (baseUrl.equals(System.getProperty(LOOKUP_URL_PROPERTY))) System.clearProperty(LOOKUP_URL_PROPERTY);
        if (running == this) running = null;
    }

    /** Forgets every account, sign-in, token, lookup name and version header (one server serves a whole test run). */
    public synchronized void reset() {
        accounts.clear();
        authentications.clear();
        lastSmsCodes.clear();
        tokens.clear();
        lookupNames.clear();
        newerAppRequired = null;
        newerAppAvailable = null;
        failures.clear();
    }

    public synchronized String getBaseUrl() {
        return baseUrl;
    }

    /** Points the app's BackendApi and Lookup118Manager at the running stand-in. */
    public static void pointAppHere() {
        BackendStandIn standIn = running;
        if (standIn == null) throw new IllegalStateException("BackendStandIn is not started");
        System.setProperty(API_URL_PROPERTY, standIn.getBaseUrl());
        System.setProperty(LOOKUP_URL_PROPERTY, standIn.getBaseUrl());
    }

    // ---- seeding and inspection (phone numbers in any form: "12345678", "4512345678", "+45 ...") ----

    /** Sets the account's features (Features.FeatureType names, e.g. "VOICEMAIL", "CALLQUEUE"), all enabled. */
    public synchronized void addUser(String phoneNumber, String... features) {
        JsonObject map = new JsonObject();
        for (String feature : features) {
            JsonObject permission = new JsonObject();
            permission.addProperty("enabled", true);
            permission.addProperty("teased", false);
            map.add(feature.toUpperCase(Locale.ROOT), permission);
        }
        account(phoneNumber).obj("/user").add("features", map);
    }

    /** GET /dashboard: tiles of the given types (ModuleEnum texts, e.g. "voicemail", "callRecording"). */
    public synchronized void setDashboardTiles(String phoneNumber, boolean migrating, String... tileTypes) {
        JsonArray tiles = new JsonArray();
        for (String type : tileTypes) {
            JsonObject tile = new JsonObject();
            tile.addProperty("type", type);
            tile.addProperty("teased", false);
            tiles.add(tile);
        }
        JsonObject dashboard = new JsonObject();
        dashboard.add("tiles", tiles);
        dashboard.addProperty("migrating", migrating);
        account(phoneNumber).docs.put("/dashboard", dashboard);
    }

    /** A voicemail to the account; audio (may be null) is served by /voicemail/messages/{id}/download. Returns the id. */
    public synchronized String addVoicemail(String phoneNumber, String from, String date, int durationSeconds,
                                            String state, byte[] audio) {
        Account a = account(phoneNumber);
        JsonObject message = new JsonObject();
        message.addProperty("from", norm(from));
        message.addProperty("to", a.number);
        message.addProperty("date", date);
        // The API gives durations in milliseconds (DateUtils.getTime, VoicemailPlayController).
        message.addProperty("duration", String.valueOf(durationSeconds * 1000L));
        message.addProperty("state", state);
        String id = add(a, Routes.MESSAGES, message);
        if (audio != null) a.files.put(Routes.MESSAGES + "/" + id + "/download", audio);
        return id;
    }

    /**
     * A call recording (dates ISO 8601, duration in ms worked out from them); audio (may be null) is served
     * by /call-recording/recordings/{id}/download. Returns the recordingId.
     */
    public synchronized String addRecording(String phoneNumber, String caller, String callee, String start,
                                            String end, boolean locked, byte[] audio) {
        Account a = account(phoneNumber);
        JsonObject recording = new JsonObject();
        recording.addProperty("caller", norm(caller));
        recording.addProperty("callee", norm(callee));
        recording.addProperty("start", start);
        recording.addProperty("end", end);
        recording.addProperty("locked", locked);
        JsonObject aggregates = new JsonObject();
        // In milliseconds, as the app reads it (DateUtils.getTime).
        long millis = 0;
        try {
            millis = Instant.parse(end).toEpochMilli() - Instant.parse(start).toEpochMilli();
        } catch (RuntimeException e) {
            // Dates that are not ISO instants give a zero duration.
        }
        aggregates.addProperty("duration", millis);
        recording.add("aggregates", aggregates);
        String id = add(a, Routes.RECORDINGS, recording);
        if (audio != null) a.files.put(Routes.RECORDINGS + "/" + id + "/download", audio);
        return id;
    }

    /** The ongoing call of the account (what can-transfer and the transfers act on); null ends it. */
    public synchronized void setCall(String phoneNumber, String otherPartyNumber, boolean otherPartyOrigin) {
        Account a = account(phoneNumber);
        if (otherPartyNumber == null) {
            a.docs.remove(Routes.CALL);
            return;
        }
        JsonObject call = new JsonObject();
        call.addProperty("otherPartyPhoneNumber", norm(otherPartyNumber));
        call.addProperty("isOtherPartyOrigin", otherPartyOrigin);
        call.addProperty("startedAt", isoNow());
        a.docs.put(Routes.CALL, call);
    }

    /** Registers a name with the 118 lookup (POST /phone-numbers/lookup, GET /phone-numbers/{n}). */
    public synchronized void setLookupName(String phoneNumber, String name) {
        lookupNames.put(norm(phoneNumber), name);
    }

    /**
     * Adds an item to a list resource ("/do-not-disturb/entries", "/group-number/members",
     * "/call-queue/queue", "/group-numbers", ...) as a POST would: the list's id field is assigned
     * when the item has none. Returns the id.
     */
    public synchronized String add(String phoneNumber, String listPath, JsonObject item) {
        return add(account(phoneNumber), Routes.normPath(listPath), item.deepCopy());
    }

    /** Writes the stored document at path as is (list resources are JSON arrays of items). */
    public synchronized void put(String phoneNumber, String path, JsonElement json) {
        account(phoneNumber).docs.put(Routes.normPath(path), json.deepCopy());
    }

    public void put(String phoneNumber, String path, String json) {
        put(phoneNumber, path, new JsonParser().parse(json));
    }

    /**
     * What GET path answers the account (e.g. "/voicemail/threads", "/do-not-disturb/entries"), or
     * for paths without a GET endpoint (e.g. "/call", "/call/transfer/blind-transfer") the stored
     * document; null when there is none.
     */
    public synchronized JsonElement get(String phoneNumber, String path) {
        Account a = account(phoneNumber);
        String p = Routes.normPath(path);
        Routes.Route route = routes.find("GET", p);
        if (route == null || route.open) {
            JsonElement doc = a.docs.get(p);
            return doc == null ? null : doc.deepCopy();
        }
        Routes.Ctx c = new Routes.Ctx();
        c.method = "GET";
        c.path = p;
        c.a = a;
        try {
            Routes.Res res = Routes.run(route, c);
            if (res.code != 200 || res.type == null || !res.type.startsWith("application/json")) return null;
            return new JsonParser().parse(new String(res.body, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Bytes served by a download path, e.g. "/voicemail/greeting/download" after the app uploaded one. */
    public synchronized byte[] getFile(String phoneNumber, String path) {
        return account(phoneNumber).files.get(Routes.normPath(path));
    }

    public synchronized void putFile(String phoneNumber, String path, byte[] bytes) {
        account(phoneNumber).files.put(Routes.normPath(path), bytes);
    }

    /** The code of the latest POST /auth for the number (the "SMS"), or null. */
    public synchronized String getLastSmsCode(String phoneNumber) {
        return lastSmsCodes.get(norm(phoneNumber));
    }

    /** Issues a token for the number as a successful sign-in would (for a host that skips the login screens). */
    public synchronized String issueToken(String phoneNumber) {
        return issue(account(phoneNumber).number, "stand-in", "stand-in", null).token();
    }

    /** The number's tokens that are not revoked, as GET /auth/tokens lists them. */
    public synchronized JsonArray getTokens(String phoneNumber) {
        JsonArray list = new JsonArray();
        for (TokenRecord r : tokens.values()) {
            if (r.phoneNumber.equals(norm(phoneNumber))) list.add(r.json.deepCopy());
        }
        return list;
    }

    /** The push registration id stored last (PUT /auth/registration-id or sign-in) for the number's tokens. */
    public synchronized String getRegistrationId(String phoneNumber) {
        String id = null;
        for (TokenRecord r : tokens.values()) {
            if (r.phoneNumber.equals(norm(phoneNumber)) && r.registrationId != null) id = r.registrationId;
        }
        return id;
    }

    /** Every answer carries the header Newer-App-Required (null: none); /auth refuses older apps. */
    public synchronized void setNewerAppRequired(String version) {
        newerAppRequired = version;
    }

    /**
     * Until cleared (code null), authenticated requests "method path" fail as a server in trouble
     * does: with this status code (e.g. 500), or for 0 the connection drops without an answer.
     */
    public synchronized void setFailure(String method, String path, Integer code) {
        String key = method.toUpperCase(Locale.ROOT) + " " + Routes.normPath(path);
        if (code == null) failures.remove(key);
        else failures.put(key, code);
    }

    /** Every answer carries the header Newer-App-Available (null: none). */
    public synchronized void setNewerAppAvailable(String version) {
        newerAppAvailable = version;
    }

    /** Now in the app's ISO 8601 form, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" (UTC). */
    public static String isoNow() {
        return iso(System.currentTimeMillis());
    }

    public static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    // ---- sign-in and tokens (handlers registered in Routes) ----

    Routes.Res startAuthentication(Routes.Ctx c) {
        if (appTooOld(c)) return Routes.Res.error(403, "NewerAppRequired");
        JsonObject body = c.jsonObj();
        String phoneNumber = norm(str(body, "phoneNumber"));
        if (phoneNumber == null || !phoneNumber.matches("45\\d{8}")) {
            return Routes.Res.error(400, "InvalidArgument");
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        JsonObject authentication = new JsonObject();
        authentication.addProperty("phoneNumber", phoneNumber);
        authentication.addProperty("code", code);
        authentication.addProperty("deviceName", str(body, "deviceName"));
        authentication.addProperty("appName", str(body, "appName"));
        authentication.addProperty("registrationId", str(body, "registrationId"));
        String id = UUID.randomUUID().toString();
        authentications.put(id, authentication);
        lastSmsCodes.put(phoneNumber, code);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id);
        return Routes.Res.created(answer);
    }

    Routes.Res finishAuthentication(Routes.Ctx c) {
        if (appTooOld(c)) return Routes.Res.error(403, "NewerAppRequired");
        JsonObject authentication = authentications.get(c.p(0));
        if (authentication == null) return Routes.Res.notFound();
        if (!str(authentication, "code").equals(str(c.jsonObj(), "pin"))) {
            return Routes.Res.error(403, "AuthenticationFailed");
        }
        authentications.remove(c.p(0));
        String phoneNumber = str(authentication, "phoneNumber");
        account(phoneNumber);
        TokenRecord record = issue(phoneNumber, str(authentication, "deviceName"), str(authentication, "appName"),
                str(authentication, "registrationId"));
        JsonObject answer = new JsonObject();
        answer.addProperty("token", record.token());
        return Routes.Res.ok(answer);
    }

    Routes.Res listTokens(Routes.Ctx c) {
        JsonObject answer = new JsonObject();
        answer.add("tokens", getTokens(c.a.number));
        return Routes.Res.ok(answer);
    }

    /** The path names the token itself or its id (ApprovedDevicesFragment sends the id). */
    Routes.Res revokeToken(Routes.Ctx c) {
        for (TokenRecord r : tokens.values()) {
            if (r.phoneNumber.equals(c.a.number)
                    && (c.p(0).equals(r.token()) || c.p(0).equals(str(r.json, "id")))) {
                tokens.remove(r.token());
                return Routes.Res.ok();
            }
        }
        return Routes.Res.notFound();
    }

    Routes.Res putRegistrationId(Routes.Ctx c) {
        String registrationId = str(c.jsonObj(), "registrationId");
        if (registrationId == null) return Routes.Res.error(400, "InvalidArgument");
        c.token.registrationId = registrationId;
        return Routes.Res.ok();
    }

    /** Deletes the account with all its data and revokes its tokens. */
    Routes.Res deleteUser(Routes.Ctx c) {
        accounts.remove(c.a.number);
        tokens.values().removeIf(r -> r.phoneNumber.equals(c.a.number));
        return Routes.Res.ok();
    }

    private TokenRecord issue(String phoneNumber, String deviceName, String appName, String registrationId) {
        TokenRecord record = new TokenRecord(phoneNumber);
        // The app tells its own device in the list by the token starting with the entry's id.
        String id = hex(4);
        record.json.addProperty("id", id);
        record.json.addProperty("deviceName", deviceName);
        record.json.addProperty("appName", appName);
        record.json.addProperty("token", id + hex(16));
        record.json.addProperty("createdAt", isoNow());
        record.registrationId = registrationId;
        tokens.put(record.token(), record);
        return record;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format(Locale.ROOT, "%02x", x));
        return sb.toString();
    }

    private boolean appTooOld(Routes.Ctx c) {
        return newerAppRequired != null && compareVersions(newerAppRequired, c.header("App-Version")) > 0;
    }

    private static int compareVersions(String a, String b) {
        String[] pa = a == null ? new String[0] : a.split("\\.");
        String[] pb = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int d = Integer.compare(versionPart(pa, i), versionPart(pb, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        if (i >= parts.length) return 0;
        String digits = parts[i].replaceAll("\\D.*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    // ---- shared with Routes ----

    JsonObject lookup(String phoneNumber) {
        String name = lookupNames.get(norm(phoneNumber));
        if (name == null) return null;
        JsonObject owner = new JsonObject();
        owner.addProperty("name", name);
        JsonObject lookup = new JsonObject();
        lookup.addProperty("phoneNumber", norm(phoneNumber));
        lookup.add("owner", owner);
        return lookup;
    }

    static String nextId() {
        return String.valueOf(SEQUENCE.incrementAndGet());
    }

    /** Appends the item to the list, assigning the list's id field when the item has none; returns the id. */
    static String add(Account a, String listPath, JsonObject item) {
        String idField = Routes.LIST_IDS.get(listPath);
        String id = idField == null ? null : str(item, idField);
        if (idField != null && (id == null || id.isEmpty())) {
            id = nextId();
            item.addProperty(idField, id);
        }
        a.list(listPath).add(item);
        return id;
    }

    private Account account(String phoneNumber) {
        String number = norm(phoneNumber);
        Account a = accounts.get(number);
        if (a == null) {
            a = new Account(number, "user-" + nextId());
            accounts.put(number, a);
        }
        return a;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        Routes.Res res;
        try {
            Routes.Ctx c = new Routes.Ctx();
            c.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            c.path = Routes.normPath(exchange.getRequestURI().getPath());
            c.body = exchange.getRequestBody().readAllBytes();
            c.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
                if (!h.getValue().isEmpty()) c.headers.put(h.getKey(), h.getValue().get(0));
            }
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    String[] kv = pair.split("=", 2);
                    c.query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            synchronized (this) {
                res = dispatch(c);
            }
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
            // A body that is not the JSON the endpoint takes.
            res = Routes.Res.error(400, "InvalidArgument");
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = Routes.Res.error(500, "InternalError");
        }
        if (res == null) {
            // A dropped connection: no status line, the client reads an early end of stream.
            exchange.close();
            return;
        }
        synchronized (this) {
            if (newerAppRequired != null) exchange.getResponseHeaders().set("Newer-App-Required", newerAppRequired);
            if (newerAppAvailable != null) exchange.getResponseHeaders().set("Newer-App-Available", newerAppAvailable);
        }
        if (res.type != null) exchange.getResponseHeaders().set("Content-Type", res.type);
        exchange.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
        if (res.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(res.body);
            }
        }
        exchange.close();
    }

    private Routes.Res dispatch(Routes.Ctx c) throws IOException {
        Routes.Route route = routes.find(c.method, c.path);
        if (route == null) {
            return routes.pathKnown(c.path) ? Routes.Res.error(405, "MethodNotAllowed") : Routes.Res.notFound();
        }
        if (!route.open) {
            TokenRecord record = tokens.get(c.header("Auth-Token"));
            if (record == null) return Routes.Res.error(401, "Unauthorized");
            record.json.addProperty("lastUsed", isoNow());
            c.token = record;
            c.a = account(record.phoneNumber);
            Integer failure = failures.get(c.method + " " + c.path);
            if (failure != null) return failure == 0 ? null : Routes.Res.error(failure, "InternalError");
        }
        return Routes.run(route, c);
    }
}
