// Stand-in for the SDK's QA server (identify, login, messages, file upload, feedback, passcode reset, avatars) on 127.0.0.1.
package com.quatadex.standin;

import com.quatadex.android.config.QuataDexConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the calls the SDK makes, from what it receives and what it was started with, and keeps
 * what it was sent for a test to read back. Run alone: {@code QaServer [port] [email:password ...]}.
 */
public class QaServer {

    public static final String ANONYMOUS = QuataDexConfig.ANONYMOUS_EMAIL;
    /** Path the identify response names as its regenerate-passcode endpoint. */
    public static final String REGENERATE_PASSCODE = "/bug.php?ac=regenerate_passcode";

    // What it is started with; change before start() or while stopped.
    public final Set<String> applicationKeys = new LinkedHashSet<String>();
    /** E-mail to password; the anonymous account with an empty password is always known. */
    public final Map<String, String> accounts = new LinkedHashMap<String, String>();
    /** E-mail to display name; identify answers as its users those whose password is empty. */
    public final Map<String, String> users = new LinkedHashMap<String, String>();
    /** E-mail to avatar image, served at /avatars/{e-mail} and named by identify for that user. */
    public final Map<String, byte[]> avatars = new LinkedHashMap<String, byte[]>();
    /** Welcome text answered by identify, with its md5 as hash; none when empty. */
    public String welcome = "";
    /** Permissions put in the bootstrap: FULL, DONT_LOG or NONE. */
    public String permissions = "FULL";
    /** Newest build ({"number","name"}) and its link, put in the bootstrap for an older caller. */
    public JSONObject latestVersion;
    public String updateLink = "";
    /** Test cycles ({"id","name"}) answered by login as ut_test_cycles. */
    public final JSONArray testCycles = new JSONArray();
    /** Condition filter keys (e.g. "screen", "networking") and log level put in the bootstrap. */
    public final Set<String> conditionFilter = new LinkedHashSet<String>();
    public String logLevel = "VERBOSE";
    /** File upload apikey to secret, used to check the md5 signature. */
    public final Map<String, String> uploadKeys = new LinkedHashMap<String, String>();

    // What it received.
    private final List<JSONObject> identifies = new ArrayList<JSONObject>();
    private final List<JSONObject> logins = new ArrayList<JSONObject>();
    private final Map<String, String> sessions = new LinkedHashMap<String, String>();
    private final Map<String, List<JSONObject>> messages = new LinkedHashMap<String, List<JSONObject>>();
    private final List<byte[]> files = new ArrayList<byte[]>();
    private final List<JSONObject> feedbacks = new ArrayList<JSONObject>();

    private HttpServer server;
    boolean echo;

    public QaServer(String applicationKey) {
        applicationKeys.add(applicationKey);
        uploadKeys.put(QuataDexConfig.FILE_UPLOAD_APIKEY, QuataDexConfig.FILE_UPLOAD_SECKEY);
    }

    public QaServer account(String email, String password, String name) {
        accounts.put(email, password);
        users.put(email, name);
        return this;
    }

