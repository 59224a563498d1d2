package mobi.ixvolio.thachdau.model;

/**
 * A row of the tower ranking: the player, rank and score
 */
public class TowerRanking {
    private User user;
    private int rank;
    private int score;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
