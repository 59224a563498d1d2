package mobi.ixvolio.thachdau.model;

/**
 * A question of the match just played and the file name of its screenshot ("ques<n>.jpg" in the
 * app's files directory), shown in the result gallery.
 */
public class GalleryQuestion {
    private String questionId;
    private String imageName;

    public GalleryQuestion(String questionId, String imageName) {
        this.questionId = questionId;
        this.imageName = imageName;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getImageName() {
        return imageName;
    }
}
