/*
 * Binds a list of user topics to list rows, reusing inflated rows through a ViewHolder kept as the
 * row tag so each row's child views are looked up once. Each row shows the topic name, description
 * and icon, plus either a dropdown marker for a topic not yet started or the level number with a
 * progress bar. Alongside the rows the adapter keeps per-slot native ad state. showNativeAd starts
 * loading one ad, and once that same ad reports loaded, it is stored in its slot and its content
 * is filled into the ad container of the given view.
 */
package mobi.ixvolio.thachdau.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.List;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.model.UserTopic;
import mobi.ixvolio.thachdau.util.AppHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Custom list adapter
 *
 * Create a simple adapter with a viewHolder
 *      to display topic information into a list item view.
 */

public class TopicsListAdapter extends ArrayAdapter<UserTopic> {
    /**
     * Built once from the constructor's context and reused for every new row.
     */
    @NotNull
    private final LayoutInflater inflater;
    /**
     * Layout inflated for each new row; the same id is also passed to the superclass.
     */
    private final int resource;

    public TopicsListAdapter(@NotNull final Context context, int resource,
                             int textViewResourceId, List<UserTopic> objects) {
        super(context, resource, textViewResourceId, objects);
        this.inflater = LayoutInflater.from(context);
        this.resource = resource;

        // Slot counts use integer division, so 14 topics give 2 slots and fewer than 6 topics give
        // zero-length arrays; the lengths are fixed here and do not follow later changes to the
        // list.
        hasShowAd = new boolean[objects.size()/6];
        nativeAds = new NativeAd[objects.size()/6];
    }

    /**
     * A viewHolder for fast scrolling
     */
    public static class ViewHolder {
        protected TextView name;
        protected TextView desc;
        protected TextView level;
        protected ProgressBar progress;
        protected ImageView icon;
        protected ImageView dropdown;

        ViewHolder() {}
    }


    @Nullable
    @Override
    public View getView(final int position, @Nullable View convertView, ViewGroup parent) {
        // get current topic
        final UserTopic item = getItem(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            /*
             * If there is no recycled_view available, In order to efficiently populate listView,
             * we construct object with viewHolder, which is used to hold the child views of a every
             * list row, and call findViewById() on it only once.
             */
            viewHolder = new ViewHolder();
            // Inflated without a parent, so the row is not attached here; the list attaches the
            // returned view itself.
            convertView = inflater.inflate(resource, null);
            viewHolder.name = (TextView) convertView.findViewById(R.id.text_topic_name);
            viewHolder.desc = (TextView) convertView.findViewById(R.id.text_topic_description);
            viewHolder.level = (TextView) convertView.findViewById(R.id.text_topic_level);
            viewHolder.progress = (ProgressBar) convertView.findViewById(R.id.progress_topic_level);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.image_topic_icon);
            viewHolder.dropdown = (ImageView) convertView.findViewById(R.id.image_dropdown);
            // The holder travels with the row as its tag; the else branch relies on every recycled
            // row having been built through this path.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if(item.getNativeAd() != null){
        }

        /*
         * Bind the object response to the view holder
         */
        viewHolder.name.setText(item.getTopic().getName());
        viewHolder.desc.setText(item.getTopic().getDescription());
        viewHolder.level.setText(String.valueOf(item.getLevel()));
        // The bar's maximum grows with the level: level 1 gives 80 + 2 * 60 = 200, and level 2
        // gives 260.
        viewHolder.progress.setMax(80 + (item.getLevel() + 1) * 60);
        viewHolder.progress.setProgress(item.getProgress());
        AppHelper.showImage(item.getTopic().getIconUrl(), viewHolder.icon);

        // new topic will be showed dropdown image, new level or
        // topic which unfinished will be showed level and progress indicator.
        if(item.getLevel() == 1 && item.getProgress() == 0){
            // Level 1 with zero progress counts as not started. Both branches set all three
            // visibilities because a recycled row may still carry the other state.
            viewHolder.dropdown.setVisibility(View.VISIBLE);
            viewHolder.level.setVisibility(View.GONE);
            viewHolder.progress.setVisibility(View.GONE);
        } else {
            viewHolder.dropdown.setVisibility(View.GONE);
            viewHolder.level.setVisibility(View.VISIBLE);
            viewHolder.progress.setVisibility(View.VISIBLE);
        }


        return convertView;
    }


    // Native ad slots, one per six topics
    boolean[] hasShowAd;
    NativeAd[] nativeAds;


    /**
     * adIndex must lie within nativeAds, whose length is the topic count divided by 6; the slot is
     * written only after loading completes.
     */
    private void showNativeAd(final View view, final NativeAd nativeAd, final int adIndex) {
        Log.i("adlog", "show native ad");

        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Only the ad this listener was attached to is accepted; callbacks for any other
                // Ad instance are ignored.
                if (ad != nativeAd) {
                    return;
                }
                nativeAds[adIndex] = nativeAd;
                showNativeAdInView(view, nativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        });

        // Loading is asynchronous; the slot and view are touched only from onAdLoaded, so nothing
        // is shown if the ad never loads.
        nativeAd.loadAd();
    }

    private void showNativeAdInView(final View view, final NativeAd nativeAd) {
        String title = nativeAd.getAdTitle();
        NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
        NativeAd.Image adIcon = nativeAd.getAdIcon();
        String socialContext = nativeAd.getAdSocialContext();
        String callToAction = nativeAd.getAdCallToAction();
        String body = nativeAd.getAdBody();
        String btnCallToAction = nativeAd.getAdCallToAction();
        NativeAd.Rating adStarRating = nativeAd.getAdStarRating();

        // The ad container is looked up inside the given view; if that view has no R.id.ad child,
        // the method does nothing.
        LinearLayout adView = (LinearLayout)view.findViewById(R.id.ad);

        if (adView != null) {

            TextView titleLabel = (TextView) adView.findViewById(R.id.text_title);
            titleLabel.setText(title);

            ImageView image = (ImageView) adView.findViewById(R.id.image);
            TextView description = (TextView) adView.findViewById(R.id.text_ad_description);
            description.setText(body);

            Button btn = (Button) adView.findViewById(R.id.button);
            btn.setText(btnCallToAction);

            ImageView icon = (ImageView) adView.findViewById(R.id.image_icon);

            // The cover and icon images are downloaded and set by the ad library itself rather
            // than through AppHelper.
            NativeAd.downloadAndDisplayImage(adCoverImage, image);
            NativeAd.downloadAndDisplayImage(adIcon, icon);

            // Registering the container lets the ad library handle interaction with the whole ad
            // layout.
            nativeAd.registerViewForInteraction(adView);
        }

    }
}
