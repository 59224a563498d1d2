/*
 * Plain holder filled through setters. The id can be set but not read back, while content and
 * sender have both accessors.
 */
package mobi.ixvolio.thachdau.model;

/**
 * The last message of a conversation, with its sender
 */
public class Message {
    private String id;
    private String content;
    private User sender;

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public User getSender() {
        return sender;
    }

    public void setSender(User sender) {
        this.sender = sender;
    }
}
