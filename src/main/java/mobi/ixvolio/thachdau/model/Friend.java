/*
 * Holds one friend for the friend lists. It is built empty and filled through setters, as
 * User.toFriend does, or built from a UserBaseInfo.
 */
package mobi.ixvolio.thachdau.model;

/**
 * A friend, in game or on Facebook: id, name, avatar URL and title (badge), which may be null.
 */
public class Friend {
    private String id;
    private String name;
    private String avatar;
    private Achievement title;

    public Friend() {
    }

    /**
     * Copies only the id, name and avatar URL, so the title stays null and showTitle shows "Vô
     * danh" with no badge.
     */
    public Friend(UserBaseInfo info) {
        this.id = info.getUserId();
        this.name = info.getUserName();
        this.avatar = info.getAvatarURL();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Achievement getTitle() {
        return title;
    }

    public void setTitle(Achievement title) {
        this.title = title;
    }
}
