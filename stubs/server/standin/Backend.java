// Stand-in for the backend servers the app names (login, timeline, workouts, ...): one small
// HTTP(S) server on 127.0.0.1:80 and :443 that routes on the Host header and path. Its state is
// kept in memory, seeded from stubs/data/backend.json, and every answer is made from that state.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    private static final Gson GSON = new Gson();
    private static final List<String> AUTH_HOSTS = Arrays.asList("auth.studio-api.example", "auth.api.studio-service.example");
    private static final List<String> MEDIA_HOSTS = Arrays.asList("cdn.example", "videos.example", "media-bucket.example", "gifs-large.example", "gifs-small.example");
    private static final List<String> API_HOSTS = Arrays.asList("f45matrix.com", "workouts.example", "api.example", "info.example");
    private final JsonObject data;
    private int issuedTokens;
    private final List<Integer> tokenBatches = new ArrayList<>();
    private HttpServer http;
    private HttpsServer https;
    /** Whether file replies carry an ETag (the MD5 of the file), as the media hosts send. */
    public volatile boolean eTags = true;

    private Backend(JsonObject data) {
        this.data = data;
        Studios.seed(data);
    }

    /** Starts on the given ports with state seeded from the data file. */
    public static Backend start(int httpPort, int httpsPort) throws Exception {
        String seed = new String(Files.readAllBytes(Paths.get(System.getProperty("standin.data", "stubs/data/backend.json"))), StandardCharsets.UTF_8);
        Backend backend = new Backend(JsonParser.parseString(seed).getAsJsonObject());
        backend.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        backend.http.createContext("/", backend::handle);
        backend.http.setExecutor(Executors.newCachedThreadPool());
        backend.http.start();
        backend.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        backend.https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        backend.https.createContext("/", backend::handle);
        backend.https.setExecutor(Executors.newCachedThreadPool());
        backend.https.start();
        return backend;
    }

    public static Backend start() throws Exception {
        return start(80, 443);
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin/keystore.p12"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        Reply reply;
        try {
            synchronized (data) {
                reply = route(host, exchange.getRequestMethod(), path, exchange, body);
            }
        } catch (RuntimeException e) {
            reply = new Reply(500, error(String.valueOf(e.getMessage())));
        }
        byte[] bytes = reply.bytes != null ? reply.bytes : reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        if (reply.bytes != null && eTags) {
            exchange.getResponseHeaders().set("ETag", "\"" + Studios.md5(bytes) + "\"");
        }
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(String host, String method, String path, HttpExchange exchange, String body) {
        if (host.equals("f45matrix.com") && method.equals("POST") && path.equals("/v2/franchisees/login")) {
            return login(JsonParser.parseString(body).getAsJsonObject(), exchange.getRequestHeaders().getFirst("Authorization"));
        }
        if (host.equals("timeline.studio-api.example") && path.matches("/v\\d+/timeline/[^/]+")) {
            String code = path.substring(path.lastIndexOf('/') + 1);
            JsonObject timeline = Studios.timeline(data, code, query(exchange).get("hash"));
            return timeline == null ? new Reply(200, error("No studio with access code " + code)) : new Reply(200, GSON.toJson(timeline));
        }
        if (AUTH_HOSTS.contains(host) && method.equals("POST") && path.equals("/v1/auth/token")) {
            return tokens(JsonParser.parseString(body).getAsJsonObject());
        }
        if (host.equals("api.getbeamer.com") && path.equals("/v0/unread/count")) {
            JsonObject answer = new JsonObject();
            answer.addProperty("count", data.getAsJsonArray("beamer_messages").size());
            answer.addProperty("url", "https://api.getbeamer.com/v0/messages");
            return new Reply(200, GSON.toJson(answer));
        }
        if (MEDIA_HOSTS.contains(host) || host.equals("api.getbeamer.com") && path.equals("/v0/messages")) {
            return Media.file(host, path, data);
        }
        if (API_HOSTS.contains(host) && path.matches("/v2/franchisees/(meta/)?[^/]+(/update)?")
                && !authorized(exchange.getRequestHeaders().getFirst("Authorization"), path.replaceAll(".*/franchisees/(meta/)?([^/]+).*", "$2"))) {
            return new Reply(200, error("These credentials may not change this studio."));
        }
        if (host.equals("api.fitness-platform.example") && method.equals("POST") && path.startsWith("/v2/fmlikes/")) {
            return likes(path.substring("/v2/fmlikes/".length()), JsonParser.parseString(body).getAsJsonObject(),
                    exchange.getRequestHeaders().getFirst("Authorization"));
        }
        if (host.equals("feedback-service.example") && method.equals("POST") && path.equals("/feedback")) {
            Map<String, String> form = parseQuery(body);
            if (form.getOrDefault("message", "").isEmpty()) {
                return new Reply(200, error("A message is needed."));
            }
            if (!data.has("feedback")) {
                data.add("feedback", new JsonArray());
            }
            data.getAsJsonArray("feedback").add(GSON.toJsonTree(form));
            return new Reply(200, GSON.toJson(Studios.success("errors", new JsonArray())));
        }
        if (API_HOSTS.contains(host) && method.equals("GET") && path.equals("/v2/timelines/week_day_timeline")) {
            return new Reply(200, GSON.toJson(Studios.weekDay(data, exchange.getRequestHeaders().getFirst("tag"))));
        }
        if (API_HOSTS.contains(host) && path.startsWith("/v2/")) {
            JsonElement answer = Studios.api(data, method, path.substring(3), body);
            if (answer != null) {
                return new Reply(200, GSON.toJson(answer));
            }
        }
        return new Reply(404, error("No route for " + method + " " + host + path));
    }

    /** Whether Basic credentials belong to the account of the studio with that franchisee id. */
    private boolean authorized(String authorization, String franchiseeId) {
        JsonObject account = basicAccount(authorization);
        return account != null && account.getAsJsonObject("data").get("franchisee_id").getAsString().equals(franchiseeId);
    }

    /** The account that Basic credentials name, or null. */
    private JsonObject basicAccount(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String[] user = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.ISO_8859_1).split(":", 2);
        return user.length == 2 ? account(user[0], user[1]) : null;
    }

    /** Changes an account's password, as its owner would on the server. */
    public void setPassword(String email, String password) {
        synchronized (data) {
            for (JsonElement element : data.getAsJsonArray("accounts")) {
                if (element.getAsJsonObject().get("email").getAsString().equals(email)) {
                    element.getAsJsonObject().addProperty("password", password);
                }
            }
        }
    }

    private JsonObject account(String email, String password) {
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (account.get("email").getAsString().equalsIgnoreCase(email) && account.get("password").getAsString().equals(password)) {
                return account;
            }
        }
        return null;
    }

    /** Issues count token pairs for a valid account. */
    private Reply tokens(JsonObject request) {
        JsonObject account = account(request.get("username").getAsString(), request.get("password").getAsString());
        JsonObject answer = new JsonObject();
        if (account == null) {
            answer.addProperty("statusCode", 401);
            answer.addProperty("message", "Invalid credentials");
            return new Reply(401, GSON.toJson(answer));
        }
        JsonArray tokens = new JsonArray();
        int count = request.has("count") ? request.get("count").getAsInt() : 1;
        tokenBatches.add(count);
        for (int i = 0; i < count; i++) {
            int n = ++issuedTokens;
            JsonObject pair = new JsonObject();
            pair.addProperty("token", "token-" + n);
            pair.addProperty("refreshToken", "refresh-" + n);
            tokens.add(pair);
        }
        JsonObject result = new JsonObject();
        result.add("tokens", tokens);
        answer.addProperty("statusCode", 200);
        answer.add("result", result);
        return new Reply(200, GSON.toJson(answer));
    }

    /** The exercise catalogue, as the stand-in serves it (live, not a copy). */
    public JsonArray exercises() {
        synchronized (data) {
            return data.getAsJsonArray("exercises");
        }
    }

    /** A studio's stations for a workout day, as the stand-in keeps them (live, not a copy). */
    public JsonArray stations(String franchiseeId, String week, String weekday) {
        synchronized (data) {
            return Stations.of(data, franchiseeId, Studios.workoutRow(data, week, weekday));
        }
    }

    /** The count asked for in each token request so far. */
    public List<Integer> tokenBatches() {
        synchronized (data) {
            return new ArrayList<>(tokenBatches);
        }
    }

    public JsonObject studio(String code) {
        synchronized (data) {
            return data.getAsJsonObject("studios").getAsJsonObject(code);
        }
    }

    public String hash(String code) {
        synchronized (data) {
            return Studios.timeline(data, code, null).get("hash").getAsString();
        }
    }

    public String authStatus(String code, String screen) {
        synchronized (data) {
            return Studios.authStatus(studio(code), screen);
        }
    }

    /** A TV reports its authentication; the next timeline shows it. */
    public void reportAuth(String code, String screen, String status) {
        synchronized (data) {
            JsonObject studio = studio(code);
            if (!studio.has("auth_status")) {
                studio.add("auth_status", new JsonObject());
            }
            studio.getAsJsonObject("auth_status").addProperty(screen, status);
        }
    }

    /** A TV goes down (it stops reporting from now on) or comes back up (it reports again). */
    public void screenUp(String code, String screen, boolean up) {
        synchronized (data) {
            JsonObject studio = studio(code);
            if (!studio.has("down_since")) {
                studio.add("down_since", new JsonObject());
            }
            if (up) {
                studio.getAsJsonObject("down_since").remove(screen);
            } else {
                studio.getAsJsonObject("down_since").addProperty(screen, System.currentTimeMillis() / 1000);
            }
        }
    }

    /** Likes and unlikes of radio tracks, kept per account (the Basic credentials name it). */
    private Reply likes(String operation, JsonObject request, String authorization) {
        JsonObject account = basicAccount(authorization);
        if (account == null) {
            return new Reply(401, error("Not logged in."));
        }
        String email = account.get("email").getAsString();
        if (!data.has("likes")) {
            data.add("likes", new JsonObject());
        }
        JsonObject likes = data.getAsJsonObject("likes");
        if (!likes.has(email)) {
            likes.add(email, new JsonArray());
        }
        JsonArray tracks = likes.getAsJsonArray(email);
        JsonElement track = request.get("track");
        JsonObject answer = new JsonObject();
        if (operation.equals("like")) {
            JsonArray errors = new JsonArray();
            if (tracks.contains(track)) {
                errors.add("Track already liked");
            } else {
                tracks.add(track);
                answer.addProperty("operation", "add");
                answer.addProperty("rec_id", String.valueOf(tracks.size()));
            }
            answer.add("errors", errors);
        } else if (operation.equals("unlike")) {
            answer.addProperty("success", tracks.remove(track));
        } else {
            return new Reply(404, error("No route for fmlikes/" + operation));
        }
        return new Reply(200, GSON.toJson(answer));
    }

    /** The tracks an account likes. */
    public List<String> likedTracks(String email) {
        synchronized (data) {
            List<String> tracks = new ArrayList<>();
            if (data.has("likes") && data.getAsJsonObject("likes").has(email)) {
                data.getAsJsonObject("likes").getAsJsonArray(email).forEach(track -> tracks.add(track.getAsString()));
            }
            return tracks;
        }
    }

    /** The feedback received, each as its form fields. */
    public JsonArray feedback() {
        synchronized (data) {
            return data.has("feedback") ? data.getAsJsonArray("feedback").deepCopy() : new JsonArray();
        }
    }

    /** Checks the e-mail and password (body and Basic header must agree) against the accounts. */
    private Reply login(JsonObject user, String authorization) {
        String email = user.has("email") ? user.get("email").getAsString() : "";
        String password = user.has("password") ? user.get("password").getAsString() : "";
        String expected = "Basic " + Base64.getEncoder().encodeToString((email + ":" + password).getBytes(StandardCharsets.ISO_8859_1));
        JsonObject account = account(email, password);
        if (account == null || !expected.equals(authorization)) {
            return new Reply(200, error("The e-mail or password is incorrect."));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("data", account.get("data"));
        answer.add("errors", new JsonArray());
        return new Reply(200, GSON.toJson(answer));
    }

    static Map<String, String> query(HttpExchange exchange) {
        return parseQuery(exchange.getRequestURI().getRawQuery());
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                try {
                    query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return query;
    }

    static String error(String message) {
        return GSON.toJson(failure(message));
    }

    /** An answer with success false and the message as its one error. */
    static JsonObject failure(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        JsonArray errors = new JsonArray();
        errors.add(message);
        answer.add("errors", errors);
        return answer;
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    static final class Reply {
        final int status;
        final String body;
        final byte[] bytes;
        final String contentType;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
            this.bytes = null;
            this.contentType = "application/json";
        }

        Reply(byte[] bytes, String contentType) {
            this.status = 200;
            this.body = null;
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stand-in listening on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }
}
