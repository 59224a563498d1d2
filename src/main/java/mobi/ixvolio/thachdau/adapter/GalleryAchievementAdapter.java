package mobi.ixvolio.thachdau.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.model.Achievement;
import mobi.ixvolio.thachdau.util.AppHelper;

import org.jetbrains.annotations.NotNull;

/**
 * The badges a player has earned, shown in a ViewPager three at a time: badge icon and name.
 * On the player's own profile (isMine) a tap on a badge opens the achievements screen.
 */
public class GalleryAchievementAdapter extends PagerAdapter {
    private final Context context;
    private final List<Achievement> achievements;
    private final boolean isMine;

    public GalleryAchievementAdapter(Context context, List<Achievement> achievements, boolean isMine) {
        this.context = context;
        this.achievements = achievements;
        this.isMine = isMine;
    }

    @Override
    public int getCount() {
        return achievements.size();
    }

    /**
     * Three badges fit in the pager, so the profile screens centre the current title by showing
     * the page before it first.
     */
    @Override
    public float getPageWidth(int position) {
        return 1f / 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @NotNull
    @Override
    public Object instantiateItem(@NotNull ViewGroup container, int position) {
        Achievement item = achievements.get(position);
        View itemView = LayoutInflater.from(context).inflate(R.layout.fragment_achievement_grid_item, container, false);
        ((TextView) itemView.findViewById(R.id.text_name)).setText(item.getTitle());
        AppHelper.showImage(item.getBadgeURL(), (ImageView) itemView.findViewById(R.id.icon));
        if (isMine) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppHelper.gotoAchievement((Activity) context);
                }
            });
        }
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(@NotNull ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
