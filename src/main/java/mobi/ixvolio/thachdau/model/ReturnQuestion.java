package mobi.ixvolio.thachdau.model;

/**
 * A question as the game server sends it (message 40). Read by Gson, so the field names are the
 * JSON keys: index, id, content, answers, imageUrl (null when the question has no image).
 */
public class ReturnQuestion {
    private int index;
    private String id;
    private String content;
    private String[] answers;
    private String imageUrl;

    public int getIndex() {
        return index;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String[] getAnswers() {
        return answers;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
