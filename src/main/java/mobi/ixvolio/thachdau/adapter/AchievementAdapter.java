/*
 * Binds each Achievement to a recycled grid cell: its title goes into the name text and its badge
 * URL into AppHelper.showImage. A cell is inflated from the layout resource given to the
 * constructor, and its children are kept in a ViewHolder stored in the view's tag.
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
import mobi.ixvolio.thachdau.model.Achievement;
import mobi.ixvolio.thachdau.util.AppHelper;

import org.jetbrains.annotations.NotNull;

/**
 * Grid of all badges with icon and name. A badge not yet earned shows its greyed icon, the icon
 * URL with "_black.png" in place of its extension.
 */
public class AchievementAdapter extends ArrayAdapter<Achievement> {

    /**
     * Caches the two child views so a reused cell skips findViewById.
     */
    private static class ViewHolder {
        private ImageView icon;
        private TextView name;
    }

    @NotNull
    private final LayoutInflater inflater;

    private final int resource;

    public AchievementAdapter(@NotNull Context context, int resource, int textViewResourceId, List<Achievement> objects) {
        super(context, resource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        Achievement item = getItem(position);
        ViewHolder holder;
        // Only a null convertView is inflated; a reused cell is assumed to carry a ViewHolder in
        // its tag.
        if (itemView == null) {
            itemView = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) itemView.findViewById(R.id.icon);
            holder.name = (TextView) itemView.findViewById(R.id.text_name);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        holder.name.setText(item.getTitle());
        String url = item.getBadgeURL();
        // Drops the last four characters as the extension, so "badge.png" (length 9) keeps
        // substring(0, 5), "badge", and becomes "badge_black.png". A null URL, or one of four
        // characters or fewer, is shown unchanged.
        if (!item.isAchieved() && url != null && url.length() > 4) {
            url = url.substring(0, url.length() - 4) + "_black.png";
        }
        AppHelper.showImage(url, holder.icon);
        return itemView;
    }
}
