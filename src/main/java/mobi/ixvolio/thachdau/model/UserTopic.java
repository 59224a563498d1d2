package mobi.ixvolio.thachdau.model;

/**
 * A topic together with the player's progress in it: level, number of plays, XP inside the
 * current level ("levelXP") and total XP ("totalXP").
 */
public class UserTopic {
    private Topic topic;
    private int level;
    private int playTimes;
    private int progress;
    private int totalXp;
    // Position of the topic in the list it was loaded into
    private int index;
    // Native ad loaded alongside the topic row
    private AdObject nativeAd;

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setPlayTimes(int playTimes) {
        this.playTimes = playTimes;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getTotalXp() {
        return totalXp;
    }

    public void setTotalXp(int totalXp) {
        this.totalXp = totalXp;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public AdObject getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(AdObject nativeAd) {
        this.nativeAd = nativeAd;
    }
}
