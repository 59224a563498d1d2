// Stand-in for the game's realtime server (a Nadron server whose "LobbyRoom" plays the server's part of the
// app's codes): a small in-process Netty server on 127.0.0.1:18091 that frames events as nadclient 0.5 does
// (2-byte length, event type byte, payload). It answers nadclient's LOG_IN (username = user id, password,
// connection key "LobbyRoom") with LOG_IN_SUCCESS and START; after START both directions carry NETWORK_MESSAGE
// events whose payload is the msgpack array [type, data] (as io.nadron.client.protocol.impl.MsgPackProtocol
// writes and reads them). State lives in GameData; a match's opponent is played by RealtimeServerMatch.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.type.Value;

/**
 * Each connection gets its own Conn handler, which ignores every event but a login until a known
 * user logs into the LobbyRoom, then decodes each NETWORK_MESSAGE as a msgpack [type, data] pair
 * and dispatches on the type code in onMessage. Per-player state for a pending live match, a
 * running RealtimeServerMatch and a tower climb lives in Conn fields, while users, counters and
 * challenges sit in GameData. The static online map lets one connection notify another about a
 * challenge, and the shared turn counter rotates topics, opponents and question offsets between
 * plays. start() binds the port once; later calls return at once.
 */
public class RealtimeServer {
    public static final int PORT = 18091;
    static final int LOG_IN = 8, LOG_IN_SUCCESS = 11, LOG_IN_FAILURE = 12, START = 26, NETWORK_MESSAGE = 29;
    static final int MATCH_ENERGY = 3;
    static final int REFILL_PRICE = 500;
    static final int TOWER_FLOORS = 100;

    static final MessagePack MSG_PACK = new MessagePack();
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Logged-in players by user id. */
    static final Map<Integer, Conn> online = new ConcurrentHashMap<Integer, Conn>();
    /** Turns the plain picks (topics, opponents, questions) so that successive plays differ. */
    static final AtomicInteger turn = new AtomicInteger();
    private static Channel server;

