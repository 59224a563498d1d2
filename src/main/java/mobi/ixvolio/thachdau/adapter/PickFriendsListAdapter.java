/*
 * Binds each Friend to a row showing the name, a title with its icon, and a rounded avatar loaded
 * by AppHelper. It uses the ViewHolder pattern: the child views are looked up once when a row is
 * inflated and read back from the tag when the list recycles that row. The rows come straight from
 * ArrayAdapter's list through getItem.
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

import java.util.List;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.model.Friend;
import mobi.ixvolio.thachdau.util.AppHelper;

import org.jetbrains.annotations.NotNull;

public class PickFriendsListAdapter extends ArrayAdapter<Friend> {
    @NotNull
    private final LayoutInflater inflater;
    private final int resource;

    /**
     * Child views of one row, kept in the row's tag.
     */
    private static class ViewHolder {
        private TextView name;
        private TextView title;
        private ImageView titleIcon;
        private RoundedImageView avatar;
    }

    public PickFriendsListAdapter(Context context, int resource, int textViewResourceId, List<Friend> objects) {
        super(context, resource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View itemView = convertView;
        Friend item = getItem(position);

        if (itemView == null) {
            // Passing the parent with attachToRoot false builds layout params for the list without
            // adding the row; the list view adds it.
            itemView = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) itemView.findViewById(R.id.text_name);
            holder.title = (TextView) itemView.findViewById(R.id.text_title);
            holder.titleIcon = (ImageView) itemView.findViewById(R.id.image_title);
            holder.avatar = (RoundedImageView) itemView.findViewById(R.id.image_friend_avatar);

            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        holder.name.setText(item.getName());
        // One title value fills both the text view and its icon.
        AppHelper.showTitle(item.getTitle(), holder.title, holder.titleIcon);
        AppHelper.showImage(item.getAvatar(), holder.avatar);

        return itemView;
    }
}
