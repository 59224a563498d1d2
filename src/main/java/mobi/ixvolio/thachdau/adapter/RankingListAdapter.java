/*
 * Renders leaderboard rows with the rank, user name, total XP, an optional level, the avatar, and
 * a label that appears only on the signed-in user's own row. Positions 0, 1 and 2 get their own
 * number background and accent color, and every later row shares a default style. Tapping an
 * avatar opens that user's profile through AppHelper.showUserProfile. The row layout may leave out
 * the level and label views, so both are null-checked before use.
 */
package mobi.ixvolio.thachdau.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.makeramen.RoundedImageView;

import java.util.List;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.model.TopicRanking;
import mobi.ixvolio.thachdau.util.AppHelper;

import org.jetbrains.annotations.NotNull;

public class RankingListAdapter extends ArrayAdapter<TopicRanking> {
    @NotNull
    private final LayoutInflater inflater;
    private final int resource;

    private static class ViewHolder {
        private TextView number;
        private TextView name;
        private TextView exp;
        private TextView level;
        /**
         * Bound to the text_label view; null when the inflated layout has no such id.
         */
        private TextView my_ranking;
        private RoundedImageView avatar;

    }

    public RankingListAdapter(Context context, int resource, int textViewResourceId, List<TopicRanking> objects) {
        super(context, resource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View itemView = convertView;
        final TopicRanking item = getItem(position);

        if (itemView == null) {
            itemView = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();
            // findViewById returns null for any id the layout lacks, which is why level and
            // my_ranking are checked later.
            holder.my_ranking = (TextView) itemView.findViewById(R.id.text_label);
            holder.number = (TextView) itemView.findViewById(R.id.text_number);
            holder.name = (TextView) itemView.findViewById(R.id.text_name);
            holder.exp = (TextView) itemView.findViewById(R.id.text_exp);
            holder.level = (TextView) itemView.findViewById(R.id.text_level);
            holder.avatar = (RoundedImageView) itemView.findViewById(R.id.image_avatar);
            itemView.setTag(holder);

        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        // The number shown comes from getRank, while the styling below depends on list position.
        holder.number.setText(String.valueOf(item.getRank()));
        holder.name.setText(item.getUser().getName());
        holder.exp.setText(String.valueOf(item.getTotalXp()));
        if (holder.level != null) {
            holder.level.setText(String.valueOf(item.getLevel()));
        }
        AppHelper.showImage(item.getUser().getAvatarUrl(), holder.avatar);


        if (holder.my_ranking != null) {
            // The user's id must not be null, or equals throws NullPointerException; a row
            // recycled from the user's own entry hides the label again in the else branch.
            if (item.getUser().getId().equals(MyProfile.getId())) {
                holder.my_ranking.setVisibility(View.VISIBLE);
            } else {
                holder.my_ranking.setVisibility(View.GONE);
            }
        }


        // Every branch sets the background, border and text colors, so a recycled row that moves
        // out of the top three loses its old style; position 0 uses #f7c200, position 1 uses
        // #8cc640 and position 2 uses #48b8ce.
        if (position == 0) {
            holder.number.setBackgroundResource(R.drawable.ranking_bg_1);
            holder.avatar.setBorderColor(Color.parseColor("#f7c200"));
            holder.name.setTextColor(Color.parseColor("#f7c200"));
            holder.exp.setTextColor(Color.parseColor("#f7c200"));
            if (holder.level != null) {
                holder.level.setTextColor(Color.parseColor("#f7c200"));
            }

        } else if (position == 1) {
            holder.number.setBackgroundResource(R.drawable.ranking_bg_2);
            holder.avatar.setBorderColor(Color.parseColor("#8cc640"));
            holder.name.setTextColor(Color.parseColor("#8cc640"));
            holder.exp.setTextColor(Color.parseColor("#8cc640"));
            if (holder.level != null) {
                holder.level.setTextColor(Color.parseColor("#8cc640"));
            }
        } else if (position == 2) {
            holder.number.setBackgroundResource(R.drawable.ranking_bg_3);
            holder.avatar.setBorderColor(Color.parseColor("#48b8ce"));
            holder.name.setTextColor(Color.parseColor("#48b8ce"));
            holder.exp.setTextColor(Color.parseColor("#48b8ce"));
            if (holder.level != null) {
                holder.level.setTextColor(Color.parseColor("#48b8ce"));
            }
        } else {
            holder.number.setBackgroundResource(R.drawable.ranking_bg_default);
            // Later rows keep the third place's avatar border color but use white text.
            holder.avatar.setBorderColor(Color.parseColor("#48b8ce"));
            holder.name.setTextColor(Color.parseColor("#ffffff"));
            holder.exp.setTextColor(Color.parseColor("#ffffff"));
            if (holder.level != null) {
                holder.level.setTextColor(Color.parseColor("#ffffff"));
            }
        }

        // The listener is set again on each bind so it captures this row's final item, not a
        // recycled one.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppHelper.showUserProfile(view.getContext(), item.getUser().getId(), item.getUser().getName(), item.getUser().getAvatarUrl());
            }
        });

        return itemView;
    }
}
