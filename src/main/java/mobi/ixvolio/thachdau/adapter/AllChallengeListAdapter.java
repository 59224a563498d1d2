/*
 * Builds one list row per Challenge, showing the topic name, a line naming the challenger, the
 * challenger's avatar and the topic icon. getView inflates the constructor's layout only when no
 * recycled view is offered. It keeps the row's child views in a ViewHolder stored as the view tag,
 * so recycled rows skip findViewById.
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
import mobi.ixvolio.thachdau.util.AppHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AllChallengeListAdapter extends ArrayAdapter<Challenge> {

    public static class ViewHolder {
        private TextView topic_name;
        private TextView challenge_description;
        private ImageView challenger_avatar;
        private ImageView topicIcon;
    }

    @NotNull
    private final LayoutInflater inflater;

    /**
     * Layout id inflated for each new row; the same id is passed to ArrayAdapter.
     */
    private final int resource;

    public AllChallengeListAdapter(@NotNull Context context, int resource, int textViewResourceId, List<Challenge> objects) {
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
            // Inflating with a null parent means the row root's layout_ attributes are not
            // resolved against the list.
            convertView = inflater.inflate(resource, null);
            holder.topic_name = (TextView) convertView.findViewById(R.id.text_topic_name);
            holder.challenge_description = (TextView) convertView.findViewById(R.id.text_challenge_description);
            holder.challenger_avatar = (ImageView) convertView.findViewById(R.id.image_avatar);
            holder.topicIcon = (ImageView) convertView.findViewById(R.id.image_topic_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is set on each call, so a recycled row shows only the current challenge.
        holder.topic_name.setText(item.getTopic().getName());
        // The challenger's name is followed by a fixed Vietnamese suffix to form the description.
        holder.challenge_description.setText(item.getChallenger().getName() + " đã thách đấu bạn");

        AppHelper.showImage(item.getChallenger().getAvatarUrl(), holder.challenger_avatar);
        AppHelper.showImage(item.getTopic().getIconUrl(), holder.topicIcon);
        return convertView;
    }
}
