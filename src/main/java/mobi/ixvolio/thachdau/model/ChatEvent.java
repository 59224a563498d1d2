package mobi.ixvolio.thachdau.model;

/**
 * EventBus event for a chat message received from the user whose chat screen is open
 */
public class ChatEvent {
    private String senderId;
    private String content;

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
