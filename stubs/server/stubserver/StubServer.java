/*
 * A stand-in for the app's servers (server.example, app-server.example, api.example and
 * updates.example), used when starting the app locally and by the tests. It binds port 80 of the
 * address that server.example resolves to and answers by Host header and path; the JVM running the
 * app maps the four host names to this machine (stubs/hosts) with -Djdk.net.hosts.file. Plain JDK.
 *
 * Data files live in the directory named by -Dstub.dir (default stubs/server): tasks.tsv,
 * app-update.apk and versions.properties (or the file named by -Dstub.versions).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

/**
 * All state lives in static maps for the life of the JVM, so a restart forgets every user, session
 * and password. Handlers that touch USERS, SESSIONS or PASSWORDS are synchronized on the class.
 */
public class StubServer {

    /** One request as the server saw it. */
    public static final class Request {
        public final String host, path, cookie;
        public final Map<String, String> params;

        Request(String host, String path, String cookie, Map<String, String> params) {
            this.host = host;
            this.path = path;
            this.cookie = cookie;
            // Copied and wrapped, so tests reading requests() cannot change the map and later
            // writes to it do not show.
            this.params = Collections.unmodifiableMap(new LinkedHashMap<>(params));
        }
    }

    private static final String JSON = "application/json";
    private static final String HTML = "text/html; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final String APK = "application/vnd.android.package-archive";

    /**
     * Guarded by its own lock, not the class lock; it keeps every request and grows for as long as
     * the server runs.
     */
    private static final List<Request> REQUESTS = new ArrayList<>();
    private static final Map<String, String> USERS = new HashMap<>();     // userid -> how it registered
    private static final Map<String, String> SESSIONS = new HashMap<>();  // userid -> session token
    private static final Map<String, String> PASSWORDS = new HashMap<>(); // email -> md5 of password
    private static final SecureRandom RANDOM = new SecureRandom();
    private static HttpServer server;

