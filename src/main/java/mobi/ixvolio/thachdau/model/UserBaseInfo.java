package mobi.ixvolio.thachdau.model;

/**
 * A user as the friend list service returns it. Read by Gson, so the field names are the JSON
 * keys, the same as the game API's user object: userId, userName, avatarURL.
 */
public class UserBaseInfo {
    private String userId;
    private String userName;
    private String avatarURL;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarURL() {
        return avatarURL;
    }
}
