/*
 * Fills each recycled history row from a History item. It sets the topic's name and icon, the
 * opponent's name after "vs. " and the avatar, the creation time, and the action text as the
 * result. Images load through AppHelper.showImage. The row layout comes from the constructor, and
 * its children are cached in a ViewHolder kept in the row's tag.
 */
package mobi.ixvolio.thachdau.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.model.History;
import mobi.ixvolio.thachdau.util.AppHelper;

import org.jetbrains.annotations.NotNull;

/**
 * Rows of the match history: topic, opponent, time of the match and its result (the action).
 */
public class HistoryListAdapter extends ArrayAdapter<History> {

    /**
     * Caches the six children so a reused row skips findViewById. The avatar is cast to
     * RoundedImageView, so the layout's image_avatar must be one.
     */
    private static class ViewHolder {
        private ImageView topicIcon;
        private TextView topicName;
        private TextView opponentName;
        private TextView time;
        private RoundedImageView avatar;
        private TextView result;
    }

    @NotNull
    private final LayoutInflater inflater;

    private final int resource;

    /**
     * One formatter per adapter, in the device's default locale. HH is the 24-hour clock, so a
     * match at 2:05 pm shows as 14:05. SimpleDateFormat keeps internal state, and sharing it works
     * here because getView runs on the UI thread.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());

    public HistoryListAdapter(@NotNull Context context, int resource, int textViewResourceId, List<History> objects) {
        super(context, resource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        History item = getItem(position);
        ViewHolder holder;
        // Inflating and searching happen only for a new row; a reused row trusts its tag to hold
        // this ViewHolder.
        if (itemView == null) {
            itemView = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.topicIcon = (ImageView) itemView.findViewById(R.id.image_topic_icon);
            holder.topicName = (TextView) itemView.findViewById(R.id.text_topic_name);
            holder.opponentName = (TextView) itemView.findViewById(R.id.text_name);
            holder.time = (TextView) itemView.findViewById(R.id.text_time);
            holder.avatar = (RoundedImageView) itemView.findViewById(R.id.image_avatar);
            holder.result = (TextView) itemView.findViewById(R.id.text_result);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        holder.topicName.setText(item.getTopic().getName());
        AppHelper.showImage(item.getTopic().getIconUrl(), holder.topicIcon);
        holder.opponentName.setText("vs. " + item.getOpponent().getName());
        AppHelper.showImage(item.getOpponent().getAvatarUrl(), holder.avatar);
        // DateFormat.format accepts a Date or a Number of epoch milliseconds; any other object, or
        // null, throws IllegalArgumentException.
        holder.time.setText(dateFormat.format(item.getCreatedDate()));
        holder.result.setText(item.getAction());
        return itemView;
    }
}
