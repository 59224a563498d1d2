package mobi.ixvolio.thachdau.model;

import java.util.Date;

/**
 * A player's feedback, sent as JSON by Gson (quizup-comm/send-feedback), so the field names are
 * the JSON keys.
 */
public class Feedback {
    private String feedBackId;
    private String targetId;
    private String targetType;
    private String userId;
    private String content;
    private Date createdDate;

    public void setFeedBackId(String feedBackId) {
        this.feedBackId = feedBackId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }
}
