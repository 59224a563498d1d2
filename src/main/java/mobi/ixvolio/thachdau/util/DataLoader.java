/*
 * Turns JSON text from the account and game services into model objects and list adapters for the
 * app's screens, and fetches some of that JSON itself through ServiceHandler and NetworkUtils. The
 * adapter builders that parse JSON return null when it is malformed. getAllSubTopic,
 * getTopicStatisticData and getUserFinishedAchievement instead keep whatever they parsed before a
 * failure. Several methods read or replace shared static state: settings in SystemConfig, the
 * in-game and Facebook friend lists in MyProfile, and cached sub-topics in StaticCache. The friend
 * filters and the random and statistic topic builders see only what those lists hold at the moment
 * they are called.
 */
package mobi.ixvolio.thachdau.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import mobi.ixvolio.thachdau.adapter.AllTopicsListAdapter;
import mobi.ixvolio.thachdau.adapter.FriendsListAdapter;
import mobi.ixvolio.thachdau.adapter.HistoryListAdapter;
import mobi.ixvolio.thachdau.adapter.HomeListAdapter;
import mobi.ixvolio.thachdau.adapter.PickFriendsListAdapter;
import mobi.ixvolio.thachdau.adapter.PickTopicsListAdapter;
import mobi.ixvolio.thachdau.adapter.TopicsListAdapter;
import mobi.ixvolio.thachdau.model.Achievement;
import mobi.ixvolio.thachdau.model.AdObject;
import mobi.ixvolio.thachdau.model.Challenge;
import mobi.ixvolio.thachdau.model.Friend;
import mobi.ixvolio.thachdau.model.History;
import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.model.SystemConfig;
import mobi.ixvolio.thachdau.model.Topic;
import mobi.ixvolio.thachdau.model.User;
import mobi.ixvolio.thachdau.model.UserBaseInfo;
import mobi.ixvolio.thachdau.model.UserTopic;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataLoader {
    /**
     * Single shared Gson instance, used to map the friend JSON onto UserBaseInfo objects.
     */
    static Gson gson = new Gson();

    /**
     * Builds one Challenge per array entry, and reads the user field as text before parsing it
     * again as its own object. Any missing key or bad value throws JSONException. The whole list
     * is then dropped and null returned, never a partial list.
     */
    @Nullable
    public static List<Challenge> getChallengeList(String json) {
        try {
            JSONArray jsonChallenge = new JSONArray(json);
            int SIZE = jsonChallenge.length();

            List<Challenge> list = new ArrayList<Challenge>();
            for (int i = 0; i < SIZE; i++) {
                JSONObject obj = (JSONObject) jsonChallenge.get(i);

                Challenge challenge = new Challenge();
                challenge.setChallengeId(obj.getString("challengeId"));
                challenge.setMatchId(obj.getString("matchId"));

                Topic topic = new Topic();
                topic.setId(obj.getString("topicId"));
                topic.setName(obj.getString("topicName"));

                challenge.setTopic(topic);

                JSONObject userJson = new JSONObject(obj.getString("user"));
                User challenger = new User();
                challenger.setId(userJson.getString("userId"));
                challenger.setName(userJson.getString("userName"));
                challenger.setAvatarUrl(userJson.getString("avatarURL"));

                challenge.setChallenger(challenger);

                list.add(challenge);
            }

            return list;
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Asks the account service for another user's public profile, sending the signed-in user's id
     * and access token as POST parameters. The returned User keeps the requested id, not one from
     * the response. A second request fetches game status, which becomes gameData.title through
     * AppHelper.strToAchievement, or stays null when nothing comes back. Any failure in either
     * step, including a missing field, yields null.
     */
    @Nullable
    public static User getUserById(String id) {
        ServiceHandler sh = new ServiceHandler();
        String url = "https://service.example:8993/account/v1.0/api/app/2/user/" + id
                + "/publicProfile";

        List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
        requestParams.add(new BasicNameValuePair("userId", MyProfile.getId()));
        requestParams
                .add(new BasicNameValuePair("accessToken", MyProfile.getAccessToken()));

        User user;
        try {

            String responseJSON = sh.makeServiceCall(url, ServiceHandler.POST,
                    requestParams);

            JSONObject obj = new JSONObject(responseJSON).getJSONObject("user");
            user = new User();
            user.setId(id);
            user.setAvatarUrl(obj.getString("avatarUrl"));
            user.setName(obj.getString("name"));

            //Get game status
            String jsonGameData = NetworkUtils.getJSONFromUrl("http://game.example/quizup/v1.1/quizup-user/get-user-status?os=android&userId="
                    + id);

            if (jsonGameData == null) {
                user.gameData.title = null;
            } else {
                user.gameData.title = AppHelper.strToAchievement(jsonGameData);
            }

        } catch (Exception e) {
            e.printStackTrace();
            user = null;
        }
        return user;
    }

    /**
     * Looks up a user by code with a GET through the SSL helper. Unlike getUserById, the id
     * arrives as a number and is turned into a string, and the avatar key is avatar_url. That
     * string id then drives the game-status request. Failures return null without logging.
     */
    @Nullable
    public static User getUserByCode(String code) {
        final String url = "https://service.example:8993/account/v2.0/public/user?code=" + code;

        User user;
        try {

            String responseJSON = NetworkUtils.getJSONFromUrlWithSSL(url);

            JSONObject obj = new JSONObject(responseJSON).getJSONObject("user");
            user = new User();
            user.setId(String.valueOf(obj.getInt("id")));
            user.setAvatarUrl(obj.getString("avatar_url"));
            user.setName(obj.getString("name"));

            //Get game status
            String jsonGameData = NetworkUtils.getJSONFromUrl("http://game.example/quizup/v1.1/quizup-user/get-user-status?os=android&userId="
                    + user.getId());

            if (jsonGameData == null) {
                user.gameData.title = null;
            } else {
                user.gameData.title = AppHelper.strToAchievement(jsonGameData);
            }

        } catch (Exception e) {
            user = null;
        }
        return user;
    }

    /**
     * Copies the remote config into SystemConfig's static fields in the order they are read. A
     * missing required key stops at that key, so fields before it take new values and fields after
     * it keep their old ones. update_package_name is the only optional key. Any exception is
     * caught and only logged.
     */
    public static void loadSystemConfig() {
        String json = NetworkUtils.getJSONFromUrl("http://service.example/thachdau/config/config.json");
        try {
            JSONObject obj = new JSONObject(json);

            SystemConfig.force_update = obj.getBoolean("force_update");
            SystemConfig.maintenance = obj.getBoolean("maintenance");
            SystemConfig.message = obj.getString("message");
            SystemConfig.new_topic_text = obj.getString("new_topic_text");
            SystemConfig.new_topic_bg_color = obj.getString("new_topic_bg_color");
            SystemConfig.update_version_code = obj.getInt("update_version_code");
            SystemConfig.server_ip = obj.getString("server_ip");
            SystemConfig.server_port = obj.getInt("server_port");
            SystemConfig.announcement = obj.getBoolean("announcement");
            SystemConfig.announcement_text = obj.getString("announcement_text");
            SystemConfig.announcement_code = obj.getInt("announcement_code");
            SystemConfig.num_play_display_ad = obj.getInt("num_play_display_ad");
            if (obj.has("update_package_name"))
                SystemConfig.update_package_name = obj.getString("update_package_name");
            SystemConfig.feedback_link = obj.getString("feedback_link");

            SystemConfig.show_event = obj.getBoolean("show_event");
            SystemConfig.time_finish_event = obj.getInt("time_finish_event");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the adapter from MyProfile's current in-game friends, so it reflects whatever
     * loadIngameFriendList last stored.
     */
    @NotNull
    public static ListAdapter getIngameFriendData(Context ctx, String tmp, int layoutItem, int item) {
        return new FriendsListAdapter(ctx, layoutItem, item, MyProfile.getIngameFriends());
    }

    /**
     * Uses the same friend list as getIngameFriendData, wrapped in a PickFriendsListAdapter.
     */
    @NotNull
    public static ListAdapter getPickIngameFriendData(Context ctx, String tmp, int layoutItem, int item) {
        return new PickFriendsListAdapter(ctx, layoutItem, item, MyProfile.getIngameFriends());
    }

    /**
     * Returns null without parsing when the text is null, empty or an empty array. A limit of -1
     * keeps every entry; any other limit is capped at the array length, so limit 5 gives 5 of 8
     * entries but all 3 of 3. levelXP becomes the topic's progress.
     */
    @Nullable
    public static ListAdapter getHomeTopicData(Context ctx, String json, int layoutItem, int item, int limit) {
        if (json == null || json.isEmpty() || json.trim().equals("[]")) return null;

            ArrayAdapter adapter;
            try {
                JSONArray jsonTopics = new JSONArray(json);
                int SIZE = jsonTopics.length();
                if (limit != -1) {
                    if (limit > jsonTopics.length()) SIZE = jsonTopics.length();
                    else SIZE = limit;
                }

                List<UserTopic> topics = new ArrayList<>();
                for (int i = 0; i < SIZE; i++) {
                    JSONObject obj = (JSONObject) jsonTopics.get(i);

                    UserTopic userTopic = new UserTopic();
                    Topic topic = new Topic();

                    topic.setId(obj.getString("topicId"));
                    topic.setName(obj.getString("title"));
                    topic.setDescription(obj.getString("description"));
                    topic.setIconUrl(obj.getString("iconURL"));

                    userTopic.setTopic(topic);
                    userTopic.setLevel(obj.getInt("level"));
                    userTopic.setPlayTimes(obj.getInt("playTimes"));
                    userTopic.setProgress(obj.getInt("levelXP"));
                    userTopic.setTotalXp(obj.getInt("totalXP"));
                    topics.add(userTopic);
                }

                adapter = new HomeListAdapter(ctx, layoutItem, item, topics);
            } catch (JSONException e) {
                e.printStackTrace();
                adapter = null;
            }

            return adapter;
    }

    /**
     * Shuffles a copy of the cached sub-topics, which leaves StaticCache's own order untouched,
     * and returns an adapter over the first limit of them. It returns null unless strictly more
     * than limit topics exist: 10 cached with limit 4 gives 4 random topics, while exactly 4 gives
     * null.
     */
    public static ListAdapter getRandomTopicData(Context ctx, int layoutItem, int item, int limit) {
        List<UserTopic> topics = new ArrayList<>();
        topics.addAll(StaticCache.allSubTopics);
        Collections.shuffle(topics);
        if (topics.size() > limit) return new HomeListAdapter(ctx, layoutItem, item, topics.subList(0, limit));
        else return null;
    }

    /**
     * Works like getHomeTopicData but has no empty-text shortcut. Each UserTopic records its array
     * position and gets its own native ad request.
     */
    @Nullable
    public static ListAdapter getTopicData(Context ctx, final String json, int layoutItem, int item, int limit) {
        ArrayAdapter adapter;
        try {

            JSONArray topics = new JSONArray(json);
            int SIZE = topics.length();

            // A limit larger than the array is ignored, so limit 20 over 12 entries keeps 12. Any
            // negative limit other than -1 is below the length and so gives an empty list.
            if (limit != -1 && limit <= SIZE) {
                SIZE = limit;
            }

            List<UserTopic> allTopics = new ArrayList<>();
            for (int i = 0; i < SIZE; i++) {
                JSONObject obj = (JSONObject) topics.get(i);

                UserTopic userTopic = new UserTopic();
                userTopic.setIndex(i);

                Topic topic = new Topic();
                topic.setId(obj.getString("topicId"));
                topic.setName(obj.getString("title"));
                topic.setDescription(obj.getString("description"));
                topic.setIconUrl(obj.getString("iconURL"));

                userTopic.setTopic(topic);
                userTopic.setLevel(obj.getInt("level"));
                userTopic.setPlayTimes(obj.getInt("playTimes"));
                userTopic.setProgress(obj.getInt("levelXP"));
                userTopic.setTotalXp(obj.getInt("totalXP"));

                // The AdObject is attached to the topic at once and filled later in onAdLoaded.
                // The adapter therefore sees empty ad fields until loading finishes, and they stay
                // empty if loading fails, since onError does nothing.
                final NativeAd nativeAd = new NativeAd(ctx, "YOUR_PLACEMENT_ID");
                final AdObject adObj = new AdObject();

                nativeAd.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Ignores callbacks for any ad other than the one created for this topic.
                        if (ad != nativeAd) {
                            return;
                        }

                        String titleForAd = nativeAd.getAdTitle();
                        NativeAd.Image coverImage = nativeAd.getAdCoverImage();
                        NativeAd.Image iconForAd = nativeAd.getAdIcon();

                        nativeAd.getAdSocialContext();
                        nativeAd.getAdCallToAction();

                        String textForAdBody = nativeAd.getAdBody();
                        String textCallToAction = nativeAd.getAdCallToAction();
                        nativeAd.getAdStarRating();

                        adObj.setTitle(titleForAd);
                        adObj.setCallToAction(textCallToAction);
                        adObj.setDescription(textForAdBody);
                        adObj.setIcon(iconForAd);
                        adObj.setImage(coverImage);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }
                });

                nativeAd.loadAd();

                userTopic.setNativeAd(adObj);
                allTopics.add(userTopic);
            }

            adapter = new TopicsListAdapter(ctx, layoutItem, item, allTopics);
        } catch (JSONException e) {
            e.printStackTrace();
            adapter = null;
        }

        return adapter;
    }

    /**
     * Sets only id, name, description and icon on each topic, so level, play count and XP are not
     * filled here. The limit follows the same rule as getTopicData.
     */
    @Nullable
    public static ListAdapter getAllTopicData(Context ctx, final String json, int layoutItem, int item, int limit) {
        ArrayAdapter adapter;
        try {

            JSONArray topics = new JSONArray(json);
            int SIZE = topics.length();

            if (limit != -1 && limit <= SIZE) {
                SIZE = limit;
            }

            List<UserTopic> allTopics = new ArrayList<>();
            for (int i = 0; i < SIZE; i++) {
                JSONObject obj = (JSONObject) topics.get(i);

                UserTopic userTopic = new UserTopic();

                Topic topic = new Topic();
                topic.setId(obj.getString("topicId"));
                topic.setName(obj.getString("title"));
                topic.setDescription(obj.getString("description"));
                topic.setIconUrl(obj.getString("iconURL"));

                userTopic.setTopic(topic);

                allTopics.add(userTopic);
            }

            adapter = new AllTopicsListAdapter(ctx, layoutItem, item, allTopics);
        } catch (JSONException e) {
            e.printStackTrace();
            adapter = null;
        }

        return adapter;
    }

    /**
     * Builds plain Topic objects rather than UserTopic, and hands id straight to
     * PickTopicsListAdapter. The limit rule matches getTopicData.
     */
    @Nullable
    public static ListAdapter getPickTopicData(final Context ctx, final String json, int layoutItem, int item, final String id, int limit) {
        ArrayAdapter adapter;
        try {

            JSONArray topics = new JSONArray(json);
            int SIZE = topics.length();

            List<Topic> allTopics = new ArrayList<>();

            if (limit != -1 && limit <= SIZE) {
                SIZE = limit;
            }

            for (int i = 0; i < SIZE; i++) {
                JSONObject obj = (JSONObject) topics.get(i);

                Topic topic = new Topic();
                topic.setId(obj.getString("topicId"));
                topic.setName(obj.getString("title"));
                topic.setDescription(obj.getString("description"));
                topic.setIconUrl(obj.getString("iconURL"));
                allTopics.add(topic);
            }

            adapter = new PickTopicsListAdapter(ctx, layoutItem, item, allTopics, id);
        } catch (JSONException e) {
            e.printStackTrace();
            adapter = null;
        }

        return adapter;
    }

    /**
     * Replaces MyProfile's in-game friends with the ones decoded from the JSON, each wrapped in a
     * Friend. The list is cleared before parsing, so malformed or null input leaves it empty
     * rather than keeping the old friends.
     */
    public static void loadIngameFriendList(final String jsonString) {
        MyProfile.getIngameFriends().clear();
        try {

            Type listType = new TypeToken<ArrayList<UserBaseInfo>>() {
            }.getType();
            List<UserBaseInfo> friendsBaseInfo = gson.fromJson(jsonString, listType);

            for (UserBaseInfo info : friendsBaseInfo) {
                MyProfile.addFriendToListIngame(new Friend(info));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches every sub-topic with the signed-in user's stats and never returns null. Entries are
     * added as they parse, so a failure at the third entry returns the first two, and a missing
     * response returns an empty list.
     */
    @NotNull
    public static List<UserTopic> getAllSubTopic() {
        List<UserTopic> list = new ArrayList<>();

        String json = NetworkUtils.getJSONFromUrl("http://game.example/quizup/v1.1/quizup-content/get-user-all-sub-topic-list?os=android&userId="
                + MyProfile.getId());
        try {
            JSONArray topics = new JSONArray(json);
            int SIZE = topics.length();
            for (int i = 0; i < SIZE; i++) {
                JSONObject obj = (JSONObject) topics.get(i);

                UserTopic userTopic = new UserTopic();
                Topic topic = new Topic();

                topic.setId(obj.getString("topicId"));
                topic.setName(obj.getString("title"));
                topic.setDescription(obj.getString("description"));
                topic.setIconUrl(obj.getString("iconURL"));

                userTopic.setTopic(topic);
                userTopic.setLevel(obj.getInt("level"));
                userTopic.setPlayTimes(obj.getInt("playTimes"));
                userTopic.setProgress(obj.getInt("levelXP"));
                userTopic.setTotalXp(obj.getInt("totalXP"));

                list.add(userTopic);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Keeps only entries whose type is MatchResult, yet the limit counts raw entries: a limit of
     * 10 over a first ten that include 3 other types yields 7 histories. The opponent comes from
     * content.object, the topic from content.context and matchId from the entry itself.
     * createdDate is milliseconds since the epoch.
     */
    @Nullable
    public static ListAdapter getHistoryData(Context ctx, final String json, int layoutItem, int item, int limit) {
        ArrayAdapter adapter;
        try {
            List<History> list = new ArrayList<>();

            JSONArray histories = new JSONArray(json);
            int SIZE = histories.length();

            if (limit != -1 && limit <= SIZE) {
                SIZE = limit;
            }

            for (int i = 0; i < SIZE; i++) {
                JSONObject obj = (JSONObject) histories.get(i);
                String type = obj.getString("type");

                if (type.equals("MatchResult")) {
                    Date createdDate = new Date(obj.getLong("createdDate"));
                    JSONObject contentObj = obj.getJSONObject("content");

                    String action = contentObj.getString("action");
                    String matchId = obj.getString("matchId");

                    JSONObject opponentObj = contentObj.getJSONObject("object");

                    User opponent = new User();
                    opponent.setId(opponentObj.getString("userId"));
                    opponent.setName(opponentObj.getString("userName"));
                    opponent.setAvatarUrl(opponentObj.getString("avatarURL"));

                    JSONObject topicObj = contentObj.getJSONObject("context");
                    Topic topic = new Topic();
                    topic.setId(topicObj.getString("topicId"));
                    topic.setName(topicObj.getString("title"));
                    topic.setIconUrl(topicObj.getString("iconURL"));
                    topic.setDescription(topicObj.getString("description"));

                    History history = new History();
                    history.setId(obj.getString("activityId"));
                    history.setAction(action);
                    history.setCreatedDate(createdDate);
                    history.setOpponent(opponent);
                    history.setTopic(topic);
                    history.setType(type);
                    history.setMatchId(matchId);

                    list.add(history);
                }
            }

            adapter = new HistoryListAdapter(ctx, layoutItem, item, list);
        } catch (JSONException e) {
            e.printStackTrace();
            adapter = null;
        }

        return adapter;
    }

    /**
     * Returns up to five per-topic entries followed by the overall entry, which has a null topic
     * and is always last when present.
     */
    public static List<UserTopic> getTopicStatisticData(final String json) {
        List<UserTopic> topics = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(json);

            // The last array entry holds the overall statistic, the ones before it per-topic statistics
            int size = arr.length() - 1;
            // Per-topic entries whose topicId is absent or not found in StaticCache are skipped
            // but still count toward the five. With 8 entries, indexes 0 to 4 are examined and
            // index 7 becomes the total.
            if (size > 5) size = 5;
            for (int i = 0; i < size; i++) {
                JSONObject obj = (JSONObject) arr.get(i);
                UserTopic topic = new UserTopic();
                topic.setPlayTimes(obj.getInt("playTimes"));
                topic.setLevel(obj.getInt("level"));
                if (obj.has("topicId")) {
                    UserTopic userTopic = StaticCache.getSubtopicById(obj.getString("topicId"));

                    if (userTopic != null) {
                        topic.setTopic(userTopic.getTopic());
                        topics.add(topic);
                    }
                }
            }

            // An empty array gives an empty list, because size is -1 and the loop is skipped. A
            // one-entry array gives only the total. A parse error returns what was collected so
            // far, without the total.
            if (arr.length() > 0) {
                JSONObject obj = (JSONObject) arr.get(arr.length() - 1);
                UserTopic topic = new UserTopic();
                topic.setPlayTimes(obj.getInt("playTimes"));
                topic.setLevel(obj.getInt("level"));
                topic.setTopic(null);
                topics.add(topic);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return topics;
    }

    /**
     * Lists Facebook friends whose id is not in the in-game list, in Facebook order. Each check
     * scans the whole in-game list.
     */
    public static List<Friend> getNonFriendsInFacebook() {
        List<Friend> list = new ArrayList<>();
        for (Friend f : MyProfile.getFacebookFriends()) {
            if (!isFriendInListIngame(f.getId())) list.add(f);
        }

        return list;
    }

    /**
     * Matches by exact string id, stops at the first match and returns false for an empty list.
     */
    public static boolean isFriendInListIngame(String id) {
        boolean result = false;
        for (Friend f : MyProfile.getIngameFriends()) {
            if (f.getId().equals(id)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Sets the list's height to fit every row. Each row is built through the adapter and measured
     * with unspecified size, the heights are summed, and 24 dp for each gap between rows is added
     * using the system density. Three 100 px rows at density 2 give 300 + 2 × 48 = 396 px. The
     * adapter has to be an ArrayAdapter for the cast to succeed.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ArrayAdapter listAdapter = (ArrayAdapter) listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        float density = Resources.getSystem().getDisplayMetrics().density;

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = (int) (24 * density) * (listAdapter.getCount() - 1)
                + totalHeight;

        // A single row has no gap, so it gets 24 added as raw pixels, not scaled by density: a 100
        // px row becomes 124 px at any density.
        if (listAdapter.getCount() == 1) {
            params.height = totalHeight + 24;
        }

        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Fetches the user's achievement entries and returns the finished ones. Each is looked up by
     * its numeric badge id in AchievementsStore and given that entry's max and count. No response
     * gives an empty list, and a failure partway returns what was gathered so far.
     */
    public static List<Achievement> getUserFinishedAchievement(String userId) {
        List<Achievement> list = new ArrayList<>();

        String json = NetworkUtils.getJSONFromUrl("http://game.example/quizup/v1.1/quizup-user/get-user-achiev-list?os=android&userId="
                + userId);

        if (json == null) return list;

        try {
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = (JSONObject) arr.get(i);
                if (obj.getBoolean("finished")) {
                    int badgeId = Integer.parseInt(obj.getString("badgeId"));
                    Achievement a = AchievementsStore.findBadgeById(badgeId);
                    a.setMax(obj.getInt("max"));
                    a.setCount(obj.getInt("count"));
                    list.add(a);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