    public QaServer testCycle(int id, String name) {
        try {
            testCycles.put(new JSONObject().put("id", id).put("name", name));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public QaServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<JSONObject> identifies() {
        return new ArrayList<JSONObject>(identifies);
    }

    /** Each login it answered: {"email","status"}. */
    public synchronized List<JSONObject> logins() {
        return new ArrayList<JSONObject>(logins);
    }

    /** Session keys it gave out, each with the e-mail that logged in. */
    public synchronized Map<String, String> sessions() {
        return new LinkedHashMap<String, String>(sessions);
    }

    /** Messages stored under a session key, in the order received. */
    public synchronized List<JSONObject> messages(String sessionKey) {
        List<JSONObject> list = messages.get(sessionKey);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
    }

    public synchronized List<byte[]> files() {
        return new ArrayList<byte[]>(files);
    }

    public synchronized List<JSONObject> feedbacks() {
        return new ArrayList<JSONObject>(feedbacks);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String target = exchange.getRequestURI().toString();
        int code = HttpURLConnection.HTTP_OK;
        byte[] answer;
        try {
            synchronized (this) {
                Object result = route(exchange, target, body);
                if (result == null) {
                    code = HttpURLConnection.HTTP_NOT_FOUND;
                    result = new JSONObject();
                }
                answer = result instanceof byte[] ? (byte[]) result
                        : result.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException | RuntimeException e) {
            code = HttpURLConnection.HTTP_BAD_REQUEST;
            answer = "{\"status\":\"BAD_REQUEST\"}".getBytes(StandardCharsets.UTF_8);
        }
        if (echo) {
            System.out.println(exchange.getRequestMethod() + " " + target + " -> " + code + " "
                    + (answer.length > 300 ? answer.length + " bytes" : new String(answer, StandardCharsets.UTF_8)));
        }
        exchange.sendResponseHeaders(code, answer.length);
        OutputStream os = exchange.getResponseBody();
        os.write(answer);
        os.close();
    }

    private Object route(HttpExchange exchange, String target, byte[] body) throws JSONException {
        if (exchange.getRequestMethod().equals("GET") && target.startsWith("/files/")) {
            int index = Integer.parseInt(target.substring("/files/".length()));
            return index < files.size() ? files.get(index) : null;
        }
        if (exchange.getRequestMethod().equals("GET") && target.startsWith("/avatars/")) {
            // Not typed as an image: a JVM's URLConnection.getContent() would hand an AWT image
            // producer for one, where Android's hands the stream.
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            return avatars.get(target.substring("/avatars/".length()));
        }
        String text = new String(body, StandardCharsets.UTF_8);
        if (target.equals(QuataDexConfig.IDENTIFY_TARGET)) {
            return identify(new JSONObject(text));
        } else if (target.equals(QuataDexConfig.LOGIN_TARGET)) {
            return login(new JSONObject(text), basicAuth(exchange));
        } else if (target.equals(QuataDexConfig.MESSAGES_TARGET)) {
            return messages(new JSONObject(text));
        } else if (target.equals(QuataDexConfig.FILE_UPLOAD_TARGET)) {
            return upload(new JSONObject(exchange.getRequestHeaders().getFirst("UPLOAD-JSON")), body);
        } else if (target.equals(QuataDexConfig.FEEDBACK_TARGET)) {
            return feedback(new JSONObject(text));
        } else if (target.equals(REGENERATE_PASSCODE)) {
            return regeneratePasscode(new JSONObject(text));
        }
        return null;
    }

    private JSONObject identify(JSONObject request) throws JSONException {
        identifies.add(request);
        if (!applicationKeys.contains(request.optString("application_key"))) {
            return status("BAD_APPLICATION");
        }
        JSONArray userList = new JSONArray();
        for (Map.Entry<String, String> user : users.entrySet()) {
            // Only an account that logs in with an empty password can be picked for quick login.
            if (!"".equals(accounts.get(user.getKey()))) {
                continue;
            }
            String avatar = avatars.containsKey(user.getKey()) ? url() + "/avatars/" + user.getKey() : "";
            userList.put(new JSONObject().put("email", user.getKey()).put("name", user.getValue()).put("avatar", avatar));
        }
        JSONObject answer = status("OK").put("bootstrap", bootstrap(request)).put("users", userList)
                .put("endpoints", new JSONObject().put("regenerate-passcode-url", REGENERATE_PASSCODE));
        return welcome.isEmpty() ? answer
                : answer.put("message", new JSONObject().put("content", welcome).put("hash", md5(welcome)));
    }

    private JSONObject login(JSONObject request, String[] credentials) throws JSONException {
        JSONObject answer;
        String password = credentials == null ? null
                : ANONYMOUS.equals(credentials[0]) ? "" : accounts.get(credentials[0]);
        if (!applicationKeys.contains(request.optString("application_key"))) {
            answer = status("BAD_APPLICATION");
        } else if (password == null || !password.equals(credentials[1])) {
            answer = status("BAD_CREDENTIALS");
        } else {
            String sessionKey = "s" + UUID.randomUUID().toString().replace("-", "");
            sessions.put(sessionKey, credentials[0]);
            answer = status("OK").put("session_key", sessionKey).put("bootstrap", bootstrap(request))
                    .put("ut_test_cycles", testCycles);
        }
        logins.add(new JSONObject().put("email", credentials == null ? "" : credentials[0])
                .put("status", answer.getString("status")));
        return answer;
    }

    private JSONObject messages(JSONObject request) throws JSONException {
        String sessionKey = request.optString("session_key");
        if (!sessions.containsKey(sessionKey)) {
            return status("BAD_REQUEST");
        }
        if (!messages.containsKey(sessionKey)) {
            messages.put(sessionKey, new ArrayList<JSONObject>());
        }
        JSONObject uploadUrls = new JSONObject();
        JSONArray list = request.getJSONArray("messages");
        for (int i = 0; i < list.length(); i++) {
            JSONObject message = list.getJSONObject(i);
            messages.get(sessionKey).add(message);
            JSONObject data = message.optJSONObject("data");
            // Only an issue with attachments carries an issueid; its files are wanted.
            if ("ISSUE".equals(message.optString("group")) && data != null && data.has("issueid")) {
                uploadUrls.put(data.getString("issueid"), "/" + data.getString("issueid"));
            }
        }
        JSONObject answer = status("OK");
        return uploadUrls.length() > 0 ? answer.put("upload_urls", uploadUrls) : answer;
    }

    private JSONObject upload(JSONObject meta, byte[] png) throws JSONException {
        String secret = uploadKeys.get(meta.optString("apikey"));
        if (secret == null || !signature(meta, secret).equals(meta.optString("sig"))) {
            return new JSONObject().put("code", 1).put("msg", "bad signature");
        }
        byte[] pngMagic = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
        if (png.length < 8 || !Arrays.equals(Arrays.copyOf(png, 8), pngMagic)) {
            return new JSONObject().put("code", 2).put("msg", "not a PNG");
        }
        files.add(png);
        return new JSONObject().put("code", 0).put("data", new JSONObject().put("fileinfo",
                new JSONObject().put("shortUrl", url() + "/files/" + (files.size() - 1))));
    }

    /** md5 hex of the sorted key=value pairs other than "sig", followed by the secret. */
    static String signature(JSONObject meta, String secret) throws JSONException {
        List<String> keys = new ArrayList<String>();
        for (Iterator<String> it = meta.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        Collections.sort(keys);
        StringBuilder joined = new StringBuilder();
        for (String key : keys) {
            if (!key.equals("sig")) {
                joined.append(key).append('=').append(meta.get(key));
            }
        }
        joined.append(secret);
        return md5(joined.toString());
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject feedback(JSONObject feedback) throws JSONException {
        if (!applicationKeys.contains(feedback.optString("appkey"))) {
            return new JSONObject().put("code", 1).put("msg", "unknown appkey");
        }
        feedbacks.add(feedback);
        return new JSONObject().put("code", 0);
    }

    private JSONObject regeneratePasscode(JSONObject request) throws JSONException {
        String email = request.optString("email");
        if (!accounts.containsKey(email)) {
            return new JSONObject().put("email", new JSONArray().put("No account has the e-mail " + email + "."));
        }
        // The account's passcode is replaced by a new one.
        accounts.put(email, String.format("%06d", (int) (Math.random() * 1000000)));
        return new JSONObject().put("detail", "A new passcode was sent to " + email + ".");
    }

    private JSONObject bootstrap(JSONObject request) throws JSONException {
        JSONObject filters = new JSONObject();
        for (String filter : conditionFilter) {
            filters.put(filter, true);
        }
        JSONObject configuration = new JSONObject().put("log_emulator", true)
                .put("logging_level", logLevel).put("condition_filter", filters);
        JSONObject bootstrap = new JSONObject().put("permissions", permissions).put("configuration", configuration);
        JSONObject version = request.optJSONObject("application_version");
        if (latestVersion != null && version != null && latestVersion.getInt("number") > version.optInt("number")) {
            bootstrap.put("update", new JSONObject().put("current_version", latestVersion).put("link", updateLink));
        }
        return bootstrap;
    }

    /** {user, password} from a Basic Authorization header (standard or URL-safe Base64), or null. */
    private static String[] basicAuth(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String encoded = header.substring("Basic ".length()).replace('+', '-').replace('/', '_');
        String decoded;
        try {
            decoded = new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = decoded.indexOf(':');
        return colon < 0 ? null : new String[] {decoded.substring(0, colon), decoded.substring(colon + 1)};
    }

    private static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    public static void main(String[] args) throws IOException {
        QaServer server = new QaServer("quatadex-demo-app");
        for (int i = 1; i < args.length; i++) {
            int colon = args[i].indexOf(':');
            server.account(args[i].substring(0, colon), args[i].substring(colon + 1), args[i].substring(0, colon));
        }
        server.conditionFilter.addAll(Arrays.asList("screen", "power", "networking", "system"));
        server.echo = true;
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("QA server stand-in on " + server.url());
    }
}
