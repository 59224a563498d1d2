/*
 * Binds each InvitableFriend to a recycled cell showing avatar and name. The cell's button builds
 * a game request addressed to that friend's id, shows it in a GameRequestDialog and then removes
 * the friend from the adapter. ArrayAdapter.remove changes the backing list and, by default,
 * redraws the grid.
 */
package mobi.ixvolio.thachdau.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.makeramen.RoundedImageView;

import java.util.List;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.model.InvitableFriend;
import mobi.ixvolio.thachdau.util.AppHelper;

import org.jetbrains.annotations.NotNull;

/**
 * Grid of Facebook friends who don't play yet, each with an invite button. Inviting sends a
 * Facebook game request to that friend and takes the friend off the grid. The context must be an
 * Activity, which the request dialog needs.
 */
public class InviteFriendAdapter extends ArrayAdapter<InvitableFriend> {

    /**
     * The button is cached along with the avatar and name so its listener can be replaced each
     * time the cell is reused.
     */
    private static class ViewHolder {
        private RoundedImageView avatar;
        private TextView name;
        private Button inviteButton;
    }

    @NotNull
    private final LayoutInflater inflater;

    private final int resource;

    public InviteFriendAdapter(@NotNull Context context, int resource, int textViewResourceId, List<InvitableFriend> objects) {
        super(context, resource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        final InvitableFriend item = getItem(position);
        ViewHolder holder;
        if (itemView == null) {
            itemView = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.avatar = (RoundedImageView) itemView.findViewById(R.id.image_friend_avatar);
            holder.name = (TextView) itemView.findViewById(R.id.text_name);
            holder.inviteButton = (Button) itemView.findViewById(R.id.button_invite_friend);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        holder.name.setText(item.getName());
        AppHelper.showImage(item.getAvatarUrl(), holder.avatar);
        // A new listener is set on every bind, because a recycled cell's button may still point at
        // another friend. Because item is final, the listener captures the friend of this
        // position.
        holder.inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request goes only to the id of this one friend, with a fixed message.
                GameRequestContent content = new GameRequestContent.Builder()
                        .setMessage("Vào chơi đố vui cùng mình nhé!")
                        .setTo(item.getId())
                        .build();
                // No callback is registered on the dialog, so the next line runs as soon as it
                // opens, whatever the player then does in it.
                new GameRequestDialog((Activity) getContext()).show(content);
                // The list is MyProfile.invitableFriends, so an invited friend is not offered again.
                remove(item);
            }
        });
        return itemView;
    }
}
