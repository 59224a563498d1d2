/*
 * Constants shared across the app. They cover REST endpoints built by appending paths to
 * GAME_SERVICE_BASE_URL, a separate account base, the main server host, port and lobby room name,
 * string keys for passing values between screens, and integer fragment indexes. Most endpoints end
 * in an open parameter such as userId=, topicId=, matchId= or challengeId=, so callers append the
 * raw value. Those ending in & or ? expect more key=value pairs, and those ending at the path need
 * nothing added. Each static final String with a constant initializer is a compile-time constant,
 * so other classes compile the value in.
 */
package mobi.ixvolio.thachdau.util;

public class AppConfig {
    public static final String SHARE_FB_IMAGE_URL = "https://dl.dropboxusercontent.com/u/12345678/logo_512_fl.png";

    /**
     * The base has no trailing slash, and every path appended to it starts with "/", so the base
     * must keep this form.
     */
    public static final String GAME_SERVICE_BASE_URL = "http://quiz-api.example/quizup/v1.1";
    /**
     * No constant in this class is built on this base; only GAME_SERVICE_BASE_URL is concatenated.
     */
    public static final String ACCOUNT_BASE_URL = "http://main-server.example:8892/account/v1.0";

    /**
     * Ends at the path with no query string, so callers use it as is.
     */
    public static final String ALL_TOPIC_URL = GAME_SERVICE_BASE_URL + "/quizup-content/get-root-topic-list";

    /**
     * Tham so userId
     */
    public static final String HOT_TOPIC_URL = GAME_SERVICE_BASE_URL + "/quizup-content/get-user-hot-topic-list?os=android&start=0&size=-1&userId=";

    /**
     * Tham so userId
     */
    public static final String HOME_FAVORITE_TOPIC_URL = GAME_SERVICE_BASE_URL + "/quizup-user/get-user-topic-full-list?os=android&start=0&end=-1&userId=";

    /**
     * Tham số userId
     */
    public static final String NEW_TOPIC_URL = GAME_SERVICE_BASE_URL + "/quizup-content/get-user-new-topic-list?os=android&start=0&size=-1&userId=";

    //Lay danh sach friends trong game
    public static final String INGAME_FRIENDS_URL = GAME_SERVICE_BASE_URL + "/quizup-user/get-user-full-friend-service?os=android&userId=";

    //Lay danh sach cac de tai con
    public static final String SUB_TOPIC_URL = GAME_SERVICE_BASE_URL + "/quizup-content/get-user-sub-topic-list?os=android&topicId=";

    /**
     * Lay chi tiet match
     */
    public static final String GET_FULL_MATCH_RESULT_URL = GAME_SERVICE_BASE_URL + "/quizup-match/get-full-match?os=android&matchId=";
    /**
     * Unlike most endpoints here it has no os parameter. userId is its only parameter and is
     * appended last.
     */
    public static final String GET_USER_STATISTIC_URL = GAME_SERVICE_BASE_URL + "/quizup-user/get-user-play-stats?userId="; //Dua them userId vao
    /**
     * Lay thong ke theo de tai
     */
    public static final String GET_TOPIC_STATISTIC_URL = GAME_SERVICE_BASE_URL + "/quizup-user/get-user-topic-stats?os=android&userId="; //Dua them userId vao

    /**
     * Lay xep hang theo de tai
     */
    public static final String TOPIC_RANKING_ALL_URL = GAME_SERVICE_BASE_URL + "/quizup-user/get-topic-user-list?os=android&start=0&end=98&topicId=";
    /**
     * Shares the fixed start=0&end=98 window of TOPIC_RANKING_ALL_URL, so only the topic id
     * varies. Example: appending 12 yields a URL ending in topicId=12.
     */
    public static final String TOPIC_RANKING_FRIEND_URL = GAME_SERVICE_BASE_URL + "/quizup-user/get-topic-user-friend-list?os=android&start=0&end=98&topicId=";

    /**
     * API gui feedback
     */
    public static final String SEND_FEEDBACK_URL = GAME_SERVICE_BASE_URL + "/quizup-comm/send-feedback";
    /**
     * A full literal, not built from GAME_SERVICE_BASE_URL, so changing that base does not move
     * it.
     */
    public static final String SYSTEM_CONFIG_URL = "http://main-server.example/thachdau/config/config.json";

