// Stand-in for the app's API server (api.php, the more-apps list, song and image files): keeps users, reports and suggestions in memory and serves the seed data in stubs/server/data.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A small HTTP server for tests: every request with a method_name field (from the query string or
 * a multipart/form-data body) is an API call answered with one JSON object; GET /files/NAME
 * serves data/files/NAME and GET /LIST serves the more-apps JSON array in data/more/LIST.json.
 */
public class ApiServer {

    private static final int SONGS_PER_PAGE = 10;
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern SAFE_NAME = Pattern.compile("[A-Za-z0-9_-][A-Za-z0-9._-]*");

    public final JSONObject app;
    public final List<JSONObject> reports = new ArrayList<>();
    public final List<JSONObject> suggestions = new ArrayList<>();

    private final List<JSONObject> users = new ArrayList<>();
    private final File dataDir;
    private final File uploadDir;
    private HttpServer server;

    public ApiServer(File dataDir, File uploadDir) throws IOException, JSONException {
        this.dataDir = dataDir;
        this.uploadDir = uploadDir;
        app = new JSONObject(read("app.json"));
        JSONArray seed = new JSONArray(read("users.json"));
        for (int i = 0; i < seed.length(); i++) {
            users.add(seed.getJSONObject(i));
        }
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort()) + "/";
            Map<String, String> fields = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseQuery(exchange.getRequestURI().getRawQuery(), fields);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                Matcher boundary = BOUNDARY.matcher(contentType);
                if (boundary.find()) {
                    parseMultipart(body, boundary.group(1), fields, files);
                }
            }

            String path = exchange.getRequestURI().getPath();
            if (fields.containsKey("method_name")) {
                String reply = call(fields, files).toString().replace("{base}", base);
                send(exchange, 200, "application/json; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/") && isSafe(path.substring(7))) {
                File file = new File(new File(dataDir, "files"), path.substring(7));
                if (file.isFile()) {
                    send(exchange, 200, fileType(file.getName()), Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                }
            } else if (isSafe(path.substring(1)) && new File(dataDir, "more/" + path.substring(1) + ".json").isFile()) {
                String list = read("more/" + path.substring(1) + ".json").replace("{base}", base);
                send(exchange, 200, "application/json; charset=UTF-8", list.getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", "Server error".getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject call(Map<String, String> f, Map<String, byte[]> files) throws IOException, JSONException {
        switch (f.get("method_name")) {
            case "user_login": return userLogin(f);
            case "user_register": return userRegister(f);
            case "forgot_pass": return forgotPass(f);
            case "user_profile": return userProfile(f);
            case "user_profile_update": return userProfileUpdate(f);
            case "song_report": return songReport(f);
            case "song_suggest": return songSuggest(f, files);
            case "get_favourite_post": return getFavouritePost(f);
            case "app_details": return appDetails();
            case "home_banners": return reply("1", "").put("banners", new JSONArray(read("banners.json")));
            default: return new JSONObject().put("status", "0").put("success", "0").put("message", "Unknown method");
        }
    }

    private JSONObject userLogin(Map<String, String> f) throws JSONException {
        JSONObject user = findUser("email", field(f, "email"));
        if (user == null || !user.optString("password").equals(field(f, "password"))) {
            return reply("0", "Invalid email or password");
        }
        return reply("1", "Login successful").put("user", userInfo(user));
    }

    private JSONObject userRegister(Map<String, String> f) throws JSONException {
        if ("google".equals(field(f, "type"))) {
            String authId = field(f, "auth_id");
            JSONObject user = authId.isEmpty() ? null : findUser("auth_id", authId);
            if (user != null) {
                return reply("1", "Login successful").put("user", userInfo(user));
            }
            if (findUser("email", field(f, "email")) != null) {
                return reply("0", "Email address already used");
            }
            user = addUser(field(f, "name"), field(f, "email"), "", "", authId);
            return reply("1", "Registration successful").put("user", userInfo(user));
        }
        if (findUser("email", field(f, "email")) != null) {
            return reply("0", "Email address already used");
        }
        JSONObject user = addUser(field(f, "name"), field(f, "email"), field(f, "password"), field(f, "phone"), "");
        return reply("1", "Registration successful").put("user", userInfo(user));
    }

    private JSONObject forgotPass(Map<String, String> f) throws JSONException {
        JSONObject user = findUser("email", field(f, "email"));
        if (user == null) {
            return reply("0", "Email address not found");
        }
        return reply("1", "A new password has been sent to " + user.optString("email"));
    }

    private JSONObject userProfile(Map<String, String> f) throws JSONException {
        JSONObject user = findUser("user_id", field(f, "user_id"));
        if (user == null) {
            return reply("0", "User not found");
        }
        return reply("1", "").put("user", userInfo(user));
    }

    private JSONObject userProfileUpdate(Map<String, String> f) throws JSONException {
        JSONObject user = findUser("user_id", field(f, "user_id"));
        if (user == null) {
            return reply("0", "User not found");
        }
        JSONObject owner = findUser("email", field(f, "email"));
        if (owner != null && owner != user) {
            return reply("0", "Email address already used");
        }
        user.put("name", field(f, "name")).put("email", field(f, "email")).put("phone", field(f, "phone"));
        if (!field(f, "password").isEmpty()) {
            user.put("password", field(f, "password"));
        }
        return reply("1", "Profile updated").put("user", userInfo(user));
    }

    private JSONObject songReport(Map<String, String> f) throws JSONException {
        if (findUser("user_id", field(f, "user_id")) == null) {
            return reply("0", "User not found");
        }
        reports.add(new JSONObject().put("post_id", field(f, "post_id"))
                .put("user_id", field(f, "user_id")).put("description", field(f, "description")));
        return reply("1", "Thank you, your report has been sent");
    }

    private JSONObject songSuggest(Map<String, String> f, Map<String, byte[]> files) throws IOException, JSONException {
        if (findUser("user_id", field(f, "user_id")) == null) {
            return reply("-1", "Please log in again");
        }
        byte[] image = files.get("image");
        if (image == null) {
            return reply("0", "Image is required");
        }
        String original = new File(field(f, "image")).getName().replaceAll("[^A-Za-z0-9._-]", "_");
        String saved = (suggestions.size() + 1) + "_" + original;
        uploadDir.mkdirs();
        Files.write(new File(uploadDir, saved).toPath(), image);
        suggestions.add(new JSONObject().put("name", field(f, "name")).put("description", field(f, "description"))
                .put("user_id", field(f, "user_id")).put("image", saved));
        return reply("1", "Thank you, your suggestion has been uploaded");
    }

    private JSONObject getFavouritePost(Map<String, String> f) throws IOException, JSONException {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(field(f, "page")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        JSONArray all = new JSONArray(read("songs.json"));
        JSONArray songs = new JSONArray();
        for (int i = (page - 1) * SONGS_PER_PAGE; i < Math.min(all.length(), page * SONGS_PER_PAGE); i++) {
            songs.put(all.getJSONObject(i));
        }
        return reply("1", "").put("songs", songs);
    }

    private JSONObject appDetails() throws JSONException {
        String active = app.optString("active");
        if (active.equals("false") || active.equals("0")) {
            return reply("-1", app.optString("inactive_message"));
        }
        if (!app.optString("maintenance").isEmpty()) {
            return reply("-2", app.optString("maintenance"));
        }
        return reply("1", "").put("app_version", app.optString("app_version"))
                .put("app_update_desc", app.optString("app_update_desc"))
                .put("ads_enabled", app.optString("ads_enabled"))
                .put("privacy_policy", app.optString("privacy_policy"));
    }

    private JSONObject addUser(String name, String email, String password, String phone, String authId) throws JSONException {
        int maxId = 0;
        for (JSONObject user : users) {
            maxId = Math.max(maxId, Integer.parseInt(user.optString("user_id")));
        }
        JSONObject user = new JSONObject().put("user_id", String.valueOf(maxId + 1)).put("name", name)
                .put("email", email).put("password", password).put("phone", phone).put("auth_id", authId);
        users.add(user);
        return user;
    }

    /** The user whose key equals value (emails compare case-insensitively), or null. */
    private JSONObject findUser(String key, String value) {
        for (JSONObject user : users) {
            String stored = user.optString(key);
            if (key.equals("email") ? stored.equalsIgnoreCase(value) : stored.equals(value)) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject userInfo(JSONObject user) throws JSONException {
        return new JSONObject().put("user_id", user.optString("user_id")).put("name", user.optString("name"))
                .put("email", user.optString("email")).put("phone", user.optString("phone"));
    }

    private static JSONObject reply(String success, String message) throws JSONException {
        return new JSONObject().put("status", "1").put("success", success).put("message", message);
    }

    private static String field(Map<String, String> f, String name) {
        String value = f.get(name);
        return value != null ? value : "";
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static boolean isSafe(String name) {
        return SAFE_NAME.matcher(name).matches();
    }

    private static String fileType(String name) {
        if (name.endsWith(".mp3")) return "audio/mpeg";
        if (name.endsWith(".png")) return "image/png";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseQuery(String query, Map<String, String> fields) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!name.isEmpty()) {
                fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
    }

    /** Text parts go to fields; a part with a filename puts its bytes in files and its filename in fields. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = text.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            int headEnd = text.indexOf("\r\n\r\n", start);
            if (text.startsWith("--", start) || headEnd < 0) {
                break;
            }
            int end = text.indexOf("\r\n" + delimiter, headEnd);
            if (end < 0) {
                break;
            }
            String head = text.substring(start, headEnd);
            String name = headerParam(head, "name");
            String filename = headerParam(head, "filename");
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
            if (name != null && filename != null) {
                files.put(name, content);
                fields.put(name, filename);
            } else if (name != null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = end + 2;
        }
    }

    private static String headerParam(String head, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }
}
