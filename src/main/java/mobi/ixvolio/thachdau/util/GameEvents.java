/*
 * Single-byte codes that tag each event or message type in the game's client–server exchange. They
 * cover challenges, chat, game rooms, questions and scoring, energy and items, daily tasks,
 * surveys and purchases. Each value is unique except that GAME_ROOM_CANCEL and GAME_HANDSHAKE
 * share 0x63, so a received byte cannot tell those two apart. All values lie between 0x0a and
 * 0x77, inside Java's signed byte range, so they are assigned without casts.
 */
package mobi.ixvolio.thachdau.util;

public class GameEvents {
    /**
     * Challenge and direct text-message codes take 0x0a to 0x0d, the lowest values in use.
     */
    public static final byte REQUEST_CHALLENGE  = 0x0a;
    public static final byte SEND_TEXT_MESSAGE_TO_ANOTHER_PLAYER  = 0x0b;
    public static final byte RECEIVE_TEXT_MESSAGE  = 0x0c;
    public static final byte RECEIVE_CHALLENGE  = 0x0d;
    public static final byte ACCEPT_CHALLENGE_LATER = 0x55;
    public static final byte CHALLENGE_REMOVED = 0x5f;
    public static final byte RECONNECT_GAME_ROOM = 0x60;
    public static final byte MAIN_SERVER_RECONNECTED = 0x61;
    public static final byte GAME_ROOM_DISCONNECT = 0x62;
    public static final byte GAME_ROOM_CANCEL = 0x63;
    /**
     * This has the same value as GAME_ROOM_CANCEL, so a switch on the code cannot list both as
     * case labels, because duplicate case constants do not compile.
     */
    public static final byte GAME_HANDSHAKE = 0x63;
    public static final byte ALREADY_SIGNIN = 0x64;
    public static final byte CANCEL_QUICK_PLAY = 0x6c;
    public static final byte QUICK_PLAY_CONFIRM = 0x6b;
    public static final byte QUICK_MATCH_ID = 0x6d;
    public static final byte INVITE_FRIEND_SUCCESS = 0x69;
    public static final byte GAME_LEFT_ROOM_OK = 0x6e;

    public static final byte SOMETHING_WRONG = 0x6a;

    /**
     * Values in this block are not in numeric order, so check the whole class for a clash before
     * adding or changing a code.
     */
    public static final byte QUESTION_NEXT = 0x5A;
    public static final byte ACCEPT_CHALLENGE = 0x4B;
    /**
     * Codes 0x25 to 0x2d run contiguously here; no constant in this class uses 0x2e to 0x31.
     */
    public static final byte GAME_CONTINUE = 0x25;
    public static final byte GAME_END = 0x26;
    public static final byte GAME_PLAYER_LOGIN = 0x27;
    public static final byte QUESTION_CONTENT_LOAD_DONE = 0x6f;
    public static final byte QUESTION_CONTENT = 0x28;
    public static final byte QUESTION_TIME_COUNTDOWN = 0x29;
    public static final byte QUESTION_RIGHT_ANSWER_FIRST_PLAY  = 0x58;
    public static final byte QUESTION_RIGHT_ANSWER_SECOND_PLAY  = 0x59;
    public static final byte QUESTION_TIMEOUT = 0x2A;
    public static final byte QUESTION_ANSWER = 0x2B;
    public static final byte QUESTION_RIGHT_ANSWER = 0x2C;
    public static final byte QUESTION_OPPONENT_ANSWER = 0x2D;
    public static final byte PLAYER_SCORE = 0x32;
    public static final byte PLAYER_FINAL_SCORE = 0x33;
    public static final byte SEND_CHAT_GLOBAL_MSG = 0x34;
    public static final byte RECEIVE_CHAT_GLOBAL_MSG = 0x35;
    public static final byte UPDATE_ENERGY = 0x37;
    public static final byte REQUEST_TRAINING = 0x36;
    public static final byte GET_ENERGY = 0x38;
    public static final byte NOT_ENOUGH_ENERGY = 0x39;
    public static final byte NOT_ENOUGH_CHALLENGE = 0x3a;
    public static final byte NOT_ENOUGH_TOWER = 0x3b;
    public static final byte NOT_ENOUGH_MONEY = 0x3c;
    public static final byte BUY_ITEM = 0x3d;
    public static final byte BUY_ITEM_RESULT = 0x3e;
    public static final byte REQUEST_50_50 = 0x3f;
    public static final byte RECEIVE_WRONG_ANS = 0x40;
    public static final byte REQUEST_QUICK_PLAY = 0x41;
    public static final byte RECEIVE_QUICK_PLAY_TOPIC_ID = 0x42;
    public static final byte REQUEST_CLIMB_TOWER = 0x43;
    public static final byte CLIMB_TOWER_START = 0x44;
    public static final byte GAME_LOAD_DONE = 0x45;
    public static final byte MAIN_SERVER_CONNECTED = 0x46;
    public static final byte REQUEST_PLAY_GAME = 0x47;
    public static final byte PLAYER_NOT_READY = 0x48;
    public static final byte OPPONENT_DISCONNECT = 0x49;
    public static final byte OPPONENT_CURRENT_SCORE = 0x4A;
    public static final byte START_SHOWING_QUESTION = 0x70;

