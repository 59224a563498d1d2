/*
 * Builds rows for friends, each with a shortened name, a title, an avatar and up to three tap
 * actions. The challenge button opens the topic picker for the friend's id. The chat button, when
 * the layout has one, opens a chat with that friend. A tap elsewhere on the row opens the friend's
 * profile. Listeners are set again on every bind and capture the final item, so recycled rows act
 * on the friend they currently show.
 */
package mobi.ixvolio.thachdau.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.RoundedImageView;

import java.util.List;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.model.Friend;
import mobi.ixvolio.thachdau.util.AppHelper;

import org.jetbrains.annotations.NotNull;

/**
 * Friend rows with a title, a challenge button and an optional chat button.
 */
public class FriendsListAdapter extends ArrayAdapter<Friend> {

    private static class ViewHolder {
        private TextView name;
        private TextView title;
        private ImageView titleIcon;
        private RoundedImageView avatar;
        private Button mChatButton;
        private Button mChallengeButton;
    }

    @NotNull
    private final LayoutInflater inflater;

    private final int resource;

    public FriendsListAdapter(@NotNull Context context, int resource, int textViewResourceId, List<Friend> objects) {
        super(context, resource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        final Friend item = getItem(position);
        ViewHolder holder;
        if (itemView == null) {
            itemView = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) itemView.findViewById(R.id.text_name);
            holder.title = (TextView) itemView.findViewById(R.id.text_title);
            holder.titleIcon = (ImageView) itemView.findViewById(R.id.image_title);
            holder.avatar = (RoundedImageView) itemView.findViewById(R.id.image_friend_avatar);
            holder.mChallengeButton = (Button) itemView.findViewById(R.id.button_challenge);
            holder.mChatButton = (Button) itemView.findViewById(R.id.button_chat);

            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }
        holder.name.setText(AppHelper.convertToShortString(item.getName(), 18));
        // AppHelper.showTitle receives both the text view and the icon view, and fills them from
        // the friend's title.
        AppHelper.showTitle(item.getTitle(), holder.title, holder.titleIcon);
        AppHelper.showImage(item.getAvatar(), holder.avatar);

        holder.mChallengeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(@NotNull View v) {
                AppHelper.pickTopic(v.getContext(), item.getId());
            }
        });
        
        // findViewById returns null when the row layout has no button_chat, so this check lets the
        // adapter serve layouts with or without a chat button.
        if(holder.mChatButton!=null)
        {
          holder.mChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppHelper.showChat(view.getContext(), item.getId(), item.getName(), item.getAvatar());
            }
          });
        }
        
        // The listener is on the whole row. Clickable buttons inside it handle their own taps, so
        // the challenge and chat buttons do not also open the profile.
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(@NotNull View v) {
                AppHelper.showUserProfile(v.getContext(), item.getId(), item.getName(),
                        item.getAvatar());
            }
        });
        
        return itemView;
    }
}