    /**
     * Ends with & after os=android. The caller supplies the parameter names and values, since none
     * are named in the string.
     */
    public static final String GET_TOPIC_SCORE_BETWEEN_2_PLAYER = GAME_SERVICE_BASE_URL + "/quizup-match/get-user-topic-score?os=android&";
    public static final String GET_SCORE_BETWEEN_2_PLAYER = GAME_SERVICE_BASE_URL + "/quizup-match/get-user-score?os=android&";
    /**
     * The week and month variants, for all users and for friends, keep the same start=0&end=98
     * window and differ only in path.
     */
    public static final String GET_RANKING_BY_WEEK_URL = GAME_SERVICE_BASE_URL + "/quizup-user/get-topic-user-score-week?os=android&start=0&end=98&topicId=";
    public static final String GET_RANKING_BY_MONTH_URL = GAME_SERVICE_BASE_URL + "/quizup-user/get-topic-user-score-month?os=android&start=0&end=98&topicId=";
    public static final String GET_RANKING_FRIEND_BY_WEEK_URL = GAME_SERVICE_BASE_URL + "/quizup-user/get-topic-user-friend-score-week?os=android&start=0&end=98&topicId=";
    public static final String GET_RANKING_FRIEND_BY_MONTH_URL = GAME_SERVICE_BASE_URL + "/quizup-user/get-topic-user-friend-score-month?os=android&start=0&end=98&topicId=";
    /**
     * Fixes previous=5 and next=93, has no os parameter, and ends with & for the caller's own
     * pairs.
     */
    public static final String GET_TOPIC_EVENT_RANK = GAME_SERVICE_BASE_URL + "/quizup-user/get-topic-current-score-week?previous=5&next=93&";
    public static final String GET_EVENT_CURRENT_RANK = GAME_SERVICE_BASE_URL + "/quizup-user/get-user-topic-week-rank?os=android&userId=";

    /**
     * Ends with &, so the caller appends its own parameter pairs.
     */
    public static final String GET_USER_HISTORY = GAME_SERVICE_BASE_URL + "/quizup-user/get-user-activity-list?os=android&";
    /**
     * Split over two source lines by concatenation, but it is still one compile-time constant. The
     * caller appends the userId.
     */
    public static final String CHALLENGE_URL =GAME_SERVICE_BASE_URL
            + "/quizup-comm/get-full-unseen-receiver-challenge-list?os=android&userId=";
    /**
     * Ends with & and needs named pairs. ALL_MESSAGES_URL below instead ends with userId=, so the
     * two forms are not interchangeable.
     */
    public static final String GET_ALL_MESSAGE_URL= GAME_SERVICE_BASE_URL
            + "/quizup-comm/get-user-message-list?os=android&";
    public static final String ALL_MESSAGES_URL=GAME_SERVICE_BASE_URL
            + "/quizup-comm/get-detail-talk-list?os=android&userId=";
    /**
     * Neither this nor ADD_FRIEND_URL has a query string or an os parameter; both end at the path.
     */
    public static final String REMOVE_FRIEND_URL= GAME_SERVICE_BASE_URL
            + "/quizup-user/remove-user-friend";
    public static final String ADD_FRIEND_URL= GAME_SERVICE_BASE_URL
            + "/quizup-user/create-user-friend";

    /**
     * The caller appends the challenge id directly after challengeId=.
     */
    public static final String REMOVE_CHALLENGE_URL = GAME_SERVICE_BASE_URL
            + "/quizup-comm/remove-challenge?os=android&challengeId=";


    /**
     * Api lay danh sach de thi su kien
     */
    public static final String EVENT_TOPIC_URL = GAME_SERVICE_BASE_URL + "/quizup-content/get-user-event-topic-list?start=0&size=1&userId=";

    /**
     * Ends with ? alone, so the first pair the caller appends must not start with &.
     */
    public static final String GET_CURRENT_USER_EXP_URL = GAME_SERVICE_BASE_URL + "/quizup-user/get-user-topic?";