    public static synchronized void start() {
        // A second call does nothing, so tests and main may both call start().
        if (server != null) {
            return;
        }
        try {
            // server.example is resolved with this JVM's resolver, so the hosts mapping must be in
            // effect here too; the other three names only need to reach the same address.
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("server.example"), 80), 0);
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                // Daemon workers do not keep the JVM alive once the tests finish.
                t.setDaemon(true);
                return t;
            }));
            // the server's dispatcher thread takes its daemon flag from the thread starting it
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            // Waits until start() has returned, so the server is listening before this method
            // returns.
            starter.join();
            // Set only after a successful start, so a failed bind can be retried.
            server = s;
            System.out.println("[server] listening on " + s.getAddress());
        } catch (IOException e) {
            throw new UncheckedIOException("cannot bind port 80", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        // The main thread joins itself and blocks forever; otherwise the daemon threads would let
        // the JVM exit.
        Thread.currentThread().join();
    }

    public static List<Request> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            // Drops a port suffix and lowercases, e.g. "Server.Example:8080" becomes
            // "server.example". A missing Host gives "", which routes to a 404.
            host = host == null ? "" : host.replaceFirst(":\\d*$", "").toLowerCase();
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            // The body is parsed after the query, so a body field overrides a query field of the
            // same name. The body is read as form data whatever its content type.
            parse(ex.getRequestURI().getRawQuery(), params);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            // Recorded before routing, so requests that fail or get a 404 are still visible to
            // tests.
            synchronized (REQUESTS) {
                REQUESTS.add(new Request(host, path, ex.getRequestHeaders().getFirst("Cookie"), params));
            }
            System.out.println("[server] " + ex.getRequestMethod() + " " + host + path + " " + params);
            try {
                route(ex, host, path, params);
            } catch (IOException | RuntimeException e) {
                // Any handler failure, such as a missing or broken data file, becomes a 500
                // carrying the exception's text.
                send(ex, 500, TEXT, "server error: " + e);
            }
        } finally {
            ex.close();
        }
    }

    private static void route(HttpExchange ex, String host, String path, Map<String, String> p) throws IOException {
        // Routes on host and path only; the method and the query play no part.
        switch (host + path) {
            case "app-server.example/u/addUser.html" -> addUser(ex, false, p);
            case "app-server.example/u/addVisitor.html" -> addUser(ex, true, p);
            case "server.example/u/checkLogin.json" -> sendJson(ex, checkLogin(p));
            case "server.example/u/emailRegister.do" -> sendJson(ex, emailRegister(p));
            case "server.example/u/emailLogin.do" -> sendJson(ex, emailLogin(p));
            case "server.example/u/resetPassword.do" -> sendJson(ex, resetPassword(p));
            case "server.example/a/b" -> sendJson(ex, checkVersion(p));
            case "server.example/u/getTask.json" -> sendJson(ex, getTask(p));
            // These accept anything, always answer OK and change no state.
            case "server.example/u/complete.json", "server.example/log/log.json",
                    "server.example/u/superVideoCallBack.do", "api.example/u/sharecallback.json" ->
                    sendJson(ex, json("retCode", "0", "retMessage", "OK"));
            default -> {
                if (isApk(host, path)) {
                    sendApk(ex);
                } else {
                    send(ex, 404, TEXT, "not found: " + host + path);
                }
            }
        }
    }

    private static synchronized void addUser(HttpExchange ex, boolean visitor, Map<String, String> p) throws IOException {
        String userid = p.getOrDefault("userid", "");
        // An empty or missing username falls back to the userid.
        String name = p.getOrDefault("username", "").isEmpty() ? userid : p.get("username");
        String kind = visitor ? "visitor" : "user";
        // The sign is checked before anything is stored, so a bad sign leaves no user behind.
        if (!signOk(p)) {
            send(ex, 403, HTML, page("bad sign: " + kind + " " + name + " was not registered"));
            return;
        }
        String usertype = p.getOrDefault("usertype", "").isEmpty() ? "guest" : p.get("usertype");
        USERS.put(userid, kind + " (" + usertype + ")");
        // Registering the same userid again keeps its first token.
        String token = SESSIONS.computeIfAbsent(userid, k -> newToken());
        ex.getResponseHeaders().add("Set-Cookie", "session=" + token + "; Path=/");
        send(ex, 200, HTML, page(kind + " " + name + " registered as " + usertype));
    }

    private static synchronized String checkLogin(Map<String, String> p) {
        if (!signOk(p)) {
            return json("retCode", "1", "retMessage", "bad sign");
        }
        // Emails from emailRegister count as well, since they go into USERS too.
        if (!USERS.containsKey(p.getOrDefault("userid", ""))) {
            return json("retCode", "1", "retMessage", "not registered");
        }
        return json("retCode", "0", "retMessage", "OK");
    }

    /**
     * No sign is checked here; the email arrives in the "userid" parameter.
     */
    private static synchronized String emailRegister(Map<String, String> p) {
        String email = p.getOrDefault("userid", "");
        String password = p.getOrDefault("password", "");
        if (email.isEmpty() || password.isEmpty()) {
            return missing(email);
        }
        // A duplicate keeps the stored password unchanged.
        if (PASSWORDS.containsKey(email)) {
            return json("retCode", "1", "retMessage", "email already registered");
        }
        PASSWORDS.put(email, password);
        USERS.put(email, "email");
        return json("retCode", "0", "retMessage", "registered");
    }

    private static synchronized String emailLogin(Map<String, String> p) {
        String email = p.getOrDefault("userid", "");
        String password = p.getOrDefault("password", "");
        if (email.isEmpty() || password.isEmpty()) {
            return missing(email);
        }
        if (!PASSWORDS.containsKey(email)) {
            return json("retCode", "1", "retMessage", "unknown email");
        }
        // Plain string equality, so the app must send the password in the same form at
        // registration and at login.
        if (!PASSWORDS.get(email).equals(password)) {
            return json("retCode", "1", "retMessage", "wrong password");
        }
        return json("retCode", "0", "retMessage", "logged in");
    }

    private static synchronized String resetPassword(Map<String, String> p) {
        String email = p.getOrDefault("userid", "");
        if (email.isEmpty()) {
            return missing(email);
        }
        if (!PASSWORDS.containsKey(email)) {
            return json("retCode", "1", "retMessage", "unknown email");
        }
        // Nothing is sent; the answer only reports.
        return json("retCode", "0", "retMessage", "a reset link was sent to " + email);
    }

    private static String missing(String email) {
        // When both email and password are missing, the message names the email.
        return json("retCode", "1", "retMessage", email.isEmpty() ? "email is missing" : "password is missing");
    }

    private static String checkVersion(Map<String, String> p) throws IOException {
        // appInfo is "x@@versionCode@@y". The -1 keeps trailing empty parts, so "x@@7@@" still has
        // three. At most nine digits keeps parseInt within int range.
        String[] app = p.getOrDefault("appInfo", "").split("@@", -1);
        if (app.length != 3 || !app[1].trim().matches("\\d{1,9}")) {
            return json("retCode", "1", "retMessage", "malformed appInfo");
        }
        int client = Integer.parseInt(app[1].trim());
        // Read on every request, so edits apply without a restart. A missing file or a non-numeric
        // versionCode ends in a 500.
        Properties v = versions();
        // A missing versionCode counts as 0, so no update is offered. With versionCode=5 a client
        // at 4 gets isInstall "1", and a client at 5 gets "0".
        int newest = Integer.parseInt(v.getProperty("versionCode", "0").trim());
        return json("retCode", "0", "retMessage", "OK",
                "versionCode", String.valueOf(newest),
                "versionName", v.getProperty("versionName", ""),
                "apkUrl", v.getProperty("apkUrl", ""),
                "updateContent", v.getProperty("updateContent", ""),
                "isInstall", newest > client ? "1" : "0");
    }

    /** tasks.tsv: a header line, then taskId, package, mode, query separated by tabs. */
    private static String getTask(Map<String, String> p) throws IOException {
        String taskId = p.getOrDefault("taskId", "");
        String pkg = p.getOrDefault("appPackageName", "");
        // Read on every request; the first matching row wins. Math.min skips the header and still
        // copes with an empty file.
        List<String> lines = Files.readAllLines(dir().resolve("tasks.tsv"), StandardCharsets.UTF_8);
        for (String line : lines.subList(Math.min(1, lines.size()), lines.size())) {
            String[] cols = line.split("\t", -1);
            // Rows with fewer than three columns are skipped. Trimming allows spaces around the
            // tabs.
            if (cols.length >= 3 && cols[0].trim().equals(taskId) && cols[1].trim().equals(pkg)) {
                String mode = cols[2].trim();
                // A row "7<TAB>pkg<TAB>1<TAB>shoes" gives retMode "1" and searchQuery "shoes"; any
                // other mode gets an empty query.
                String query = mode.equals("1") && cols.length > 3 ? cols[3].trim() : "";
                return json("retCode", "0", "retMode", mode, "searchQuery", query,
                        "retMessage", "task " + taskId + " started");
            }
        }
        return json("retCode", "1", "retMessage", "no task " + taskId + " for " + pkg);
    }

    private static boolean isApk(String host, String path) {
        // This fixed path is always served; whatever apkUrl names is served as well.
        if (host.equals("updates.example") && path.equals("/app-update.apk")) {
            return true;
        }
        try {
            // With no apkUrl the URI has a null host and nothing matches; a missing versions file
            // also gives false.
            URI url = URI.create(versions().getProperty("apkUrl", ""));
            return host.equalsIgnoreCase(url.getHost()) && path.equals(url.getPath());
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    private static void sendApk(HttpExchange ex) throws IOException {
        Path file = dir().resolve("app-update.apk");
        if (!Files.isRegularFile(file)) {
            send(ex, 404, TEXT, "no update package at " + file);
            return;
        }
        // The whole package is held in memory.
        byte[] bytes = Files.readAllBytes(file);
        send(ex, 200, APK, bytes, file + " (" + bytes.length + " bytes)");
    }

    /** True when the did decodes and the sign is md5(imei + android_id + userid + timestamp). */
    private static boolean signOk(Map<String, String> p) {
        String[] did = decodeDid(p.getOrDefault("did", ""));
        return did != null && md5Hex(did[0] + p.getOrDefault("android_id", "")
                + p.getOrDefault("userid", "") + did[1]).equals(p.get("sign"));
    }

    /**
     * Undoes the app's obfuscation of "imei#timestamp": the last letter is 'a'+range, the first
     * range letters are filler, every char is shifted by 49+range, and a filler letter follows
     * each char whose index is a multiple of range. Returns {imei, timestamp}, or null.
     */
    static String[] decodeDid(String did) {
        if (did.length() < 2) {
            return null;
        }
        // Only a last letter from 'b' to 'z' is accepted.
        int range = did.charAt(did.length() - 1) - 'a';
        if (range < 1 || range > 25 || did.length() < range + 1) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        int i = range;
        for (int j = 0; i < did.length() - 1; j++) {
            out.append((char) (did.charAt(i) - 49 - range));
            // With range 2 reading starts at index 2 and visits 2, 4, 5, 7, 8, 10, and so on.
            i += j % range == 0 ? 2 : 1;
        }
        int hash = out.lastIndexOf("#");
        // Reading must end exactly on the last char, or the length does not fit the pattern. The
        // split is at the last '#', so the timestamp holds none.
        if (i != did.length() - 1 || hash < 0) {
            return null;
        }
        return new String[] {out.substring(0, hash), out.substring(hash + 1)};
    }

    private static String md5Hex(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return HexFormat.of().formatHex(md.digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String newToken() {
        // 16 random bytes give a 32-char hex token.
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static Path dir() {
        // The default is relative to the working directory.
        return Path.of(System.getProperty("stub.dir", "stubs/server"));
    }

    private static Properties versions() throws IOException {
        // stub.versions names a whole path and is not resolved against stub.dir.
        String file = System.getProperty("stub.versions", dir().resolve("versions.properties").toString());
        Properties props = new Properties();
        // Read as UTF-8 so non-ASCII updateContent survives.
        try (Reader r = Files.newBufferedReader(Path.of(file), StandardCharsets.UTF_8)) {
            props.load(r);
        }
        return props;
    }

    /** Splits on & and the first =; values the app did not url-encode are kept as they are. */
    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        // Empty pairs from "&&" are skipped. A key without '=' maps to "". A repeated key keeps
        // its last value.
        for (String pair : s.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // A broken % escape keeps the raw text instead of failing the request.
            return s;
        }
    }

    private static String json(String... kv) {
        StringBuilder b = new StringBuilder("{");
        // Expects key, value pairs; an odd count throws and handle turns it into a 500. Every
        // value is quoted, so retCode goes out as the string "0".
        for (int i = 0; i < kv.length; i += 2) {
            b.append(i == 0 ? "" : ",").append(quote(kv[i])).append(':').append(quote(kv[i + 1]));
        }
        return b.append('}').toString();
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    private static String page(String text) {
        return "<html><body><h1>Offer wall</h1><p>" + escapeHtml(text) + "</p></body></html>";
    }

    private static String escapeHtml(String s) {
        // '&' is replaced first, so the entities added after it are not escaped twice.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static void sendJson(HttpExchange ex, String body) throws IOException {
        send(ex, 200, JSON, body);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8), body);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes, String shown) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // -1 tells HttpServer that no body follows, while 0 would mean chunked encoding.
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        System.out.println("[server]   -> " + status + " " + shown);
    }
}
