// Stand-in for the game's server (its socket.io side): settings on connect, random matches (two
// waiting players, or after GameServer.botWaitMillis the server's own opponent, which answers each
// round), challenges and invites between connected players, the rounds of a match with logos from
// the shipped content, leaving, surrendering, cancelling and rejecting, and the operators' notices.
// The app sends one event, "userEvent" {event, data}; everything it receives is listed in
// helpers.ads.SocketManager.
package standin.gameserver;

import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class MatchMaker {
    static final String BOT = "standin-opponent";
    private static final Set<String> CLOSED = new HashSet<>(Arrays.asList("Finished", "Canceled", "Rejected", "Expired"));

    /** One match: its players (and invited players not yet in it), rounds, scores and live state. */
    private static class Game {
        final String id = Store.newId();
        String type, createdBy, status = "Waiting";
        int size = 2;
        final List<String> players = new ArrayList<>();
        final List<String> invited = new ArrayList<>();
        final Map<String, String> playerStatus = new HashMap<>();
        final Map<String, Integer> scores = new HashMap<>(), correct = new HashMap<>(), wrong = new HashMap<>();
        final List<JsonObject> logos = new ArrayList<>();
        final List<Integer> answers = new ArrayList<>();
        final long createdAt = System.currentTimeMillis() / 1000, expiresAt = createdAt + 24 * 3600;
        long finishedAt;
        final List<String> winners = new ArrayList<>();
        // the players in the running session, who finished loading, who answered this round
        List<String> live = new ArrayList<>();
        final Set<String> loaded = new HashSet<>(), answered = new HashSet<>();
        int round = -1;
        long roundTime;
        ScheduledFuture<?> deadline;

        List<String> everyone() {
            List<String> all = new ArrayList<>(players);
            all.addAll(invited);
            return all;
        }
    }

    private final Gson gson = new Gson();
    private final ObjectMapper jackson = new ObjectMapper();
    private final Random random = new Random();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final Store store;
    private final String baseUrl;
    private final Map<String, Game> games = new LinkedHashMap<>();
    private final Map<String, SocketIOClient> clients = new HashMap<>();
    /** The match each player is waiting in, loading or playing. */
    private final Map<String, Game> current = new HashMap<>();
    /** The latest challenge each player asked for (its link can be shared). */
    private final Map<String, Game> challenges = new HashMap<>();
    private String queued;

    MatchMaker(GameServer server, SocketIOServer io) {
        store = server.store;
        baseUrl = server.baseUrl;
        io.addConnectListener(this::onConnect);
        io.addDisconnectListener(this::onDisconnect);
        io.addEventListener("userEvent", Map.class, (client, data, ack) -> onUserEvent(client, data));
    }

    void shutdown() {
        timer.shutdownNow();
    }

    // connection

    private synchronized void onConnect(SocketIOClient client) {
        JsonObject settings = new JsonObject();
        settings.addProperty("roundTime", GameServer.roundTime);
        settings.addProperty("roundTransitionTime", GameServer.roundTransitionTime);
        settings.addProperty("answerDisplayTime", GameServer.answerDisplayTime);
        settings.addProperty("roundMaxScore", GameServer.roundMaxScore);
        settings.addProperty("serverTime", System.currentTimeMillis() / 1000);
        send(client, "settings", settings);

        String data = client.getHandshakeData().getSingleUrlParam("data");
        JsonObject query = data == null ? new JsonObject() : JsonParser.parseString(data).getAsJsonObject();
        Store.Account account = store.byToken(query.has("authToken") && !query.get("authToken").isJsonNull()
                ? query.get("authToken").getAsString() : null);
        if (account == null) {
            JsonObject error = new JsonObject();
            error.addProperty("code", 161);
            error.addProperty("action", "reauth");
            error.addProperty("friendlyMessage", "Please sign in again.");
            send(client, "serverError", error);
            return;
        }
        client.set("uid", account.id);
        clients.put(account.id, client);
        statusToCreators(account.id, "Online");
        for (Game game : games.values()) {
            if (game.invited.contains(account.id) && !CLOSED.contains(game.status)) send(account.id, "matchInvite", invite(game, account.id));
        }
    }

    private synchronized void onDisconnect(SocketIOClient client) {
        String uid = client.get("uid");
        if (uid == null || clients.get(uid) != client) return;
        clients.remove(uid);
        Game game = current.get(uid);
        if (game != null && game.round >= 0) {
            surrender(uid);
        } else {
            leave(uid, "disconnected");
        }
        statusToCreators(uid, "Offline");
    }

    private synchronized void onUserEvent(SocketIOClient client, Map<?, ?> message) {
        String uid = client.get("uid");
        if (uid == null) return;
        JsonObject event = gson.toJsonTree(message).getAsJsonObject();
        JsonObject data = event.has("data") && event.get("data").isJsonObject() ? event.getAsJsonObject("data") : new JsonObject();
        switch (event.get("event").getAsString()) {
            case "createChallengeRequest": {
                Game game = newGame("challenge", uid);
                challenges.put(uid, game);
                JsonObject reply = new JsonObject();
                reply.addProperty("matchId", game.id);
                reply.addProperty("creatorId", uid);
                send(uid, "challengeRequestCreated", reply);
                break;
            }
            case "createChallengeMatch":
                createChallengeMatch(uid, Store.array(data, "opponentIds"), Store.num(data, "size"));
                break;
            case "startMatchmaking":
                startMatchmaking(uid);
                break;
            case "playSolo":
                playSolo(uid);
                break;
            case "fetchMatchInvite":
                fetchMatchInvite(uid, string(data, "matchId"), string(data, "creatorId"));
                break;
            case "joinMatch":
                joinMatch(uid, string(data, "matchId"));
                break;
            case "rejectMatch":
                rejectMatch(uid, string(data, "matchId"));
                break;
            case "cancelMatch":
                leave(uid, "cancelled");
                break;
            case "leaveMatch":
                leave(uid, "left");
                break;
            case "surrenderMatch":
                surrender(uid);
                break;
            case "loadingProgress":
                loadingProgress(uid, Store.num(data, "progress"));
                break;
            case "answer":
                answer(uid, Store.num(data, "round"), Store.num(data, "answer"), data.has("time") ? data.get("time").getAsDouble() : 0);
                break;
            default: // playLater: the invite simply stays open
                break;
        }
    }

    // matching

    private Game newGame(String type, String creator) {
        Game game = new Game();
        game.type = type;
        game.createdBy = creator;
        game.players.add(creator);
        List<JsonObject> logos = new ArrayList<>(store.logos);
        Collections.shuffle(logos, random);
        for (JsonObject logo : logos.subList(0, Math.min(GameServer.roundsPerMatch, logos.size()))) {
            List<String> options = new ArrayList<>();
            options.add(logo.get("name").getAsString());
            for (JsonElement wrong : logo.getAsJsonArray("wrong")) options.add(wrong.getAsString());
            Collections.shuffle(options, random);
            JsonObject round = new JsonObject();
            round.addProperty("question", logo.get("question").getAsString());
            round.addProperty("imageQ", imageUrl(logo.get("imageQ").getAsString()));
            round.addProperty("imageA", imageUrl(logo.get("imageA").getAsString()));
            round.add("options", gson.toJsonTree(options));
            game.logos.add(round);
            game.answers.add(options.indexOf(logo.get("name").getAsString()));
        }
        games.put(game.id, game);
        return game;
    }

    private String imageUrl(String image) {
        return image.isEmpty() ? "" : baseUrl + "cdn/logos/normal/" + image;
    }

    private void startMatchmaking(String uid) {
        if (queued != null && !queued.equals(uid) && clients.containsKey(queued)) {
            Game game = newGame("quick", queued);
            game.players.add(uid);
            queued = null;
            startLoading(game, new ArrayList<>(game.players));
            return;
        }
        queued = uid;
        timer.schedule(() -> botJoins(uid), GameServer.botWaitMillis, TimeUnit.MILLISECONDS);
    }

    private synchronized void botJoins(String uid) {
        if (!uid.equals(queued)) return;
        queued = null;
        Game game = newGame("quick", uid);
        game.players.add(BOT);
        startLoading(game, new ArrayList<>(game.players));
    }

    private void createChallengeMatch(String uid, JsonArray opponentIds, int size) {
        Game game = challenges.remove(uid);
        if (game == null || !"Waiting".equals(game.status)) game = newGame("challenge", uid);
        game.size = Math.max(2, size);
        for (JsonElement id : opponentIds) {
            if (!game.everyone().contains(id.getAsString())) game.invited.add(id.getAsString());
        }
        current.put(uid, game);
        for (String invitee : game.invited) {
            SocketIOClient client = clients.get(invitee);
            JsonObject status = new JsonObject();
            status.addProperty("id", invitee);
            status.addProperty("status", client == null ? "Offline" : current.containsKey(invitee) ? "Busy" : "Online");
            send(uid, "opponentStatusUpdated", status);
            if (client != null) send(invitee, "matchInvite", invite(game, invitee));
        }
    }

    private JsonObject invite(Game game, String forUid) {
        JsonObject invite = new JsonObject();
        invite.add("match", matchJson(game, forUid));
        invite.add("creator", player(game.createdBy));
        invite.addProperty("invitationType", "DEFAULT_MATCH_INVITE");
        return invite;
    }

    private void playSolo(String uid) {
        if (uid.equals(queued)) {
            botJoins(uid);
            return;
        }
        Game game = current.get(uid);
        if (game != null && game.round < 0 && game.live.isEmpty()) startLoading(game, Collections.singletonList(uid));
    }

    private void fetchMatchInvite(String uid, String matchId, String creatorId) {
        Game game = games.get(matchId);
        if (game == null) {
            notJoined(uid, null, matchId, "unavailable");
        } else {
            send(uid, "matchInvite", invite(game, uid));
        }
    }

    private void joinMatch(String uid, String matchId) {
        Game game = games.get(matchId);
        if (game == null || CLOSED.contains(game.status) || uid.equals(game.createdBy)) {
            notJoined(uid, game, matchId, "unavailable");
            return;
        }
        if ("Finished".equals(game.playerStatus.get(uid))) {
            notJoined(uid, game, matchId, "alreadyPlayed");
            return;
        }
        if (!game.players.contains(uid) && game.players.size() >= game.size) {
            notJoined(uid, game, matchId, "full");
            return;
        }
        game.invited.remove(uid);
        if (!game.players.contains(uid)) game.players.add(uid);
        String creator = game.createdBy;
        if (creator.equals(queued) && challenges.get(creator) == game) {
            queued = null;
            challenges.remove(creator);
            current.put(creator, game);
        }
        boolean creatorWaiting = current.get(creator) == game && game.live.isEmpty() && clients.containsKey(creator);
        if (creatorWaiting) {
            JsonObject joined = new JsonObject();
            joined.add("match", matchJson(game, creator));
            joined.add("player", player(uid));
            send(creator, "opponentJoined", joined);
            startLoading(game, Arrays.asList(creator, uid));
        } else {
            startLoading(game, Collections.singletonList(uid));
        }
    }

    private void notJoined(String uid, Game game, String matchId, String reason) {
        JsonObject match = game != null ? matchJson(game, uid) : new JsonObject();
        match.addProperty("id", matchId);
        if (game == null) match.addProperty("status", "Canceled");
        JsonObject notJoined = new JsonObject();
        notJoined.add("match", match);
        notJoined.addProperty("reason", reason);
        send(uid, "matchNotJoined", notJoined);
    }

    private void rejectMatch(String uid, String matchId) {
        Game game = games.get(matchId);
        if (game == null || CLOSED.contains(game.status)) return;
        game.playerStatus.put(uid, "Rejected");
        game.status = "Rejected";
        game.finishedAt = System.currentTimeMillis() / 1000;
        cancelled(game, uid, "matchRejected", "rejected");
    }

    /** Cancel or leave before the rounds start: the match is cancelled for the others. */
    private void leave(String uid, String reason) {
        if (uid.equals(queued)) queued = null;
        dropChallenge(uid);
        Game game = current.get(uid);
        if (game == null || game.round >= 0) return;
        if (game.live.size() > 1 || uid.equals(game.createdBy)) {
            game.status = "Canceled";
            game.finishedAt = System.currentTimeMillis() / 1000;
            cancelled(game, uid, "matchCancelled", reason);
        }
        for (String player : game.live) current.remove(player, game);
        current.remove(uid);
        game.live = new ArrayList<>();
        game.loaded.clear();
    }

    /** Forgets the player's challenge request unless someone else was asked to it. */
    private void dropChallenge(String uid) {
        Game challenge = challenges.remove(uid);
        if (challenge != null && challenge.everyone().size() == 1) games.remove(challenge.id);
    }

    private void cancelled(Game game, String uid, String event, String reason) {
        JsonObject cancel = new JsonObject();
        cancel.add("match", matchJson(game, uid));
        cancel.add("player", player(uid));
        cancel.addProperty("reason", reason);
        for (String other : game.everyone()) {
            if (!other.equals(uid)) send(other, event, cancel);
        }
    }

    // rounds

    private void startLoading(Game game, List<String> live) {
        game.live = new ArrayList<>(live);
        game.loaded.clear();
        game.status = "Progress";
        JsonArray players = new JsonArray();
        for (String player : game.everyone()) players.add(player(player));
        JsonObject loading = new JsonObject();
        loading.add("logos", gson.toJsonTree(game.logos));
        for (String uid : game.live) {
            if (uid.equals(BOT)) {
                game.loaded.add(BOT);
                continue;
            }
            if (challenges.get(uid) != game) dropChallenge(uid);
            current.put(uid, game);
            JsonObject joined = new JsonObject();
            joined.add("match", matchJson(game, uid));
            joined.add("players", players);
            send(uid, "matchJoined", joined);
            send(uid, "startLoading", loading);
        }
    }

    private void loadingProgress(String uid, int progress) {
        Game game = current.get(uid);
        if (game == null || game.round >= 0 || !game.live.contains(uid)) return;
        JsonObject forward = new JsonObject();
        forward.addProperty("id", uid);
        forward.addProperty("progress", progress);
        for (String other : game.live) {
            if (!other.equals(uid)) send(other, "loadingProgress", forward);
        }
        if (progress >= 100) game.loaded.add(uid);
        if (game.loaded.containsAll(game.live)) startRound(game, 0);
    }

    private void startRound(Game game, int round) {
        game.round = round;
        game.answered.clear();
        game.roundTime = System.currentTimeMillis() / 1000;
        JsonObject roundObject = new JsonObject();
        roundObject.addProperty("round", round);
        roundObject.addProperty("time", game.roundTime);
        for (String uid : game.live) send(uid, round == 0 ? "startGame" : "nextRound", roundObject);
        // The app shows the last answer, then the round header, before its timer starts.
        long lead = (round == 0 ? 0 : GameServer.answerDisplayTime) + GameServer.roundTransitionTime;
        game.deadline = timer.schedule(() -> roundTimedOut(game, round),
                (lead + GameServer.roundTime + 1) * 1000L, TimeUnit.MILLISECONDS);
        if (game.live.contains(BOT)) {
            long after = 1000 + random.nextInt(Math.max(1, GameServer.roundTime * 600));
            timer.schedule(() -> botAnswers(game, round, after / 1000), lead * 1000 + after, TimeUnit.MILLISECONDS);
        }
    }

    private synchronized void botAnswers(Game game, int round, long seconds) {
        int right = game.answers.get(round);
        int options = game.logos.get(round).getAsJsonArray("options").size();
        int answer = random.nextInt(10) < 6 ? right : (right + 1 + random.nextInt(Math.max(1, options - 1))) % options;
        answer(game, BOT, round, answer, game.roundTime + seconds);
    }

    private synchronized void roundTimedOut(Game game, int round) {
        if (game.round == round && !game.live.isEmpty()) endRound(game);
    }

    private void answer(String uid, int round, int answer, double time) {
        Game game = current.get(uid);
        if (game != null) answer(game, uid, round, answer, time);
    }

    private void answer(Game game, String uid, int round, int answer, double time) {
        if (game.round != round || !game.live.contains(uid) || !game.answered.add(uid)) return;
        boolean right = answer == game.answers.get(round);
        double elapsed = Math.max(0, Math.min(GameServer.roundTime, time - game.roundTime));
        int points = right ? (int) Math.max(1, Math.round(GameServer.roundMaxScore * (GameServer.roundTime - elapsed) / GameServer.roundTime)) : 0;
        game.scores.merge(uid, points, Integer::sum);
        (right ? game.correct : game.wrong).merge(uid, 1, Integer::sum);

        JsonObject result = new JsonObject();
        result.addProperty("correct", right);
        result.addProperty("correctAnswer", game.answers.get(round));
        result.addProperty("points", game.scores.get(uid));
        send(uid, "answerResult", result);
        JsonObject opponent = new JsonObject();
        opponent.addProperty("answer", answer);
        opponent.addProperty("correct", right);
        opponent.addProperty("points", game.scores.get(uid));
        for (String other : game.live) {
            if (!other.equals(uid)) send(other, "opponentAnswered", opponent);
        }
        if (game.answered.containsAll(game.live)) endRound(game);
    }

    private void endRound(Game game) {
        if (game.deadline != null) game.deadline.cancel(false);
        if (game.round + 1 < game.logos.size()) {
            startRound(game, game.round + 1);
        } else {
            finish(game, null);
        }
    }

    private void surrender(String uid) {
        Game game = current.get(uid);
        if (game == null || game.round < 0) return;
        game.playerStatus.put(uid, "Surrendered");
        if (game.deadline != null) game.deadline.cancel(false);
        finish(game, uid);
    }

    /**
     * Ends the running session. The match is finished once every player has played (the winners
     * have the top score; a surrender makes the others win); until then its outcome is "Waiting".
     */
    private void finish(Game game, String surrendered) {
        List<String> live = game.live;
        game.live = new ArrayList<>();
        game.round = -1;
        for (String uid : live) {
            current.remove(uid, game);
            game.playerStatus.putIfAbsent(uid, "Finished");
        }
        boolean done = surrendered != null || game.invited.isEmpty() && game.players.stream()
                .allMatch(p -> game.playerStatus.containsKey(p));
        if (done) {
            game.status = "Finished";
            game.finishedAt = System.currentTimeMillis() / 1000;
            int best = game.players.stream().filter(p -> !"Surrendered".equals(game.playerStatus.get(p)))
                    .mapToInt(p -> game.scores.getOrDefault(p, 0)).max().orElse(0);
            for (String p : game.players) {
                if (!"Surrendered".equals(game.playerStatus.get(p)) && game.scores.getOrDefault(p, 0) == best) game.winners.add(p);
            }
            for (String p : game.players) addStats(game, p);
        }
        for (String uid : game.players) {
            if (uid.equals(BOT) || !done && !live.contains(uid)) continue;
            JsonObject finished = new JsonObject();
            finished.addProperty("outcome", !done ? "Waiting" : !game.winners.contains(uid) ? "Loss" : game.winners.size() > 1 ? "Tie" : "Win");
            finished.add("match", matchJson(game, uid));
            send(uid, live.contains(uid) ? "endGame" : "matchFinished", finished);
        }
    }

    private void addStats(Game game, String uid) {
        Store.Account account = store.account(uid);
        if (account == null) return;
        synchronized (store) {
            JsonObject stats = account.user.has("mpStats") ? account.user.getAsJsonObject("mpStats") : new JsonObject();
            account.user.add("mpStats", stats);
            String outcome = !game.winners.contains(uid) ? "totalLosses" : game.winners.size() > 1 ? "totalTies" : "totalWins";
            for (String key : new String[]{"totalMatches", outcome}) stats.addProperty(key, Store.num(stats, key) + 1);
            stats.addProperty("totalPoints", Store.num(stats, "totalPoints") + game.scores.getOrDefault(uid, 0));
            stats.addProperty("totalCorrect", Store.num(stats, "totalCorrect") + game.correct.getOrDefault(uid, 0));
            stats.addProperty("totalWrong", Store.num(stats, "totalWrong") + game.wrong.getOrDefault(uid, 0));
            if ("Surrendered".equals(game.playerStatus.get(uid))) {
                stats.addProperty("totalSurrenders", Store.num(stats, "totalSurrenders") + 1);
            }
        }
    }

    // views of a match (the app's OpponentMatch / Match) and of players (MPPlayer)

    private JsonObject matchJson(Game game, String forUid) {
        JsonObject match = new JsonObject();
        match.addProperty("id", game.id);
        match.addProperty("type", game.type);
        match.addProperty("createdBy", game.createdBy);
        match.addProperty("status", game.status);
        String group = CLOSED.contains(game.status) ? "Finished"
                : game.invited.contains(forUid) || !forUid.equals(game.createdBy) && !game.playerStatus.containsKey(forUid)
                && !game.live.contains(forUid) ? "Requests" : "Progress";
        match.addProperty("group", group);
        match.add("winners", gson.toJsonTree(game.winners));
        match.addProperty("createdAt", game.createdAt);
        match.addProperty("expiresAt", game.expiresAt);
        match.addProperty("finishedAt", game.finishedAt);
        match.addProperty("size", game.size);
        // a request can be played (0x0400) or declined (0x0800) by the player it invites
        match.addProperty("flags", group.equals("Requests") ? 0x0400 | 0x0800 : 0);
        JsonArray stats = new JsonArray();
        JsonArray opponents = new JsonArray();
        for (String uid : game.everyone()) {
            JsonObject stat = new JsonObject();
            stat.addProperty("id", uid);
            stat.addProperty("score", game.scores.getOrDefault(uid, 0));
            stat.addProperty("status", game.playerStatus.getOrDefault(uid, "Waiting"));
            stats.add(stat);
            if (!uid.equals(forUid)) opponents.add(player(uid));
        }
        match.add("playerStats", stats);
        match.add("opponents", opponents);
        int wins = 0, losses = 0;
        for (Game other : games.values()) {
            if ("Finished".equals(other.status) && other.players.contains(forUid) && other.players.containsAll(game.everyone())) {
                if (other.winners.contains(forUid)) wins++;
                else losses++;
            }
        }
        match.addProperty("myWins", wins);
        match.addProperty("myLosses", losses);
        return match;
    }

    private JsonObject player(String uid) {
        Store.Account account = store.account(uid);
        JsonObject user = account != null ? account.user : new JsonObject();
        if (uid.equals(BOT)) {
            user = new JsonObject();
            user.addProperty("id", BOT);
            user.addProperty("name", "Bot");
            user.addProperty("firstName", "Bot");
            user.addProperty("country", "");
        }
        return player(user, uid.equals(BOT) || clients.containsKey(uid) ? current.containsKey(uid) ? "Busy" : "Online" : "Offline");
    }

    /** A player as the app's MPPlayer reads it. */
    static JsonObject player(JsonObject user, String status) {
        JsonObject player = new JsonObject();
        for (String key : new String[]{"id", "name", "firstName", "picture", "country"}) {
            if (user.has(key)) player.add(key, user.get(key));
        }
        if (!player.has("country") || player.get("country").isJsonNull()) player.addProperty("country", "");
        player.addProperty("level", Math.max(1, Store.num(user, "level")));
        if (status != null) player.addProperty("status", status);
        return player;
    }

    /** The REST page of a player's matches: {data, groupCounts, offset, count}. */
    synchronized JsonObject matchesPage(String uid, String group, int offset, int count) {
        List<JsonObject> all = new ArrayList<>();
        JsonObject counts = new JsonObject();
        for (String g : new String[]{"Progress", "Requests", "Finished"}) counts.addProperty(g, 0);
        Map<String, Integer> shown = new HashMap<>();
        List<Game> list = new ArrayList<>(games.values());
        Collections.reverse(list);
        for (Game game : list) {
            if (!game.everyone().contains(uid) || game.everyone().size() < 2) continue;
            JsonObject match = matchJson(game, uid);
            String g = match.get("group").getAsString();
            counts.addProperty(g, counts.get(g).getAsInt() + 1);
            if (group == null ? shown.merge(g, 1, Integer::sum) <= GameServer.matchesPerGroup : group.equals(g)) all.add(match);
        }
        JsonObject page = new JsonObject();
        page.add("data", gson.toJsonTree(all.subList(Math.min(offset, all.size()), (int) Math.min((long) offset + count, all.size()))));
        page.add("groupCounts", counts);
        page.addProperty("offset", offset);
        page.addProperty("count", page.getAsJsonArray("data").size());
        return page;
    }

    synchronized JsonArray matchesWith(String uid, String opponent) {
        JsonArray matches = new JsonArray();
        for (Game game : games.values()) {
            if (game.everyone().contains(uid) && game.everyone().contains(opponent)) matches.add(matchJson(game, uid));
        }
        return matches;
    }

    // sending

    /** The operators' notice to every connected player: a "serverMessage", or a "serverError" that closes multiplayer. */
    synchronized void announce(String event, JsonObject payload) {
        for (SocketIOClient client : clients.values()) send(client, event, payload);
    }

    private void statusToCreators(String uid, String status) {
        JsonObject update = new JsonObject();
        update.addProperty("id", uid);
        update.addProperty("status", status);
        for (Game game : games.values()) {
            if (game.invited.contains(uid) && current.get(game.createdBy) == game) send(game.createdBy, "opponentStatusUpdated", update);
        }
    }

    private void send(String uid, String event, JsonElement payload) {
        SocketIOClient client = clients.get(uid);
        if (client != null) send(client, event, payload);
    }

    private void send(SocketIOClient client, String event, JsonElement payload) {
        try {
            client.sendEvent(event, jackson.readTree(gson.toJson(payload)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
