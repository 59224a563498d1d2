/*
 * Holds one badge in plain fields. Every field has a getter and a setter except progress, which
 * has only a setter, so its value cannot be read through this class. The adapters use title,
 * badgeURL and achieved to draw a badge, and achieved chooses between the normal and the greyed
 * icon.
 */
package mobi.ixvolio.thachdau.model;

/**
 * A badge. A finished badge can be worn as the player's title. count/max is the progress towards
 * it, reward the gold it gives.
 */
public class Achievement {
    private int id;
    private String title;
    private String description;
    private String badgeURL;
    /**
     * count and max are stored as given. Nothing here keeps count within max or max above zero, so
     * a ratio count/max must guard against a zero max.
     */
    private int count;
    private int max;
    private int progress;
    private int reward;
    /**
     * The field the adapters check to choose the greyed icon in the full grid.
     */
    private boolean achieved;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBadgeURL() {
        return badgeURL;
    }

    public void setBadgeURL(String badgeURL) {
        this.badgeURL = badgeURL;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getReward() {
        return reward;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public boolean isAchieved() {
        return achieved;
    }

    public void setAchieved(boolean achieved) {
        this.achieved = achieved;
    }
}
