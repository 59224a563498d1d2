// Stand-in for com.facebook.share.model.GameRequestContent (Facebook SDK, not served): an invite
// to the game sent to one friend.
package com.facebook.share.model;

public class GameRequestContent {

    private String message;
    private String to;

    public String getMessage() {
        return message;
    }

    public String getTo() {
        return to;
    }

    public static class Builder {
        private final GameRequestContent content = new GameRequestContent();

        public Builder setMessage(String message) {
            content.message = message;
            return this;
        }

        public Builder setTo(String to) {
            content.to = to;
            return this;
        }

        public GameRequestContent build() {
            return content;
        }
    }
}
