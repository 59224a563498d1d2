/*
 * Shows Facebook friends with a shortened name and an avatar. Each row shows either an add-friend
 * button or a challenge button, depending on whether the friend's id appears in
 * MyProfile.getIngameFriends(). Adding calls AppHelper.addFriend, switches that row to the
 * challenge button and shows a toast. Challenging opens the topic picker for the friend's id.
 */
package mobi.ixvolio.thachdau.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.RoundedImageView;

import java.util.List;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.model.Friend;
import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.util.AppHelper;

import org.jetbrains.annotations.NotNull;

public class FacebookFriendsListAdapter extends ArrayAdapter<Friend> {

    private static class ViewHolder {
        private TextView name;
        private RoundedImageView avatar;
        private Button mAddFriendButton;
        private Button mChallengeButton;
    }

    @NotNull
    private final LayoutInflater inflater;

    private final ListView listIngame;

    private final int resource;

    public FacebookFriendsListAdapter(@NotNull Context context, int resource, int textViewResourceId,
                                      List<Friend> objects, ListView listIngame) {
        super(context, resource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        this.resource = resource;
        this.listIngame = listIngame;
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
            holder.avatar = (RoundedImageView) itemView.findViewById(R.id.image_friend_avatar);
            holder.mAddFriendButton = (Button) itemView.findViewById(R.id.button_add_friend);
            holder.mChallengeButton = (Button) itemView.findViewById(R.id.button_challenge);

            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }
        // Names are shortened by AppHelper.convertToShortString with a limit of 18.
        holder.name.setText(AppHelper.convertToShortString(item.getName(), 18));
        AppHelper.showImage(item.getAvatar(), holder.avatar);
        // The row is reset to the add state before the check, so a recycled row does not keep an
        // earlier friend's challenge button.
        holder.mChallengeButton.setVisibility(View.GONE);
        holder.mAddFriendButton.setVisibility(View.VISIBLE);
        // A linear scan on every bind, with no early exit; a duplicate match just sets the same
        // state again. item.getId() must be non-null, since equals is called on it.
        for (Friend f : MyProfile.getIngameFriends()) {
            if (item.getId().equals(f.getId())) {
                holder.mAddFriendButton.setVisibility(View.GONE);
                holder.mChallengeButton.setVisibility(View.VISIBLE);
            }
        }

        // A final copy of the holder for the add listener to capture.
        final ViewHolder holder1 = holder;
        holder.mAddFriendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(@NotNull View v) {
                AppHelper.addFriend(item);
                // The row switches to the challenge button at once, after AppHelper.addFriend is
                // called, without re-reading the in-game friend list.
                holder1.mAddFriendButton.setVisibility(View.GONE);
                holder1.mChallengeButton.setVisibility(View.VISIBLE);
                Toast.makeText(v.getContext(), "Thêm bạn thành công", Toast.LENGTH_SHORT).show();
            }
        });
        holder.mChallengeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The challenge goes to this Facebook friend's id, the same id that was matched
                // against the in-game list.
                AppHelper.pickTopic(view.getContext(), item.getId());
            }
        });
        return itemView;
    }
}
