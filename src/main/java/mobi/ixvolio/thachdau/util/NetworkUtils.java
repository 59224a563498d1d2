/*
 * Static helpers for the app's HTTP traffic and its socket messages. GET requests go through
 * readStream, and form POSTs build their body with getQuery. JSON POSTs use either a short-lived
 * pooled Apache client or the HTTPS connection from get. Two loaders fetch user and topic data and
 * store it into MyProfile and StaticCache for other code to read. Socket events are unpacked into
 * NetworkMessage objects, and outgoing messages are sent on a background thread. Requests block
 * the caller, and failures are printed and swallowed, usually yielding null.
 */
package mobi.ixvolio.thachdau.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;

import io.nadron.client.app.Session;
import io.nadron.client.event.Event;
import io.nadron.client.event.Events;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import mobi.ixvolio.thachdau.model.Feedback;
import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.model.NetworkMessage;
import mobi.ixvolio.thachdau.model.Topic;
import mobi.ixvolio.thachdau.model.UserTopic;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.type.ArrayValue;

public class NetworkUtils {

    /**
     * Opens a connection with the default GET method and reads the whole body as UTF-8 text. Any
     * failure is printed and yields null, including a malformed URL or an error status whose body
     * stream throws.
     */
    @Nullable
    public static String getJSONFromUrl(final String urlStr) {
        String result = null;

        try {
            URL url = new URL(urlStr);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            result = readStream(con.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Works like getJSONFromUrl, but the connection comes from get, which casts it to
     * HttpsURLConnection. An http URL fails that cast, so this method returns null for it.
     */
    @Nullable
    public static String getJSONFromUrlWithSSL(final String urlStr) {
        String result = null;

        try {
            HttpURLConnection con = get(urlStr);
            result = readStream(con.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts params as a URL-encoded form body and returns the response text, or null on any
     * failure. Once opened, the connection is disconnected in finally.
     */
    @Nullable
    public static String getJSONFromUrlWithParam(final String urlStr, @NotNull final List<NameValuePair> params) {
        HttpURLConnection conn = null;

        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            // Example: the pairs (userId, 42) and (name, a b) are written as userId=42&name=a+b.
            writer.write(getQuery(params));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();
            return readStream(conn.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * Reads the stream line by line as UTF-8 and puts a newline after each line. A non-empty body
     * therefore always ends in \n, and CRLF line ends become \n. Returns null if reading fails,
     * and the reader is closed in finally either way.
     */
    @Nullable
    public static String readStream(@NotNull final InputStream in) {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        String response = null;
        try {
            br = new BufferedReader(new InputStreamReader(in, "utf-8"), 8);
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line + "\n");
            }
            in.close();
            response = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return response;
    }

    /**
     * Joins the pairs as name=value with & between them, encoding both sides with URLEncoder in
     * UTF-8. A space becomes + and an & inside a value becomes %26. An empty list gives an empty
     * string.
     */
    @NotNull
    public static String getQuery(@NotNull final List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : params) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * True only when there is an active network that reports itself connected; with no active
     * network it returns false.
     */
    public static boolean checkIfNetworkConnected(@NotNull final Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Unpacks a socket event whose source is a MessagePack array into a type byte and an optional
     * text payload. Any other source gives null.
     */
    @Nullable
    public static NetworkMessage getIncomingNetworkMessage(@NotNull final Event event) {
        if (event.getSource() instanceof ArrayValue) {
            ArrayValue receivedMsg = ((ArrayValue) event.getSource());

            byte type;
            String data = null;
            // The two elements may come in either order. If element 0 is an integer it is the type
            // and element 1 is the data; otherwise element 1 is the type and element 0 is the
            // data. A nil data element leaves data null.
            if (receivedMsg.get(0).isIntegerValue()) {
                // byteValue keeps only the low eight bits, so a type of 300 would become 44.
                type = receivedMsg.get(0).asIntegerValue().byteValue();
                if (!receivedMsg.get(1).isNilValue()) {
                    data = receivedMsg.get(1).toString();
                }
            } else {
                type = receivedMsg.get(1).asIntegerValue().byteValue();
                if (!receivedMsg.get(0).isNilValue()) {
                    data = receivedMsg.get(0).toString();
                }
            }

            // One character is trimmed from each end of the rendered payload, so the five
            // characters "abc" (quotes included) become abc.
            if (data != null) {
                data = data.substring(1);
                data = data.substring(0, data.length() - 1);
            }

            return new NetworkMessage(type, data);
        }
        return null;
    }

    /**
     * Each call gets its own thread, so the caller never waits on the socket write. Two calls made
     * back to back are not guaranteed to be sent in call order.
     */
    public static void sendMessageToServer(final Session session, final NetworkMessage message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (session != null && session.getTcpMessageSender() != null) {
                    session.getTcpMessageSender().sendMessage(Events.networkEvent(message));
                }
            }
        }).start();
    }

    /**
     * Fetches the player's progress in one topic and stores level, base XP and level XP into
     * MyProfile. The GET blocks, so this must run off the Android main thread.
     */
    public static void getAndSaveCurrentTopicLevel(final String topicId) {
        final String url = "http://api.quizgame.example/quizup/v1.1/" +
                "quizup-user/get-user-topic?userId=" + MyProfile.getId()
                + "&topicId=" + topicId;
        String responseJson = NetworkUtils.getJSONFromUrl(url);
        try {
            JSONObject obj = new JSONObject(responseJson);
            MyProfile.currentTopicLevel = obj.getInt("level");
            // Base XP starts at 140 for level 0 and grows by 60 per level: level 2 gives 80 + 3 *
            // 60 = 260.
            MyProfile.currentTopicBaseXP = 80 + (MyProfile.currentTopicLevel + 1) * 60;
            // The fields are written in order, so a response with level but no levelXP updates
            // level and base XP and keeps the old XP. A null or unparsable response changes
            // nothing.
            MyProfile.currentTopicXp = obj.getInt("levelXP");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads home screen data with blocking GETs, in sequence: favourite, new and root topic lists,
     * then allSubTopics via DataLoader, unseen challenges, and at most one event topic. Each
     * cached string is null when its request fails.
     */
    public static void getAndCacheJsonFromServer() {
        StaticCache.JSON_HOME_FAVORITE_TOPIC =
                NetworkUtils.getJSONFromUrl("http://api.quizgame.example/quizup/v1.1/quizup-user/get-user-topic-full-list" +
                        "?os=android&start=0&end=-1&userId=" + MyProfile.getId());
        StaticCache.JSON_HOME_NEW_TOPIC =
                NetworkUtils.getJSONFromUrl("http://api.quizgame.example/quizup/v1.1/quizup-content/get-user-new-topic-list" +
                        "?os=android&start=0&size=-1&userId=" + MyProfile.getId());
        StaticCache.JSON_ALL_TOPIC = NetworkUtils.getJSONFromUrl("http://api.quizgame.example/quizup/v1.1/quizup-content/get-root-topic-list");

        AchievementsStore.init();
        StaticCache.allSubTopics = DataLoader.getAllSubTopic();
        StaticCache.JSON_CHALLENGE = NetworkUtils.getJSONFromUrl("http://api.quizgame.example/quizup/v1.1/quizup-comm/get-full-unseen-receiver-challenge-list" +
                "?os=android&userId=" + MyProfile.getId());

        // Asks only for the first event (start=0, size=1). eventTopic is replaced only when
        // exactly one element comes back. With any other count, or malformed JSON, the previous
        // value stays.
        String jsonEvent = NetworkUtils.getJSONFromUrl("http://api.quizgame.example/quizup/v1.1/quizup-content/get-user-event-topic-list" +
                "?start=0&size=1" + "&userId=" + MyProfile.getId());
        if (jsonEvent != null) {
            try {
                JSONArray arr = new JSONArray(jsonEvent);
                if (arr != null && arr.length() == 1) {
                    JSONObject obj = arr.getJSONObject(0);
                    StaticCache.eventTopic = new UserTopic();
                    Topic topic = new Topic();
                    topic.setId(obj.getString("topicId"));
                    topic.setName(obj.getString("title"));
                    topic.setDescription(obj.getString("description"));
                    topic.setIconUrl(obj.getString("iconURL"));
                    (StaticCache.eventTopic).setTopic(topic);
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Posts bodyReq as UTF-8 JSON with a freshly built Apache client and returns the response
     * body, or null on failure. The connection manager is shut down in finally, so no connection
     * is reused between calls.
     */
    @Nullable
    public static String sendPostRequestToDBServer(final String url, final String bodyReq) {
        HttpClient httpClient = createHttpClient();
        HttpResponse response = null;
        String result = null;
        try {
            HttpPost httpPost = new HttpPost(url);
            StringEntity entity = new StringEntity(bodyReq, "UTF-8");
            entity.setContentType("application/json");
            httpPost.setEntity(entity);
            response = httpClient.execute(httpPost);
            result = EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        return result;
    }

    /**
     * Posts bodyReq as JSON over the connection from get and returns the body with its line breaks
     * removed. Returns null if sending fails. Returns an empty string if the body is empty or its
     * stream cannot be opened, such as on an error status. Returns the text read so far if reading
     * stops midway.
     */
    @Nullable
    public static String sendPostRequestToDBServerWithSSL(final String url, final String bodyReq) {
        String result = null;
        try {
            HttpsURLConnection conn = get(url);
            byte[] postDataBytes = bodyReq.getBytes("UTF-8");

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
            conn.setDoOutput(true);
            conn.getOutputStream().write(postDataBytes);

            result = "";
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            for (String line; (line = reader.readLine()) != null; ) {
                result += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds a pooled Apache client with at most 306 connections in total and 108 per route.
     * Connecting and waiting for socket data are each limited to 30000 ms (30 s).
     */
    private static CloseableHttpClient createHttpClient() {
        PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager();
        cm.setMaxTotal(306);
        cm.setDefaultMaxPerRoute(108);

        int timeout = 30000;
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectTimeout(timeout)
                .setSocketTimeout(timeout)
                .build();

        CloseableHttpClient httpClient = HttpClients.custom()
                .setConnectionManager(cm)
                .setDefaultRequestConfig(requestConfig)
                .build();
        return httpClient;
    }

    /**
     * Serializes the feedback to JSON with Gson and posts it. The server's reply is discarded, and
     * a failure is only printed.
     */
    public static void sendFeedback(final Feedback fb) {
        try {
            sendPostRequestToDBServer("http://api.quizgame.example/quizup/v1.1/quizup-comm/send-feedback",
                    new Gson().toJson(fb));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens, but does not connect, a connection for the URL and casts it to HttpsURLConnection. A
     * non-https URL throws ClassCastException here.
     */
    public static HttpsURLConnection get(final String urlStr) throws Exception {
        URL url = new URL(urlStr);
        URLConnection con = url.openConnection();
        return (HttpsURLConnection) con;
    }
}
