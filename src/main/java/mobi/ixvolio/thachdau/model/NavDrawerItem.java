package mobi.ixvolio.thachdau.model;

/**
 * A row of the navigation drawer: a screen with its title, icon and a "new" counter, or the
 * profile row (isProfileInfo) that shows the player's avatar, name and title.
 */
public class NavDrawerItem {
    private String title;
    private int icon;
    private String count = "0";
    private boolean isCounterVisible = false;
    private boolean isProfileInfo = false;

    public NavDrawerItem() {
    }

    public NavDrawerItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public boolean isCounterVisible() {
        return isCounterVisible;
    }

    public void setCounterVisibility(boolean isCounterVisible) {
        this.isCounterVisible = isCounterVisible;
    }

    public boolean isProfileInfo() {
        return isProfileInfo;
    }

    public void setProfileInfo(boolean isProfileInfo) {
        this.isProfileInfo = isProfileInfo;
    }
}
