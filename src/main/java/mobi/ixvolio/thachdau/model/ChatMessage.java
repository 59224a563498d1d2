/*
 * Holds one chat line as public fields set once by the constructor: a boolean me flag, the message
 * text and an avatar string.
 */
package mobi.ixvolio.thachdau.model;

/**
 * Day la clase message
 */
public class ChatMessage {
    public boolean me;
    public String message;
    public String avatar;
    public ChatMessage(boolean me, String message, String avatar) {
        super();
        this.me = me;
        this.message = message;
        this.avatar = avatar;

    }
}
