// Stand-in for the game's server (REST and CDN): the JSON endpoints under "v1/" that the app's
// NetworkService and MPNetworkService call, and the image files its CDN paths name.
package standin.gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.handler.codec.http.QueryStringDecoder;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

class RestRoutes {
    static final String VERSION = "v1/";
    private static final Gson gson = new Gson();

    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final GameServer server;
    private final Store store;

    RestRoutes(GameServer server) {
        this.server = server;
        this.store = server.store;
    }

    static Reply json(JsonElement json) {
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    /** The body the app reads as models.Error; "reauth" makes it sign in again. */
    static Reply error(int status, int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("action", code == 161 ? "reauth" : "none");
        error.addProperty("friendlyMessage", message);
        Reply reply = json(error);
        return new Reply(status, reply.type, reply.body);
    }

    Reply handle(String method, String uri, String body) {
        QueryStringDecoder decoder = new QueryStringDecoder(uri);
        String path = decoder.path();
        Map<String, List<String>> query = decoder.parameters();
        if (path.startsWith("/" + VERSION) && !isImage(path)) {
            String route = path.substring(VERSION.length() + 1);
            JsonObject in = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            String token = in.has("authToken") ? asString(in.get("authToken")) : first(query, "authToken");
            if ("POST".equals(method) && route.equals("auth")) return auth(in);
            if ("POST".equals(method) && route.equals("deauth")) return deauth(in);
            if ("GET".equals(method) && route.equals("content")) return content(first(query, "since"));
            if ("POST".equals(method) && route.equals("events")) {
                store.countEvents(Store.array(in.getAsJsonObject("data"), "events"));
                return json(new JsonObject());
            }
            Store.Account account = store.byToken(token);
            if (account == null) return error(401, 161, "Please sign in again.");
            return route(method, route, in, query, account);
        }
        if ("GET".equals(method) && isImage(path)) return image(path);
        return error(404, 0, "Not found: " + path);
    }

    private Reply route(String method, String route, JsonObject in, Map<String, List<String>> query, Store.Account account) {
        MatchMaker matches = server.matchMaker;
        switch (method + " " + route) {
            case "GET user":
                return json(account.user);
            case "POST gameData/kb":
            case "POST gameData/mc": {
                store.updateUser(account, in.has("user") && in.get("user").isJsonObject() ? in.getAsJsonObject("user") : null);
                JsonObject sent = in.has("data") && in.get("data").isJsonObject() ? in.getAsJsonObject("data") : new JsonObject();
                JsonObject out = new JsonObject();
                out.add("data", route.endsWith("kb") ? store.mergeKb(account, sent) : store.mergeMc(account, sent));
                out.add("user", account.user);
                return json(out);
            }
            case "POST gameData/reset":
                store.reset(account);
                return json(new JsonObject());
            case "POST friends":
                store.linkLogin(account, "facebook", asString(in.get("token")));
                return json(new JsonObject());
            case "GET friends":
                return json(list(friends(account, false)));
            case "GET friends/spStats":
                return json(list(friends(account, true)));
            case "GET matches":
                return json(matches.matchesPage(account.id, null, 0, Integer.MAX_VALUE));
            case "GET matches/findBy":
                return json(matches.matchesPage(account.id, first(query, "group"),
                        Integer.parseInt(Optional.ofNullable(first(query, "offset")).orElse("0")),
                        Integer.parseInt(Optional.ofNullable(first(query, "count")).orElse("20"))));
            default:
                if ("GET".equals(method) && route.startsWith("matches/withOpponent/")) {
                    JsonObject out = new JsonObject();
                    out.add("matches", matches.matchesWith(account.id, route.substring(route.lastIndexOf('/') + 1)));
                    return json(out);
                }
                return error(404, 0, "Not found: " + route);
        }
    }

    private Reply auth(JsonObject in) {
        String via = asString(in.get("via"));
        if (via == null) return error(400, 0, "No sign-in method");
        JsonObject user = in.has("user") && in.get("user").isJsonObject() ? in.getAsJsonObject("user") : null;
        Store.Account account = store.signIn(via, asString(in.get("token")), asString(in.get("prevAuthToken")), user, locale(in));
        return signedIn(account);
    }

    /** Signs the token out; the app goes on as a new guest. */
    private Reply deauth(JsonObject in) {
        store.dropToken(asString(in.get("authToken")));
        return signedIn(store.newAccount("guest", null, locale(in)));
    }

    private Reply signedIn(Store.Account account) {
        JsonObject out = new JsonObject();
        out.addProperty("authToken", store.newToken(account));
        out.add("user", account.user);
        return json(out);
    }

    private Reply content(String since) {
        return json(store.contentSince(since == null ? 0 : Integer.parseInt(since)));
    }

    /**
     * Friends are the other accounts signed in with Facebook here, as a player (id, names, picture,
     * country, level) or, with spStats, with score, level, solved count and rank by score.
     */
    private JsonArray friends(Store.Account me, boolean spStats) {
        JsonArray friends = new JsonArray();
        for (Store.Account account : store.accounts()) {
            if (account == me || !account.user.has("facebookUserId")) continue;
            JsonObject friend = MatchMaker.player(account.user, null);
            if (spStats) {
                JsonObject stats = account.user.getAsJsonObject("spStats");
                friend.addProperty("score", Store.num(stats, "score"));
                friend.addProperty("level", Math.max(1, Store.num(stats, "level")));
                friend.addProperty("solvedCount", Store.num(stats, "logosSolved"));
            }
            friends.add(friend);
        }
        if (spStats) {
            for (JsonElement friend : friends) {
                long rank = 1;
                for (JsonElement other : friends) {
                    if (Store.num(other.getAsJsonObject(), "score") > Store.num(friend.getAsJsonObject(), "score")) rank++;
                }
                friend.getAsJsonObject().addProperty("rank", rank);
            }
        }
        return friends;
    }

    private static JsonObject list(JsonArray data) {
        JsonObject out = new JsonObject();
        out.add("data", data);
        return out;
    }

    // CDN

    private static boolean isImage(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".webp");
    }

    /**
     * Serves the placeholder the app's assets hold under the same path (or file name) in
     * assets/prepackaged, or else a small plain PNG.
     */
    private Reply image(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String type = name.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
        Path root = server.assets.resolve("prepackaged");
        try (Stream<Path> files = Files.walk(root)) {
            Path file = null;
            // The longest tail of the path found under prepackaged (cdn/logos/normal/a.png gives
            // logos/normal/a.png), else any file of that name.
            for (String rest = path.substring(1); file == null && rest.contains("/"); rest = rest.substring(rest.indexOf('/') + 1)) {
                if (Files.isRegularFile(root.resolve(rest))) file = root.resolve(rest);
            }
            if (file == null) {
                file = files.filter(f -> f.getFileName().toString().equals(name)).findFirst().orElse(null);
            }
            if (file != null) return new Reply(200, type, Files.readAllBytes(file));
            BufferedImage png = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = png.getGraphics();
            g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f)));
            g.fillRect(0, 0, 64, 64);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(png, "png", out);
            return new Reply(200, type, out.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // helpers

    private static String first(Map<String, List<String>> query, String key) {
        List<String> values = query.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static String asString(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String locale(JsonObject in) {
        return in.has("device") && in.get("device").isJsonObject() ? asString(in.getAsJsonObject("device").get("locale")) : null;
    }
}
