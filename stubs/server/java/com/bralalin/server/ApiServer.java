/*
 * Stand-in for the app's API server (UserAccount.MAIN_HOST), for tests and the start command.
 * It serves the endpoints the app calls, on 127.0.0.1 and an ephemeral port, from the data in
 * api-server-data.json on the class path; logins, follows and uploads live in memory (uploaded
 * videos in a temp folder) until stop(). Requests are handled one at a time on the server's
 * own thread, so the state needs no locking.
 */
package com.bralalin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class ApiServer {
    private static final String DATA_FILE = "/api-server-data.json";
    private static final int PAGE_SIZE = 20; // RemoteListDataModel.PAGE_SIZE, used when count is absent
    private static final Pattern MEDIA = Pattern.compile(
            "/(?:image/(user|song)-([\\w-]+)\\.png|sound/([\\w-]+)\\.wav|video/(\\d+)\\.mp4)");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    private record Reply(int status, String type, byte[] body) {}

    private final JSONObject data;
    private final Map<String, JSONObject> users = new HashMap<>();        // id -> user record
    private final Map<String, JSONObject> songs = new LinkedHashMap<>();  // id -> song, in file order
    private final Map<String, String> accounts = new HashMap<>();         // from + "\n" + token -> user id
    private final Map<String, String> sessions = new HashMap<>();         // issued session token -> user id
    private final Set<String> follows = new HashSet<>();                  // follower id + ">" + user id
    private int nextUserId = 1000;
    private int nextVideoId = 1;
    private final Path videoDir;
    private final HttpServer server;
    private final String baseUrl;

    /** Starts a fresh server with the data file's contents; each call gives an independent one. */
    public static ApiServer start() {
        try {
            return new ApiServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private ApiServer() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream(DATA_FILE)) {
            if (in == null) {
                throw new IllegalStateException(DATA_FILE + " is not on the class path");
            }
            data = JSON.parseObject(new String(in.readAllBytes(), UTF_8), Feature.OrderedField);
        }
        for (JSONObject user : data.getJSONArray("users").toJavaList(JSONObject.class)) {
            users.put(user.getString("id"), user);
        }
        JSONObject songData = data.getJSONObject("songs");
        for (String category : songData.keySet()) {
            int number = 1;
            for (JSONObject song : songData.getJSONArray(category).toJavaList(JSONObject.class)) {
                song.put("id", category + "-" + number++);
                songs.put(song.getString("id"), song.fluentPut("category", category));
            }
        }
        videoDir = Files.createTempDirectory("api-server-videos");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    /** e.g. "http://127.0.0.1:41234", with no trailing slash: the value for UserAccount.MAIN_HOST. */
    public String getBaseUrl() {
        return baseUrl;
    }

    /** Stops serving at once and deletes the uploaded videos. */
    public void stop() {
        server.stop(0);
        File[] videos = videoDir.toFile().listFiles();
        for (File video : videos == null ? new File[0] : videos) {
            video.delete();
        }
        videoDir.toFile().delete();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            reply = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), query,
                    exchange.getRequestHeaders(), body);
        } catch (IllegalArgumentException e) {
            reply = error(400, String.valueOf(e.getMessage()));
        } catch (RuntimeException | IOException e) {
            reply = error(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type());
        exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        if (reply.body().length > 0) {
            exchange.getResponseBody().write(reply.body());
        }
        exchange.close();
    }

    private Reply route(String method, String path, Map<String, String> query, Headers headers, byte[] body)
            throws IOException {
        switch (method + " " + path) {
            case "GET /meta":
                return meta("cn".equals(query.get("language")));
            case "GET /login":
                String token = query.get("token");
                if (token == null || token.isEmpty()) {
                    return error(401, "token is empty");
                }
                if (query.get("from") == null || query.get("from").isEmpty()) {
                    return error(400, "from is empty");
                }
                return ok(login(query.get("from"), token));
            case "GET /user":
                return users(query.getOrDefault("userIds", ""), headers.getFirst("p"));
            case "GET /follow":
            case "DELETE /follow":
                return follow(query.get("userId"), headers.getFirst("p"), method.equals("GET"));
            case "GET /song":
                return songs(query);
            case "GET /song/category":
                return ok(obj("category", data.getJSONArray("category")));
            case "POST /upload":
                return upload(headers.getFirst("Content-Type"), body);
            case "GET /oauth/instagram":
            case "GET /oauth/twitter":
                return oauthPage(path.substring("/oauth/".length()));
            default:
                Matcher media = MEDIA.matcher(path);
                return method.equals("GET") && media.matches() ? media(media) : error(404, "not found");
        }
    }

    private Reply meta(boolean cn) {
        String share = data.getJSONObject("share").getString(cn ? "cn" : "en");
        return ok(obj("baseUrl", baseUrl, "local", cn ? 1 : 0, "share", share));
    }

    /** The login answer's data: the (from, token) pair keeps its user, each login a new session. */
    private JSONObject login(String from, String token) {
        String id = accounts.computeIfAbsent(from + "\n" + token, key -> {
            String newId = String.valueOf(nextUserId++);
            users.put(newId, obj("id", newId, "name", from + " user " + newId, "followingCount", 0,
                    "followerCount", 0));
            return newId;
        });
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, id);
        return obj("p", session, "user", userJson(users.get(id)));
    }

    /** Each user found, with "followed" 1 when the session's user (or the guest) follows it. */
    private Reply users(String userIds, String session) {
        String follower = session == null ? "guest" : sessions.getOrDefault(session, "guest");
        JSONArray found = new JSONArray();
        for (String id : userIds.split(",")) {
            if (users.containsKey(id)) {
                JSONObject user = userJson(users.get(id));
                user.put("followed", follows.contains(follower + ">" + id) ? 1 : 0);
                found.add(user);
            }
        }
        return ok(obj("users", found));
    }

    /** The follower is the user of the session in header "p"; without one, a shared guest. */
    private Reply follow(String userId, String session, boolean add) {
        JSONObject user = users.get(userId);
        if (user == null) {
            return error(404, "no user " + userId);
        }
        String follower = session == null ? "guest" : sessions.getOrDefault(session, "guest");
        String key = follower + ">" + userId;
        if (add ? follows.add(key) : follows.remove(key)) {
            int change = add ? 1 : -1;
            user.put("followerCount", user.getIntValue("followerCount") + change);
            if (users.containsKey(follower)) {
                JSONObject me = users.get(follower);
                me.put("followingCount", me.getIntValue("followingCount") + change);
            }
        }
        return ok(new JSONObject());
    }

    /** One page of a category: count songs from the cursor (an offset; "" is the start). */
    private Reply songs(Map<String, String> query) {
        String category = query.getOrDefault("category", "");
        List<JSONObject> list = songs.values().stream().filter(song -> song.get("category").equals(category)).toList();
        String cursor = query.getOrDefault("cursor", "");
        int start = cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
        int count = Integer.parseInt(query.getOrDefault("count", String.valueOf(PAGE_SIZE)));
        if (start < 0 || count < 1) {
            return error(400, "bad cursor or count");
        }
        int end = (int) Math.min(list.size(), (long) start + count);
        JSONArray page = new JSONArray();
        for (int i = start; i < end; i++) {
            page.add(songJson(list.get(i)));
        }
        boolean more = end < list.size();
        return ok(obj("list", page, "hasNext", more ? 1 : 0, "nextCursor", more ? String.valueOf(end) : ""));
    }

    private Reply upload(String contentType, byte[] body) throws IOException {
        byte[] video = contentType == null ? null : multipart(contentType, body).get("video");
        if (video == null) {
            return error(400, "no video part");
        }
        String id = String.valueOf(nextVideoId++);
        Files.write(videoDir.resolve(id + ".mp4"), video);
        return ok(obj("webUrl", baseUrl + "/video/" + id + ".mp4"));
    }

    /** The provider's sign-in page: its body text is the login answer for that provider's user. */
    private Reply oauthPage(String provider) {
        String answer = JSON.toJSONString(obj("data", login(provider, provider + "-account")));
        String text = answer.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + provider
                + " sign-in</title></head><body>" + text + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(UTF_8));
    }

    private Reply media(Matcher media) throws IOException {
        if (media.group(1) != null) {
            String id = media.group(2);
            boolean known = media.group(1).equals("user") ? users.containsKey(id) : songs.containsKey(id);
            return known ? new Reply(200, "image/png", png(media.group(1) + id)) : error(404, "no image");
        }
        if (media.group(3) != null) {
            return songs.containsKey(media.group(3))
                    ? new Reply(200, "audio/wav", wav(media.group(3))) : error(404, "no sound");
        }
        Path video = videoDir.resolve(media.group(4) + ".mp4");
        return Files.exists(video) ? new Reply(200, "video/mp4", Files.readAllBytes(video)) : error(404, "no video");
    }

    private JSONObject userJson(JSONObject user) {
        String id = user.getString("id");
        return obj("id", id, "name", user.getString("name"), "avatar", baseUrl + "/image/user-" + id + ".png",
                "followingCount", user.getIntValue("followingCount"),
                "followerCount", user.getIntValue("followerCount"));
    }

    private JSONObject songJson(JSONObject song) {
        String id = song.getString("id");
        JSONObject user = users.get(song.getString("user"));
        return obj("id", id, "name", song.getString("name"), "avatar", baseUrl + "/image/song-" + id + ".png",
                "url", baseUrl + "/sound/" + id + ".wav",
                "user", obj("id", user.getString("id"), "name", user.getString("name"),
                        "avatar", baseUrl + "/image/user-" + user.getString("id") + ".png"),
                "post", obj("likeCount", song.getIntValue("likeCount"),
                        "commentCount", song.getIntValue("commentCount")));
    }

    /** A 64x64 PNG in one colour picked from the key. */
    private static byte[] png(String key) throws IOException {
        int[] pixels = new int[64 * 64];
        Arrays.fill(pixels, key.hashCode() & 0x7f7f7f | 0x404040);
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Half a second of a sine tone (pitch picked from the key) as 8 kHz 8-bit mono WAV. */
    private static byte[] wav(String key) {
        int rate = 8000;
        int samples = rate / 2;
        double hz = 220 + Math.floorMod(key.hashCode(), 24) * 20;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(ISO_8859_1)).putInt(36 + samples).put("WAVEfmt ".getBytes(ISO_8859_1))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes(ISO_8859_1)).putInt(samples);
        for (int i = 0; i < samples; i++) {
            wav.put((byte) (128 + 100 * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        return wav.array();
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher boundary = BOUNDARY.matcher(contentType);
        if (!contentType.startsWith("multipart/form-data") || !boundary.find()) {
            return parts;
        }
        // Every delimiter but the first follows a CRLF that belongs to it, not to the part before.
        byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        pos = pos < 0 ? body.length : pos + delimiter.length - 2;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), pos);
            int end = headerEnd < 0 ? -1 : indexOf(body, delimiter, headerEnd + 4);
            if (end < 0) {
                break;
            }
            Matcher name = PART_NAME.matcher(new String(body, pos, headerEnd - pos, UTF_8));
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(body, headerEnd + 4, end));
            }
            pos = end + delimiter.length;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                query.putIfAbsent(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return query;
    }

    /** An ordered JSON object from alternating keys and values. */
    private static JSONObject obj(Object... keysAndValues) {
        JSONObject json = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return json;
    }

    private static Reply ok(JSONObject data) {
        return json(200, obj("data", data));
    }

    private static Reply error(int status, String message) {
        return json(status, obj("error", message));
    }

    private static Reply json(int status, JSONObject body) {
        return new Reply(status, "application/json; charset=utf-8", JSON.toJSONString(body).getBytes(UTF_8));
    }
}
