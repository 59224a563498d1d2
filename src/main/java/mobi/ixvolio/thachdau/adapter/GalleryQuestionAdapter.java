package mobi.ixvolio.thachdau.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import java.io.File;
import java.util.List;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.model.GalleryQuestion;

import org.jetbrains.annotations.NotNull;

/**
 * Pages of the result screen's gallery: the screenshot of each question of the match, read from
 * the file ("ques<n>.jpg") saved in the app's files directory during the match. Tapping a page
 * shows the screenshot in a dialog.
 */
public class GalleryQuestionAdapter extends PagerAdapter {
    private final Context context;
    private final List<GalleryQuestion> questions;
    private final Activity activity;

    /**
     * The match id is not needed to show the screenshots.
     */
    public GalleryQuestionAdapter(Context context, List<GalleryQuestion> questions, Activity activity, String matchId) {
        this.context = context;
        this.questions = questions;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @NotNull
    @Override
    public Object instantiateItem(@NotNull ViewGroup container, int position) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_gallery_question, container, false);
        ImageView image = (ImageView) itemView.findViewById(R.id.image_question);
        // A missing file gives a null bitmap and an empty page.
        final Bitmap bitmap = BitmapFactory.decodeFile(
                new File(context.getFilesDir(), questions.get(position).getImageName()).getPath());
        image.setImageBitmap(bitmap);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap == null || activity == null) return;
                Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                ImageView fullImage = new ImageView(activity);
                fullImage.setImageBitmap(bitmap);
                dialog.setContentView(fullImage);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(@NotNull ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
