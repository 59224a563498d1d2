/*
 * Binds tower ranking entries to list rows whose rank number comes from list position, so the list
 * must already be in ranking order. Rows are reused through a ViewHolder stored as the row tag.
 * Each bind restyles the row by position, with three distinct top styles and one default, and
 * marks the current user's row. It also sets a coin reward by rank and attaches an avatar click
 * that opens that user's profile.
 */
package mobi.ixvolio.thachdau.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.RoundedImageView;

import java.util.List;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.model.TowerRanking;
import mobi.ixvolio.thachdau.util.AppHelper;

import org.jetbrains.annotations.NotNull;

/**
 * Custom list adapter.
 *
 * Create a simple adapter with a viewHolder
 *      to display tower information
 */
public class TowerRankingListAdapter extends ArrayAdapter<TowerRanking> {

    @NotNull
    private final LayoutInflater inflater;
    private final int resource;

    public TowerRankingListAdapter(final Context context,
                                   final int resource,
                                   final int textViewResourceId,
                                   final List<TowerRanking> objects) {
        super(context, resource, textViewResourceId, objects);
        this.inflater = LayoutInflater.from(context);
        this.resource = resource;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        final TowerRanking item = getItem(position);
        /*
         * A viewHolder for fast scrolling
         */
        ViewHolder viewHolder = null;
        if (convertView == null) {
            /*
             * If there is no recycled_view available, In order to efficiently populate listView,
             * we construct object with viewHolder, which is used to hold the child views of a every
             * list row, and call findViewById() on it only once.
            */
            convertView = inflater.inflate(resource, parent, false);
            // Inflating against the parent without attaching lets the row's XML layout params
            // apply while leaving attachment to the list.
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.text_name);
            viewHolder.score = (TextView) convertView.findViewById(R.id.text_score);
            viewHolder.avatar = (RoundedImageView) convertView.findViewById(R.id.image_avatar);
            viewHolder.number = (TextView) convertView.findViewById(R.id.text_number);
            viewHolder.my_ranking_label = (TextView) convertView.findViewById(R.id.text_label);
            viewHolder.reward = (TextView) convertView.findViewById(R.id.text_reward);
            viewHolder.image_coin = (ImageView) convertView.findViewById(R.id.image_coin);
            // Later binds of this recycled row read the holder back from the tag instead of
            // searching the view tree again.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        /*
         * Bind the object response to the view holder
         */
        viewHolder.number.setText(String.valueOf(position + 1));
        viewHolder.name.setText(item.getUser().getName());
        viewHolder.score.setText(String.valueOf(item.getScore()));
        AppHelper.showImage(item.getUser().getAvatarUrl(), viewHolder.avatar);
        // The label is hidden first because a recycled row may still show it for another user. It
        // is shown again only when the entry's user id equals MyProfile.getId().
        viewHolder.my_ranking_label.setVisibility(View.GONE);
        if (item.getUser().getId().equals(MyProfile.getId()))
            viewHolder.my_ranking_label.setVisibility(View.VISIBLE);

        // Every branch sets the background, border and both text colors, so a recycled top-three
        // row cannot keep its old style.
        if(position == 0){
            viewHolder.number.setBackgroundResource(R.drawable.ranking_bg_1);
            viewHolder.avatar.setBorderColor(Color.parseColor("#f7c200"));
            viewHolder.name.setTextColor(Color.parseColor("#f7c200"));
            viewHolder.score.setTextColor(Color.parseColor("#f7c200"));
        }
        else
        if(position == 1){
            viewHolder.number.setBackgroundResource(R.drawable.ranking_bg_2);
            viewHolder.avatar.setBorderColor(Color.parseColor("#8cc640"));
            viewHolder.name.setTextColor(Color.parseColor("#8cc640"));
            viewHolder.score.setTextColor(Color.parseColor("#8cc640"));
        }
        else
        if(position == 2){
            viewHolder.number.setBackgroundResource(R.drawable.ranking_bg_3);
            viewHolder.avatar.setBorderColor(Color.parseColor("#48b8ce"));
            viewHolder.name.setTextColor(Color.parseColor("#48b8ce"));
            viewHolder.score.setTextColor(Color.parseColor("#48b8ce"));
        } else {
            // Rows from the fourth on reuse the third row's border color but take their own
            // background and text color.
            viewHolder.number.setBackgroundResource(R.drawable.ranking_bg_default);
            viewHolder.avatar.setBorderColor(Color.parseColor("#48b8ce"));
            viewHolder.name.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.score.setTextColor(Color.parseColor("#ffffff"));
        }

        // Both views are made visible first so that a recycled row that was hidden shows them
        // again.
        viewHolder.reward.setVisibility(View.VISIBLE);
        viewHolder.image_coin.setVisibility(View.VISIBLE);
        // Reward tiers: position 0 shows 500, and positions 1 to 9 show 200. From position 10 on,
        // both views are INVISIBLE, which keeps their layout space.
        if(position == 0){
            viewHolder.reward.setText("500");
        } else if(position > 0 && position < 10){
            viewHolder.reward.setText("200");
        } else {
            viewHolder.reward.setVisibility(View.INVISIBLE);
            viewHolder.image_coin.setVisibility(View.INVISIBLE);
        }

        // A new listener is set on each bind so it captures this position's item, not the item
        // from the row's earlier use.
        viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppHelper.showUserProfile(view.getContext(), item.getUser().getId(), item.getUser().getName(), item.getUser().getAvatarUrl());
            }
        });
        /*
         * After binding data to the view, we return the view to the listview
         */
        return convertView;
    }

    /*
    * Custom view holder.
    * Using when view has data.
    * */
    private static class ViewHolder {
        private TextView number;
        private TextView name;
        private TextView score;
        private TextView my_ranking_label;
        private RoundedImageView avatar;

        private TextView reward;
        private ImageView image_coin;
    }
}