    /**
     * The caller appends the userId. Any further parameters must be joined with &.
     */
    public static final String GET_USER_TOPIC_RANK = GAME_SERVICE_BASE_URL + "/quizup-user/get-user-topic-rank?os=android&userId=";

    /**
     * Danh hieu huy chuong
     */
    public static final String SET_USER_TITLE_URL = GAME_SERVICE_BASE_URL + "/quizup-user/create-user-status";

    /**
     * Lay huy hieu cua ban
     */
    public static final String GET_USER_ACHIEVEMENTS_URL = GAME_SERVICE_BASE_URL + "/quizup-user/get-user-achiev-list?os=android&userId=";

    /**
     * lay title hien tai cua (cua ban hoac cua doi phuong)
     */
    public static final String GET_USER_TITLE_URL = GAME_SERVICE_BASE_URL + "/quizup-user/get-user-status?os=android&userId=";

    /**
     * lay danh sach achivemnents
     */
    public static final String GET_ALL_ACHIEVEMENTS_URL = GAME_SERVICE_BASE_URL + "/quizup-user/get-full-reward-badge-list";

    /**
     * A fixed host, port and room name for the main server connection, kept apart from the HTTP
     * bases. SystemConfig has its own server_ip and server_port fields, which start unset.
     */
    public static final String MAIN_SERVER_IP = "main-server.example";
    public static final int MAIN_SERVER_PORT = 18091;
    public static final String LOBBY_ROOM_NAME = "LobbyRoom";

    /**
     * Complete as written: the window is fixed at start=0&end=98 and there is no trailing
     * parameter to fill.
     */
    public static final String GET_TOWER_RANKING = GAME_SERVICE_BASE_URL + "/quizup-user/get-top-user-score-week?os=android&start=0&end=98";


    /**
     * Each KEY_ string must stay distinct. Two keys with equal strings would overwrite each other
     * in one key-value container.
     */
    public static final String KEY_USER_ID = "key_user_id";
    public static final String KEY_USER_NAME = "key_user_name";
    public static final String KEY_USER_AVATAR = "key_user_avatar";
    public static final String KEY_GAME_ROOM_NAME = "key_game_room_name";
    public static final String KEY_CHALLENGE_ID = "key_challenge_id";
    public static final String KEY_DISPLAY_FRAGMENT_INDEX = "key_display_fragment_index";
    public static final String KEY_BACK_PRESSED = "key_back_pressed";
    public static final String KEY_PLAY_TYPE = "key_play_type";
    public static final String KEY_MATCH_ID = "key_match_id";
    public static final String KEY_PLAYING_SOLO = "key_playing_solo";
    public static final String KEY_CHALLENGE_LOADING_TEXT = "key_challenge_loading_text";
    public static final String KEY_TOPIC_ID = "key_topic_id";
    public static final String KEY_TOPIC_NAME = "key_topic_name";
    /**
     * The string value differs from the constant name, so code must use the constant rather than a
     * literal built from the name.
     */
    public static final String KEY_MY_RESULT = "key_my_match_result";
    public static final String KEY_MATCH_SCORE = "key_match_score";
    public static final String KEY_OPPONENT_ID = "key_opponent_id";
    /**
     * The value is key_play_ai, not a lowercase copy of the constant name.
     */
    public static final String KEY_PLAY_WITH_AI = "key_play_ai";
    public static final String KEY_NOTIFY_CHALLENGE = "key_notify_challenge";
    public static final String KEY_REQUEST_QUICK_PLAY = "key_request_quick_play";
    public static final String KEY_NEW_BADGE_ID = "key_new_badge_id";
    public static final String KEY_VIEW_MATCH_ID = "key_view_match_id";
    /**
     * KEY_SUBTOPIC_ID and KEY_DISPLAY_SUB_TOPIC_ID are different strings. A value stored under one
     * is not found under the other.
     */
    public static final String KEY_SUBTOPIC_ID = "key_subtopic_id";
    public static final String KEY_DISPLAY_SUB_TOPIC_ID = "key_display_sub_topic_id";
    public static final String KEY_DISPLAY_SUB_TOPIC_NAME = "key_display_sub_topic_name";
    public static final String KEY_SUBTOPIC_NAME = "key_subtopic_name";
    public static final String KEY_CHAT_RECEIVER_ID = "key_chat_receiver_id";
    public static final String KEY_CHAT_RECEIVER_NAME = "key_chat_receiver_name";
    public static final String KEY_CHAT_RECEIVER_AVATAR = "key_chat_receiver_avatar";
    public static final String KEY_VS_COMPUTER = "key_vs_computer";
    public static final String KEY_FINISH_BONUS = "key_finish_bonus";
    /**
     * The key VICTORY_BONUS" use to set the text after get victory in result fragment
     */
    public static final String KEY_VICTORY_BONUS = "key_victory_bonus";

