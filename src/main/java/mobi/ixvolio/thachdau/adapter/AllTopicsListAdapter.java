/*
 * Fills each recycled row from the topic inside a UserTopic: name and description go into two text
 * views, and the icon URL goes into AppHelper.showImage. A new row is inflated from the
 * constructor's layout and gets a ViewHolder in its tag. A reused row reads that holder back, so
 * every row must come from that same layout.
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
import mobi.ixvolio.thachdau.model.UserTopic;
import mobi.ixvolio.thachdau.util.AppHelper;

import org.jetbrains.annotations.NotNull;

/**
 * Root topic rows with name, description and icon. Root topics carry no level.
 */
public class AllTopicsListAdapter extends ArrayAdapter<UserTopic> {

    /**
     * Holds the row's three children so a reused row skips findViewById.
     */
    private static class ViewHolder {
        private TextView name;
        private TextView desc;
        private ImageView icon;
    }

    @NotNull
    private final LayoutInflater inflater;

    private final int resource;

    public AllTopicsListAdapter(@NotNull Context context, int resource, int textViewResourceId, List<UserTopic> objects) {
        super(context, resource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        UserTopic item = getItem(position);
        ViewHolder holder;
        // convertView is null when the list has no scrapped row to hand back; only then is the
        // layout inflated and searched.
        if (itemView == null) {
            itemView = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) itemView.findViewById(R.id.text_topic_name);
            holder.desc = (TextView) itemView.findViewById(R.id.text_topic_description);
            holder.icon = (ImageView) itemView.findViewById(R.id.image_topic_icon);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        // item.getTopic() must be non-null; name, description and icon all come from it, not from
        // the UserTopic itself.
        holder.name.setText(item.getTopic().getName());
        holder.desc.setText(item.getTopic().getDescription());
        AppHelper.showImage(item.getTopic().getIconUrl(), holder.icon);
        return itemView;
    }
}
