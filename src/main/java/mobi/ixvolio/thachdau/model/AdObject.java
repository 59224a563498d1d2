package mobi.ixvolio.thachdau.model;

import com.facebook.ads.NativeAd;

/**
 * The parts of a loaded native ad: title, body text, call-to-action text, icon and cover image.
 */
public class AdObject {
    private String title;
    private String description;
    private String callToAction;
    private NativeAd.Image icon;
    private NativeAd.Image image;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public void setIcon(NativeAd.Image icon) {
        this.icon = icon;
    }

    public void setImage(NativeAd.Image image) {
        this.image = image;
    }
}
