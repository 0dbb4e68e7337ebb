// Stand-in for the game's server (its data side): keeps in memory what the app sends it (accounts,
// sign-in tokens, synced game data, counted events, content added past the shipped version,
// finished and open matches) and answers from it. The round logos come from the app's shipped
// content (src/main/assets/databases/content.sql).
package standin.gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    /** One player: the user object the app knows, its game data and the sign-ins that lead to it. */
    public static class Account {
        public final String id;
        public String via;
        public JsonObject user = new JsonObject();
        public JsonObject kbData = new JsonObject();
        public JsonObject mcData = new JsonObject();

        Account(String id, String via) {
            this.id = id;
            this.via = via;
        }
    }

    private static final SecureRandom random = new SecureRandom();

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> byLogin = new HashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    private final Map<String, Integer> eventCounts = new HashMap<>();
    private final List<JsonObject> content = new ArrayList<>();
    private int contentTime;
    /** Logos of the shipped content, each {name, question, image, options:[wrong answers]}. */
    final List<JsonObject> logos = new ArrayList<>();

    Store(Path assets) throws IOException {
        loadLogos(assets.resolve("databases/content.sql"));
    }

    static String newId() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    // accounts and tokens

    public synchronized Account byToken(String token) {
        return token == null ? null : byToken.get(token);
    }

    synchronized Account account(String id) {
        return accounts.get(id);
    }

    synchronized List<Account> accounts() {
        return new ArrayList<>(accounts.values());
    }

    /**
     * Signs in with "guest" (the previous guest account again, if prevAuthToken is one) or with a
     * local Facebook/Google account (via + token names it; a guest signing in for the first time
     * keeps its data). A new account takes the profile the app sent.
     */
    synchronized Account signIn(String via, String token, String prevAuthToken, JsonObject user, String locale) {
        Account prev = byToken(prevAuthToken);
        Account account = "guest".equals(via) ? null : byLogin.get(via + ":" + token);
        if (account == null && prev != null && "guest".equals(prev.via)) {
            account = prev;
        }
        if (account == null) {
            account = newAccount(via, user, locale);
        }
        if (!"guest".equals(via)) {
            account.via = via;
            linkLogin(account, via, token);
        }
        return account;
    }

    /**
     * The Facebook or Google account (named by its local token) now leads to this account. An
     * account without a name takes the local account's name, as the server takes it from the
     * Facebook or Google profile; a name the app or another device sent stays.
     */
    synchronized void linkLogin(Account account, String via, String token) {
        boolean facebook = "facebook".equals(via);
        byLogin.put(via + ":" + token, account);
        account.user.addProperty(facebook ? "facebookUserId" : "googleUserId", token);
        JsonElement name = account.user.get("name");
        if (name == null || name.isJsonNull() || name.getAsString().isEmpty()) {
            account.user.addProperty("firstName", facebook ? "Robin" : "Casey");
            account.user.addProperty("name", facebook ? "Robin Baker" : "Casey Green");
        }
    }

    synchronized Account newAccount(String via, JsonObject user, String locale) {
        Account account = new Account(newId(), via);
        if (user != null) {
            account.user = user.deepCopy();
        }
        account.user.addProperty("id", account.id);
        if (!account.user.has("country") || account.user.get("country").isJsonNull()) {
            int i = locale == null ? -1 : locale.indexOf('_');
            account.user.addProperty("country", i < 0 ? "" : locale.substring(i + 1));
        }
        if (!account.user.has("spStats")) account.user.add("spStats", new JsonObject());
        if (!account.user.has("mpStats")) account.user.add("mpStats", new JsonObject());
        accounts.put(account.id, account);
        return account;
    }

    synchronized String newToken(Account account) {
        String token = newId() + newId();
        byToken.put(token, account);
        return token;
    }

    synchronized void dropToken(String token) {
        if (token != null) byToken.remove(token);
    }

    /**
     * Takes the profile fields the app sent, but keeps the account's ids, the larger hint counts
     * and the multiplayer stats, which only this server writes.
     */
    synchronized void updateUser(Account account, JsonObject sent) {
        if (sent == null) return;
        boolean keepHints = num(account.user, "hintsEarned") > num(sent, "hintsEarned")
                || num(account.user, "hintsSpent") > num(sent, "hintsSpent");
        List<String> kept = Arrays.asList("id", "facebookUserId", "googleUserId", "secret", "mpStats");
        List<String> hints = Arrays.asList("hints", "hintsEarned", "hintsSpent");
        for (Map.Entry<String, JsonElement> field : sent.entrySet()) {
            if (!kept.contains(field.getKey()) && !(keepHints && hints.contains(field.getKey()))) {
                account.user.add(field.getKey(), field.getValue());
            }
        }
    }

    static int num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    // game data

    /** Merges keyboard-mode logos by id as the app does: solved stays set, hints and clues are or-ed. */
    synchronized JsonObject mergeKb(Account account, JsonObject sent) {
        Map<Integer, JsonObject> byId = new LinkedHashMap<>();
        for (JsonArray list : new JsonArray[]{array(account.kbData, "logos"), array(sent, "logos")}) {
            for (JsonElement e : list) {
                JsonObject logo = e.getAsJsonObject();
                JsonObject have = byId.get(num(logo, "id"));
                if (have == null) {
                    byId.put(num(logo, "id"), logo.deepCopy());
                } else {
                    have.addProperty("solved", have.has("solved") && have.get("solved").getAsBoolean()
                            || logo.has("solved") && logo.get("solved").getAsBoolean());
                    have.addProperty("hints", num(have, "hints") | num(logo, "hints"));
                    have.addProperty("clues", num(have, "clues") | num(logo, "clues"));
                }
            }
        }
        JsonArray merged = new JsonArray();
        byId.values().forEach(merged::add);
        account.kbData = new JsonObject();
        account.kbData.add("logos", merged);
        return account.kbData;
    }

    /** Merges multiple-choice packs by id: a pack the app sent replaces the one held. */
    synchronized JsonObject mergeMc(Account account, JsonObject sent) {
        Map<Integer, JsonElement> byId = new LinkedHashMap<>();
        for (JsonArray list : new JsonArray[]{array(account.mcData, "packs"), array(sent, "packs")}) {
            for (JsonElement e : list) byId.put(num(e.getAsJsonObject(), "id"), e);
        }
        JsonArray merged = new JsonArray();
        byId.values().forEach(merged::add);
        account.mcData = new JsonObject();
        account.mcData.add("packs", merged);
        return account.mcData;
    }

    synchronized void reset(Account account) {
        account.kbData = new JsonObject();
        account.mcData = new JsonObject();
        account.user.add("spStats", new JsonObject());
    }

    static JsonArray array(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    // events

    /** Counts each event once per id (like/dislike) or per answered logo (solve). */
    synchronized void countEvents(JsonArray events) {
        for (JsonElement e : events) {
            JsonObject event = e.getAsJsonObject();
            String name = event.get("event").getAsString();
            JsonObject params = event.has("params") ? event.getAsJsonObject("params") : new JsonObject();
            List<String> ids = new ArrayList<>();
            for (JsonElement id : array(params, "ids")) ids.add(id.getAsString());
            if (params.has("answers")) ids.addAll(params.getAsJsonObject("answers").keySet());
            for (String id : ids) {
                eventCounts.merge(name + ":" + id, 1, Integer::sum);
                eventCounts.merge(name, 1, Integer::sum);
            }
        }
    }

    public synchronized int eventCount(String key) {
        return eventCounts.getOrDefault(key, 0);
    }

    // content

    /** Adds an item (a row as the app's content types read it) to a content list such as "logos". */
    public synchronized void addContent(String list, JsonObject item) {
        contentTime = Math.max(contentTime + 1, (int) (System.currentTimeMillis() / 1000));
        JsonObject entry = new JsonObject();
        entry.addProperty("list", list);
        entry.addProperty("time", contentTime);
        entry.add("item", item);
        content.add(entry);
    }

    /** The content held past a version, by list, and the version it brings the app to. */
    synchronized JsonObject contentSince(int since) {
        JsonObject result = new JsonObject();
        int time = since;
        for (JsonObject entry : content) {
            if (entry.get("time").getAsInt() > since) {
                String list = entry.get("list").getAsString();
                if (!result.has(list)) result.add(list, new JsonArray());
                result.getAsJsonArray(list).add(entry.get("item"));
                time = Math.max(time, entry.get("time").getAsInt());
            }
        }
        result.addProperty("time", time);
        return result;
    }

    // shipped logos

    private void loadLogos(Path sql) throws IOException {
        for (String line : Files.readAllLines(sql, StandardCharsets.UTF_8)) {
            if (!line.startsWith("INSERT INTO LOGOS (")) continue;
            List<String> columns = splitValues(line.substring(line.indexOf('(') + 1, line.indexOf(')')));
            String values = line.substring(line.indexOf("VALUES") + 6).trim();
            List<String> row = splitValues(values.substring(1, values.lastIndexOf(')')));
            Map<String, String> r = new HashMap<>();
            for (int i = 0; i < columns.size(); i++) r.put(columns.get(i).replace("`", ""), row.get(i));
            if (!"y".equals(r.get("ENABLED")) || r.get("ANSWER_OPTIONS").isEmpty()) continue;
            JsonObject logo = new JsonObject();
            logo.addProperty("name", r.get("NAME"));
            logo.addProperty("question", r.get("QUESTION"));
            logo.addProperty("imageQ", r.get("IMAGE_Q"));
            logo.addProperty("imageA", r.get("IMAGE_A"));
            JsonArray wrong = new JsonArray();
            for (String option : r.get("ANSWER_OPTIONS").split("\\|")) wrong.add(option);
            logo.add("wrong", wrong);
            logos.add(logo);
        }
    }

    /** Splits an SQL value list: 'text' (with '' for a quote), numbers and NULL, by commas. */
    private static List<String> splitValues(String s) {
        List<String> values = new ArrayList<>();
        StringBuilder value = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (quoted) {
                if (c == '\'' && i + 1 < s.length() && s.charAt(i + 1) == '\'') {
                    value.append('\'');
                    i++;
                } else if (c == '\'') {
                    quoted = false;
                } else {
                    value.append(c);
                }
            } else if (c == '\'') {
                quoted = true;
            } else if (c == ',') {
                values.add(value.toString().trim());
                value.setLength(0);
            } else {
                value.append(c);
            }
        }
        values.add(value.toString().trim());
        return values;
    }
}
