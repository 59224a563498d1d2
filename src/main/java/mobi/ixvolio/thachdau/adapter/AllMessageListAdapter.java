/*
 * Builds one list row per Message, showing the sender's name, the message content and the sender's
 * avatar. Child views are cached in a ViewHolder kept as the row's tag, so a recycled row is
 * rebound without new lookups.
 */
package mobi.ixvolio.thachdau.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.makeramen.RoundedImageView;

import java.util.List;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.model.Message;
import mobi.ixvolio.thachdau.util.AppHelper;

import org.jetbrains.annotations.NotNull;

public class AllMessageListAdapter extends ArrayAdapter<Message> {

    private static class ViewHolder {
        private TextView name;
        private TextView chatContent;
        private RoundedImageView avatar;
    }

    @NotNull
    private final LayoutInflater inflater;

    private final int resource;

    public AllMessageListAdapter(@NotNull Context context, int resource, int textViewResourceId, List<Message> objects) {
        super(context, resource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        Message item = getItem(position);
        ViewHolder holder;
        if (itemView == null) {
            // Passing the parent with attachToRoot false applies the root's layout params while
            // leaving the ListView to attach the row itself.
            itemView = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) itemView.findViewById(R.id.text_name);
            holder.chatContent = (TextView) itemView.findViewById(R.id.text_chat_content);
            holder.avatar = (RoundedImageView) itemView.findViewById(R.id.image_avatar);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        // A message without a sender shows its content alone; a sender without a name shows no name.
        if (item.getSender() != null) {
            if(item.getSender().getName()!=null)
            {
                holder.name.setText(item.getSender().getName());
            }
            else
            {
                // Clearing is needed because a recycled row could still hold the previous sender's
                // name.
                holder.name.setText("");
            }


            holder.chatContent.setText(item.getContent());
            AppHelper.showImage(item.getSender().getAvatarUrl(), holder.avatar);
        }
        else
        {
            holder.name.setText("");
            holder.chatContent.setText(item.getContent());
            // Clearing the drawable stops a recycled row from showing an earlier sender's picture.
            holder.avatar.setImageDrawable(null);
        }
        return itemView;
    }
}
