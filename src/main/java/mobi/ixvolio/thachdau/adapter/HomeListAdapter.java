package mobi.ixvolio.thachdau.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.model.UserTopic;
import mobi.ixvolio.thachdau.util.AppHelper;

import org.jetbrains.annotations.NotNull;

/**
 * Topic rows of the home screen (new and favourite topics) with name, description, icon and the
 * player's level and progress in the topic. A topic never played shows the dropdown image instead
 * of the level.
 */
public class HomeListAdapter extends ArrayAdapter<UserTopic> {

    private static class ViewHolder {
        private TextView name;
        private TextView desc;
        private TextView level;
        private ProgressBar progress;
        private ImageView icon;
        private ImageView dropdown;
    }

    @NotNull
    private final LayoutInflater inflater;

    private final int resource;

    public HomeListAdapter(@NotNull Context context, int resource, int textViewResourceId, List<UserTopic> objects) {
        super(context, resource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        UserTopic item = getItem(position);
        ViewHolder holder;
        if (itemView == null) {
            itemView = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) itemView.findViewById(R.id.text_topic_name);
            holder.desc = (TextView) itemView.findViewById(R.id.text_topic_description);
            holder.level = (TextView) itemView.findViewById(R.id.text_topic_level);
            holder.progress = (ProgressBar) itemView.findViewById(R.id.progress_topic_level);
            holder.icon = (ImageView) itemView.findViewById(R.id.image_topic_icon);
            holder.dropdown = (ImageView) itemView.findViewById(R.id.image_dropdown);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        holder.name.setText(item.getTopic().getName());
        holder.desc.setText(item.getTopic().getDescription());
        holder.level.setText(String.valueOf(item.getLevel()));
        // Same level bar as the topic lists: the maximum rises by 60 per level.
        holder.progress.setMax(80 + (item.getLevel() + 1) * 60);
        holder.progress.setProgress(item.getProgress());
        AppHelper.showImage(item.getTopic().getIconUrl(), holder.icon);

        if (item.getLevel() == 1 && item.getProgress() == 0) {
            holder.dropdown.setVisibility(View.VISIBLE);
            holder.level.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
        } else {
            holder.dropdown.setVisibility(View.GONE);
            holder.level.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.VISIBLE);
        }
        return itemView;
    }
}
