/*
 * Draws two kinds of drawer row from a list of NavDrawerItem. Items flagged isProfileInfo become a
 * profile row filled from the static MyProfile values; the rest become screen rows filled from the
 * item's icon, title and counter. getViewTypeCount and getItemViewType make the ListView hand each
 * kind only its own kind of row. That is what lets getView reuse a convertView's ViewHolder
 * without checking which layout it holds. An item's position also serves as its id.
 */
package mobi.ixvolio.thachdau.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.RoundedImageView;

import java.util.ArrayList;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.model.NavDrawerItem;
import mobi.ixvolio.thachdau.util.AppHelper;

import org.jetbrains.annotations.NotNull;

/**
 * Rows of MainActivity's drawer. The profile row shows the player's avatar, name and title; the
 * other rows a screen's icon and title, and its "new" counter when that is visible.
 */
public class NavDrawerListAdapter extends BaseAdapter {
    /**
     * Returned by getItemViewType; ListView needs them within 0..getViewTypeCount()-1, which 0 and
     * 1 satisfy with a count of 2.
     */
    private static final int TYPE_PROFILE = 0;
    private static final int TYPE_SCREEN = 1;

    /**
     * One holder serves both kinds of row. A profile row fills only avatar, name, badge and
     * badgeIcon, and a screen row only icon, title and counter, so the other fields stay null.
     */
    private static class ViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView counter;
        private RoundedImageView avatar;
        private TextView name;
        private TextView badge;
        private ImageView badgeIcon;
    }

    @NotNull
    private final LayoutInflater inflater;

    /**
     * Kept by reference, not copied, so the drawer shows whatever the caller's list holds the next
     * time rows are drawn.
     */
    private final ArrayList<NavDrawerItem> navDrawerItems;

    public NavDrawerListAdapter(@NotNull Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        inflater = LayoutInflater.from(context);
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with the branch in getView. If a profile item got a screen row's holder, its
        // avatar, name and badge fields would be null.
        return navDrawerItems.get(position).isProfileInfo() ? TYPE_PROFILE : TYPE_SCREEN;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavDrawerItem item = navDrawerItems.get(position);
        View itemView = convertView;
        ViewHolder holder;
        if (itemView == null) {
            holder = new ViewHolder();
            // The kind is decided once, when the row is inflated, and recycling by view type keeps
            // that kind for the rest of the row's life.
            if (item.isProfileInfo()) {
                itemView = inflater.inflate(R.layout.item_drawer_profile, parent, false);
                holder.avatar = (RoundedImageView) itemView.findViewById(R.id.image_drawer_avatar);
                holder.name = (TextView) itemView.findViewById(R.id.text_drawer_name);
                holder.badge = (TextView) itemView.findViewById(R.id.text_drawer_badge);
                holder.badgeIcon = (ImageView) itemView.findViewById(R.id.image_drawer_badge);
            } else {
                itemView = inflater.inflate(R.layout.item_drawer_list, parent, false);
                holder.icon = (ImageView) itemView.findViewById(R.id.image_drawer_icon);
                holder.title = (TextView) itemView.findViewById(R.id.text_drawer_title);
                holder.counter = (TextView) itemView.findViewById(R.id.text_drawer_counter);
            }
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        // The profile is read from MyProfile each time the row is bound, not from the item, so a
        // redraw shows the current player's avatar, name and title.
        if (item.isProfileInfo()) {
            // The row's own title ("Hồ sơ") stands in for a name not known yet.
            holder.name.setText(MyProfile.getName() != null ? MyProfile.getName() : item.getTitle());
            AppHelper.showImage(MyProfile.getAvatarUrl(), holder.avatar);
            AppHelper.showTitle(MyProfile.getTitle(), holder.badge, holder.badgeIcon);
        } else {
            holder.icon.setImageResource(item.getIcon());
            holder.title.setText(item.getTitle());
            // Both visibilities are set every time because rows are recycled. GONE, unlike
            // INVISIBLE, frees the counter's space in the row.
            if (item.isCounterVisible()) {
                holder.counter.setText(item.getCount());
                holder.counter.setVisibility(View.VISIBLE);
            } else {
                holder.counter.setVisibility(View.GONE);
            }
        }
        return itemView;
    }
}