    /** Starts the server once per process. */
    public static synchronized void start() {
        if (server != null) return;
        ThreadFactory daemons = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "realtime-stub");
                t.setDaemon(true);
                return t;
            }
        };
        ServerBootstrap b = new ServerBootstrap()
                .group(new NioEventLoopGroup(1, daemons), new NioEventLoopGroup(2, daemons))
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new LengthFieldBasedFrameDecoder(65535, 0, 2, 0, 2),
                                new LengthFieldPrepender(2), new Conn());
                    }
                });
        try {
            server = b.bind(StubServers.IP, PORT).sync().channel();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One client connection: the player's lobby, finding, match and tower state. */
    static class Conn extends ChannelInboundHandlerAdapter {
        Channel ch;
        int userId = -1;
        // finding a live match
        String topicId;
        int opponentId;
        boolean vsComputer;
        RealtimeServerMatch match;
        // climbing the tower
        boolean climbing;
        int floor, wrong, asked, towerOffset;
        JsonObject towerQuestion;

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            ByteBuf in = (ByteBuf) msg;
            try {
                int op = in.readByte();
                if (userId < 0) {
                    if (op == LOG_IN) logIn(ctx, in);
                } else if (op == NETWORK_MESSAGE && in.isReadable()) {
                    Value v = MSG_PACK.read(new ByteBufInputStream(in));
                    int type = -1;
                    String data = null;
                    for (Value e : v.asArrayValue()) {
                        if (e.isIntegerValue()) type = e.asIntegerValue().getInt();
                        else if (e.isRawValue()) data = e.asRawValue().getString();
                    }
                    onMessage(type, data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                in.release();
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            if (userId >= 0) online.remove(userId, this);
        }

        private void logIn(ChannelHandlerContext ctx, ByteBuf in) {
            in.readByte();                          // protocol version
            String username = readString(in);
            readString(in);                         // password (the access token) is not checked
            String room = readString(in);
            GameData.User u = GameData.getUser(username);
            if (u == null || !"LobbyRoom".equals(room)) {
                ctx.writeAndFlush(ctx.alloc().buffer(1).writeByte(LOG_IN_FAILURE)).addListener(ChannelFutureListener.CLOSE);
                return;
            }
            ch = ctx.channel();
            userId = u.id;
            online.put(userId, this);
            ctx.writeAndFlush(ctx.alloc().buffer(1).writeByte(LOG_IN_SUCCESS));
            // START a moment later, as over a network: nadclient sets up the session's sender after it
            // has sent the login, and START switches that sender's pipeline to msgpack.
            final ChannelHandlerContext c = ctx;
            ctx.executor().schedule(new Runnable() {
                public void run() {
                    c.writeAndFlush(c.alloc().buffer(1).writeByte(START));
                }
            }, 100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }

        private static String readString(ByteBuf in) {
            int len = in.readUnsignedShort();
            String s = in.toString(in.readerIndex(), len, StandardCharsets.UTF_8);
            in.skipBytes(len);
            return s;
        }

        /** Sends the app message [type, data] (data null: nil). */
        void send(int type, Object data) {
            try {
                ByteBuf out = ch.alloc().buffer();
                out.writeByte(NETWORK_MESSAGE);
                Packer p = MSG_PACK.createPacker(new ByteBufOutputStream(out));
                p.writeArrayBegin(2);
                p.write(type);
                if (data == null) p.writeNil();
                else p.write(String.valueOf(data));
                p.writeArrayEnd();
                ch.writeAndFlush(out);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        private void onMessage(int type, String data) {
            String[] d = data == null ? new String[0] : data.split(";");
            switch (type) {
                case 56: sendEnergy(); break;
                case 61: buy(Integer.parseInt(data)); break;
                case 101: send(102, dailyTasksJson()); break;
                case 103: {
                    int reward = GameData.claimTask(userId, Integer.parseInt(data));
                    if (reward >= 0) send(104, reward);
                    break;
                }
                case 115: send(116, GameData.unclaimedTasks(userId)); break;
                case 117: GameData.doSurvey(userId); break;
                case 118: send(119, GameData.surveyDone(userId) ? "1" : "0"); break;
                case 80: {
                    String[] m = data.split(";", 2);
                    GameData.addMessage(userId, GameData.idOf(m[0]), m[1]);
                    GameData.progress(userId, "chat", 1);
                    break;
                }
                case 65: quickPlay(); break;
                case 107:                           // "quickId;opponentId;topicId" after 109 ("topicId;opponentId" after 66)
                    topicId = d.length > 2 ? d[2] : d[0];
                    opponentId = GameData.idOf(d[1]);
                    vsComputer = false;
                    send(34, null);
                    break;
                case 71:
                    if (!hasEnergy()) break;
                    topicId = data;
                    opponentId = pickOpponent();
                    vsComputer = false;
                    send(34, null);
                    break;
                case 72:
                case 108: topicId = null; break;
                case 31: startLiveMatch(); break;
                case 10: challenge(d); break;
                case 83: startFirst(d[0]); break;
                case 81: cancelChallenge(data); break;
                case 85: acceptChallenge(data); break;
                case 86: rejectChallenge(data); break;
                case 69:                            // PlayActivity ready
                case 35:                            // SoloPlayActivity ready
                    if (match != null) send(40, match.questionsJson());
                    break;
                case 111: if (match != null) send(112, null); break;
                case 90:
                    if (climbing) nextFloor();
                    else if (match != null && match.live) startRound(match, Integer.parseInt(data));
                    break;
                case 43:
                    if (climbing) answerFloor(Integer.parseInt(d[0]));
                    else if (match != null) answer(d);
                    break;
                case 63:
                    if (match != null) send(64, match.wrongPair(Integer.parseInt(data)));
                    break;
                case 94:
                    if (climbing) endClimb();
                    else if (match != null && !match.over) {
                        RealtimeServerMatch m = match;
                        match = null;
                        send(51, m.finish());
                    }
                    break;
                case 36: leave(); break;
                case 93:
                    match = null;
                    send(110, null);
                    break;
                case 67: startClimb(); break;
                default: break;
            }
        }

        // ---- lobby: energy, shop, daily tasks ----

        private void sendEnergy() {
            send(55, GameData.getEnergy(userId) + ";" + GameData.secsToEnergy(userId) + ";"
                    + GameData.getTower(userId) + ";" + GameData.secsToTower(userId) + ";"
                    + GameData.getChallengeTurns(userId) + ";0;" + GameData.getCoins(userId));
        }

        /** Item 0 refills the energy, item 1 the tower turns, for 500 coins; a full counter can't be bought. */
        private void buy(int item) {
            int coins = GameData.getCoins(userId);
            boolean full = item == 0 ? GameData.getEnergy(userId) >= GameData.ENERGY_MAX
                    : item != 1 || GameData.getTower(userId) >= GameData.TOWER_MAX;
            if (coins < REFILL_PRICE || full) {
                send(62, "0;" + item + ";" + REFILL_PRICE);
                return;
            }
            GameData.setCoins(userId, coins - REFILL_PRICE);
            if (item == 0) GameData.setEnergy(userId, GameData.ENERGY_MAX);
            else GameData.setTower(userId, GameData.TOWER_MAX);
            send(62, "1;" + item + ";" + REFILL_PRICE);
        }

        /** The client's DailyTask list; a claimed task shows progress above max. */
        private String dailyTasksJson() {
            JsonArray a = new JsonArray();
            for (JsonObject t : GameData.dailyTasks(userId)) {
                JsonObject o = new JsonObject();
                int max = t.get("target").getAsInt();
                o.add("id", t.get("id"));
                o.add("description", t.get("name"));
                o.add("reward", t.get("reward"));
                o.addProperty("progress", t.get("claimed").getAsBoolean() ? max + 1 : t.get("progress").getAsInt());
                o.addProperty("max", max);
                a.add(o);
            }
            return GSON.toJson(a);
        }

        // ---- live matches: quick play, play now, vs computer ----

        private boolean hasEnergy() {
            if (GameData.getEnergy(userId) >= MATCH_ENERGY) return true;
            send(57, null);
            return false;
        }

        private boolean useEnergy() {
            if (!hasEnergy()) return false;
            GameData.setEnergy(userId, GameData.getEnergy(userId) - MATCH_ENERGY);
            return true;
        }

        private int pickOpponent() {
            List<GameData.User> others = GameData.allUsers();
            for (int i = others.size() - 1; i >= 0; i--) {
                if (others.get(i).id == userId) others.remove(i);
            }
            return others.get(turn.getAndIncrement() % others.size()).id;
        }

        /** 109 quickId;topicId;opponentId;level;levelXp;levelXpMax, on a sub-topic that has questions. */
        private void quickPlay() {
            if (!hasEnergy()) return;
            List<String> ids = new ArrayList<String>();
            for (JsonObject t : GameData.subTopics(null)) {
                if (!GameData.questionsFor(t.get("id").getAsString()).isEmpty()) ids.add(t.get("id").getAsString());
            }
            int n = turn.get();
            String topic = ids.get(n % ids.size());
            int opp = pickOpponent();
            int level = 1, xp = 0;
            synchronized (GameData.class) {
                Map<String, GameData.UserTopic> m = GameData.userTopics.get(opp);
                if (m != null && m.containsKey(topic)) {
                    level = m.get(topic).level;
                    xp = m.get(topic).levelXP;
                }
            }
            send(109, "quick" + n + ";" + topic + ";" + opp + ";" + level + ";" + xp + ";" + GameData.levelXpMax(level));
        }

        /** After 31: the match starts, 35 opponentId;name;avatar. */
        private void startLiveMatch() {
            if (topicId == null || !useEnergy()) return;
            match = new RealtimeServerMatch(topicId, userId, opponentId, vsComputer, turn.getAndIncrement() * 7);
            topicId = null;
            send(35, playerInfo(opponentId));
        }

        private String playerInfo(int id) {
            GameData.User u = GameData.getUser(id);
            return u.id + ";" + u.name + ";" + u.avatar;
        }

        /** 90 (or an answer before it): the opponent answers this round after its seconds. */
        private void startRound(final RealtimeServerMatch m, final int round) {
            if (round < 0 || round >= RealtimeServerMatch.ROUNDS || m.started[round]) return;
            m.started[round] = true;
            ch.eventLoop().schedule(new Runnable() {
                @Override
                public void run() {
                    if (m != match || m.over) return;
                    m.oppAnswered[round] = true;
                    send(74, m.oppScore(round));
                    if (m.answered[round]) send(45, m.roundResult(round));
                }
            }, m.oppSecs[round], TimeUnit.SECONDS);
        }

        /** 43 ans;round;secondsLeft;useX2. */
        private void answer(String[] d) {
            RealtimeServerMatch m = match;
            int round = Integer.parseInt(d[1]);
            if (!m.answer(round, Integer.parseInt(d[0]), Integer.parseInt(d[2]), d.length > 3 && "1".equals(d[3]))) {
                return;
            }
            if (m.live) {
                startRound(m, round);
                send(44, m.right(round) + ";" + m.score(round));
                if (round == leavesAfter(m.opponentId)) {
                    m.over = true;
                    send(73, null);
                } else if (m.oppAnswered[round]) {
                    send(45, m.roundResult(round));
                }
            } else if (m.firstPlay) {
                send(88, m.right(round) + ";" + m.score(round));
            } else {
                send(89, m.roundResult(round));
            }
        }

        /** The round after which this opponent leaves a live match (the user's optional "leavesAfterRound"), or -1. */
        private static int leavesAfter(int opponentId) {
            for (JsonElement e : GameData.data.getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject();
                if (u.get("id").getAsInt() == opponentId && u.has("leavesAfterRound")) {
                    return u.get("leavesAfterRound").getAsInt();
                }
            }
            return -1;
        }

        /** 36: leaving a live match (110), a solo turn (a challenger's leave cancels the challenge) or the tower. */
        private void leave() {
            RealtimeServerMatch m = match;
            match = null;
            climbing = false;
            if (m == null) return;
            if (m.live) send(110, null);
            else if (m.firstPlay) cancelChallenge(m.challenge.id);
        }

        // ---- challenges ----

        /** 10 opponentId;topicId[;1]: with 1 a live match against the computer playing that friend, else 82. */
        private void challenge(String[] d) {
            int opp = GameData.idOf(d[0]);
            if (d.length > 2 && "1".equals(d[2])) {
                if (!hasEnergy()) return;
                topicId = d[1];
                opponentId = opp;
                vsComputer = true;
                send(34, null);
                return;
            }
            int turns = GameData.getChallengeTurns(userId);
            if (turns < 1) {
                send(58, null);
                return;
            }
            GameData.setChallengeTurns(userId, turns - 1);
            GameData.Challenge c = GameData.addChallenge(userId, opp, d[1], GameData.newMatchId());
            GameData.progress(userId, "challenge", 1);
            send(82, c.id + ";" + c.matchId + ";" + (online.containsKey(opp) ? 1 : 0));
        }

        /** 83: the challenger plays first, 84 with the opponent. */
        private void startFirst(String challengeId) {
            GameData.Challenge c = GameData.getChallenge(challengeId);
            if (c == null || c.from != userId) {
                send(95, challengeId);
            } else if (useEnergy()) {
                match = new RealtimeServerMatch(c, userId, turn.getAndIncrement() * 7);
                send(84, playerInfo(c.to));
            }
        }

        /** 85: the challenged player's turn, 87 with the challenger; 95 if the challenge is gone. */
        private void acceptChallenge(String challengeId) {
            GameData.Challenge c = GameData.getChallenge(challengeId);
            if (c == null || c.to != userId || !("new".equals(c.status) || "seen".equals(c.status))) {
                send(95, challengeId);
            } else if (useEnergy()) {
                c.status = "accepted";
                match = new RealtimeServerMatch(c, userId, turn.getAndIncrement() * 7);
                send(87, playerInfo(c.from));
            }
        }

        /** 81 (or the challenger leaving): the challenge is removed; a challenged player in its turn gets 95. */
        private void cancelChallenge(String challengeId) {
            GameData.Challenge c = GameData.getChallenge(challengeId);
            if (c == null || c.from != userId) return;
            GameData.removeChallenge(challengeId);
            RealtimeServerMatch.firstPlays.remove(c);
            Conn other = online.get(c.to);
            if (other != null && other.match != null && other.match.challenge == c) other.send(95, challengeId);
        }

        /** 86: the challenged player declines; the challenger, if online, gets 86. */
        private void rejectChallenge(String challengeId) {
            GameData.Challenge c = GameData.getChallenge(challengeId);
            if (c == null || c.to != userId) return;
            c.status = "rejected";
            RealtimeServerMatch.firstPlays.remove(c);
            Conn other = online.get(c.from);
            if (other != null) other.send(86, challengeId);
        }

        // ---- climb tower: one question per floor, three wrong answers end the climb ----

        private void startClimb() {
            int tower = GameData.getTower(userId);
            if (tower < 1) {
                send(59, null);
                return;
            }
            GameData.setTower(userId, tower - 1);
            climbing = true;
            floor = 0;
            wrong = 0;
            asked = 0;
            towerOffset = turn.getAndIncrement() * 7;
            sendFloor();
        }

        private void sendFloor() {
            List<JsonObject> pool = new ArrayList<JsonObject>();
            for (JsonObject t : GameData.subTopics(null)) pool.addAll(GameData.questionsFor(t.get("id").getAsString()));
            towerQuestion = pool.get((towerOffset + asked++) % pool.size());
            send(40, GSON.toJson(RealtimeServerMatch.returnQuestion(floor, towerQuestion)));
        }

        /** 43 ans;floor;secondsLeft: 44 right;reward, every question answered is a floor, as the client counts them. */
        private void answerFloor(int answer) {
            if (towerQuestion == null) return;
            int right = towerQuestion.get("right").getAsInt();
            towerQuestion = null;
            floor++;
            if (answer != right) wrong++;
            send(44, right + ";" + towerReward());
        }

        /** 100 coins for every 10 floors, 5000 more at the top. */
        private int towerReward() {
            return floor / 10 * 100 + (floor >= TOWER_FLOORS ? 5000 : 0);
        }

        private void nextFloor() {
            if (towerQuestion != null) return;
            if (wrong >= 3 || floor >= TOWER_FLOORS) endClimb();
            else sendFloor();
        }

        /** 51 floor;best;reward;rank (rank -1: not ranked). */
        private void endClimb() {
            climbing = false;
            GameData.saveTower(userId, floor);
            int reward = towerReward();
            GameData.setCoins(userId, GameData.getCoins(userId) + reward);
            List<GameData.User> ranking = GameData.towerRanking();
            int rank = -1;
            for (int i = 0; i < ranking.size(); i++) {
                if (ranking.get(i).id == userId) rank = i + 1;
            }
            send(51, floor + ";" + GameData.getUser(userId).bestFloor + ";" + reward + ";" + rank);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }
}
