package mobi.ixvolio.thachdau.model;

import java.util.Date;

/**
 * An entry of the player's activity list. Only match results ("MatchResult") are kept: the
 * action, the opponent, the topic and the match id.
 */
public class History {
    private String id;
    private String type;
    private String action;
    private Date createdDate;
    private User opponent;
    private Topic topic;
    private String matchId;

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public User getOpponent() {
        return opponent;
    }

    public void setOpponent(User opponent) {
        this.opponent = opponent;
    }

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }
}
