/*
 * Stand-in for the app's backend server, which can't be had here. Plain Java on the JDK's
 * HttpsServer (127.0.0.1:443, keystore stubs/stub.p12) with Gson: the member lists, row actions,
 * uploads and tokens the app calls, computed from members.json beside this file and from state
 * kept in memory. Tests start it in-process with start(); the README's command runs main().
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubBackend {
    static final String DIR = "stubs/server/backend/";
    static final int PAGE_SIZE = 5;
    private static StubBackend running;

    public final List<JsonObject> members = new ArrayList<>();
    public final List<String[]> views = new ArrayList<>();
    // "viewer>member" keys of the signed-in member's likes, blocks and shortlists.
    public final Set<String> likes = new HashSet<>(), blocks = new HashSet<>(), shortlists = new HashSet<>();
    // "sender>receiver" keys to the message sent.
    public final Map<String, String> interests = new HashMap<>(), photoRequests = new HashMap<>();
    public final Map<String, byte[]> uploads = new HashMap<>();
    public final Map<String, String> tokens = new HashMap<>();

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stub backend listening on https://127.0.0.1:443");
    }

    public static synchronized StubBackend start() throws Exception {
        if (running == null) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(new FileInputStream("stubs/stub.p12"), "stubpass".toCharArray());
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, "stubpass".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(factory.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            StubBackend backend = new StubBackend();
            backend.reset();
            server.createContext("/", backend::handle);
            server.start();
            running = backend;
        }
        return running;
    }

    // Back to the data file, with no likes, blocks, shortlists, interests, requests, uploads or tokens.
    public synchronized void reset() throws IOException {
        Gson gson = new Gson();
        JsonObject data = gson.fromJson(new FileReader(DIR + "members.json"), JsonObject.class);
        members.clear();
        data.getAsJsonArray("members").forEach(member -> members.add(member.getAsJsonObject()));
        views.clear();
        data.getAsJsonArray("views").forEach(view -> views.add(gson.fromJson(view, String[].class)));
        likes.clear();
        blocks.clear();
        shortlists.clear();
        interests.clear();
        photoRequests.clear();
        uploads.clear();
        tokens.clear();
    }

    // A member named by matri_id, id or user_id.
    public JsonObject member(String name) {
        for (JsonObject member : members)
            for (String key : new String[]{"matri_id", "id", "user_id"})
                if (member.get(key).getAsString().equals(name))
                    return member;
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> params = new HashMap<>();
        List<Map.Entry<String, byte[]>> files = new ArrayList<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/"))
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
        else
            parseForm(new String(body, StandardCharsets.UTF_8), params);

        int status = 200;
        byte[] answer;
        synchronized (this) {
            if (path.startsWith("/photos/") || path.startsWith("/uploads/")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                Path photo = Paths.get(DIR, "photos", name);
                answer = path.startsWith("/uploads/") ? uploads.get(name) : Files.exists(photo) ? Files.readAllBytes(photo) : null;
                if (answer == null) {
                    status = 404;
                    answer = new byte[0];
                }
            } else {
                // The signed-in member, where the request names one; each name given must be known.
                JsonObject me = null;
                boolean unknown = false;
                for (String key : new String[]{"matri_id", "member_id", "requester_id"}) {
                    if (!params.containsKey(key))
                        continue;
                    JsonObject named = member(params.get(key));
                    unknown |= named == null;
                    if (me == null)
                        me = named;
                }
                JsonObject json = unknown ? null : answer(path, params, files, me);
                if (json == null) {
                    status = 401;
                    json = status("error", "The signed-in member is not known.");
                }
                answer = json.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
            }
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    // The answer to one request, or null when the request needs a signed-in member it doesn't name.
    JsonObject answer(String path, Map<String, String> params, List<Map.Entry<String, byte[]>> files, JsonObject me) {
        String route = path.replaceAll("/[0-9]+$", "");
        switch (route) {
            case "/matches/search_now":
            case "/my-profile/who_viewed_profile_app":
            case "/my-profile/i_viewed_profile_app":
                if (me == null)
                    return null;
                // falls through: the lists page alike
            case "/search/result":
                return page(rows(route, params, me), Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)), me);
            case "/search/member-like":
                return change(likes, me, params.get("other_id"), "Yes".equals(params.get("like_status")),
                        "You liked this profile.", "You no longer like this profile.");
            case "/search/blocklist":
                boolean block = "add".equals(params.get("blacklist_action"));
                return change(blocks, me, params.get(block ? "blockuserid" : "unblockuserid"), block,
                        "The member is blocked.", "The member is unblocked.");
            case "/search/add_remove_shortlist_app":
                boolean shortlist = "add".equals(params.get("shortlist_action"));
                return change(shortlists, me, params.get(shortlist ? "shortlistuserid" : "shortlisteduserid"), shortlist,
                        "The member is shortlisted.", "The member is removed from your shortlist.");
            case "/search/express-interest-sent":
                return send(interests, me, params.get("receiver"), params.get("message"),
                        "Your interest has been sent.", "You already sent interest to this member.");
            case "/search/send_photo_password_request":
                return send(photoRequests, me, params.get("receiver_id"), params.get("interest_message"),
                        "Your photo password request has been sent.", "You already asked this member for the photo password.");
            case "/register/save_register_step":
            case "/modify_photo/upload_photo_new":
            case "/upload/upload_horoscope_photo":
            case "/upload/upload_id_proof_photo":
                if (files.isEmpty())
                    return status("error", "No file was sent.");
                JsonArray saved = new JsonArray();
                for (Map.Entry<String, byte[]> file : files) {
                    String name = (uploads.size() + 1) + "_" + file.getKey();
                    uploads.put(name, file.getValue());
                    saved.add(name);
                }
                JsonObject uploaded = status("success", files.size() + " file(s) uploaded.");
                uploaded.add("files", saved);
                return uploaded;
            case "/common_request/get_tocken":
                if (me == null)
                    return null;
                String token = UUID.randomUUID().toString();
                tokens.put(me.get("matri_id").getAsString(), token);
                JsonObject answer = status("success", "Token created.");
                answer.addProperty("token", token);
                return answer;
            default:
                return status("error", "Unknown request " + path + ".");
        }
    }

    private List<JsonObject> rows(String route, Map<String, String> params, JsonObject me) {
        List<JsonObject> rows = new ArrayList<>();
        String myId = me == null ? "" : me.get("matri_id").getAsString();
        if (route.equals("/my-profile/who_viewed_profile_app") || route.equals("/my-profile/i_viewed_profile_app")) {
            boolean mine = route.equals("/my-profile/i_viewed_profile_app");
            for (String[] view : views)
                if (view[mine ? 0 : 1].equals(myId))
                    rows.add(member(view[mine ? 1 : 0]));
            return rows;
        }
        for (JsonObject member : members) {
            boolean match = true;
            if (route.equals("/matches/search_now"))
                match = !member.get("gender").equals(me.get("gender")) && !blocks.contains(key(me, member));
            else
                for (Map.Entry<String, String> criterion : params.entrySet())
                    if (member.has(criterion.getKey()) && !member.get(criterion.getKey()).getAsString().equalsIgnoreCase(criterion.getValue()))
                        match = false;
            if (match)
                rows.add(member);
        }
        return rows;
    }

    // Page N (from 1) of the rows, each with the signed-in member's actions on it.
    private JsonObject page(List<JsonObject> rows, int page, JsonObject me) {
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
            JsonObject row = rows.get(i).deepCopy(), action = new JsonObject();
            String key = key(me, row);
            action.addProperty("is_like", likes.contains(key) ? "Yes" : "No");
            action.addProperty("is_block", blocks.contains(key) ? 1 : 0);
            action.addProperty("is_interest", interests.containsKey(key) ? "1" : "0");
            action.addProperty("is_shortlist", shortlists.contains(key) ? "1" : "0");
            action.addProperty("is_login", row.get("online").getAsInt());
            action.addProperty("is_view", views.stream().filter(view -> view[1].equals(row.get("matri_id").getAsString())).count());
            JsonArray actions = new JsonArray();
            actions.add(action);
            row.add("action", actions);
            data.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total_count", rows.size());
        answer.addProperty("continue_request", page * PAGE_SIZE < rows.size());
        answer.add("data", data);
        return answer;
    }

    private JsonObject change(Set<String> state, JsonObject me, String other, boolean add, String added, String removed) {
        JsonObject member = other == null ? null : member(other);
        if (me == null || member == null)
            return status("error", "The member was not found.");
        if (add)
            state.add(key(me, member));
        else
            state.remove(key(me, member));
        return status("success", add ? added : removed);
    }

    private JsonObject send(Map<String, String> sent, JsonObject me, String receiver, String message, String done, String again) {
        JsonObject member = receiver == null ? null : member(receiver);
        if (me == null || member == null)
            return status("error", "The member was not found.");
        if (sent.containsKey(key(me, member)))
            return status("error", again);
        sent.put(key(me, member), message);
        return status("success", done);
    }

    static String key(JsonObject me, JsonObject member) {
        return (me == null ? "" : me.get("matri_id").getAsString()) + ">" + member.get("matri_id").getAsString();
    }

    static JsonObject status(String status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("errmessage", message);
        return answer;
    }

    static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty())
            return;
        for (String pair : form.split("&")) {
            String[] parts = pair.split("=", 2);
            params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
    }

    // Text parts become params; file parts are kept by their file name, byte for byte.
    static void parseMultipart(byte[] body, String boundary, Map<String, String> params, List<Map.Entry<String, byte[]>> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find() || name.start() > split)
                continue;
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, split));
            if (file.find())
                files.add(new AbstractMap.SimpleEntry<>(file.group(1), content));
            else
                params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
        }
    }
}