    /**
     * The key used to define using all sub topic or daily survey
     */
    public static final String KEY_TOPIC_SHOW_ALL = "key_topic_show_all";

    public static final String KEY_TOTAL_SCORE = "key_total_score";
    public static final String KEY_BEST_CLIMB = "key_best_climb";
    public static final String KEY_CLIMB_TOWER = "key_climb_tower";
    public static final String KEY_CLIMB_RANK = "key_climb_rank";
    public static final String KEY_CLIMB_FLOOR = "key_climb_floor";
    public static final String KEY_CLIMB_REWARD = "key_climb_reward";

    /**
     * Zero, so any delay built from this constant adds no wait.
     */
    public static final int TIME_DELAY_GET_DATA = 0;

    /**
     * Index các fragment sử dụng trong app
     */
    public static final int FRAGMENT_HOME_INDEX = 0;
    /**
     * Index values are not contiguous: 9, 10, 26, 27 and 29 have no constant. They cannot be
     * treated as a dense range starting at 0.
     */
    public static final int FRAGMENT_PROFILE_INDEX = 1;
    public static final int FRAGMENT_TOPIC_INDEX = 2;
    public static final int FRAGMENT_FRIEND_INDEX = 3;
    public static final int FRAGMENT_MESSAGE_INDEX = 4;
    public static final int FRAGMENT_DAILY_REWARD_INDEX = 5;
    public static final int FRAGMENT_ACHIEVEMENT_INDEX = 6;
    public static final int FRAGMENT_SHOP_INDEX = 7;
    public static final int FRAGMENT_SETTING_INDEX = 8;
    public static final int FRAGMENT_PICK_TOPIC_INDEX = 11;
    public static final int FRAGMENT_PICK_FRIEND_INDEX = 12;
    public static final int FRAGMENT_RANKING_INDEX = 13;
    public static final int FRAGMENT_SUB_TOPIC_INDEX = 14;
    public static final int FRAGMENT_CHAT_INDEX = 15;
    /**
     * This has no _INDEX suffix, as also holds for FRAGMENT_PLAY_OPTIONS,
     * FRAGMENT_PLAY_INSTRUCTION and FRAGMENT_COINS_STORE, but it belongs to the same index set.
     */
    public static final int FRAGMENT_USER_PROFILE = 16;
    public static final int FRAGMENT_VIEW_RESULT_INDEX = 17;
    public static final int FRAGMENT_ALL_FAVORITE_TOPIC_INDEX = 18;
    public static final int FRAGMENT_SUGGEST_FRIEND_INDEX = 19;
    public static final int FRAGMENT_PLAY_RESULT_INDEX = 20;
    public static final int FRAGMENT_TRAINING_INDEX = 21;
    public static final int FRAGMENT_TOWER_RESULT_INDEX = 22;
    public static final int FRAGMENT_TOWER_RANKING_INDEX = 23;
    public static final int FRAGMENT_TRAINING_RESULT_INDEX = 24;
    public static final int FRAGMENT_INVITE_FRIEND_INDEX = 25;

    /**
     * The sequence jumps from 25 to 28 here.
     */
    public static final int FRAGMENT_ALL_CHALLENGE_INDEX = 28;
    public static final int FRAGMENT_PLAY_OPTIONS = 30;
    public static final int FRAGMENT_PLAY_INSTRUCTION = 31;

    /**
     * At 32, this is the highest index defined, so a new index must avoid every value already
     * used.
     */
    public static final int FRAGMENT_COINS_STORE = 32;


}
