// Part of the stand-in for the game's realtime server (see RealtimeServer): one 7-question match of a player,
// live (PlayActivity: 44, 74, 45) or solo (SoloPlayActivity: 88 for the challenger, 89 for the challenged
// player). The opponent is played by the server: it answers a question right when the question id's hash is
// even, after 1-3 seconds also taken from the hash, unless its answers were recorded when the challenger
// played first. A right answer scores 10 + seconds left, doubled with x2, and doubled again in round 7.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class RealtimeServerMatch {
    static final int ROUNDS = 7;
    static final int FINISH_BONUS = 10;

    /** Challengers' finished first plays, by challenge, waiting for the challenged player's turn. */
    static final Map<GameData.Challenge, RealtimeServerMatch> firstPlays =
            new ConcurrentHashMap<GameData.Challenge, RealtimeServerMatch>();

    final String matchId, topicId;
    final int userId, opponentId;
    final boolean live, vsComputer;
    final GameData.Challenge challenge;            // solo matches only
    final boolean firstPlay;
    final List<JsonObject> questions;
    final int[] ans = new int[ROUNDS], points = new int[ROUNDS], secs = new int[ROUNDS];
    final int[] oppAns = new int[ROUNDS], oppPoints = new int[ROUNDS], oppSecs = new int[ROUNDS];
    final boolean[] answered = new boolean[ROUNDS], oppAnswered = new boolean[ROUNDS], started = new boolean[ROUNDS];
    boolean over;

    /** A live match (quick play, play now, vs computer) on a topic, with questions picked from offset on. */
    RealtimeServerMatch(String topicId, int userId, int opponentId, boolean vsComputer, int offset) {
        this(GameData.newMatchId(), topicId, userId, opponentId, true, vsComputer, null, true,
                pickQuestions(topicId, offset));
        playByRule();
    }

    /** A solo turn of a challenge: the challenger's first play, or the challenged player's turn against it. */
    RealtimeServerMatch(GameData.Challenge c, int userId, int offset) {
        this(c.matchId, c.topicId, userId, c.from == userId ? c.to : c.from, false, false, c, c.from == userId,
                firstPlays.containsKey(c) ? firstPlays.get(c).questions : pickQuestions(c.topicId, offset));
        RealtimeServerMatch first = firstPlays.get(c);
        if (firstPlay || first == null) {
            playByRule();
        } else {
            System.arraycopy(first.ans, 0, oppAns, 0, ROUNDS);
            System.arraycopy(first.points, 0, oppPoints, 0, ROUNDS);
            System.arraycopy(first.secs, 0, oppSecs, 0, ROUNDS);
        }
    }

    private RealtimeServerMatch(String matchId, String topicId, int userId, int opponentId, boolean live,
                                boolean vsComputer, GameData.Challenge challenge, boolean firstPlay,
                                List<JsonObject> questions) {
        this.matchId = matchId;
        this.topicId = topicId;
        this.userId = userId;
        this.opponentId = opponentId;
        this.live = live;
        this.vsComputer = vsComputer;
        this.challenge = challenge;
        this.firstPlay = firstPlay;
        this.questions = questions;
    }

    /** Seven questions of the topic from offset on, topped up from the other topics if it has fewer. */
    static List<JsonObject> pickQuestions(String topicId, int offset) {
        List<JsonObject> pool = GameData.questionsFor(topicId);
        if (pool.size() < ROUNDS) {
            for (JsonObject t : GameData.subTopics(null)) {
                for (JsonObject q : GameData.questionsFor(t.get("id").getAsString())) {
                    if (!pool.contains(q)) pool.add(q);
                }
            }
        }
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (int i = 0; i < ROUNDS; i++) l.add(pool.get((offset + i) % pool.size()));
        return l;
    }

    /** A question as the client's ReturnQuestion reads it. */
    static JsonObject returnQuestion(int index, JsonObject q) {
        JsonObject o = new JsonObject();
        o.addProperty("index", index);
        o.add("id", q.get("id"));
        o.add("content", q.get("content"));
        o.add("answers", q.get("answers"));
        if (q.has("image") && q.get("image").getAsString().length() > 0) o.add("imageUrl", q.get("image"));
        return o;
    }

    static int pointsFor(int round, int secondsLeft, boolean x2) {
        int p = 10 + Math.max(0, Math.min(10, secondsLeft));
        if (x2) p *= 2;
        if (round == ROUNDS - 1) p *= 2;
        return p;
    }

    private void playByRule() {
        for (int i = 0; i < ROUNDS; i++) {
            int h = questions.get(i).get("id").getAsString().hashCode();
            boolean rightAns = (h & 1) == 0;
            oppAns[i] = rightAns ? right(i) : (right(i) + 1) % 4;
            oppSecs[i] = 1 + Math.abs(h % 3);
            oppPoints[i] = rightAns ? pointsFor(i, 10 - oppSecs[i], false) : 0;
        }
    }

    String questionsJson() {
        JsonArray a = new JsonArray();
        for (int i = 0; i < questions.size(); i++) a.add(returnQuestion(i, questions.get(i)));
        return RealtimeServer.GSON.toJson(a);
    }

    int right(int round) {
        return questions.get(round).get("right").getAsInt();
    }

    /** Records the player's answer (-1: none); false if the round is unknown or already answered. */
    boolean answer(int round, int answer, int secondsLeft, boolean x2) {
        if (round < 0 || round >= ROUNDS || answered[round]) return false;
        answered[round] = true;
        ans[round] = answer;
        secs[round] = 10 - Math.max(0, Math.min(10, secondsLeft));
        points[round] = answer == right(round) ? pointsFor(round, secondsLeft, x2) : 0;
        return true;
    }

    /** The player's score after a round. */
    int score(int round) {
        return sum(points, round);
    }

    /** The opponent's score after a round. */
    int oppScore(int round) {
        return sum(oppPoints, round);
    }

    /** Data of 45 and 89: right;myAns;myScore;oppAns;oppScore. */
    String roundResult(int round) {
        return right(round) + ";" + ans[round] + ";" + score(round) + ";" + oppAns[round] + ";" + oppScore(round);
    }

    /** Data of 64: two wrong answers of the round. */
    String wrongPair(int round) {
        return (right(round) + 1) % 4 + ";" + (right(round) + 2) % 4;
    }

    /**
     * Ends the match and returns the data of 51: matchId;result;matchScore;finishBonus;victoryBonus;total, with
     * the opponent's score added against the computer. A challenger's first play is kept for the challenged
     * player and its result is "?"; otherwise the match is saved and both players get XP (total) and coins (the
     * victory bonus: 60 win, 30 draw).
     */
    String finish() {
        over = true;
        int my = score(ROUNDS - 1), opp = oppScore(ROUNDS - 1);
        if (challenge != null && firstPlay) {
            firstPlays.put(challenge, this);
            return matchId + ";?;" + my + ";" + FINISH_BONUS + ";0;" + (my + FINISH_BONUS);
        }
        int result = Integer.signum(my - opp);
        if (challenge != null) {
            GameData.saveMatch(matchId, topicId, opponentId, list(oppPoints), sum(oppSecs, ROUNDS - 1),
                    userId, list(points), sum(secs, ROUNDS - 1));
            challenge.status = "done";
            firstPlays.remove(challenge);
        } else {
            GameData.saveMatch(matchId, topicId, userId, list(points), sum(secs, ROUNDS - 1),
                    opponentId, list(oppPoints), sum(oppSecs, ROUNDS - 1));
        }
        int total = reward(userId, my, result);
        reward(opponentId, opp, -result);
        return matchId + ";" + result + ";" + my + ";" + FINISH_BONUS + ";" + victoryBonus(result) + ";" + total
                + (vsComputer ? ";" + opp : "");
    }

    private int reward(int id, int score, int result) {
        int total = score + FINISH_BONUS + victoryBonus(result);
        GameData.addXp(id, topicId, total);
        GameData.setCoins(id, GameData.getCoins(id) + victoryBonus(result));
        return total;
    }

    static int victoryBonus(int result) {
        return result > 0 ? 60 : result == 0 ? 30 : 0;
    }

    private static int sum(int[] a, int upTo) {
        int s = 0;
        for (int i = 0; i <= upTo; i++) s += a[i];
        return s;
    }

    private static List<Integer> list(int[] a) {
        List<Integer> l = new ArrayList<Integer>();
        for (int v : a) l.add(v);
        return l;
    }
}
