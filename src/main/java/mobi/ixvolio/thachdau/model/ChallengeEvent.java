package mobi.ixvolio.thachdau.model;

/**
 * Class chua thong tin event khi challenge
 */
public class ChallengeEvent {
}
