/*
 * Process-wide static state shared between screens: raw JSON responses cached as strings, parsed
 * topic and challenge data, and global chat messages. The fields are plain public statics with no
 * synchronization, so writers and readers must agree on which threads use them.
 */
package mobi.ixvolio.thachdau.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import mobi.ixvolio.thachdau.adapter.GlobalChatAdapter;
import mobi.ixvolio.thachdau.model.Challenge;
import mobi.ixvolio.thachdau.model.GlobalChatMessage;
import mobi.ixvolio.thachdau.model.User;
import mobi.ixvolio.thachdau.model.UserTopic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StaticCache {
    public static GlobalChatAdapter globalChatAdapter;

    public static String IN_CHAT_FRAGMENT_ID = null;
    /**
     * Each JSON_ field holds raw response text, or null when nothing was loaded or the request
     * failed.
     */
    @Nullable
    public static String JSON_HOME_FAVORITE_TOPIC = null;
    @Nullable
    public static String JSON_HOME_NEW_TOPIC = null;
    @Nullable
    public static String JSON_ALL_TOPIC = null;
    @Nullable
    public static String JSON_NEW_TOPIC = null;
    @Nullable
    public static String JSON_HOT_TOPIC = null;
    @Nullable
    public static String JSON_INGAME_FRIEND = null;
    @Nullable
    public static String JSON_CHALLENGE = null;
    @Nullable
    public static String JSON_ALL_ACHIEVEMENT = null;

    @Nullable
    public static UserTopic eventTopic = null;
    @Nullable
    public static List<Challenge> challengeList = null;
    @NotNull
    public static List<UserTopic> allSubTopics = new ArrayList<UserTopic>();
    public static boolean refreshHomeData = false;


    public static List<GlobalChatMessage> globalChatMessages = new ArrayList<GlobalChatMessage>();

    /**
     * Builds a new User from the three arguments on every call; nothing is read from or stored in
     * the cache.
     */
    @Nullable
    public static User getUserInfoFromCache(final String id, final String name, final String avatarUrl) {
        User user = new User();
        user.setId(id);
        user.setName(name);
        user.setAvatarUrl(avatarUrl);
        return user;
    }

    /**
     * Scans the list in order and returns the first sub-topic whose topic id equals topicId, or
     * null if none matches.
     */
    public static UserTopic getSubtopicById(String topicId) {
        for (UserTopic topic : allSubTopics) {
            if (topic.getTopic().getId().equals(topicId)) {
                return topic;
            }
        }
        return null;
    }

    /**
     * allSubTopics must not be empty, because nextInt(0) throws IllegalArgumentException.
     */
    public static UserTopic getRandomTopic() {
        Random rand = new Random();
        return allSubTopics.get(rand.nextInt(allSubTopics.size()));
    }
}
