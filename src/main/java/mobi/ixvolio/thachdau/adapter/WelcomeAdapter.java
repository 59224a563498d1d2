/*
 * Pages a ViewPager through a list of image resource ids, one page per id, each inflated from the
 * welcome item layout. The inflated view itself is the page key, so isViewFromObject compares by
 * identity and destroyItem removes that same view. Both methods cast the key to RelativeLayout,
 * which requires the layout's root to be one.
 */
package mobi.ixvolio.thachdau.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import mobi.ixvolio.thachdau.R;

import org.jetbrains.annotations.NotNull;

public class WelcomeAdapter extends PagerAdapter{

    Context context;
    LayoutInflater inflater;
    List<Integer> items;

    public WelcomeAdapter(Context context, List<Integer> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == ((RelativeLayout) o);
    }

    @NotNull
    @Override
    public Object instantiateItem(@NotNull ViewGroup container, int position) {
        // The inflater is fetched again on every call from the stored context.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View itemView = inflater.inflate(R.layout.activity_welcome_item, container, false);
        ImageView image = (ImageView) itemView.findViewById(R.id.image);
        image.setImageResource(items.get(position));

        ((ViewPager) container).addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(@NotNull ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }
}
