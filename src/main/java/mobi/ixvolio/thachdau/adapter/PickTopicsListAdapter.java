/*
 * Binds each Topic to a row with its name, its description and an icon loaded from its URL, for
 * picking a topic from a list. Child views are found once per inflated row and kept in a
 * ViewHolder in the row's tag, so recycled rows skip the lookups. Items come from ArrayAdapter's
 * list by position.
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
import mobi.ixvolio.thachdau.model.Topic;
import mobi.ixvolio.thachdau.util.AppHelper;

import org.jetbrains.annotations.NotNull;

public class PickTopicsListAdapter extends ArrayAdapter<Topic> {
    @NotNull
    private final LayoutInflater inflater;
    private final int resource;
    private final String opponentId;

    /**
     * Child views of one topic row.
     */
    private static class ViewHolder {
        private TextView name;
        private TextView desc;
        private ImageView icon;
    }

    public PickTopicsListAdapter(Context context, int resource, int textViewResourceId, List<Topic> objects, String opponentId) {
        super(context, resource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        this.resource = resource;
        this.opponentId = opponentId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View itemView = convertView;
        final Topic item = getItem(position);

        if (itemView == null) {
            // The parent is used only to build layout params; the list view attaches the row.
            itemView = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) itemView.findViewById(R.id.text_topic_name);
            holder.desc = (TextView) itemView.findViewById(R.id.text_topic_description);
            holder.icon = (ImageView) itemView.findViewById(R.id.image_topic_icon);

            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        holder.name.setText(item.getName());
        holder.desc.setText(item.getDescription());
        // The icon is loaded from the topic's URL through AppHelper.showImage rather than from a
        // drawable resource.
        AppHelper.showImage(item.getIconUrl(), holder.icon);

        return itemView;
    }
}
