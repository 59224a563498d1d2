package mobi.ixvolio.thachdau.model;

/**
 * A player: account id, the id at the sign-in provider (internalId), names, e-mail, avatar and
 * game data (title, access token, friend lists).
 */
public class User {
    private String id;
    private String internalId;
    private String name;
    private String firstName;
    private String lastName;
    private String email;
    private String avatarUrl;

    public UserGameData gameData = new UserGameData();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInternalId() {
        return internalId;
    }

    public void setInternalId(String internalId) {
        this.internalId = internalId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * The title (badge) the player wears, or null
     */
    public Achievement getTitle() {
        return gameData.title;
    }

    public void setTitle(Achievement title) {
        gameData.title = title;
    }

    /**
     * The last word of the name, which is the given name in a Vietnamese full name, e.g.
     * "Nguyen Van An" gives "An". A name without spaces is returned as is.
     */
    public String getShortName() {
        if (name == null) return null;
        String trimmed = name.trim();
        return trimmed.substring(trimmed.lastIndexOf(' ') + 1);
    }

    public Friend toFriend() {
        Friend friend = new Friend();
        friend.setId(id);
        friend.setName(name);
        friend.setAvatar(avatarUrl);
        friend.setTitle(gameData.title);
        return friend;
    }
}
