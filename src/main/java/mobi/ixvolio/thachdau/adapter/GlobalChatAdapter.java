/*
 * Uses a plain ArrayAdapter, which shows each message's toString. With this constructor, the row
 * layout given must itself be a TextView.
 */
package mobi.ixvolio.thachdau.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import mobi.ixvolio.thachdau.model.GlobalChatMessage;

/**
 * Adapter of the global chat room's messages
 */
public class GlobalChatAdapter extends ArrayAdapter<GlobalChatMessage> {

    public GlobalChatAdapter(Context context, int resource, List<GlobalChatMessage> objects) {
        super(context, resource, objects);
    }
}
