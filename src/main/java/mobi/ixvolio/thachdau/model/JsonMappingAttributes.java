/*
 * Constant JSON key names, grouped by the object they describe: topic, user and challenge.
 */
package mobi.ixvolio.thachdau.model;

public class JsonMappingAttributes {
    public static final String TOPIC_NAME = "title";
    public static final String TOPIC_ICON_URL = "iconURL";
    public static final String TOPIC_ID = "topicId";
    public static final String TOPIC_DESCRIPTION = "description";
    public static final String TOPIC_NUM_QUESTION = "numQuestion";

    public static final String USER_ID = "userId";
    public static final String USER_NAME = "userName";
    public static final String USER_AVATAR_URL = "avatarURL";

    /**
     * This has the same value as TOPIC_ID, so both read the same key. Editing one constant does
     * not change the other.
     */
    public static final String CHALLENGE_TOPIC_ID = "topicId";
    public static final String CHALLENGE_TOPIC_NAME = "topicName";
    public static final String CHALLENGE_ID = "challengeId";
    public static final String CHALLENGE_MATCH_ID = "matchId";
    public static final String CHALLENGE_CHALLENGER = "user";
}
