package mobi.ixvolio.thachdau.model;

import android.graphics.Bitmap;

/**
 * A question ready to be shown: its index in the match, id, text, four answers and an optional
 * downloaded image.
 */
public class Question {
    private int index;
    private String id;
    private String content;
    private String[] answers;
    private Bitmap image;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String[] getAnswers() {
        return answers;
    }

    public void setAnswers(String[] answers) {
        this.answers = answers;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
