package mobi.ixvolio.thachdau.model;

/**
 * Day la clase message
 */
public class ChatMessage {
    public boolean me;
    public String message;
    public String avatar;
    public ChatMessage(boolean left, String message, String ava) {
        super();
        this.me = left;
        this.message = message;
        this.avatar = ava;

    }
}
