/*
 * Lists a user's topics as rows with the topic name and icon, for a statistics view, coloring each
 * name by its position from the chart library's palette. A UserTopic without a topic shows a fixed
 * catch-all label and the home drawable instead. Child views are cached in a ViewHolder stored in
 * each row's tag and reused when the list recycles rows.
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

import lecho.lib.hellocharts.util.Utils;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.model.UserTopic;
import mobi.ixvolio.thachdau.util.AppHelper;

import org.jetbrains.annotations.NotNull;

public class TopicStatisticAdapter extends ArrayAdapter<UserTopic> {
    @NotNull
    private final LayoutInflater inflater;
    private final int resource;

    /**
     * Child views of one statistics row.
     */
    private static class ViewHolder {
        private TextView title;
        private ImageView icon;
    }

    public TopicStatisticAdapter(@NotNull Context context, int resource, int textViewResourceId, List<UserTopic> objects) {
        super(context, resource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View itemView = convertView;
        UserTopic item = getItem(position);

        if(itemView == null) {
            itemView = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) itemView.findViewById(R.id.text_topic);
            holder.icon = (ImageView) itemView.findViewById(R.id.image_topic);

            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        // Both branches set the text and the icon, so a recycled row never keeps the previous
        // topic's name or image.
        if (item.getTopic() != null) {
            holder.title.setText(item.getTopic().getName());
            AppHelper.showImage(item.getTopic().getIconUrl(), holder.icon);
        } else {
            holder.title.setText("Các chủ đề khác");
            holder.icon.setImageResource(R.drawable.ic_home);
        }

        // The color depends only on position, so reordering the list changes which color each
        // topic gets.
        holder.title.setTextColor(Utils.pickColor(position));

        return itemView;
    }
}
