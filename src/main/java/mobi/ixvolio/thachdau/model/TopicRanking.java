package mobi.ixvolio.thachdau.model;

/**
 * A row of a topic ranking: the player, rank, level and XP (or score, for the week and month
 * rankings).
 */
public class TopicRanking {
    private User user;
    private int rank;
    private int level;
    private int totalXp;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getTotalXp() {
        return totalXp;
    }

    public void setTotalXp(int totalXp) {
        this.totalXp = totalXp;
    }
}