    /**
     * These codes fill the contiguous range 0x1e to 0x24, just below GAME_CONTINUE.
     */
    public static final byte GAME_PLAYER_DISCONNECTED = 0x20;
    public static final byte GAME_PLAYER_READY = 0x1f;
    public static final byte GAME_SERVER_CONNECTED = 0x1e;
    public static final byte GAME_ROOM_CONNECTED = 0x22;
    public static final byte GAME_WAITING_FOR_ANOTHER_PLAYER = 0x21;
    public static final byte GAME_START = 0x23;
    public static final byte GAME_LEFT_ROOM = 0x24;
    public static final byte GAME_LEFT_ROOM_CONFIRM = 0x5d;
    public static final byte QUESTION_FINAL_SCORE= 0x5e;


    /**
     * Codes in this block interleave with values declared earlier, such as 0x55 and 0x58 to 0x5a.
     */
    public static final byte PLAYER_STOP_APP = 0x5B;
    public static final byte PLAYER_RESUME_APP = 0x5C;
    public static final byte SEND_CHAT_MESSAGE = 0x50;
    public static final byte RECEIVE_CHAT_MESSAGE = 0x4F;
    public static final byte QUEUE_CHALLENGE_REQUEST = 0x4E;
    public static final byte GAME_START_FIRST = 0x4C;
    public static final byte GAME_START_SECOND = 0x4D;
    public static final byte GAME_SOLO_ROOM_CONNECTED_FIRST = 0x54;
    public static final byte GAME_SOLO_ROOM_CONNECTED_SECOND = 0x57;
    public static final byte PLAYER_CHALLENGE_START_FIRST = 0x53;
    public static final byte REJECT_CHALLENGE = 0x56;
    public static final byte PLAYER_GAME_CHALLENGE_ID = 0x52;
    public static final byte PLAYER_CANCEL_CHALLENGE = 0x51;
    /**
     * The daily-task codes take consecutive values: 0x65 to 0x68, then 0x73 and 0x74.
     */
    public static final byte GET_DAILY_TASK = 0x65;
    public static final byte RECEIVE_DAILY_TASK = 0x66;
    public static final byte RECEIVE_DAILY_REWARD = 0x67;
    public static final byte RECEIVE_DAILY_REWARD_SUCCESSFUL = 0x68;
    public static final byte GET_NUM_UNRECEIVE_TASK = 0x73;
    public static final byte RECEIVE_NUM_UNRECEIVE_TASK = 0x74;
    /**
     * The survey codes sit at 0x75 to 0x77 but are declared out of numeric order, and
     * RESPONSE_DO_SURVEY holds the highest code in the class.
     */
    public static final byte RESPONSE_DO_SURVEY = 0x77;
    public static final byte RECEIVE_DO_SURVEY = 0x75;
    public static final byte REQUEST_IS_DO_SURVEY = 0x76;
    public static final byte RESPONSE_GOOGLE_BILL = 0x72;
    public static final byte RECEIVE_GOOGLE_BILL = 0x71;
}
