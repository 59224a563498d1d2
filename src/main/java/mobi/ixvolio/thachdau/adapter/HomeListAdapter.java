package mobi.ixvolio.thachdau.adapter;

import android.content.Context;

import java.util.List;

import mobi.ixvolio.thachdau.model.UserTopic;

import org.jetbrains.annotations.NotNull;

/**
 * Topic rows of the home screen (new and favourite topics): the same rows as the topic lists, with
 * name, description, icon and the player's level and progress in the topic.
 */
public class HomeListAdapter extends TopicsListAdapter {

    public HomeListAdapter(@NotNull Context context, int resource, int textViewResourceId, List<UserTopic> objects) {
        super(context, resource, textViewResourceId, objects);
    }
}
