/*
 * Shows chat messages as bubbles: messages flagged me sit on the right with the user's own avatar,
 * and the others sit on the left with the sender's avatar. The adapter keeps its own
 * chatMessageList, which getCount and getItem read, and add and insert copy each change into
 * ArrayAdapter's list as well. getView inflates fragment_message_item only when no row is
 * recycled. It then points the shared view fields at that row and sets margins, padding, colors,
 * drawables and drawing order for the message's side.
 */
package mobi.ixvolio.thachdau.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.model.ChatMessage;
import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.util.AppHelper;

import org.jetbrains.annotations.NotNull;

public class MessageAdapter extends ArrayAdapter<ChatMessage> {
    /**
     * Backing list for getCount, getItem and getView; it starts empty.
     */
    @NotNull
    private List<ChatMessage> chatMessageList = new ArrayList<ChatMessage>();

    /**
     * These fields hold the views of whichever row getView bound last; each call overwrites them
     * before reading them.
     */
    private LinearLayout singleMessageContainer;
    private RoundedImageView avatar;
    private ImageView pointer;
    private TextView chatText;

    /**
     * Only this add and insert keep both lists in step. Other ArrayAdapter mutators change the
     * super list alone, which getCount and getItem ignore.
     */
    public void add(ChatMessage object) {
        chatMessageList.add(object);
        super.add(object);
    }

    public void insert(ChatMessage object, int index) {
        chatMessageList.add(index, object);
        super.insert(object, index);
    }

    /**
     * The id becomes ArrayAdapter's resource, but getView always inflates fragment_message_item
     * itself.
     */
    public MessageAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public int getCount() {
        return this.chatMessageList.size();
    }

    public ChatMessage getItem(int index) {
        return this.chatMessageList.get(index);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ChatMessage chatMessageObj = getItem(position);

        // Inflating with the parent but attachToRoot false keeps the XML layout params for the
        // list and leaves adding the row to the list view.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.fragment_message_item, parent, false);
        }

        // No holder is cached, so the views are looked up again on every call, recycled or not.
        singleMessageContainer = (LinearLayout) row.findViewById(R.id.layout_single_message);
        avatar = (RoundedImageView) row.findViewById(R.id.image_avatar);
        pointer = (ImageView) row.findViewById(R.id.image_pointer);
        chatText = (TextView) row.findViewById(R.id.text_single_message);
        chatText.setText(chatMessageObj.message);

        // Load Avatar
        if (!chatMessageObj.me) {
            // Other senders' avatars come from the message itself; own messages use the profile's
            // avatar URL.
            AppHelper.showImage(chatMessageObj.avatar, avatar);
        } else {
            AppHelper.showImage(MyProfile.getAvatarUrl(), avatar);
        }

        // Density converts dp to pixels and the int cast truncates, so at density 2.0 a 3 dp
        // margin becomes 6 px and -6 dp becomes -12 px; these are the system display metrics, not
        // the context's.
        final float scale = Resources.getSystem().getDisplayMetrics().density;


        // Customize chat message
        if (chatMessageObj.me) {
            ((ViewGroup.MarginLayoutParams) avatar.getLayoutParams()).leftMargin = (int) (0 * scale);
            ((ViewGroup.MarginLayoutParams) avatar.getLayoutParams()).rightMargin = (int) (3 * scale);
            // Each branch sets every margin, color, drawable and gravity that the other branch
            // sets, so a row recycled from the other side is fully restyled.
            chatText.setBackgroundResource(R.drawable.my_chatbox);
            chatText.setTextColor(Color.parseColor("#ffffff"));
            ((ViewGroup.MarginLayoutParams) chatText.getLayoutParams()).leftMargin = (int) (0 * scale);
            ((ViewGroup.MarginLayoutParams) chatText.getLayoutParams()).rightMargin = (int) (-6 * scale);
            // Padding is the same on both sides: 10 dp horizontally and 6 dp vertically.
            chatText.setPadding((int) (10 * scale),(int) (6 * scale),(int) (10 * scale),(int) (6 * scale));
            pointer.setImageResource(R.drawable.my_chat);
            singleMessageContainer.setGravity(Gravity.RIGHT);
            // Raising the pointer and then the avatar draws them over the bubble where its -6 dp
            // margin makes it overlap them.
            pointer.bringToFront();
            avatar.bringToFront();
        } else {
            ((ViewGroup.MarginLayoutParams) avatar.getLayoutParams()).leftMargin = (int) (3 * scale);
            ((ViewGroup.MarginLayoutParams) avatar.getLayoutParams()).rightMargin = (int) (0 * scale);
            chatText.setBackgroundResource(R.drawable.friend_chatbox);
            chatText.setTextColor(Color.parseColor("#181818"));
            ((ViewGroup.MarginLayoutParams) chatText.getLayoutParams()).leftMargin = (int) (-6 * scale);
            ((ViewGroup.MarginLayoutParams) chatText.getLayoutParams()).rightMargin = (int) (0 * scale);
            chatText.setPadding((int) (10 * scale),(int) (6 * scale),(int) (10 * scale),(int) (6 * scale));
            singleMessageContainer.setGravity(Gravity.LEFT);
            pointer.setImageResource(R.drawable.friend_chat);
            // On the left side the pointer is raised first and the text last, so the bubble ends
            // up on top.
            pointer.bringToFront();
            chatText.bringToFront();
        }
        return row;
    }

}
