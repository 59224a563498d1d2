/*
 * Plain mutable holder that ties a challenge id and a match id to the challenging User and the
 * Topic. Every field starts null and is filled only through its setter, so readers must allow for
 * unset values.
 */
package mobi.ixvolio.thachdau.model;

public class Challenge {
    private String challengeId;
    private User challenger;
    private Topic topic;
    private String matchId;

    public User getChallenger() {
        return challenger;
    }

    public void setChallenger(User challenger) {
        this.challenger = challenger;
    }

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public String getChallengeId() {
        return challengeId;
    }

    public void setChallengeId(String challengeId) {
        this.challengeId = challengeId;
    }

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }
}
