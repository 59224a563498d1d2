// Stand-in for the game's servers' data store: loads the game data (users, topics, questions, badges, config,
// daily tasks) from one JSON file and keeps everything the client changes in memory for the rest of the run.
// Shared by HttpStub and the realtime stand-in. The data is the resource "/game.json" (stubs/data) unless the
// system property "stub.data" names a file.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameData {

    public static final int ENERGY_MAX = 60;
    public static final int ENERGY_SECS = 300;     // one energy point back every 5 minutes
    public static final int TOWER_MAX = 10;
    public static final int TOWER_SECS = 1800;     // one tower turn back every 30 minutes
    public static final int CHALLENGE_MAX = 10;

    /** A player. Mutable fields are changed through the synchronized methods below. */
    public static class User {
        public int id;
        public String name, avatar, code, provider, username, token;
        public int coins, energy, tower, challenge;
        public long energyAt, towerAt;             // ms: when the running refill period started
        public Integer title;                      // badge id shown as title, or null
        public boolean surveyDone;
        // play stats (get-user-play-stats)
        public int totalScore, totalMatch, winMatch, tieMatch, loseMatch, answerTime, totalQues;
        public int bestFloor;                      // best tower floor (tower ranking score)
    }

    /** One user's progress on one sub-topic. */
    public static class UserTopic {
        public String topicId;
        public int level = 1, levelXP, totalXP, playTimes;   // levels start at 1, as the client's lists do
        public int weekScore, monthScore, allScore;
    }

    public static class Message {
        public int from, to;
        public String content;
        public long time;
    }

    public static class Challenge {
        public String id, matchId, topicId;
        public int from, to;
        public String status;                      // "new", "seen", "accepted", "rejected", "done"
        public long time;
    }

    public static class Match {
        public String matchId, topicId;
        public int first, second;
        public List<Integer> firstPoints = new ArrayList<Integer>(), secondPoints = new ArrayList<Integer>();
        public int result;                         // 1, 0, -1 from the first player's point of view
        public long time;
    }

    public static JsonObject data;                 // the whole data file
    public static JsonObject config;
    public static final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    public static final Map<String, JsonObject> topics = new LinkedHashMap<String, JsonObject>();     // root and sub
    public static final Map<String, String> parentOf = new HashMap<String, String>();                // sub -> root
    public static final Map<Integer, JsonObject> badges = new LinkedHashMap<Integer, JsonObject>();
    public static final Map<Integer, JsonObject> tasks = new LinkedHashMap<Integer, JsonObject>();
    public static final Map<Integer, Set<Integer>> friends = new HashMap<Integer, Set<Integer>>();
    public static final List<Message> messages = new ArrayList<Message>();
    public static final List<Challenge> challenges = new ArrayList<Challenge>();
    public static final Map<String, Match> matches = new LinkedHashMap<String, Match>();
    public static final Map<Integer, Map<String, UserTopic>> userTopics = new HashMap<Integer, Map<String, UserTopic>>();
    public static final Map<Integer, Map<Integer, Integer>> badgeCounts = new HashMap<Integer, Map<Integer, Integer>>();
    public static final Map<Integer, Map<Integer, Integer>> taskProgress = new HashMap<Integer, Map<Integer, Integer>>();
    public static final Map<Integer, Set<Integer>> taskClaimed = new HashMap<Integer, Set<Integer>>();
    public static final List<JsonObject> feedback = new ArrayList<JsonObject>();                      // send-feedback bodies
    public static final Map<String, JsonObject> devices = new HashMap<String, JsonObject>();          // uid -> chat/active body
    private static int nextId = 1;

    static {
        load();
    }

    /** (Re)loads the data file and drops all state. */
    public static synchronized void load() {
        try {
            String path = System.getProperty("stub.data");
            InputStream in = path != null ? new FileInputStream(path) : GameData.class.getResourceAsStream("/game.json");
            try {
                data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read game data", e);
        }
        users.clear(); topics.clear(); parentOf.clear(); badges.clear(); tasks.clear(); friends.clear();
        messages.clear(); challenges.clear(); matches.clear(); userTopics.clear(); badgeCounts.clear();
        taskProgress.clear(); taskClaimed.clear(); feedback.clear(); devices.clear();
        config = data.getAsJsonObject("config");
        for (JsonElement e : data.getAsJsonArray("topics")) {
            JsonObject root = e.getAsJsonObject();
            topics.put(root.get("id").getAsString(), root);
            for (JsonElement s : root.getAsJsonArray("subTopics")) {
                JsonObject sub = s.getAsJsonObject();
                topics.put(sub.get("id").getAsString(), sub);
                parentOf.put(sub.get("id").getAsString(), root.get("id").getAsString());
            }
        }
        for (JsonElement e : data.getAsJsonArray("badges")) {
            badges.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("dailyTasks")) {
            tasks.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        long now = System.currentTimeMillis();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("id").getAsInt();
            u.name = o.get("name").getAsString();
            u.avatar = o.get("avatar").getAsString();
            u.code = o.get("code").getAsString();
            u.provider = o.get("provider").getAsString();
            u.username = o.get("username").getAsString();
            u.coins = o.get("coins").getAsInt();
            u.token = "token-" + u.id;
            u.energy = ENERGY_MAX; u.tower = TOWER_MAX; u.challenge = CHALLENGE_MAX;
            u.energyAt = now; u.towerAt = now;
            u.bestFloor = o.has("bestFloor") ? o.get("bestFloor").getAsInt() : 0;
            if (o.has("title")) u.title = o.get("title").getAsInt();
            users.put(u.id, u);
            nextId = Math.max(nextId, u.id + 1);
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            for (JsonElement f : o.getAsJsonArray("friends")) addFriend(o.get("id").getAsInt(), f.getAsInt());
            if (o.has("badges")) {
                for (JsonElement b : o.getAsJsonArray("badges")) {
                    add(badgeCounts, o.get("id").getAsInt(), b.getAsInt(), badges.get(b.getAsInt()).get("countScore").getAsInt());
                }
            }
            if (o.has("topics")) {
                for (JsonElement t : o.getAsJsonArray("topics")) {
                    JsonObject to = t.getAsJsonObject();
                    UserTopic ut = stored(o.get("id").getAsInt(), to.get("topicId").getAsString());
                    addXp(o.get("id").getAsInt(), ut.topicId, to.get("xp").getAsInt());
                    ut.playTimes = to.get("playTimes").getAsInt();
                    ut.weekScore = to.get("score").getAsInt();
                    ut.monthScore = ut.weekScore;
                    ut.allScore = ut.weekScore;
                }
            }
        }
    }

    // ---- users ----

    /** The user with this id, or null. */
    public static synchronized User getUser(int id) {
        return users.get(id);
    }

    /** The user with this id given as text (as the client sends it), or with this Facebook id, or null. */
    public static synchronized User getUser(String id) {
        User facebook = userByAccount("facebook", id.trim());
        if (facebook != null) return facebook;
        try {
            return users.get(Integer.parseInt(id.trim()));
        } catch (Exception e) {
            return null;
        }
    }

    /** The game id of the user with this id or Facebook id, or -1. */
    public static synchronized int idOf(String id) {
        User u = getUser(id);
        return u == null ? -1 : u.id;
    }

    /** The user with this friend code, or null. */
    public static synchronized User userByCode(String code) {
        for (User u : users.values()) if (u.code.equalsIgnoreCase(code)) return u;
        return null;
    }

    /** The user signed up with this provider and username, or null. */
    public static synchronized User userByAccount(String provider, String username) {
        for (User u : users.values()) if (u.provider.equals(provider) && u.username.equals(username)) return u;
        return null;
    }

    /** Creates a user at sign-up, with the data's "startCoins". */
    public static synchronized User createUser(String provider, String username, String name, String avatar) {
        User u = new User();
        u.id = nextId++;
        u.provider = provider;
        u.username = username;
        u.name = name != null && name.length() > 0 ? name : "Người chơi " + u.id;
        u.avatar = avatar != null && avatar.length() > 0 ? avatar : "http://quiz-api.example/img/avatar" + u.id + ".png";
        u.code = "Q" + Integer.toString(u.id * 7919 % 1000000, 36).toUpperCase();
        u.token = "token-" + u.id;
        u.coins = data.get("startCoins").getAsInt();
        u.energy = ENERGY_MAX; u.tower = TOWER_MAX; u.challenge = CHALLENGE_MAX;
        u.energyAt = u.towerAt = System.currentTimeMillis();
        users.put(u.id, u);
        return u;
    }

    /** All users, in id order. */
    public static synchronized List<User> allUsers() {
        return new ArrayList<User>(users.values());
    }

    // ---- friends and titles ----

    /** Ids of this user's friends. */
    public static synchronized List<Integer> friendsOf(int userId) {
        Set<Integer> s = friends.get(userId);
        return s == null ? new ArrayList<Integer>() : new ArrayList<Integer>(s);
    }

    /** Makes both users friends of each other. */
    public static synchronized void addFriend(int userId, int friendId) {
        if (userId == friendId) return;
        set(friends, userId).add(friendId);
        set(friends, friendId).add(userId);
    }

    /** Ends the friendship both ways. */
    public static synchronized void removeFriend(int userId, int friendId) {
        set(friends, userId).remove(friendId);
        set(friends, friendId).remove(userId);
    }

    /** Sets the badge shown as the user's title (null clears it). */
    public static synchronized void setTitle(int userId, Integer badgeId) {
        users.get(userId).title = badgeId;
    }

    // ---- topics and questions ----

    /** The topic or sub-topic with this id (fields id, name, icon, description...), or null. */
    public static synchronized JsonObject topic(String topicId) {
        return topics.get(topicId);
    }

    /** The root topics. */
    public static synchronized List<JsonObject> rootTopics() {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonElement e : data.getAsJsonArray("topics")) l.add(e.getAsJsonObject());
        return l;
    }

    /** The sub-topics of one root topic, or of all root topics when rootId is null. */
    public static synchronized List<JsonObject> subTopics(String rootId) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject root : rootTopics()) {
            if (rootId != null && !rootId.equals(root.get("id").getAsString())) continue;
            for (JsonElement s : root.getAsJsonArray("subTopics")) l.add(s.getAsJsonObject());
        }
        return l;
    }

    /** The questions of a sub-topic (each {id, content, answers[4], right, image}); empty if unknown. */
    public static synchronized List<JsonObject> questionsFor(String topicId) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        JsonObject t = topics.get(topicId);
        if (t != null && t.has("questions")) {
            for (JsonElement e : t.getAsJsonArray("questions")) l.add(e.getAsJsonObject());
        }
        return l;
    }

    /** The event topic's id (a sub-topic), or null. */
    public static synchronized String eventTopicId() {
        return data.has("eventTopic") ? data.get("eventTopic").getAsString() : null;
    }

    /** This user's progress on a sub-topic (a level-1 one with no XP, not stored, if never played; don't change it). */
    public static synchronized UserTopic userTopic(int userId, String topicId) {
        Map<String, UserTopic> m = userTopics.get(userId);
        UserTopic ut = m == null ? null : m.get(topicId);
        if (ut == null) {
            ut = new UserTopic();
            ut.topicId = topicId;
        }
        return ut;
    }

    private static UserTopic stored(int userId, String topicId) {
        Map<String, UserTopic> m = userTopics.get(userId);
        if (m == null) userTopics.put(userId, m = new LinkedHashMap<String, UserTopic>());
        if (!m.containsKey(topicId)) m.put(topicId, userTopic(userId, topicId));
        return m.get(topicId);
    }

    /** The sub-topics this user has played (levels, XP, scores). */
    public static synchronized List<UserTopic> userTopicsOf(int userId) {
        Map<String, UserTopic> m = userTopics.get(userId);
        return m == null ? new ArrayList<UserTopic>() : new ArrayList<UserTopic>(m.values());
    }

    /** XP needed to leave a level (the client's own formula: 80 + (level+1)*60). */
    public static int levelXpMax(int level) {
        return 80 + (level + 1) * 60;
    }

    /** Adds XP on a topic, raising the level as the XP fills it. Returns the new level. */
    public static synchronized int addXp(int userId, String topicId, int xp) {
        UserTopic ut = stored(userId, topicId);
        ut.totalXP += xp;
        ut.levelXP += xp;
        while (ut.levelXP >= levelXpMax(ut.level)) {
            ut.levelXP -= levelXpMax(ut.level);
            ut.level++;
        }
        return ut.level;
    }

    /** Adds a match score on a topic to the week, month and all-time scores and counts a play. */
    public static synchronized void addScore(int userId, String topicId, int score) {
        UserTopic ut = stored(userId, topicId);
        ut.weekScore += score;
        ut.monthScore += score;
        ut.allScore += score;
        ut.playTimes++;
    }

    // ---- messages ----

    /** Stores a chat message sent now. */
    public static synchronized Message addMessage(int from, int to, String content) {
        Message m = new Message();
        m.from = from;
        m.to = to;
        m.content = content;
        m.time = System.currentTimeMillis();
        messages.add(m);
        return m;
    }

    /** The messages between two users, newest first. */
    public static synchronized List<Message> conversation(int a, int b) {
        List<Message> l = new ArrayList<Message>();
        for (Message m : messages) {
            if ((m.from == a && m.to == b) || (m.from == b && m.to == a)) l.add(0, m);
        }
        return l;
    }

    /** The newest message of each conversation this user has, newest first. */
    public static synchronized List<Message> lastMessages(int userId) {
        List<Message> l = new ArrayList<Message>();
        Set<Integer> seen = new LinkedHashSet<Integer>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            if (m.from != userId && m.to != userId) continue;
            if (seen.add(m.from == userId ? m.to : m.from)) l.add(m);
        }
        return l;
    }

    // ---- challenges and matches ----

    /** Stores a new challenge from one user to another on a topic; its id is "c<n>-from-to". */
    public static synchronized Challenge addChallenge(int from, int to, String topicId, String matchId) {
        Challenge c = new Challenge();
        c.id = "c" + (challenges.size() + 1) + "-" + from + "-" + to;
        c.from = from;
        c.to = to;
        c.topicId = topicId;
        c.matchId = matchId;
        c.status = "new";
        c.time = System.currentTimeMillis();
        challenges.add(c);
        return c;
    }

    /** The challenge with this id, or null. */
    public static synchronized Challenge getChallenge(String id) {
        for (Challenge c : challenges) if (c.id.equals(id)) return c;
        return null;
    }

    /** Removes a challenge. Returns it, or null. */
    public static synchronized Challenge removeChallenge(String id) {
        Challenge c = getChallenge(id);
        if (c != null) challenges.remove(c);
        return c;
    }

    /** The challenges this user received that are still open ("new" or "seen"). */
    public static synchronized List<Challenge> challengesFor(int to) {
        List<Challenge> l = new ArrayList<Challenge>();
        for (Challenge c : challenges) {
            if (c.to == to && ("new".equals(c.status) || "seen".equals(c.status))) l.add(c);
        }
        return l;
    }

    /** A new match id, "m<n>". */
    public static synchronized String newMatchId() {
        return "m" + (matches.size() + 1) + "-" + System.currentTimeMillis();
    }

    /**
     * Stores a finished match and counts it in both players' stats, topic scores and progress:
     * per-round points of each player, their total answer seconds, and the topic. The result follows the totals.
     */
    public static synchronized Match saveMatch(String matchId, String topicId, int first, List<Integer> firstPoints,
                                               int firstSecs, int second, List<Integer> secondPoints, int secondSecs) {
        Match m = new Match();
        m.matchId = matchId;
        m.topicId = topicId;
        m.first = first;
        m.second = second;
        m.firstPoints.addAll(firstPoints);
        m.secondPoints.addAll(secondPoints);
        m.time = System.currentTimeMillis();
        int a = sum(firstPoints), b = sum(secondPoints);
        m.result = Integer.signum(a - b);
        matches.put(matchId, m);
        countPlay(first, topicId, a, m.result, firstSecs, firstPoints.size());
        countPlay(second, topicId, b, -m.result, secondSecs, secondPoints.size());
        return m;
    }

    private static void countPlay(int userId, String topicId, int score, int result, int secs, int questions) {
        User u = users.get(userId);
        if (u == null) return;
        u.totalScore += score;
        u.totalMatch++;
        if (result > 0) u.winMatch++;
        else if (result == 0) u.tieMatch++;
        else u.loseMatch++;
        u.answerTime += secs;
        u.totalQues += questions;
        addScore(userId, topicId, score);
        progress(userId, "match", 1);
        if (result > 0) progress(userId, "win", 1);
    }

    /** The match with this id, or null. */
    public static synchronized Match getMatch(String matchId) {
        return matches.get(matchId);
    }

    /** Number of matches a won against b (on one topic, or any when topicId is null). */
    public static synchronized int winsAgainst(int a, int b, String topicId) {
        int n = 0;
        for (Match m : matches.values()) {
            if (topicId != null && !topicId.equals(m.topicId)) continue;
            if ((m.first == a && m.second == b && m.result > 0) || (m.first == b && m.second == a && m.result < 0)) n++;
        }
        return n;
    }

    /** Records a finished tower climb; keeps the best floor and counts task/badge progress. */
    public static synchronized void saveTower(int userId, int floor) {
        User u = users.get(userId);
        if (floor > u.bestFloor) u.bestFloor = floor;
        progress(userId, "tower", 1);
    }

    /** Users ranked by best tower floor (highest first), only those who climbed. */
    public static synchronized List<User> towerRanking() {
        List<User> l = new ArrayList<User>();
        for (User u : users.values()) if (u.bestFloor > 0) l.add(u);
        l.sort((x, y) -> y.bestFloor - x.bestFloor);
        return l;
    }

    // ---- coins, energy, tower and challenge turns ----

    /** The user's coins. */
    public static synchronized int getCoins(int userId) {
        return users.get(userId).coins;
    }

    /** Sets the user's coins. */
    public static synchronized void setCoins(int userId, int coins) {
        users.get(userId).coins = coins;
    }

    /** The user's energy after refilling for the time that passed. */
    public static synchronized int getEnergy(int userId) {
        refill(users.get(userId));
        return users.get(userId).energy;
    }

    /** Sets the energy (the refill period restarts when it reaches the max). */
    public static synchronized void setEnergy(int userId, int energy) {
        User u = users.get(userId);
        refill(u);
        if (u.energy >= ENERGY_MAX) u.energyAt = System.currentTimeMillis();
        u.energy = energy;
    }

    /** Seconds until the next energy point (0 when full). */
    public static synchronized int secsToEnergy(int userId) {
        User u = users.get(userId);
        refill(u);
        return u.energy >= ENERGY_MAX ? 0 : (int) (ENERGY_SECS - (System.currentTimeMillis() - u.energyAt) / 1000);
    }

    /** The user's tower turns after refilling for the time that passed. */
    public static synchronized int getTower(int userId) {
        refill(users.get(userId));
        return users.get(userId).tower;
    }

    /** Sets the tower turns (the refill period restarts when it reaches the max). */
    public static synchronized void setTower(int userId, int tower) {
        User u = users.get(userId);
        refill(u);
        if (u.tower >= TOWER_MAX) u.towerAt = System.currentTimeMillis();
        u.tower = tower;
    }

    /** Seconds until the next tower turn (0 when full). */
    public static synchronized int secsToTower(int userId) {
        User u = users.get(userId);
        refill(u);
        return u.tower >= TOWER_MAX ? 0 : (int) (TOWER_SECS - (System.currentTimeMillis() - u.towerAt) / 1000);
    }

    /** The user's challenge turns. */
    public static synchronized int getChallengeTurns(int userId) {
        return users.get(userId).challenge;
    }

    /** Sets the user's challenge turns. */
    public static synchronized void setChallengeTurns(int userId, int turns) {
        users.get(userId).challenge = turns;
    }

    private static void refill(User u) {
        long now = System.currentTimeMillis();
        while (u.energy < ENERGY_MAX && now - u.energyAt >= ENERGY_SECS * 1000L) {
            u.energy++;
            u.energyAt += ENERGY_SECS * 1000L;
        }
        if (u.energy >= ENERGY_MAX) u.energyAt = now;
        while (u.tower < TOWER_MAX && now - u.towerAt >= TOWER_SECS * 1000L) {
            u.tower++;
            u.towerAt += TOWER_SECS * 1000L;
        }
        if (u.tower >= TOWER_MAX) u.towerAt = now;
    }

    // ---- daily tasks, survey, badges ----

    /**
     * Today's tasks of a user: each {id, name, target, reward, kind} from the data plus progress:int and
     * claimed:boolean (copies; changing them changes nothing).
     */
    public static synchronized List<JsonObject> dailyTasks(int userId) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject t : tasks.values()) {
            JsonObject o = t.deepCopy();
            int id = t.get("id").getAsInt();
            o.addProperty("progress", Math.min(count(taskProgress, userId, id), t.get("target").getAsInt()));
            o.addProperty("claimed", set(taskClaimed, userId).contains(id));
            l.add(o);
        }
        return l;
    }

    /** Number of finished, unclaimed tasks of the user. */
    public static synchronized int unclaimedTasks(int userId) {
        int n = 0;
        for (JsonObject t : dailyTasks(userId)) {
            if (!t.get("claimed").getAsBoolean() && t.get("progress").getAsInt() >= t.get("target").getAsInt()) n++;
        }
        return n;
    }

    /** Claims a finished task: adds its reward to the coins. Returns the reward, or -1 if not claimable. */
    public static synchronized int claimTask(int userId, int taskId) {
        JsonObject t = tasks.get(taskId);
        if (t == null || set(taskClaimed, userId).contains(taskId)
                || count(taskProgress, userId, taskId) < t.get("target").getAsInt()) return -1;
        set(taskClaimed, userId).add(taskId);
        int reward = t.get("reward").getAsInt();
        users.get(userId).coins += reward;
        return reward;
    }

    /** Whether the user did the survey. */
    public static synchronized boolean surveyDone(int userId) {
        return users.get(userId).surveyDone;
    }

    /** Marks the survey done and pays the data's "surveyReward". Returns the reward, or 0 if done before. */
    public static synchronized int doSurvey(int userId) {
        User u = users.get(userId);
        if (u.surveyDone) return 0;
        u.surveyDone = true;
        int reward = data.get("surveyReward").getAsInt();
        u.coins += reward;
        return reward;
    }

    /**
     * Counts an action ("match", "win", "tower", "challenge", "friend", "chat") for the user's daily tasks and
     * badges of that kind. Returns the ids of badges finished by this call.
     */
    public static synchronized List<Integer> progress(int userId, String kind, int n) {
        for (JsonObject t : tasks.values()) {
            if (kind.equals(t.get("kind").getAsString())) add(taskProgress, userId, t.get("id").getAsInt(), n);
        }
        List<Integer> done = new ArrayList<Integer>();
        for (JsonObject b : badges.values()) {
            if (!kind.equals(b.get("kind").getAsString())) continue;
            int id = b.get("id").getAsInt(), max = b.get("countScore").getAsInt();
            int before = count(badgeCounts, userId, id);
            add(badgeCounts, userId, id, n);
            if (before < max && before + n >= max) {
                done.add(id);
                users.get(userId).coins += b.get("reward").getAsInt();
            }
        }
        return done;
    }

    /** The user's count toward a badge. */
    public static synchronized int badgeCount(int userId, int badgeId) {
        return count(badgeCounts, userId, badgeId);
    }

    /** Whether the user earned the badge. */
    public static synchronized boolean hasBadge(int userId, int badgeId) {
        JsonObject b = badges.get(badgeId);
        return b != null && count(badgeCounts, userId, badgeId) >= b.get("countScore").getAsInt();
    }

    // ---- helpers ----

    private static Set<Integer> set(Map<Integer, Set<Integer>> m, int key) {
        Set<Integer> s = m.get(key);
        if (s == null) m.put(key, s = new LinkedHashSet<Integer>());
        return s;
    }

    private static int count(Map<Integer, Map<Integer, Integer>> m, int userId, int id) {
        Map<Integer, Integer> c = m.get(userId);
        Integer v = c == null ? null : c.get(id);
        return v == null ? 0 : v;
    }

    private static void add(Map<Integer, Map<Integer, Integer>> m, int userId, int id, int n) {
        Map<Integer, Integer> c = m.get(userId);
        if (c == null) m.put(userId, c = new HashMap<Integer, Integer>());
        c.put(id, count(m, userId, id) + n);
    }

    private static int sum(List<Integer> l) {
        int s = 0;
        for (int v : l) s += v;
        return s;
    }
}
