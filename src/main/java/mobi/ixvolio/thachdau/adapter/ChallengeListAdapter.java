/*
 * Builds challenge rows like the all-challenges list, with two differences. The topic icon comes
 * from the subtopic cached in StaticCache under the challenge's topic id, and tapping the
 * challenger's avatar opens that user's profile. The ViewHolder, stored as the row tag, also finds
 * the expandable and row_parent views.
 */
package mobi.ixvolio.thachdau.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.model.Challenge;
import mobi.ixvolio.thachdau.model.UserTopic;
import mobi.ixvolio.thachdau.util.AppHelper;
import mobi.ixvolio.thachdau.util.StaticCache;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChallengeListAdapter extends ArrayAdapter<Challenge> {

    public static class ViewHolder {

        /**
         * These are public, unlike the text and image fields, so code outside this class can reach
         * them through the row tag.
         */
        public View mExpandable;
        public View mItem;
        private TextView topic_name;
        private TextView challenge_description;
        private ImageView challenger_avatar;
        private ImageView topicIcon;
    }

    @NotNull
    private final LayoutInflater inflater;

    private final int resource;

    public ChallengeListAdapter(@NotNull Context context, int resource, int textViewResourceId, List<Challenge> objects) {
        super(context, resource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        this.resource = resource;
    }

    @Nullable
    @Override
    public View getView(int position, @Nullable View convertView, ViewGroup parent) {
        final Challenge item = getItem(position);
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // A null parent means the row root's layout_ attributes are not resolved against the
            // list.
            convertView = inflater.inflate(resource, null);
            holder.mExpandable = convertView.findViewById(R.id.expandable);
            holder.mItem = convertView.findViewById(R.id.row_parent);
            holder.topic_name = (TextView) convertView.findViewById(R.id.text_topic_name);
            holder.challenge_description = (TextView) convertView.findViewById(R.id.text_challenge_description);
            holder.challenger_avatar = (ImageView) convertView.findViewById(R.id.image_avatar);
            holder.topicIcon = (ImageView) convertView.findViewById(R.id.image_topic_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.topic_name.setText(item.getTopic().getName());
        holder.challenge_description.setText(item.getChallenger().getName() + " đã thách đấu bạn");

        AppHelper.showImage(item.getChallenger().getAvatarUrl(), holder.challenger_avatar);
        // The icon URL comes from the cache rather than from the challenge's own topic object.
        // When the cache has no entry for the id, the icon view is left as it was.
        final UserTopic topic = StaticCache.getSubtopicById(item.getTopic().getId());
        if (topic != null) {
            AppHelper.showImage(topic.getTopic().getIconUrl(), holder.topicIcon);
        }
        // The listener is set again on every bind and captures the final item, so a recycled row
        // opens the profile of the challenger it now shows.
        holder.challenger_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.showUserProfile(v.getContext(), item.getChallenger().getId(), item.getChallenger().getName(),
                        item.getChallenger().getAvatarUrl());
            }
        });
        return convertView;
    }
}
